package com.bramenex.mobilecircle.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.CircleWindow;
import com.bramenex.mobilecircle.SubUi;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.sollanix.control.RuleViewPager;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** The circle's picture feed (the category menu's "pictures"), and the picture viewer it opens. */
@RunWith(RobolectricTestRunner.class)
public class PictureViewerTest {

    /** Publishes a post with one picture as the signed-in user. */
    private static void publishPicture(Launcher launcher, String user, String text) throws Exception {
        File picture = new File(launcher.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AtomicReference<Object> sent = new AtomicReference<>();
        MobileCircleApi.publishArticle(launcher, user, 1, text, "", Collections.singletonList(picture.getPath()), 0, 0, 1,
                "", "", "", new MobileCircleApi.UploadCallback() {
                    @Override
                    public void onFailure3(String msg) {
                        sent.set(msg);
                    }

                    @Override
                    public void onProgress(double progress) {
                    }

                    @Override
                    public void onStart3(String tab) {
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        sent.set(obj);
                    }
                });
        assertTrue(TestApp.waitFor(() -> sent.get() != null));
    }

    /** Presses on the viewer's pager for the long-press time (the viewer times it by the wall clock too). */
    private static void longPress(View pager) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void feedPictureOpensInTheViewerAndBecomesTheWallpaper() throws Exception {
        SubUi.sounds();
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "photographer");
        publishPicture(launcher, user, "海边的日落");
        WindowLauncher.showMobileCircleControl(launcher);
        CircleWindow circle = SubUi.window(launcher, "WndMobileCircleControl", CircleWindow.class);
        SubUi.tap(circle, launcher.getString(R.string.cate));
        SubUi.pick(launcher, "mobilecircle_media");
        StaggeredGridView grid = TestApp.find(circle, StaggeredGridView.class);
        assertTrue(TestApp.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("海边的日落", ((TextView) cell.findViewById(R.id.tv_describe)).getText().toString());

        cell.findViewById(R.id.iv_pospic).performClick();
        RuleViewPager viewer = TestApp.find(launcher, RuleViewPager.class);
        View popup = (View) viewer.getParent();
        assertEquals("1/1", ((TextView) popup.findViewById(R.id.tv_position)).getText().toString());

        longPress(viewer);
        SubUi.pick(launcher, "Desktop_Wallpaper");
        assertTrue(TestApp.waitFor(() -> new File(Setting.storageDir + "bg_v.jpg").length() > 0));
        String wallpaper = Setting.readSetting(launcher, "DecorCurrentWallpaper", "");
        assertTrue(wallpaper, wallpaper.startsWith(Setting.wallpaperDir) && new File(wallpaper).exists());
        assertNull(popup.getParent());
    }

    @Test
    public void aTapClosesTheViewer() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.showPicture(null);
        RuleViewPager viewer = TestApp.find(launcher, RuleViewPager.class);
        long now = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertNull(TestApp.find(launcher, RuleViewPager.class));
    }
}
