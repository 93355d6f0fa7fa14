package com.sollanix.mobiletool;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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

    /** The app closed and opened again: a new process, then WelcomeActivity and the Launcher. */
    static Launcher restart(Launcher old) throws InterruptedException {
        old.finish();
        newProcess();
        return TestApp.start();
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
