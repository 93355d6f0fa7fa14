package com.bramenex.launcher;

import com.bramenex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeLauncherTest {
    @Test
    public void probe1() throws Exception {
        Launcher launcher = TestApp.start();
        LauncherModel m = Launcher.getFolderRegistry();
        System.out.println("PROBE1 loaded " + m.isLoaded() + " pages " + launcher.workspace.getChildCount() + " dir " + com.sollanix.mobiletool.Setting.getScreenOrientation());
    }
    @Test
    public void probe2() throws Exception {
        LauncherModel m = Launcher.getFolderRegistry();
        System.out.println("PROBE2 before loaded " + (m == null ? null : m.isLoaded()) + " dir " + com.sollanix.mobiletool.Setting.getScreenOrientation());
        try {
        long t0 = System.currentTimeMillis();
        Launcher launcher = TestApp.start();
        System.out.println("PROBE2 took " + (System.currentTimeMillis() - t0) + " pages " + launcher.workspace.getChildCount() + " kids " + ((android.view.ViewGroup) launcher.workspace.getChildAt(0)).getChildCount());
        } catch (Throwable t) { t.printStackTrace(System.out); }
        m = Launcher.getFolderRegistry();
        System.out.println("PROBE2 loaded " + m.isLoaded() + " dir " + com.sollanix.mobiletool.Setting.getScreenOrientation());
    }
}
