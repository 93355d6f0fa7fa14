package com.bramenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bramenex.ad.SplashAd;
import com.bramenex.control.DesktopIconButton;
import com.bramenex.control.TaskBar;
import com.bramenex.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The program's start as Android runs it: the launcher activity of the manifest (WelcomeActivity), the
 * terms, then the Launcher's desktop.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsTermsAndAgreeingOpensTheDesktop() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.iv_Law).getVisibility());

        welcome.findViewById(R.id.tv_agree).performClick();

        assertEquals("true", com.sollanix.mobiletool.Setting.readSetting(welcome, "hasAgreedLaw", "false"));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        Launcher launcher = Robolectric.buildActivity(Launcher.class, next).setup().get();
        assertTrue(waitForDesktopIcons(launcher) > 0);
        View bar = launcher.desktopLayout.findViewWithTag("TaskBar");
        assertTrue(bar instanceof TaskBar);
        assertNotNull(((TaskBar) bar).getAppBar());
    }

    @Test
    public void laterStartSkipsTheTermsAndGoesToTheDesktop() {
        com.sollanix.mobiletool.Setting.saveSetting(RuntimeEnvironment.getApplication(), "hasAgreedLaw", "true");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.GONE, welcome.findViewById(R.id.iv_Law).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.iv_welcome).getVisibility());

        // The splash ends by itself when no ad arrives in time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAd.splashTimeout + 100));

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), next.getComponent().getClassName());
    }

    /** The desktop loads on its own thread and binds on the main looper: wait for the first icons. */
    static int waitForDesktopIcons(Launcher launcher) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        int icons = 0;
        while (icons == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            icons = countIcons(launcher.workspace);
            if (icons == 0) {
                Thread.sleep(20);
            }
        }
        return icons;
    }

    private static int countIcons(ViewGroup group) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof DesktopIconButton) {
                n++;
            } else if (child instanceof ViewGroup) {
                n += countIcons((ViewGroup) child);
            }
        }
        return n;
    }
}
