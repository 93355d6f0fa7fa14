package com.bramenex.mobilecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.backend.CircleData;
import com.bramenex.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** M-57..M-59: account bindings, SMS verification and setting the password of the bound phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CircleAccountTest {

    /** M-57: WeChat binding ends in the sign-in service's error; the phone row leads to SMS verification. */
    @Test
    public void bindingsListAndWechatError() throws Exception {
        Launcher launcher = Circle.start();
        TestApp.signIn(launcher, "binder");
        launcher.openWindow2(new AccountListWindow(launcher, launcher.createWindowLayoutParams()), "AccountListControl", "", "");
        AccountListWindow window = TestApp.find(launcher, AccountListWindow.class);
        ListView list = Circle.find(window, ListView.class);
        assertTrue(TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3));
        list.performItemClick(null, 1, 1);
        assertTrue(TestApp.waitFor(() -> ShadowToast.showedToast(launcher.getString(R.string.auth_error2))));
        list.performItemClick(null, 0, 0);
        assertNotNull(TestApp.find(launcher, SmsVerificationWindow.class));
    }

    /** M-58, M-59: the phone gets a code, the code is checked, and the password binds the phone to the account. */
    @Test
    public void smsVerificationThenPasswordBindsThePhone() throws Exception {
        Launcher launcher = Circle.start();
        TestApp.signIn(launcher, "phoner");
        launcher.showBindPhoneDialog();
        SmsVerificationWindow sms = TestApp.find(launcher, SmsVerificationWindow.class);
        ((TextView) sms.findViewById(R.id.edit_accountname)).setText("12345");
        sms.findViewById(R.id.btn_getIdentifyCode).performClick();
        assertEquals(launcher.getString(R.string.erroe_phone), ShadowToast.getTextOfLatestToast());
        ((TextView) sms.findViewById(R.id.edit_accountname)).setText("13912345678");
        sms.findViewById(R.id.btn_getIdentifyCode).performClick();
        assertTrue(TestApp.waitFor(() -> Backend.verifyCode("13912345678") != null));
        ((TextView) sms.findViewById(R.id.edit_identifyCode)).setText(Backend.verifyCode("13912345678"));
        sms.findViewById(R.id.btn_next).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.find(launcher, ResetPasswordWindow.class) != null));
        ResetPasswordWindow password = TestApp.find(launcher, ResetPasswordWindow.class);
        ((TextView) password.findViewById(R.id.edit_password)).setText("abc123");
        ((TextView) password.findViewById(R.id.edit_repassword)).setText("abc124");
        password.findViewById(R.id.btn_submit).performClick();
        assertEquals(launcher.getString(R.string.TwoPassNotTheSame), ShadowToast.getTextOfLatestToast());
        ((TextView) password.findViewById(R.id.edit_repassword)).setText("abc123");
        password.findViewById(R.id.btn_submit).performClick();
        assertTrue(TestApp.waitFor(() -> "13912345678".equals(CircleData.field("phoner", "phone"))));
    }
}
