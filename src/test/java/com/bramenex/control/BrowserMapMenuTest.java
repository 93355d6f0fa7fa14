package com.bramenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.bramenex.MapNavigator;
import com.bramenex.TestApp;
import com.bramenex.WindowsIE;
import com.bramenex.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The browser's and the map's menu bars (C-43, C-44). */
@RunWith(RobolectricTestRunner.class)
public class BrowserMapMenuTest {

    @Test
    public void theBrowserToolsSetTheTextSizeAndFavouritesAskForALogin() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.handleShortcutAction(null, null, "android.wincustome.DeskIE");
        WindowsIE browser = TestApp.find(launcher, WindowsIE.class);
        IEMenuLayout bar = Ui.all(browser, IEMenuLayout.class).get(0);

        ((View) Ui.field(bar, "toolButton")).performClick();
        Ui.pick(launcher, "MenuTextSize");
        Ui.pick(launcher, "MenuTextSizeLARGEST");
        android.webkit.WebView web = Ui.all(browser, android.webkit.WebView.class).get(0);
        assertEquals(android.webkit.WebSettings.TextSize.LARGEST, web.getSettings().getTextSize());

        ((View) Ui.field(bar, "favoriteButton")).performClick();
        Ui.pick(launcher, "AddtoFavorate");
        Ui.confirm();
        assertNotNull(Ui.tagged(launcher, "Wnd_UserLogin"));
    }

    @Test
    public void theMapFileMenuClosesTheMap() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.handleShortcutAction(null, null, "android.wincustome.DeskEasyLife");
        MapNavigator map = TestApp.find(launcher, MapNavigator.class);
        MenuBar bar = Ui.all(map, MenuBar.class).get(0);

        ((View) Ui.field(bar, "fileButton")).performClick();
        Ui.pick(launcher, "CloseMe");
        TestApp.idle();
        assertNull(TestApp.find(launcher, MapNavigator.class));
    }
}
