package com.bramenex.mobilecircle;

import android.widget.TextView;
import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.CircleData;
import com.bramenex.launcher.Launcher;
import org.robolectric.shadows.ShadowToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "zh-rCN")
public class CircleProbeTest {
    @Test
    public void probe() throws Exception {
        Launcher launcher = Circle.start();
        TestApp.signIn(launcher, "phoner");
        launcher.showBindPhoneDialog();
        SmsVerificationWindow sms = TestApp.find(launcher, SmsVerificationWindow.class);
        ((TextView) sms.findViewById(R.id.edit_accountname)).setText("13912345678");
        sms.findViewById(R.id.btn_getIdentifyCode).performClick();
        TestApp.waitFor(() -> com.bramenex.backend.Backend.verifyCode("13912345678") != null);
        System.out.println("PROBE code=" + com.bramenex.backend.Backend.verifyCode("13912345678") + " toast=" + ShadowToast.getTextOfLatestToast());
        ((TextView) sms.findViewById(R.id.edit_identifyCode)).setText(com.bramenex.backend.Backend.verifyCode("13912345678"));
        sms.findViewById(R.id.btn_next).performClick();
        TestApp.waitFor(() -> false);
        System.out.println("PROBE toast=" + ShadowToast.getTextOfLatestToast() + " win=" + TestApp.find(launcher, ResetPasswordWindow.class));
    }
    static void dump(android.view.View v, String ind) {
        String extra = "";
        if (v instanceof android.widget.TextView) extra += " '" + ((android.widget.TextView) v).getText() + "'";
        System.out.println("PROBE " + ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + extra);
        if (v instanceof android.view.ViewGroup && ind.length() < 30) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
