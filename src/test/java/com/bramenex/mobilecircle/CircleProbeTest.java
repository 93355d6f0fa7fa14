package com.bramenex.mobilecircle;

import static org.junit.Assert.*;
import com.bramenex.TestApp;
import com.bramenex.backend.CircleData;
import com.bramenex.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "zh-rCN")
public class CircleProbeTest {
    @Test
    public void probe() throws Exception {
        Launcher launcher = TestApp.start();
        CircleData.user("bob", "男");
        CircleData.post("bob", "好看的视频");
        try { new ThemeCenterWindow(launcher, launcher.createWindowLayoutParams()); } catch (Throwable t) { t.printStackTrace(System.out); }
        try { MobileCircleWindow2 w = Circle.open(launcher); Circle.tab(w, 0); w.menuTextOne.performClick(); System.out.println("PROBE panel " + launcher.desktopLayout.findViewWithTag("MenuPanel_1"));
           Circle.menu(launcher, "ThemeOfme"); System.out.println("PROBE dlg " + org.robolectric.shadows.ShadowDialog.getLatestDialog()); } catch (Throwable t) { t.printStackTrace(System.out); }
        try { new PageHostWindow(launcher, "", launcher.createWindowLayoutParams()); } catch (Throwable t) { t.printStackTrace(System.out); }
        try { new PublishWindow(launcher, launcher.createWindowLayoutParams(), false); } catch (Throwable t) { t.printStackTrace(System.out); }
    }
}
