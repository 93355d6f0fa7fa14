package com.bramenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bramenex.FontSettingWindow2;
import com.bramenex.R;
import com.bramenex.RandomWallpaperWindow;
import com.bramenex.mobilecircle.topmenubar.ThemeTopMenuBar;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.ThemeWindow;
import com.bramenex.mobilecircle.WallpaperDetailWindow;
import com.sollanix.pulltorefresh.library.PullToRefreshGridView;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The appearance pickers of the desktop settings (the touch effect takes the same path): the mouse cursor, picked on the server's page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppearanceTest.PostingWebView.class)
public class AppearanceTest {

    /** Robolectric's web view drops a posted page; this one keeps its address with the posted fields, as for a loaded page. */
    @Implements(android.webkit.WebView.class)
    public static class PostingWebView extends ShadowWebView {
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            loadUrl(url + "?" + new String(postData));
        }
    }

    /** Searches the page the picker's web panel asks for with the words and taps the first item listed (its link sets the page's title); false when none is listed. */
    private static boolean pickOnPage(Dialog dialog, String words) throws Exception {
        ViewGroup decor = (ViewGroup) dialog.getWindow().getDecorView();
        String page = shadowOf(TestApp.all(decor, android.webkit.WebView.class).get(0)).getLastLoadedUrl() + "&q=" + URLEncoder.encode(words, "UTF-8");
        try (InputStream in = new URL(page).openStream()) {
            Matcher link = Pattern.compile("document.title=&quot;(.*?)&quot;").matcher(new String(in.readAllBytes(), "UTF-8"));
            if (link.find()) {
                TestApp.pageTitle(decor, link.group(1));
            }
            return link.find(0);
        }
    }

    /** Opens the desktop settings and taps the item with the given id; returns the picker dialog. */
    private static Dialog openPicker(Launcher launcher, int item) {
        launcher.showMobileConfigWnd();
        TestApp.idle();
        TestApp.tagged(launcher, "Wnd_MobileConfig").findViewById(item).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aPickedCursorIsDownloadedAndShownAndNoCursorRemovesIt() throws Exception {
        Launcher launcher = TestApp.start();
        Dialog dialog = openPicker(launcher, R.id.mouse);
        TestApp.confirm();
        assertTrue(dialog.isShowing());

        assertFalse(pickOnPage(dialog, "没有这种"));
        assertTrue(pickOnPage(dialog, "箭头"));
        TestApp.confirm();
        File cursor = new File(Setting.storageDir + "mouse_cursor.png");
        assertTrue(TestApp.waitFor(() -> Setting.readSetting(launcher, "MouseCursorPath", "").equals(cursor.getAbsolutePath())));
        assertTrue(cursor.exists());
        assertNotNull(TestApp.tagged(launcher, "MouseCursor"));

        dialog = openPicker(launcher, R.id.mouse);
        assertTrue(pickOnPage(dialog, "不显示"));
        TestApp.confirm();
        assertEquals("nomouse", Setting.readSetting(launcher, "MouseCursorPath", ""));
        assertNull(TestApp.tagged(launcher, "MouseCursor"));
    }

    @Test
    public void theDesktopFontIconSetsTheLabelsOfTheDesktopIcons() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.tap(TestApp.desktopIcon(launcher, "字体"));
        FontSettingWindow2 window = TestApp.find(launcher, FontSettingWindow2.class);
        // 7..24: the 14th size is 20
        TestApp.<android.widget.Spinner>field(window, "sizeSpinner").setSelection(13);
        TestApp.idleFor(10);
        TestApp.tapField(window, "saveButton");
        TestApp.confirm();
        assertTrue(TestApp.waitForWithClock(() -> TestApp.desktopIcon(launcher, "字体").getTextView().getTextSize() == 20f));
        assertEquals("20", Setting.readSetting(launcher, "DesktopFontSize", ""));
    }

    @Test
    public void cancelClosesTheDesktopFontWindow() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.tap(TestApp.desktopIcon(launcher, "字体"));
        TestApp.tapField(TestApp.find(launcher, FontSettingWindow2.class), "cancelButton");
        assertNull(TestApp.find(launcher, FontSettingWindow2.class));
    }

    @Test
    public void chosenRandomWallpapersAreSavedAndTheNextWallpaperIsOneOfThem() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Launcher launcher = TestApp.start();
        new File(Setting.wallpaperDir).mkdirs();
        String first = TestApp.picture("w1.jpg").getPath(), second = TestApp.picture("w2.jpg").getPath();
        java.nio.file.Files.move(new File(first).toPath(), new File(Setting.wallpaperDir + "w1.jpg").toPath());
        java.nio.file.Files.move(new File(second).toPath(), new File(Setting.wallpaperDir + "w2.jpg").toPath());
        TestApp.tap(TestApp.desktopIcon(launcher, launcher.getString(R.string.DeskThemeCenter)));
        TestApp.click(TestApp.find(launcher, ThemeTopMenuBar.class), launcher.getString(R.string.wallpaper_library));
        TestApp.pick(launcher, "random_wallpaper");
        RandomWallpaperWindow window = TestApp.find(launcher, RandomWallpaperWindow.class);
        android.widget.GridView grid = TestApp.field(window, "gridView");
        assertTrue(TestApp.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        TestApp.tap(grid.getAdapter().getView(0, null, grid));
        TestApp.tap(grid.getAdapter().getView(1, null, grid));
        TestApp.tap(window.findViewById(R.id.tv_confirm));

        assertEquals("true", Setting.readSetting(launcher, "RandomWall", ""));
        assertEquals(2, com.ixvaria.ConfigCache.getString(launcher, "RandomWallPaper").split(";").length);
        String shown = org.robolectric.util.ReflectionHelpers.getStaticField(com.bramenex.Setting.class, "randomWallPath");
        assertTrue(shown.equals(Setting.wallpaperDir + "w1.jpg") || shown.equals(Setting.wallpaperDir + "w2.jpg"));
        // the desktop shows the 8 px picture picked, not the plain wall, at every pick (a pick may repeat the last)
        for (int i = 0; i < 4; i++) {
            assertEquals(8, ((android.graphics.drawable.BitmapDrawable) launcher.rootLayout.getBackground()).getBitmap().getWidth());
            TestApp.tap(window.findViewById(R.id.tv_confirm));
        }
    }

    @Test
    public void aLocalPictureSetAsWallpaperShowsOnTheDesktopAlsoAfterARestart() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Launcher launcher = TestApp.start();
        new File(Setting.wallpaperDir).mkdirs();
        java.nio.file.Files.move(TestApp.picture("sea.jpg").toPath(), new File(Setting.wallpaperDir + "sea.jpg").toPath());
        launcher.showMenuPanel(launcher.getDesktopMenuItems());
        TestApp.pick(launcher, "DeskWallpaper");
        ThemeWindow centre = TestApp.window(launcher, "MobileWallpaperCenter", ThemeWindow.class);
        TestApp.click(centre, launcher.getString(R.string.recommend_menu));
        TestApp.pick(launcher, "Local");
        List<PullToRefreshGridView> grids = TestApp.all(centre, PullToRefreshGridView.class);
        GridView local = grids.get(grids.size() - 1).getRefreshableView();
        local.performItemClick(null, 3, 0);
        WallpaperDetailWindow detail = TestApp.find(launcher, WallpaperDetailWindow.class);
        assertTrue(TestApp.waitFor(() -> TestApp.<Boolean>field(detail, "hasBitmap")));
        TestApp.tap(detail.findViewById(R.id.detail_download));
        // the 8 px picture, not the plain wall
        assertEquals(8, ((android.graphics.drawable.BitmapDrawable) launcher.rootLayout.getBackground()).getBitmap().getWidth());
        Launcher again = TestApp.restart(launcher);
        assertEquals(8, ((android.graphics.drawable.BitmapDrawable) again.rootLayout.getBackground()).getBitmap().getWidth());
    }
}
