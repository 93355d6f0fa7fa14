package com.bramenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.bramenex.backend.Backend;
import com.bramenex.launcher.Launcher;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** 默认桌面的提示、辅助 activity、换主题与字体（ScreenLoader）、检查新版本、分享 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void theDefaultHomePromptOpensThePreferredHomeScreenOnlyOnce() throws Exception {
        TestApp.start();
        DefaultActivity prompt = Robolectric.buildActivity(DefaultActivity.class).setup().get();
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.android.settings.Settings$PreferredSettingsActivity", settings.getComponent().getClassName());
        assertEquals(Launcher.class.getName(), settings.getStringExtra("preferred_app_class_name"));
        assertEquals(app().getString(R.string.set_default_launcher_step, app().getApplicationInfo().loadLabel(app().getPackageManager())),
                ShadowToast.getTextOfLatestToast());
        assertFalse(prompt.isFinishing());

        // 以后再打开就直接关掉
        assertTrue(Robolectric.buildActivity(DefaultActivity.class).setup().get().isFinishing());
    }

    @Test
    public void theBrowserShortcutOpensTheBrowserOnTheDesktop() throws Exception {
        Launcher launcher = TestApp.start();
        assertTrue(Robolectric.buildActivity(BrowserActivity.class).setup().get().isFinishing());
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("wifi_browser", false));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(launcher, next);
        assertNotNull(TestApp.find(launcher, WindowsIE.class));
    }

    @Test
    public void aThemeFromTheThemeCenterIsSavedAndAnnounced() throws Exception {
        Launcher launcher = TestApp.start();
        Setting.saveSetting(launcher, "DesktopFontSize", "20");
        ThemeManager.setWindowsStyle(launcher, "蓝色天空", true);
        Intent load = shadowOf(app()).getNextStartedActivity();
        assertEquals(ScreenLoader.class.getName(), load.getComponent().getClassName());

        assertTrue(Robolectric.buildActivity(ScreenLoader.class, load).setup().get().isFinishing());
        assertEquals("蓝色天空", Setting.readSetting(launcher, "ThemeName", ""));
        assertEquals("com.bramenex.theme.windowsstyle", Setting.readSetting(launcher, "ThemePackageForWindows", ""));
        // 桌面字体的样式回到默认
        assertFalse("20".equals(Setting.readSetting(launcher, "DesktopFontSize", "")));
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "com.moban.theme.changed".equals(i.getAction())));
    }

    @Test
    public void aFontRequestSetsTheDesktopFontAndDeleteClearsIt() throws Exception {
        Launcher launcher = TestApp.start();
        Robolectric.buildActivity(ScreenLoader.class, new Intent(app(), ScreenLoader.class).putExtra("Para", "DecorCurrentFont_楷体")).setup();
        assertEquals("楷体", Setting.readSetting(launcher, "DecorCurrentFont", ""));
        Robolectric.buildActivity(ScreenLoader.class, new Intent(app(), ScreenLoader.class).putExtra("Para", "DecorCurrentFont_Delete")).setup();
        assertEquals("", Setting.readSetting(launcher, "DecorCurrentFont", ""));
    }

    @Test
    public void checkNewVersionOffersTheServersNewerRelease() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.handleMenuCommand("CheckNewVersion");
        assertTrue(TestApp.waitForWithClock(() -> TestApp.dialog() != null && TestApp.dialog().isShowing()
                && TestApp.dialog().findViewById(R.id.message) != null));
        String message = ((TextView) TestApp.dialog().findViewById(R.id.message)).getText().toString();
        assertTrue(message, message.contains("修正了一些问题"));
    }

    @Test
    public void theShareActivityFetchesTheIconAndStaysOpenWhenTheShareFails() throws Exception {
        TestApp.start();
        String icon = Backend.baseUrl() + "img/share.png";
        ActiveShareActivity share = Robolectric.buildActivity(ActiveShareActivity.class, new Intent(app(), ActiveShareActivity.class)
                .putExtra("title", "好文").putExtra("content", "一起看").putExtra("url", Backend.baseUrl() + "home.aspx")
                .putExtra("icon", icon).putExtra("tips", "分享成功").putExtra("resulturl", Backend.baseUrl() + "home.aspx"))
                .setup().get();
        File copy = new File(Setting.sdcardRoot + "shareDir/", net.sourceforge.simcpux.MD5Util.MD5Encode(icon, "utf-8") + ".jpg");
        assertTrue(TestApp.waitForWithClock(copy::exists));
        TestApp.idleFor(100);
        assertFalse(share.isFinishing());
    }
}
