package com.bramenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The warning icon and panel (C-5, C-20): only for users who are not golden members. */
@RunWith(RobolectricTestRunner.class)
public class WarningTest {

    private static View warningIcon(TaskBar bar) throws Exception {
        java.lang.reflect.Field f = TaskBar.class.getDeclaredField("warningIcon");
        f.setAccessible(true);
        return (View) f.get(bar);
    }

    @Test
    public void aSignedInUserWhoIsNotGoldenIsOfferedTheUpgradeCentre() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "plainuser");
        TaskBar bar = (TaskBar) launcher.desktopLayout.findViewWithTag("TaskBar");
        bar.setBarParams((android.widget.AbsoluteLayout.LayoutParams) bar.getLayoutParams());
        View icon = warningIcon(bar);
        assertTrue(icon.getLayoutParams().width > 0);

        icon.performClick();
        View panel = Ui.tagged(launcher, "WarningPanel");
        assertTrue(panel instanceof WarningPanel);
        panel.findViewById(com.bramenex.R.id.tv_content).performClick();
        assertNull(Ui.tagged(launcher, "WarningPanel"));
        assertNotNull(Ui.tagged(launcher, "Wnd_VIPCenter"));
    }

    @Test
    public void aGoldenMemberGetsNeitherTheIconNorThePanel() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "golduser");
        Backend.setGolden("golduser", true);
        TestApp.signIn(launcher, "golduser");
        TaskBar bar = (TaskBar) launcher.desktopLayout.findViewWithTag("TaskBar");
        View icon = warningIcon(bar);

        icon.performClick();
        bar.showWarning();
        assertNull(Ui.tagged(launcher, "WarningPanel"));
        bar.setBarParams((android.widget.AbsoluteLayout.LayoutParams) bar.getLayoutParams());
        assertEquals(0, icon.getLayoutParams().width);
    }
}
