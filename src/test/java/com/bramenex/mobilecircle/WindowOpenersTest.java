package com.bramenex.mobilecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bramenex.LoginWindow;
import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.game.tetris.TetrisWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.ixvaria.DecorCatalog;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The window openers (WindowLauncher), the menu bars of the decoration and video windows, the login prompt and the links. */
@RunWith(RobolectricTestRunner.class)
public class WindowOpenersTest {

    @Test
    public void decorationMenuOpensTheThemeCentreWithTheServersThemes() throws Exception {
        Launcher launcher = TestApp.start();
        WindowLauncher.showMenuPanel(launcher);
        TestApp.pick(launcher, "ThemeCenter");

        ThemeCenterWindow centre = TestApp.window(launcher, "MobileThemeCenter", ThemeCenterWindow.class);
        assertNotNull(centre);
        assertTrue(TestApp.waitFor(() -> centre.themeItems.size() > 0));
        List<String> titles = new ArrayList<>();
        for (DecorCatalog.ThemeItem theme : centre.themeItems) {
            titles.add(theme.title);
        }
        assertTrue(titles.toString(), titles.contains("经典蓝"));
    }

    @Test
    public void mobileCircleTabRaisesTheOpenWindow() throws Exception {
        Launcher launcher = TestApp.start();
        WindowLauncher.showMobileCircleTab(launcher, 1);
        MobileCircleWindow2 circle = TestApp.window(launcher, "MobileCircle", MobileCircleWindow2.class);
        assertEquals(1, circle.getTabScrollView().getViewPager().getCurrentItem());

        WindowLauncher.showMobileCircleTab(launcher, 0);
        assertSame(circle, TestApp.window(launcher, "MobileCircle", MobileCircleWindow2.class));
        assertEquals(0, circle.getTabScrollView().getViewPager().getCurrentItem());
    }

    @Test
    public void moneyWindowsAskForLoginFirst() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.logoff();
        WindowLauncher.showRechargeWindow(launcher);
        assertNull(TestApp.window(launcher, "RechargeWindow", RechargeMBWindow.class));
        TestApp.confirm();
        assertNotNull(TestApp.find(launcher, LoginWindow.class));

        TestApp.signIn(launcher, "moneyuser");
        WindowLauncher.showRechargeWindow(launcher);
        assertNotNull(TestApp.window(launcher, "RechargeWindow", RechargeMBWindow.class));
    }

    @Test
    public void themeMenuShowsOneCategory() throws Exception {
        Launcher launcher = TestApp.start();
        WindowLauncher.showThemeCenter(launcher);
        ThemeCenterWindow centre = TestApp.window(launcher, "MobileThemeCenter", ThemeCenterWindow.class);
        TestApp.click(centre, launcher.getString(R.string.theme_library));
        TestApp.pick(launcher, "ThemeSorts");
        TestApp.pick(launcher, "Scenery");
        assertTrue(TestApp.waitFor(() -> centre.themeItems.size() == 1));
        assertEquals("樱花粉", centre.themeItems.get(0).title);
    }

    @Test
    public void wallpaperSortsMenuLoadsOneCategory() throws Exception {
        Launcher launcher = TestApp.start();
        WindowLauncher.showWallpaperCenter(launcher);
        ThemeWindow centre = TestApp.window(launcher, "MobileWallpaperCenter", ThemeWindow.class);
        TestApp.click(centre, launcher.getString(R.string.sorts_menu));
        TestApp.pick(launcher, "Cartoon");
        assertTrue(TestApp.waitFor(() -> centre.items.size() == 2));
        for (DecorCatalog.WallpaperItem item : centre.items) {
            assertEquals("cartoon", item.dirName);
        }
    }

    @Test
    public void diyWallpaperMenuPicksFromTheAlbum() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "diyuser");
        WindowLauncher.showMakeTheme(launcher);
        DiyWallpaperWindow diy = TestApp.window(launcher, "MakeTheme", DiyWallpaperWindow.class);
        TestApp.click(diy, launcher.getString(R.string.chose_wallpaper));
        TestApp.pick(launcher, "Album");
        assertEquals(Intent.ACTION_PICK, Launcher.pendingIntent.getAction());
    }

    @Test
    public void videoMenusListMyUploadsAndNothingBought() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "videouser");
        File clip = new File(launcher.getCacheDir(), "sea.mp4");
        Files.write(clip.toPath(), new byte[2048]);
        TestApp.Upload sent = new TestApp.Upload();
        MobileCircleApi.uploadVideo(launcher, user, "海浪", clip.getPath(), sent);
        assertEquals(1, sent.get());

        WindowLauncher.showVideoWallpaperCenter(launcher);
        VideoWallpaperWindow centre = TestApp.window(launcher, "NewMobileVedioWallpaperCenter", VideoWallpaperWindow.class);
        centre.findViewById(R.id.tv_mean1).performClick();
        TestApp.pick(launcher, "my_uplode");
        VideoWallpaperView mine = TestApp.window(launcher, "MobileVedioWallpaperCenter", VideoWallpaperView.class);
        assertTrue(TestApp.waitFor(() -> mine.videos.size() == 1));
        assertEquals("海浪", mine.videos.get(0).getName());

        TestApp.click(mine, launcher.getString(R.string.mine_menu));
        TestApp.pick(launcher, "menu_buy");
        // The cached page is replayed (cleared, then refilled) before the server's answer: wait for that answer's toast.
        assertTrue(TestApp.waitFor(() -> launcher.getString(R.string.vedio_wallpaper_buy_empty_tips).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(mine.videos.isEmpty());
    }

    /** The "make money" tab is there in the Chinese edition. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void loginPromptLeadsToItsLinkAfterLoggingIn() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "linker");
        launcher.logoff();
        MobileToolUtils.showLoginDialog(launcher, "MakeMoney");
        assertEquals(launcher.getString(R.string.tip_to_login), TestApp.dialogMessage());
        TestApp.confirm();
        LoginWindow login = TestApp.find(launcher, LoginWindow.class);
        ((EditText) login.findViewById(R.id.edit_accountname)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(TestApp.PASSWORD);
        ((EditText) login.findViewById(R.id.edit_checkRemeber)).setText(((TextView) login.findViewById(R.id.tv_checkRemeber)).getText());
        login.findViewById(R.id.btn_login).performClick();

        assertTrue(TestApp.waitFor(() -> user.equals(Setting.userName)));
        MobileCircleWindow2 circle = TestApp.window(launcher, "MobileCircle", MobileCircleWindow2.class);
        assertEquals(2, circle.getTabScrollView().getViewPager().getCurrentItem());
    }

    @Test
    public void internalLinksOpenCircleTabsAndMoneyWindowsAskForALogin() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.logoff();
        assertTrue(MobileToolUtils.handleInternalLink(launcher, "app://MobileCircle1"));
        assertEquals(1, TestApp.window(launcher, "MobileCircle", MobileCircleWindow2.class).getTabScrollView().getViewPager().getCurrentItem());
        assertTrue(MobileToolUtils.handleInternalLink(launcher, "app://MobanMobiCharge"));
        assertNull(TestApp.window(launcher, "RechargeWindow", RechargeMBWindow.class));
        assertEquals(launcher.getString(R.string.tip_to_login), TestApp.dialogMessage());
        assertFalse(MobileToolUtils.handleInternalLink(launcher, "http://news.example/"));
    }

    @Test
    @Config(qualifiers = "land")
    public void gamesMenuOpensTetrisInLandscape() throws Exception {
        Launcher launcher = TestApp.start();
        MobileToolUtils.showMenuPanel(launcher);
        TestApp.pick(launcher, "tetris");
        assertNotNull(TestApp.find(launcher, TetrisWindow.class));
    }
}
