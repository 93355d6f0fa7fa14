package com.bramenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bramenex.backend.BackendData;
import com.bramenex.control.MobileQQIconView;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.ExchangViewControl;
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
            public void onFailure(String msg) {
                answer.set("{}");
            }

            @Override
            public void onCancel(String tab) {
            }

            @Override
            public void onStart(String tab) {
            }
        });
        TestApp.waitFor(() -> answer.get() != null);
        return new JSONObject((String) answer.get());
    }

    /** The first button placed directly on the window (its confirm or save button). */
    static WindowButton firstButton(android.view.ViewGroup window) {
        for (int i = 0; i < window.getChildCount(); i++) {
            if (window.getChildAt(i) instanceof WindowButton) {
                return (WindowButton) window.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts shown in the dialog shown last. */
    static String dialogText() {
        TestApp.idle();
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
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
        assertTrue(Setting.isLoggedInState(launcher));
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
        firstButton(window).performClick();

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
        firstButton(TestApp.find(launcher, PasswordUpdateWindow.class)).performClick();

        assertEquals(launcher.getString(R.string.TwoPassNotTheSame), ShadowToast.getTextOfLatestToast());
        assertEquals(1, login(launcher, user, TestApp.PASSWORD).optInt("success"));
    }

    @Test
    public void weChatLoginMakesTheAccountThenSignsInToItAgain() throws Exception {
        Launcher launcher = TestApp.start();
        openLogin(launcher).findViewById(R.id.imgWechat).performClick();
        assertTrue(TestApp.waitFor(() -> !Setting.userName.isEmpty()));
        String user = Setting.userName;
        assertEquals(ShareSDK.getPlatform(Wechat.NAME).getDb().getUserName(), Setting.nickName);
        launcher.logoff();

        openLogin(launcher).findViewById(R.id.imgWechat).performClick();
        assertTrue(TestApp.waitFor(() -> user.equals(Setting.userName)));
    }

    @Test
    public void signUpWithQqSendsTheProfileThatMakesTheAccount() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.showRegister("");
        TestApp.find(launcher, RegisterWindow.class).findViewById(R.id.imgQQ).performClick();
        TestApp.idle();
        String openId = ShareSDK.getPlatform(QQ.NAME).getDb().getUserId();
        assertTrue(TestApp.waitFor(() -> BackendData.ssoUser(openId) != null));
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
        firstButton(TestApp.find(launcher, FindPasswordWindow.class)).performClick();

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
        firstButton(TestApp.find(launcher, FindPasswordWindow.class)).performClick();

        assertTrue(TestApp.waitFor(() -> launcher.getString(R.string.FindPassFalureEmail).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!code.equals(f.get(1).getText()));
    }

    @Test
    public void cancelClosesTheFindPasswordWindow() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.showForgotPassword();
        TestApp.tapField(TestApp.find(launcher, FindPasswordWindow.class), "cancelButton");
        assertTrue(TestApp.find(launcher, FindPasswordWindow.class) == null);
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
        firstButton(window).performClick();

        assertTrue(TestApp.waitFor(() -> "新昵称".equals(Setting.nickName)));
        launcher.handleMenuCommand("UpdateInfo");
        List<LabeledEditText> again = fields(TestApp.find(launcher, UpdateInfoWindow.class));
        assertTrue(TestApp.waitFor(() -> "你好".equals(again.get(2).getText())));
    }

    @Test
    public void cancelClosesTheProfileWindow() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "canceller");
        launcher.handleMenuCommand("UpdateInfo");
        TestApp.tapField(TestApp.find(launcher, UpdateInfoWindow.class), "cancelButton");
        assertTrue(TestApp.find(launcher, UpdateInfoWindow.class) == null);
    }

    /** The exchange window of the user's income, opened as NewMobileIncomeDetail does. */
    static ExchangViewControl openExchange(Launcher launcher) {
        launcher.openWindow(new ExchangViewControl(launcher, launcher.createWindowLayoutParams()),
                "ExchangViewControl", launcher.getString(R.string.exchange_withdrawals), "");
        TestApp.idle();
        return TestApp.find(launcher, ExchangViewControl.class);
    }

    @Test
    public void bindAlipayFromTheExchangeWindow() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "alipayer");
        openExchange(launcher).findViewById(R.id.rl_pay).performClick();
        BindAlipayWindow window = TestApp.find(launcher, BindAlipayWindow.class);
        ((EditText) window.findViewById(R.id.et_account)).setText("pay@mail.example");
        ((EditText) window.findViewById(R.id.et_name)).setText("张三");
        window.findViewById(R.id.btn_commit).performClick();
        confirmDialog();

        assertTrue(TestApp.waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast())));
        launcher.closeWindow("Wnd_MobileBindAlipay");
        openExchange(launcher).findViewById(R.id.rl_pay).performClick();
        EditText account = TestApp.find(launcher, BindAlipayWindow.class).findViewById(R.id.et_account);
        assertTrue(TestApp.waitFor(() -> "pay@mail.example".equals(account.getText().toString())));
    }

    /** The exchange window on its WeChat page, once its info has loaded. */
    static ExchangViewControl openWechatExchange(Launcher launcher) throws InterruptedException {
        ExchangViewControl exchange = openExchange(launcher);
        android.widget.AdapterView<?> prices = exchange.findViewById(R.id.gv);
        assertTrue(TestApp.waitFor(() -> prices.getCount() > 0));
        exchange.findViewById(R.id.tv_weichat).performClick();
        TestApp.idle();
        return exchange;
    }

    @Test
    public void bindWechatPayoutFromTheExchangeWindow() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "wechater");
        openWechatExchange(launcher).findViewById(R.id.rl_pay).performClick();
        TestApp.idle();
        MobileBindWeiChat window = TestApp.find(launcher, MobileBindWeiChat.class);
        window.findViewById(R.id.rl_wechat).performClick();
        String nick = ShareSDK.getPlatform(Wechat.NAME).getDb().getUserName();
        TextView shown = window.findViewById(R.id.tv_weichat_name);
        assertTrue(TestApp.waitFor(() -> nick.equals(shown.getText().toString())));
        ((EditText) window.findViewById(R.id.et_name)).setText("张三");
        TestApp.idle();
        window.findViewById(R.id.tv_ensure).performClick();
        assertTrue(TestApp.waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast())));

        launcher.closeWindow("Wnd_MobileBindWeiChat");
        TextView account = openWechatExchange(launcher).findViewById(R.id.tv_pay_account);
        assertTrue(TestApp.waitFor(() -> nick.equals(account.getText().toString())));
    }
}
