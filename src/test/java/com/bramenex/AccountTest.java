package com.bramenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.bramenex.control.MobileQQIconView;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.sollanix.control.LabeledEditText;
import com.sollanix.control.WindowButton;
import com.sollanix.mobiletool.Setting;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The account jobs: log in, register, forgot and change password, edit profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** The labeled fields of a window, in their order. */
    static List<LabeledEditText> fields(android.view.ViewGroup window) {
        List<LabeledEditText> fields = new ArrayList<>();
        for (int i = 0; i < window.getChildCount(); i++) {
            if (window.getChildAt(i) instanceof LabeledEditText) {
                fields.add((LabeledEditText) window.getChildAt(i));
            }
        }
        return fields;
    }

    /** What the backend answers LoginWindow's request for the user and password. */
    static JSONObject login(Launcher launcher, String userName, String password) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        MobileCircleApi.login(launcher, userName, password, new MobileCircleApi.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                answer.set(obj);
            }

            @Override
            public void onFailure2(String msg) {
                answer.set("{}");
            }

            @Override
            public void onCancel(String tab) {
            }

            @Override
            public void onStart2(String tab) {
            }
        });
        TestApp.waitFor(() -> answer.get() != null);
        return new JSONObject((String) answer.get());
    }

    /** Clicks the confirm button of the dialog shown last. */
    static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.confirm).performClick();
        TestApp.idle();
    }

    /** The login window, opened as a user who is not logged in does: the task bar's chat icon, then yes. */
    static LoginWindow openLogin(Launcher launcher) {
        MobileQQIconView chatIcon = TestApp.find(launcher, MobileQQIconView.class);
        chatIcon.getChildAt(0).performClick();
        TestApp.idle();
        confirmDialog();
        return TestApp.find(launcher, LoginWindow.class);
    }

    /** Fills LoginWindow's form (the captcha as shown) and presses log in. */
    static void logIn(LoginWindow window, String userName, String password) {
        ((EditText) window.findViewById(R.id.edit_accountname)).setText(userName);
        ((EditText) window.findViewById(R.id.edit_password)).setText(password);
        ((EditText) window.findViewById(R.id.edit_checkRemeber)).setText(((TextView) window.findViewById(R.id.tv_checkRemeber)).getText());
        window.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void logInFromTheTaskBarChatIcon() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "loginuser");
        launcher.logoff();
        assertEquals("", Setting.userName);

        logIn(openLogin(launcher), user, TestApp.PASSWORD);

        assertTrue(TestApp.waitFor(() -> user.equals(Setting.userName)));
        assertEquals(user, Setting.readStoredUser(launcher).UserName);
        assertTrue(Setting.isLoggedIn);
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "wrongpw");
        launcher.logoff();

        logIn(openLogin(launcher), user, "notmine1");

        assertTrue(TestApp.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", Setting.userName);
    }

    @Test
    public void registerFromTheLoginWindow() throws Exception {
        Launcher launcher = TestApp.start();
        openLogin(launcher).findViewById(R.id.tv_register).performClick();
        RegisterWindow window = TestApp.find(launcher, RegisterWindow.class);
        ((EditText) window.findViewById(R.id.edit_accountname)).setText("newuser1");
        ((EditText) window.findViewById(R.id.edit_password)).setText("secret12");
        ((EditText) window.findViewById(R.id.edit_nickname)).setText("新用户");
        ((EditText) window.findViewById(R.id.edit_email)).setText("new@mail.example");
        window.findViewById(R.id.btn_reg).performClick();

        assertTrue(TestApp.waitFor(() -> "newuser1".equals(Setting.userName)));
        assertEquals("新用户", Setting.nickName);
        // the registered user logs in by LoginWindow's request
        assertEquals(1, login(launcher, "newuser1", "secret12").optInt("success"));
    }

    @Test
    public void registerRefusesAnInvalidEmail() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.showRegister("");
        RegisterWindow window = TestApp.find(launcher, RegisterWindow.class);
        ((EditText) window.findViewById(R.id.edit_accountname)).setText("newuser2");
        ((EditText) window.findViewById(R.id.edit_password)).setText("secret12");
        ((EditText) window.findViewById(R.id.edit_nickname)).setText("新用户");
        ((EditText) window.findViewById(R.id.edit_email)).setText("no-mail");
        window.findViewById(R.id.btn_reg).performClick();

        assertEquals(launcher.getString(R.string.EmailIsWrong), ShadowToast.getTextOfLatestToast());
        assertEquals(0, login(launcher, "newuser2", "secret12").optInt("success"));
    }

    @Test
    public void changePasswordFromTheAccountMenu() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "pwuser");
        launcher.handleMenuCommand("UpdatePass");
        PasswordUpdateWindow window = TestApp.find(launcher, PasswordUpdateWindow.class);
        List<LabeledEditText> f = fields(window);
        assertEquals(user, f.get(0).getText());
        f.get(1).setText("newpass9");
        f.get(2).setText("newpass9");
        f.get(4).setText(f.get(3).getText());
        TestApp.find(window, WindowButton.class).performClick();

        assertTrue(TestApp.waitFor(() -> "newpass9".equals(Setting.password)));
        assertEquals(1, login(launcher, user, "newpass9").optInt("success"));
        assertEquals(0, login(launcher, user, TestApp.PASSWORD).optInt("success"));
    }
}
