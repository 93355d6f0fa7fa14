package com.bramenex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.AbsoluteLayout;

import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The finger trail and the mouse cursor that follow a touch on the desktop.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerTrailTest {

    @Test
    public void aTouchLeavesATrailOfStarsAndTheCursorFollowsTheFinger() throws Exception {
        Launcher launcher = TestApp.start();
        File arrow = new File(launcher.getCacheDir(), "arrow.png");
        try (FileOutputStream out = new FileOutputStream(arrow)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Setting.saveSetting(launcher, "MouseCursorPath", arrow.getPath());
        launcher.updateMouseCursor();
        FingerRenderView trail = launcher.getFingerView();
        SurfaceHolder holder = shadowOf(trail).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : shadowOf(trail).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        long down = SystemClock.uptimeMillis();
        touch(launcher, down, MotionEvent.ACTION_DOWN, 200, 300);
        assertFalse(com.bramenex.Setting.flagA2);
        touch(launcher, down, MotionEvent.ACTION_MOVE, 200 + Setting.size10, 300);

        assertTrue(com.bramenex.Setting.flagA2);
        assertTrue(TestApp.waitFor(() -> trail.trails.get(1) != null));
        AbsoluteLayout.LayoutParams cursor = (AbsoluteLayout.LayoutParams) launcher.getAppBackground().getLayoutParams();
        assertEquals(200 + Setting.size10, cursor.x);
        assertEquals(300, cursor.y);

        touch(launcher, down, MotionEvent.ACTION_UP, 200 + Setting.size10, 300);
        // The trail fades 50 ms after the finger lifts.
        SystemClock.sleep(60);
        assertTrue(TestApp.waitFor(() -> trail.trails.get(1).state == 1));
    }

    private static void touch(Launcher launcher, long down, int action, int x, int y) {
        MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        launcher.dispatchTouchEvent(ev);
        ev.recycle();
    }
}
