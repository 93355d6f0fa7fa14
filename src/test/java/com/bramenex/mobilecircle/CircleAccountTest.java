package com.bramenex.mobilecircle;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.backend.BackendData;
import com.bramenex.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Account bindings, SMS verification and setting the password of the bound phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CircleAccountTest {

    /** The WeChat row binds the phone's WeChat account; the phone row leads to SMS verification. */
    @Test
    public void bindingsListBindsWechat() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "binder");
        launcher.openWindow(new AccountListWindow(launcher, launcher.createWindowLayoutParams()), "AccountListControl", "", "");
        AccountListWindow window = TestApp.find(launcher, AccountListWindow.class);
        ListView list = TestApp.find(window, ListView.class);
        assertTrue(TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3));
        list.performItemClick(null, 1, 1);
        assertTrue(TestApp.waitFor(() -> ShadowToast.showedToast("绑定成功")));
        list.performItemClick(null, 0, 0);
        assertNotNull(TestApp.find(launcher, SmsVerificationWindow.class));
    }

    /** The phone gets a code, the code is checked, and the password binds the phone to the account. */
    @Test
    public void smsVerificationThenPasswordBindsThePhone() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "phoner");
        launcher.showBindPhoneDialog();
        SmsVerificationWindow sms = TestApp.find(launcher, SmsVerificationWindow.class);
        Circle.type(sms, R.id.edit_accountname, "12345");
        sms.findViewById(R.id.btn_getIdentifyCode).performClick();
        assertEquals(launcher.getString(R.string.erroe_phone), ShadowToast.getTextOfLatestToast());
        Circle.type(sms, R.id.edit_accountname, "13912345678");
        sms.findViewById(R.id.btn_getIdentifyCode).performClick();
        assertTrue(TestApp.waitFor(() -> Backend.verifyCode("13912345678") != null));
        Circle.type(sms, R.id.edit_identifyCode, Backend.verifyCode("13912345678"));
        sms.findViewById(R.id.btn_next).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.find(launcher, ResetPasswordWindow.class) != null));
        ResetPasswordWindow password = TestApp.find(launcher, ResetPasswordWindow.class);
        Circle.type(password, R.id.edit_password, "abc123");
        Circle.type(password, R.id.edit_repassword, "abc124");
        password.findViewById(R.id.btn_submit).performClick();
        assertEquals(launcher.getString(R.string.TwoPassNotTheSame), ShadowToast.getTextOfLatestToast());
        Circle.type(password, R.id.edit_repassword, "abc123");
        password.findViewById(R.id.btn_submit).performClick();
        assertTrue(TestApp.waitFor(() -> "13912345678".equals(BackendData.field("phoner", "phone"))));
    }
}
