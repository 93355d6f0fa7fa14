package com.sollanix.mobiletool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bramenex.TestApp;
import com.bramenex.WelcomeActivity;
import com.bramenex.ad.SplashAd;
import com.bramenex.control.DesktopIconButton;
import com.bramenex.launcher.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** What the app keeps when it is closed and started again: its settings and the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class SettingRestartTest {

    /**
     * The app's process ends: its database closed, the settings and the user it holds in memory gone
     * (its files and database stay); then a new process starts the Application as Android does.
     */
    private static void newProcess() {
        Application app = RuntimeEnvironment.getApplication();
        app.onTerminate();
        if (Setting.database != null) {
            Setting.database.close();
            Setting.database = null;
        }
        Setting.configValues.clear();
        Setting.clearStringCache();
        com.ixvaria.ConfigCache.cache.clear();
        ReflectionHelpers.setStaticField(Setting.class, "cachedUser", null);
        Setting.userName = "";
        Setting.password = "";
        Setting.nickName = "";
        com.bramenex.Setting.appBarAlpha = 0;
        app.onCreate();
    }

    /** The tests of this class share the app's statics: each starts as a new process. */
    @Before
    public void startAsANewProcess() {
        newProcess();
    }

    /**
     * The app closed and opened again: a new process, then its start as a user opens it (WelcomeActivity,
     * the splash, the Launcher's desktop).
     */
    static Launcher restart(Launcher old) throws InterruptedException {
        old.finish();
        newProcess();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAd.splashTimeout + 100));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        Launcher launcher = Robolectric.buildActivity(Launcher.class, next).setup().get();
        assertTrue(TestApp.waitFor(() -> TestApp.find(launcher.workspace, DesktopIconButton.class) != null));
        return launcher;
    }

    @Test
    public void aSettingWrittenIsReadBackAfterARestart() throws Exception {
        Launcher launcher = TestApp.start();
        Setting.saveSetting(launcher, "AppBarAlpha", "120");
        Setting.saveSetting(launcher, "DesktopMenuList", ",com.example.notes:Main^,");

        launcher = restart(launcher);
        assertEquals(120, com.bramenex.Setting.appBarAlpha);
        assertEquals(",com.example.notes:Main^,", Setting.readSetting(launcher, "DesktopMenuList", ""));
    }

    @Test
    public void theUserSavedAtLoginIsLoadedOnTheNextStart() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "keepme");

        launcher = restart(launcher);
        assertEquals(user, Setting.userName);
        assertEquals(TestApp.PASSWORD, Setting.password);
        assertEquals(user, Setting.loadUserInfo(launcher).UserName);
    }
}
