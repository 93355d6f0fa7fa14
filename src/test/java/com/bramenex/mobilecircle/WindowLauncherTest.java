package com.bramenex.mobilecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bramenex.LoginWindow;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;

import com.ixvaria.DecorCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The window openers (WindowLauncher): decoration centres, the mobile circle, the money windows. */
@RunWith(RobolectricTestRunner.class)
public class WindowLauncherTest {

    @Test
    public void decorationMenuOpensTheThemeCentreWithTheServersThemes() throws Exception {
        Launcher launcher = TestApp.start();
        WindowLauncher.showMenuPanel(launcher);
        SubUi.pick(launcher, "ThemeCenter");

        ThemeCenterWindow centre = SubUi.window(launcher, "MobileThemeCenter", ThemeCenterWindow.class);
        assertNotNull(centre);
        assertTrue(TestApp.waitFor(() -> centre.themeItems.size() > 0));
        List<String> titles = new ArrayList<>();
        for (DecorCatalog.ThemeItem theme : centre.themeItems) {
            titles.add(theme.title);
        }
        assertTrue(titles.toString(), titles.contains("经典蓝"));

        WindowLauncher.showMenuPanel(launcher);
        SubUi.pick(launcher, "WordsCenter");
        assertTrue(TestApp.waitFor(() -> SubUi.window(launcher, "MobileFontCenter", DecorThemeWindow.class) != null));
    }

    @Test
    public void mobileCircleTabRaisesTheOpenWindow() throws Exception {
        Launcher launcher = TestApp.start();
        WindowLauncher.showMobileCircleTab(launcher, 1);
        MobileCircleWindow2 circle = SubUi.window(launcher, "MobileCircle", MobileCircleWindow2.class);
        assertEquals(1, circle.getTabScrollView().getViewPager().getCurrentItem());

        WindowLauncher.showMobileCircleTab(launcher, 0);
        assertSame(circle, SubUi.window(launcher, "MobileCircle", MobileCircleWindow2.class));
        assertEquals(0, circle.getTabScrollView().getViewPager().getCurrentItem());
    }

    @Test
    public void moneyWindowsAskForLoginFirst() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.logoff();
        WindowLauncher.showRechargeWindow(launcher);
        assertNull(SubUi.window(launcher, "RechargeWindow", RechargeMBWindow.class));
        SubUi.confirm();
        assertNotNull(TestApp.find(launcher, LoginWindow.class));

        TestApp.signIn(launcher, "moneyuser");
        WindowLauncher.showRechargeWindow(launcher);
        assertNotNull(SubUi.window(launcher, "RechargeWindow", RechargeMBWindow.class));
    }
}
