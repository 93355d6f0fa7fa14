package com.bramenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/** The floating task bar: shown over other apps when allowed, with its own start menu. */
@RunWith(RobolectricTestRunner.class)
public class FloatBarTest {

    @Test
    public void theFloatingBarNeedsTheOverlayPermissionAndOpensItsStartMenu() throws Exception {
        Launcher launcher = TestApp.start();
        com.bramenex.Setting.isShowFloatBar = false;
        ShadowSettings.setCanDrawOverlays(false);
        launcher.toggleFloatBar();
        assertNull(Launcher.floatingView);
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                org.robolectric.Shadows.shadowOf(launcher).getNextStartedActivityForResult().intent.getAction());

        launcher.toggleFloatBar();
        ShadowSettings.setCanDrawOverlays(true);
        launcher.toggleFloatBar();
        assertTrue(com.bramenex.Setting.isShowFloatBar);
        FloatBarLayout bar = (FloatBarLayout) Launcher.floatingView;
        assertNotNull(bar);

        bar.findViewWithTag("floatStartMenu").findViewWithTag("StartBtn").performClick();
        StartMenuContainer menu = TestApp.field(bar, "menuWindow");
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    @Test
    public void theFloatBallSwitchedOnShowsOnTheDesktop() throws Exception {
        Launcher launcher = TestApp.start();
        Setting.saveSetting(launcher, "IsShowFloatBall", "true");
        launcher = TestApp.restart(launcher);
        assertNotNull(TestApp.find(launcher, FloatingBubbleView.class));
    }
}
