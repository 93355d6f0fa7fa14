package com.bramenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.sollanix.control.LabeledEditText;
import com.sollanix.control.WindowButton;
import com.sollanix.mobiletool.Setting;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
