package com.bramenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "-1" screen: search field, recommended shortcuts, list mode, closing it. */
@RunWith(RobolectricTestRunner.class)
public class OneMinusTest {

    @Test
    public void theMinusOneScreenSearchesSwitchesTheListModeAndCloses() throws Exception {
        TestApp.install("com.example.weixin", "微信", 1);
        Launcher launcher = TestApp.start();
        Setting.saveSetting(launcher, "HasCustomContentToLeft", "true");
        launcher.updateOneMinusControl();
        OneMinusControl screen = launcher.getOneMinusControl();
        launcher.handleSearchKey();
        assertEquals(View.VISIBLE, screen.getView().getVisibility());

        // The backend recommends shortcuts of the installed apps: the answer is cached and the row shows them.
        assertTrue(TestApp.waitFor(() -> !(Boolean) TestApp.field(screen, "loading")));
        assertTrue((Boolean) TestApp.field(screen, "hasShortcutXml"));
        assertTrue(Setting.readSetting(launcher, "DesktopShortcutXml", "").contains("com.example.weixin"));
        assertNotNull(TestApp.text(screen.getView(), "weixin"));

        // An app installed meanwhile (the user leaves for the installer, Android reports the app, the user comes back) joins 其他应用.
        new Instrumentation().callActivityOnPause(launcher);
        TestApp.install("com.example.map", "地图", 2);
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.map")));
        TestApp.idle();
        new Instrumentation().callActivityOnResume(launcher);
        assertTrue(TestApp.waitForWithClock(() -> TestApp.text(screen.getView(), "其他应用(2)") != null));

        screen.getView().findViewById(R.id.et_search_input).performClick();
        assertNotNull(com.bramenex.mobilecircle.topmenubar.WindowLauncher.findWindowByName(launcher, "NewSearchCenter"));

        screen.getView().findViewById(R.id.tv_back).performClick();
        TestApp.pick(launcher, "MenuLetter");
        assertEquals("MenuLetter", Setting.readSetting(launcher, "MenuAppsMode", ""));

        screen.getView().findViewById(R.id.tv_back).performClick();
        TestApp.pick(launcher, "MenuClose");
        TestApp.confirm();
        assertEquals("false", Setting.readSetting(launcher, "HasCustomContentToLeft", ""));
        assertNull(launcher.getOneMinusControl());
    }
}
