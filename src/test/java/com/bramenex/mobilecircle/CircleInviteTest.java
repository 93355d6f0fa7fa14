package com.bramenex.mobilecircle;

import static org.junit.Assert.*;

import android.view.View;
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

/** Inviting apprentices, the invite page, entering an invite code, apps for red packets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CircleInviteTest {

    /** The invite window shows my invite code; face to face opens my QR page on the server. */
    @Test
    public void inviteWindowShowsMyCodeAndQrPage() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "teacher");
        launcher.openWindow(new InviteWindow(launcher, launcher.createWindowLayoutParams()), "InvitationApprenticeViewControl", "", "");
        InviteWindow invite = TestApp.find(launcher, InviteWindow.class);
        assertTrue(TestApp.waitFor(() -> invite.findViewById(R.id.tv_share4) != null));
        assertTrue(TestApp.waitFor(() -> TestApp.textContaining(invite, BackendData.field("teacher", "inviteCode")) != null));
        invite.findViewById(R.id.tv_share4).performClick();
        ShareWindow share = TestApp.find(launcher, ShareWindow.class);
        assertTrue(TestApp.waitFor(() -> Circle.loaded(share, Backend.baseUrl() + "api/makemoney/help/qrcode.aspx")));
    }

    /** My apprentices' date menu (今天 / 昨天 / 全部) lists those who entered my code on that day (none: an empty list), or all of them. */
    @Test
    public void apprenticesByDay() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "mentor");
        BackendData.invited(BackendData.user("pupilYesterday"), "mentor", 1);
        BackendData.invited(BackendData.user("pupilOld"), "mentor", 3);
        launcher.openWindow(new InviteWindow(launcher, launcher.createWindowLayoutParams()), "InvitationApprenticeViewControl", "", "");
        InviteWindow invite = TestApp.find(launcher, InviteWindow.class);
        TestApp.click(invite, "我的徒弟");
        ListView list = (ListView) TestApp.first(TestApp.field(invite, "apprenticeListView"), ListView.class::isInstance);
        TestApp.tap(invite.findViewById(R.id.tv_position));
        TestApp.pick(launcher, "yesterday");
        assertTrue(TestApp.waitForWithClock(() -> Circle.shows(list, "pupilYesterday昵称") && !Circle.shows(list, "pupilOld昵称")));
        TestApp.tap(invite.findViewById(R.id.tv_position));
        TestApp.pick(launcher, "today");
        assertTrue(TestApp.waitFor(() -> !Circle.shows(list, "pupilYesterday昵称") && !Circle.shows(list, "pupilOld昵称")));
        TestApp.tap(invite.findViewById(R.id.tv_position));
        TestApp.pick(launcher, "all");
        assertTrue(TestApp.waitFor(() -> Circle.shows(list, "pupilYesterday昵称") && Circle.shows(list, "pupilOld昵称")));
    }

    /** My master's invite code gives both of us coins, once. */
    @Test
    public void inviteCodeOnce() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("master", "女");
        TestApp.signIn(launcher, "newbie");
        launcher.openWindow(new InviteCodeWindow(launcher, launcher.createWindowLayoutParams()), "MobileCommitInvite", "", "");
        InviteCodeWindow window = TestApp.find(launcher, InviteCodeWindow.class);
        Circle.type(window, R.id.et_invite, BackendData.field("master", "inviteCode"));
        window.findViewById(R.id.btn_commit).performClick();
        TestApp.confirm();
        assertTrue(TestApp.waitFor(() -> "master".equals(BackendData.field("newbie", "invitedBy"))));
        int coins = BackendData.balance("newbie", "coins");
        assertTrue(coins > 0);
        window.findViewById(R.id.btn_commit).performClick();
        TestApp.confirm();
        TestApp.waitFor(() -> false);
        assertEquals(coins, BackendData.balance("newbie", "coins"));
    }

    /** The red-packet tile opens the window whose danmu runs the recent app rewards. */
    @Test
    public void installAppsForRedPackets() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("lucky", "女");
        BackendData.rewarded("lucky", "AppRedPackage", 50);
        // Under the paused clock the running danmu animation would never let the looper go idle.
        android.animation.ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        MobileCircleWindow2 circle = Circle.open(launcher);
        TestApp.waitFor(() -> TestApp.text(circle, "红包") != null);
        TestApp.click(circle, "红包");
        InstallGetRedWindow window = TestApp.find(launcher, InstallGetRedWindow.class);
        assertNotNull(window);
        View danmu = window.findViewById(R.id.danmu);
        assertTrue(TestApp.waitFor(() -> {
            try {
                java.util.List<String[]> list = TestApp.field(danmu, "danmuList");
                return !list.isEmpty() && list.get(0)[0].equals("lucky");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }
}
