package com.bramenex.mobilecircle;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.backend.BackendData;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Fans, friends and user search; about me; the message center; red packets and their records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CirclePeopleTest {

    /** My fans and my friends are listed, and the friends window finds a user by name. */
    @Test
    public void fansListAndUserSearch() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("bobfan", "男");
        BackendData.user("alicesearch", "女");
        BackendData.user("carlfriend", "男");
        TestApp.signIn(launcher, "seeker");
        BackendData.follow("bobfan", "seeker");
        BackendData.follow("seeker", "carlfriend");
        View header = Circle.mine(launcher);
        header.findViewById(R.id.tv_fans).performClick();
        UserListWindow fans = TestApp.find(launcher, UserListWindow.class);
        assertTrue(TestApp.waitFor(() -> Circle.shows(TestApp.find(fans, ListView.class), "bobfan")));
        launcher.closeWindow("Wnd_FriendsAndFans");
        header.findViewById(R.id.tv_attention).performClick();
        UserListWindow friends = TestApp.find(launcher, UserListWindow.class);
        assertTrue(TestApp.waitFor(() -> Circle.shows(TestApp.find(friends, ListView.class), "carlfriend")));
        Circle.type(friends, R.id.et_search, "alicesea");
        friends.findViewById(R.id.tv_search).performClick();
        assertTrue(TestApp.waitFor(() -> Circle.shows(TestApp.find(friends, ListView.class), "alicesearch")));
    }

    /** The users I follow come 10 at a time (the list counts its header row too); a pull up from its end shows the next ones. */
    @Test
    public void followingListLoadsItsNextPageOnPullUp() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "stargazer");
        for (int i = 10; i < 22; i++) {
            BackendData.user("star" + i, "女");
            BackendData.follow("stargazer", "star" + i);
        }
        Circle.mine(launcher).findViewById(R.id.tv_attention).performClick();
        UserListWindow friends = TestApp.find(launcher, UserListWindow.class);
        ListView list = TestApp.find(friends, ListView.class);
        assertTrue(TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11));
        TestApp.pullUp(friends);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() == 13));
    }

    /** A reply to my post shows in "about me" and opens the post. */
    @Test
    public void aboutMeShowsRepliesToMe() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("replier", "女");
        TestApp.signIn(launcher, "author");
        int id = BackendData.post("author", "求回复");
        BackendData.reply(id, "replier", "来了");
        View header = Circle.mine(launcher);
        header.findViewById(R.id.ll_about_me).performClick();
        AboutMeView about = TestApp.find(launcher, AboutMeView.class);
        ListView list = TestApp.find(about, ListView.class);
        assertTrue(TestApp.waitFor(() -> Circle.shows(list, "来了")));
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.ll_article).performClick();
        assertNotNull(Circle.waitPost(TestApp.find(launcher, MobileCircleWindow.class), "求回复"));
    }

    /** A reply to me says how long ago it came ("just now" for one made a moment ago). */
    @Test
    public void aboutMeRowSaysWhenTheReplyCame() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("replier", "女");
        TestApp.signIn(launcher, "author");
        BackendData.reply(BackendData.post("author", "几时回的"), "replier", "刚回");
        Circle.mine(launcher).findViewById(R.id.ll_about_me).performClick();
        ListView list = TestApp.find(TestApp.find(launcher, AboutMeView.class), ListView.class);
        assertTrue(TestApp.waitFor(() -> Circle.shows(list, "刚回")));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(launcher.getString(R.string.now), ((android.widget.TextView) row.findViewById(R.id.tv_attention)).getText().toString());
    }

    /** The message center shows the system announcements. */
    @Test
    public void messageCenterShowsAnnouncements() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "reader");
        Circle.mine(launcher).findViewById(R.id.iv_message).performClick();
        MessageListWindow messages = TestApp.find(launcher, MessageListWindow.class);
        TestApp.click(messages, launcher.getString(R.string.announcement));
        TestApp.idleFor(500);
        assertTrue(TestApp.waitFor(() -> TestApp.text(messages, "欢迎使用") != null));
    }

    /** A red packet to my fans costs MoBi (more than I have opens the recharge), and is in my records. */
    @Test
    public void sendRedPacketThenSeeItInTheRecords() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "giver");
        Backend.setPaid("giver", 100);
        View header = Circle.mine(launcher);
        assertTrue(TestApp.waitFor(() -> Setting.loadUserInfo(launcher).MoBi == 100));
        header.findViewById(R.id.Seeking_attention).performClick();
        SendRedPacketWindow send = TestApp.find(launcher, SendRedPacketWindow.class);
        Circle.type(send, R.id.et_number_input, "3");
        Circle.type(send, R.id.et_bean_input, "50");
        send.findViewById(R.id.btn_send_red_packet).performClick();
        TestApp.waitFor(() -> false);
        assertEquals("", BackendData.packets("giver"));
        Circle.type(send, R.id.et_bean_input, "10");
        send.findViewById(R.id.btn_send_red_packet).performClick();
        assertTrue(TestApp.waitFor(() -> BackendData.packets("giver").equals("3x30")));
        assertEquals(70, BackendData.balance("giver", "mobi"));
        launcher.openWindow(new RedBagTabWindow(launcher, launcher.createWindowLayoutParams()), "RedBagAboutMe", "", "");
        RedBagTabWindow records = TestApp.find(launcher, RedBagTabWindow.class);
        assertTrue(TestApp.waitFor(() -> Circle.shows(TestApp.find(records, ListView.class), "30")));
    }
}
