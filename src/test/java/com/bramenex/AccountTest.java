package com.bramenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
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

    static void dbg(View v, String path) {
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                if (g instanceof android.widget.RelativeLayout && !(c.getLayoutParams() instanceof android.widget.RelativeLayout.LayoutParams)) {
                    System.err.println("DBG bad " + path + "/" + g.getClass().getName() + " child " + c.getClass().getName() + " " + c.getId() + " close " + R.id.iv_close + " hide " + R.id.iv_hide);
                    new Throwable().printStackTrace();
                }
                dbg(c, path + "/" + g.getClass().getSimpleName());
            }
        }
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
        dbg(launcher.desktopLayout.getRootView(), "");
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

    @Test
    public void changePasswordRefusesPasswordsThatDiffer() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "pwdiffer");
        launcher.handleMenuCommand("UpdatePass");
        List<LabeledEditText> f = fields(TestApp.find(launcher, PasswordUpdateWindow.class));
        f.get(1).setText("newpass9");
        f.get(2).setText("newpass8");
        f.get(4).setText(f.get(3).getText());
        TestApp.find(TestApp.find(launcher, PasswordUpdateWindow.class), WindowButton.class).performClick();

        assertEquals(launcher.getString(R.string.TwoPassNotTheSame), ShadowToast.getTextOfLatestToast());
        assertEquals(1, login(launcher, user, TestApp.PASSWORD).optInt("success"));
    }

    @Test
    public void thirdPartyLoginEndsInTheAuthError() throws Exception {
        Launcher launcher = TestApp.start();
        LoginWindow window = openLogin(launcher);
        View wechat = window.findViewById(R.id.imgWechat);
        wechat.performClick();

        assertTrue(TestApp.waitFor(() -> launcher.getString(R.string.auth_error).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(wechat.isClickable());
        assertEquals("", Setting.userName);
    }

    @Test
    public void forgotPasswordFromTheLoginWindow() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "forgetful");
        launcher.logoff();
        openLogin(launcher).findViewById(R.id.tv_forgpwd).performClick();
        List<LabeledEditText> f = fields(TestApp.find(launcher, FindPasswordWindow.class));
        f.get(0).setText("forgetful@mail.example");
        f.get(2).setText(f.get(1).getText());
        TestApp.find(TestApp.find(launcher, FindPasswordWindow.class), WindowButton.class).performClick();

        String sent = String.format(launcher.getString(R.string.FindPassSuccess), "forgetful@mail.example");
        assertTrue(TestApp.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void forgotPasswordRefusesAnUnknownEmail() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.showForgotPassword();
        List<LabeledEditText> f = fields(TestApp.find(launcher, FindPasswordWindow.class));
        f.get(0).setText("nobody@mail.example");
        String code = f.get(1).getText();
        f.get(2).setText(code);
        TestApp.find(TestApp.find(launcher, FindPasswordWindow.class), WindowButton.class).performClick();

        assertTrue(TestApp.waitFor(() -> launcher.getString(R.string.FindPassFalureEmail).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!code.equals(f.get(1).getText()));
    }

    @Test
    public void editProfileFromTheAccountMenu() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "editor");
        launcher.handleMenuCommand("UpdateInfo");
        UpdateInfoWindow window = TestApp.find(launcher, UpdateInfoWindow.class);
        List<LabeledEditText> f = fields(window);
        assertTrue(TestApp.waitFor(() -> (user + "昵称").equals(f.get(1).getText())));
        assertEquals(user + "@mail.example", f.get(3).getText());
        f.get(1).setText("新昵称");
        f.get(2).setText("你好");
        TextView code = (TextView) window.getChildAt(window.indexOfChild(f.get(6)) + 1);
        f.get(6).setText(code.getText().toString());
        TestApp.find(window, WindowButton.class).performClick();

        assertTrue(TestApp.waitFor(() -> "新昵称".equals(Setting.nickName)));
        launcher.handleMenuCommand("UpdateInfo");
        List<LabeledEditText> again = fields(TestApp.find(launcher, UpdateInfoWindow.class));
        assertTrue(TestApp.waitFor(() -> "你好".equals(again.get(2).getText())));
    }
}
