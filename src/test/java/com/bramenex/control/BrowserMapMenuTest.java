package com.bramenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import com.bramenex.MapNavigator;
import com.bramenex.TestApp;
import com.bramenex.WindowsIE;
import com.bramenex.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The browser's and the map's menu bars. */
@RunWith(RobolectricTestRunner.class)
public class BrowserMapMenuTest {

    @Test
    public void theBrowserToolsSetTheTextSizeAndFavouritesAskForALogin() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.handleShortcutAction(null, null, "android.wincustome.DeskIE");
        WindowsIE browser = TestApp.find(launcher, WindowsIE.class);
        IEMenuLayout bar = TestApp.all(browser, IEMenuLayout.class).get(0);

        ((View) TestApp.field(bar, "toolButton")).performClick();
        TestApp.pick(launcher, "MenuTextSize");
        TestApp.pick(launcher, "MenuTextSizeLARGEST");
        android.webkit.WebView web = TestApp.all(browser, android.webkit.WebView.class).get(0);
        assertEquals(android.webkit.WebSettings.TextSize.LARGEST, web.getSettings().getTextSize());

        ((View) TestApp.field(bar, "favoriteButton")).performClick();
        TestApp.pick(launcher, "AddtoFavorate");
        TestApp.confirm();
        assertNotNull(TestApp.tagged(launcher, "Wnd_UserLogin"));
    }

    @Test
    public void theMapFileMenuClosesTheMap() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.handleShortcutAction(null, null, "android.wincustome.DeskEasyLife");
        MapNavigator map = TestApp.find(launcher, MapNavigator.class);
        MenuBar bar = TestApp.all(map, MenuBar.class).get(0);

        ((View) TestApp.field(bar, "fileButton")).performClick();
        TestApp.pick(launcher, "CloseMe");
        TestApp.idle();
        assertNull(TestApp.find(launcher, MapNavigator.class));
    }

    /** The map follows the location while it is open; once closed it asks for no more fixes. */
    @Test
    public void theClosedMapStopsTheLocationUpdates() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.handleShortcutAction(null, null, "android.wincustome.DeskEasyLife");
        LocationManager manager = (LocationManager) launcher.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        ((View) TestApp.field(TestApp.all(TestApp.find(launcher, MapNavigator.class), MenuBar.class).get(0), "fileButton")).performClick();
        TestApp.pick(launcher, "CloseMe");
        TestApp.idle();
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }
}
