package com.bramenex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bramenex.ad.SplashAd;
import com.bramenex.backend.Backend;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.api.XmlResponseParser;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.Setting;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The program's start for the tests of the jobs: the backend stand-in on the loopback, then
 * WelcomeActivity as a later start runs it (terms already agreed, the splash ends by itself), then the
 * Launcher's desktop.
 */
public final class TestApp {

    private TestApp() {
    }

    /** Starts the backend stand-in and the program, and returns the Launcher once its desktop shows. */
    public static Launcher start() throws InterruptedException {
        // Robolectric gives each test a new database: the settings read from the previous one go
        com.sollanix.mobiletool.Setting.configValues.clear();
        // and new storage: the app's folders are placed anew
        com.sollanix.mobiletool.Setting.sdcardRoot = "/";
        com.sollanix.mobiletool.Setting.decorConfigDir = null;
        com.ixvaria.ConfigCache.cache.clear();
        Backend.start();
        // nor is a user of an earlier test logged in
        com.sollanix.mobiletool.Setting.applyUserInfo(null);
        com.sollanix.mobiletool.Setting.userName = "";
        com.sollanix.mobiletool.Setting.password = "";
        com.sollanix.mobiletool.Setting.nickName = "";
        com.sollanix.mobiletool.Setting.isLoggedIn = false;
        com.sollanix.mobiletool.Setting.isGoldenMember = false;
        com.sollanix.mobiletool.Setting.saveSetting(RuntimeEnvironment.getApplication(), "hasAgreedLaw", "true");
        // 存储权限在以前的启动里已给了
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAd.splashTimeout + 100));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        Launcher launcher = Robolectric.buildActivity(Launcher.class, next).setup().get();
        StartTest.waitForDesktopIcons(launcher);
        return launcher;
    }

    /** The password of the users that signIn makes. */
    public static final String PASSWORD = "pass1234";

    /**
     * Registers the user (RegisterWindow's request, MobileCircleApi.register) with PASSWORD, then logs it
     * in (LoginWindow's request, MobileCircleApi.login) and saves it as LoginWindow does; returns the
     * user name. A user already registered is only logged in.
     */
    public static String signIn(Launcher launcher, String userName) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        MobileCircleApi.register(launcher, userName, PASSWORD, userName + "昵称", userName + "@mail.example", "男", true,
                new Answer(answer));
        waitFor(() -> answer.get() != null);
        answer.set(null);
        MobileCircleApi.login(launcher, userName, PASSWORD, new Answer(answer));
        waitFor(() -> answer.get() != null);
        UserInfo user = XmlResponseParser.parseUserInfo(launcher, (String) answer.get(), userName, PASSWORD, true);
        Setting.saveUserInfoWithContext(launcher, user);
        Setting.applyUserInfo(user);
        launcher.refreshUser();
        launcher.refreshUserViews();
        MobileToolUtils.initUserData(launcher);
        MobileToolUtils.initUserServices(launcher);
        idle();
        if (!userName.equals(Setting.userName)) {
            throw new AssertionError("not signed in: " + answer.get());
        }
        return userName;
    }

    /** Keeps what a MobileCircleApi request answers (its result, or the failure's message). */
    private static final class Answer implements MobileCircleApi.ResultCallback {
        private final AtomicReference<Object> answer;

        Answer(AtomicReference<Object> answer) {
            this.answer = answer;
        }

        @Override
        public void onSuccess(Object obj) {
            answer.set(obj);
        }

        @Override
        public void onFailure2(String msg) {
            answer.set(String.valueOf(msg));
        }

        @Override
        public void onCancel(String tab) {
        }

        @Override
        public void onStart2(String tab) {
        }
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to 10 s for work on other threads (the backend, loaders) that posts back to the main
     * looper, until the condition holds; returns whether it did.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        idle();
        return condition.getAsBoolean();
    }

    /** The first view of the given type on the desktop layout (windows, menus, popups), or null. */
    public static <T extends View> T find(Launcher launcher, Class<T> type) {
        return find(launcher.desktopLayout, type);
    }

    /** The first view of the given type inside the group, or null. */
    public static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
