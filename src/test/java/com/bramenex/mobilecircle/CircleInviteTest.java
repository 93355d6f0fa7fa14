package com.bramenex.mobilecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.backend.CircleData;
import com.bramenex.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** M-53..M-56: inviting apprentices, the invite page, entering an invite code, apps for red packets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CircleInviteTest {

    /** M-53, M-54: the invite window shows my code and my apprentices; face to face opens my QR page. */
    @Test
    public void inviteWindowShowsCodeAndApprentices() throws Exception {
        Launcher launcher = Circle.start();
        CircleData.user("pupil", "男");
        TestApp.signIn(launcher, "teacher");
        CircleData.invite("pupil", "teacher");
        launcher.openWindow2(new InviteWindow(launcher, launcher.createWindowLayoutParams()), "InvitationApprenticeViewControl", "", "");
        InviteWindow invite = TestApp.find(launcher, InviteWindow.class);
        TextView code = invite.findViewById(R.id.tv_2);
        assertTrue(TestApp.waitFor(() -> code.getText().toString().contains(CircleData.inviteCode("teacher"))));
        assertTrue(TestApp.waitFor(() -> Circle.shows(Circle.find(invite, android.widget.ListView.class), "pupil")));
        invite.findViewById(R.id.tv_share4).performClick();
        ShareWindow share = TestApp.find(launcher, ShareWindow.class);
        assertTrue(TestApp.waitFor(() -> Circle.loaded(share, Backend.baseUrl() + "api/makemoney/help/qrcode.aspx")));
    }

    /** M-55: my master's invite code gives both of us coins, once. */
    @Test
    public void inviteCodeOnce() throws Exception {
        Launcher launcher = Circle.start();
        CircleData.user("master", "女");
        TestApp.signIn(launcher, "newbie");
        launcher.openWindow2(new InviteCodeWindow(launcher, launcher.createWindowLayoutParams()), "MobileCommitInvite", "", "");
        InviteCodeWindow window = TestApp.find(launcher, InviteCodeWindow.class);
        ((TextView) window.findViewById(R.id.et_invite)).setText(CircleData.inviteCode("master"));
        window.findViewById(R.id.btn_commit).performClick();
        assertTrue(TestApp.waitFor(() -> "master".equals(CircleData.invitedBy("newbie"))));
        int coins = CircleData.balance("newbie", "coins");
        assertTrue(coins > 0);
        window.findViewById(R.id.btn_commit).performClick();
        TestApp.waitFor(() -> false);
        assertEquals(coins, CircleData.balance("newbie", "coins"));
    }

    /** M-56: the red-packet tile opens the window with the recent app rewards running across it. */
    @Test
    public void installAppsForRedPackets() throws Exception {
        Launcher launcher = Circle.start();
        CircleData.user("lucky", "女");
        CircleData.rewarded("lucky", "AppRedPackage", 50);
        MobileCircleWindow2 circle = Circle.open(launcher);
        TestApp.waitFor(() -> Circle.text(circle, "红包") != null);
        Circle.click(circle, "红包");
        InstallGetRedWindow window = TestApp.find(launcher, InstallGetRedWindow.class);
        assertNotNull(window);
        View danmu = window.findViewById(R.id.danmu);
        assertTrue(TestApp.waitFor(() -> Circle.textContaining(danmu, "lucky") != null));
    }
}
