package com.bramenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The warning icon and panel of a signed-in user: offered to one who is not golden, never to a golden member. */
@RunWith(RobolectricTestRunner.class)
public class WarningTest {

    @Test
    public void theUpgradeCentreIsOfferedUntilTheUserIsGolden() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "golduser");
        TaskBar bar = (TaskBar) launcher.desktopLayout.findViewWithTag("TaskBar");
        bar.setBarParams((AbsoluteLayout.LayoutParams) bar.getLayoutParams());
        View icon = TestApp.field(bar, "warningIcon");
        assertTrue(icon.getLayoutParams().width > 0);

        icon.performClick();
        View panel = TestApp.tagged(launcher, "WarningPanel");
        panel.findViewById(com.bramenex.R.id.tv_content).performClick();
        assertNull(TestApp.tagged(launcher, "WarningPanel"));
        assertNotNull(TestApp.tagged(launcher, "Wnd_VIPCenter"));

        Backend.setGolden("golduser", true);
        TestApp.signIn(launcher, "golduser");
        icon.performClick();
        bar.showWarning();
        assertNull(TestApp.tagged(launcher, "WarningPanel"));
        bar.setBarParams((AbsoluteLayout.LayoutParams) bar.getLayoutParams());
        assertEquals(0, icon.getLayoutParams().width);
    }
}
