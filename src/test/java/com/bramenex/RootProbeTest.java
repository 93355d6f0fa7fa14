package com.bramenex;

import static org.junit.Assert.*;

import com.bramenex.control.UnlockPasswordView;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RootProbeTest {
    @Test
    public void lockByPass() throws Exception {
        Launcher launcher = TestApp.start();
        Setting.saveSetting(launcher, "UnlockType", "UnlockByPass");
        FlashWnd w = Robolectric.buildActivity(FlashWnd.class).setup().get();
        UnlockPasswordView v = TestApp.find((android.view.ViewGroup) w.getWindow().getDecorView(), UnlockPasswordView.class);
        assertNotNull(v);
        android.widget.EditText e = TestApp.all(v, android.widget.EditText.class).get(0);
        e.performLongClick(); TestApp.answer("111");
        for (android.view.View b : TestApp.all(v, android.view.View.class)) { if (b.hasOnClickListeners()) System.out.println("PROBE click " + b); }
        com.sollanix.control.ImageButtonEx go = TestApp.all(v, com.sollanix.control.ImageButtonEx.class).get(0);
        go.performClick(); TestApp.idle();
        System.out.println("PROBE wrong toast " + ShadowToast.getTextOfLatestToast() + " fin=" + w.isFinishing());
        e.performLongClick(); TestApp.answer("123456"); go.performClick(); TestApp.idle();
        System.out.println("PROBE toast " + ShadowToast.getTextOfLatestToast() + " fin=" + w.isFinishing());
    }
}
