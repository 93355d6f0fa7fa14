package com.bramenex.mobilecircle;

import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircleProbeTest {
    @Test
    public void probe() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.Forum;end");
        TestApp.waitFor(() -> false);
        MobileCircleWindow2 w = TestApp.find(launcher, MobileCircleWindow2.class);
        System.out.println("PROBE window=" + w);
    }
}
