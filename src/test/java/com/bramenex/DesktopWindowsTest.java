package com.bramenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.text.style.ClickableSpan;
import android.text.Spanned;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bramenex.backend.Backend;
import com.bramenex.control.DesktopIconButton;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.ShortcutInfo;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 桌面上的其他窗口：添加桌面图标、天气城市、关于、使用帮助、控制面板的任务 */
@RunWith(RobolectricTestRunner.class)
public class DesktopWindowsTest {

    @Test
    public void anAppChosenInAddIconsGetsADesktopIcon() throws Exception {
        ComponentName main = TestApp.install("com.example.weixin", "微信", 1);
        Launcher launcher = TestApp.start();

        launcher.handleMenuCommand("BaiduRecommend");
        DesktopIconWindow window = TestApp.find(launcher, DesktopIconWindow.class);
        GridView apps = TestApp.all(window, GridView.class).get(0);
        assertTrue(TestApp.waitForWithClock(() -> apps.getAdapter() != null && apps.getAdapter().getCount() > 0));
        int row = -1;
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if ("com.example.weixin".equals(((com.sollanix.mobiletool.SystemInfo.PInfo) apps.getAdapter().getItem(i)).pname)) {
                row = i;
            }
        }
        apps.getAdapter().getView(row, null, apps).performClick();
        TestApp.tapField(window, "confirmButton");

        assertTrue(TestApp.waitForWithClock(() -> TestApp.all(launcher.workspace, DesktopIconButton.class).stream()
                .anyMatch(b -> b.getTag() instanceof ShortcutInfo && ((ShortcutInfo) b.getTag()).intent != null
                        && main.equals(((ShortcutInfo) b.getTag()).intent.getComponent()))));
        assertNull(TestApp.find(launcher, DesktopIconWindow.class));
    }

    @Test
    public void threeFunctionsTickedInAddIconsAllShowAtOnce() throws Exception {
        Launcher launcher = TestApp.start();
        int icons = TestApp.all(launcher.workspace, DesktopIconButton.class).size();
        launcher.handleMenuCommand("BaiduRecommend");
        DesktopIconWindow window = TestApp.find(launcher, DesktopIconWindow.class);
        GridView functions = TestApp.field(window, "shortcutGrid");
        for (int i = 0; i < 3; i++) {
            functions.getAdapter().getView(i, null, functions).performClick();
        }
        TestApp.tapField(window, "confirmButton");

        assertTrue(TestApp.waitForWithClock(() -> TestApp.all(launcher.workspace, DesktopIconButton.class).size() == icons + 3));
    }

    /** The weather city window, as the weather widget opens it. */
    private static WeatherCityView openWeatherCity(Launcher launcher) {
        launcher.openWindow(new WeatherCityView(launcher, launcher.createWindowLayoutParams()), "WeatherCity",
                launcher.getString(R.string.SetWeatherCityTips), "1");
        return TestApp.find(launcher, WeatherCityView.class);
    }

    @Test
    public void aTypedCityKnownToTheWeatherServiceBecomesTheWeatherCity() throws Exception {
        Launcher launcher = TestApp.start();
        WeatherCityView window = openWeatherCity(launcher);
        TestApp.tapField(window, "customButton");
        TestApp.answer("杭州");
        assertTrue(TestApp.waitForWithClock(() -> TestApp.dialog().findViewById(R.id.message) != null
                && ((TextView) TestApp.dialog().findViewById(R.id.message)).getText().toString()
                .equals(String.format(launcher.getString(R.string.SelectCityDesc), "杭州"))));
        TestApp.confirm();
        assertEquals("杭州", Setting.readSetting(launcher, "WeatherCity", ""));
    }

    @Test
    public void confirmingWithoutACityAsksForOne() throws Exception {
        Launcher launcher = TestApp.start();
        WeatherCityView window = openWeatherCity(launcher);
        TestApp.tapField(window, "confirmButton");
        assertEquals(launcher.getString(R.string.AlarmSelectCity), ShadowToast.getTextOfLatestToast());
        assertEquals("", Setting.readSetting(launcher, "WeatherCity", ""));
    }

    @Test
    public void aboutShowsAnOrdinaryMemberAsNotActivatedAndAGoldenOneAsActivated() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "plainuser");
        launcher.handleMenuCommand("AboutMe");
        AboutWindow about = TestApp.find(launcher, AboutWindow.class);
        assertEquals(View.VISIBLE, about.findViewById(R.id.tv_no_activation).getVisibility());
        launcher.closeWindow("AboutMe");

        Backend.setGolden("plainuser", true);
        TestApp.signIn(launcher, "plainuser");
        launcher.handleMenuCommand("AboutMe");
        AboutWindow golden = TestApp.all(launcher.desktopLayout, AboutWindow.class).get(TestApp.all(launcher.desktopLayout, AboutWindow.class).size() - 1);
        assertEquals(View.GONE, golden.findViewById(R.id.tv_no_activation).getVisibility());
        assertEquals(View.VISIBLE, golden.findViewById(R.id.rl_activation).getVisibility());
    }

    @Test
    public void aboutShowsTheVersionAndOffersALoginWhenNoOneIsSignedIn() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.handleMenuCommand("AboutMe");
        AboutWindow about = TestApp.find(launcher, AboutWindow.class);
        assertNotNull(TestApp.textContaining(about, "版本 1.0"));
        TextView login = about.findViewById(R.id.tv_activation);
        Spanned text = (Spanned) login.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(login);
        assertNotNull(TestApp.find(launcher, LoginWindow.class));
    }

    @Test
    public void usageHelpShowsTheHelpAndConfirmClosesIt() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.handleMenuCommand("Usage");
        UsageHelpWindow help = TestApp.find(launcher, UsageHelpWindow.class);
        assertTrue(TestApp.all(help, TextView.class).stream().anyMatch(t -> t.getText().toString()
                .equals(launcher.getString(R.string.ImportantHelpAlarm))));
        TestApp.all(help, com.sollanix.control.WindowButton.class).get(0).performClick();
        TestApp.idleFor(10);
        assertNull(TestApp.find(launcher, UsageHelpWindow.class));
    }

    @Test
    public void closingTheControlPanelCompletesItsBeginnerTask() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "paneluser");
        java.util.List<String> toasts = TestApp.shownOnContent(launcher);
        launcher.openControlPanel();
        launcher.closeWindow("Wnd_ControlPanel");
        assertTrue(TestApp.waitForWithClock(() -> toasts.toString().contains("完成任务：打开控制面板")));
    }
}
