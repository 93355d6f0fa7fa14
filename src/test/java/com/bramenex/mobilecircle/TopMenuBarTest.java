package com.bramenex.mobilecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.ixvaria.DecorCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** The menu bars of the decoration, video, circle, group-sale and income windows. */
@RunWith(RobolectricTestRunner.class)
public class TopMenuBarTest {

    @Test
    public void themeMenuShowsOneCategory() throws Exception {
        Launcher launcher = TestApp.start();
        WindowLauncher.showThemeCenter(launcher);
        ThemeCenterWindow centre = SubUi.window(launcher, "MobileThemeCenter", ThemeCenterWindow.class);
        SubUi.tap(centre, launcher.getString(R.string.theme_library));
        SubUi.pick(launcher, "ThemeSorts");
        SubUi.pick(launcher, "Scenery");
        assertTrue(TestApp.waitFor(() -> centre.themeItems.size() == 1));
        assertEquals("樱花粉", centre.themeItems.get(0).title);
    }

    @Test
    public void themeMineMenuAsksForLogin() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.logoff();
        WindowLauncher.showThemeCenter(launcher);
        ThemeCenterWindow centre = SubUi.window(launcher, "MobileThemeCenter", ThemeCenterWindow.class);
        SubUi.tap(centre, launcher.getString(R.string.mine_menu));
        SubUi.pick(launcher, "ThemeBuy");
        assertEquals(launcher.getString(R.string.tip_to_login), SubUi.dialogMessage());
    }

    @Test
    public void wallpaperSortsMenuLoadsOneCategory() throws Exception {
        Launcher launcher = TestApp.start();
        WindowLauncher.showWallpaperCenter(launcher);
        ThemeWindow centre = SubUi.window(launcher, "MobileWallpaperCenter", ThemeWindow.class);
        SubUi.tap(centre, launcher.getString(R.string.sorts_menu));
        SubUi.pick(launcher, "Cartoon");
        assertTrue(TestApp.waitFor(() -> centre.items.size() == 2));
        for (DecorCatalog.WallpaperItem item : centre.items) {
            assertEquals("cartoon", item.dirName);
        }
    }

    @Test
    public void fontMenuMineListsTheBoughtFonts() throws Exception {
        Launcher launcher = TestApp.start();
        WindowLauncher.showFontCenter(launcher);
        DecorThemeWindow centre = SubUi.window(launcher, "MobileFontCenter", DecorThemeWindow.class);
        assertTrue(TestApp.waitFor(() -> centre.themes.size() == 3));
        SubUi.tap(centre, launcher.getString(R.string.mine_menu));
        assertTrue(TestApp.waitFor(() -> centre.themes.isEmpty()));
    }

    @Test
    public void diyWallpaperMenuPicksFromTheAlbum() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "diyuser");
        WindowLauncher.showMakeTheme(launcher);
        DiyWallpaperWindow diy = SubUi.window(launcher, "MakeTheme", DiyWallpaperWindow.class);
        SubUi.tap(diy, launcher.getString(R.string.chose_wallpaper));
        SubUi.pick(launcher, "Album");
        assertEquals(Intent.ACTION_PICK, Launcher.pendingIntent.getAction());
    }

    @Test
    public void videoMenusListMyUploadsAndNothingBought() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "videouser");
        File clip = new File(launcher.getCacheDir(), "sea.mp4");
        Files.write(clip.toPath(), new byte[2048]);
        AtomicReference<Object> sent = new AtomicReference<>();
        MobileCircleApi.uploadVideo(launcher, user, "海浪", clip.getPath(), new Upload(sent));
        assertTrue(TestApp.waitFor(() -> sent.get() != null));

        WindowLauncher.showVideoWallpaperCenter(launcher);
        VideoWallpaperWindow centre = SubUi.window(launcher, "NewMobileVedioWallpaperCenter", VideoWallpaperWindow.class);
        centre.findViewById(R.id.tv_mean1).performClick();
        SubUi.pick(launcher, "my_uplode");
        VideoWallpaperView mine = SubUi.window(launcher, "MobileVedioWallpaperCenter", VideoWallpaperView.class);
        assertTrue(TestApp.waitFor(() -> mine.videos.size() == 1));
        assertEquals("海浪", mine.videos.get(0).getName());

        SubUi.tap(mine, launcher.getString(R.string.mine_menu));
        SubUi.pick(launcher, "menu_buy");
        assertTrue(TestApp.waitFor(() -> mine.videos.isEmpty()));
        assertEquals(launcher.getString(R.string.vedio_wallpaper_buy_empty_tips), ShadowToast.getTextOfLatestToast());
    }

    /** Keeps what an upload answers. */
    static final class Upload implements MobileCircleApi.UploadCallback {
        private final AtomicReference<Object> answer;

        Upload(AtomicReference<Object> answer) {
            this.answer = answer;
        }

        @Override
        public void onSuccess(Object status) {
            answer.set(status);
        }

        @Override
        public void onFailure3(String msg) {
            answer.set("failed");
        }

        @Override
        public void onStart3(String msg) {
        }

        @Override
        public void onProgress(double progress) {
        }
    }
}
