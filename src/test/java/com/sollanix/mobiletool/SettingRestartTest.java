package com.sollanix.mobiletool;

import static org.junit.Assert.assertEquals;

import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the app keeps when it is closed and started again: its settings and the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class SettingRestartTest {

    @Test
    public void aSettingWrittenIsReadBackAfterARestart() throws Exception {
        Launcher launcher = TestApp.start();
        Setting.saveSetting(launcher, "AppBarAlpha", "120");
        Setting.saveSetting(launcher, "DesktopMenuList", ",com.example.notes:Main^,");

        // the old process's value is gone with it
        com.bramenex.Setting.appBarAlpha = 0;
        launcher = TestApp.restart(launcher);
        assertEquals(120, com.bramenex.Setting.appBarAlpha);
        assertEquals(",com.example.notes:Main^,", Setting.readSetting(launcher, "DesktopMenuList", ""));
    }

    @Test
    public void theUserSavedAtLoginIsLoadedOnTheNextStart() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "keepme");

        launcher = TestApp.restart(launcher);
        assertEquals(user, Setting.userName);
        assertEquals(TestApp.PASSWORD, Setting.password);
        assertEquals(user, Setting.loadUserInfo(launcher).UserName);
    }
}
