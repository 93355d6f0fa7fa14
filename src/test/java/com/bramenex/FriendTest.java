package com.bramenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bramenex.control.MenuPanel;
import com.bramenex.launcher.Launcher;
import com.bramenex.mimc.VoiceCallActivity;
import com.sollanix.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Friends: finding and following, friend requests, a voice call. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {

    /** Clicks the entry with this label in the menu shown last. */
    static void chooseMenu(Launcher launcher, String label) {
        TestApp.click(TestApp.find(launcher, MenuPanel.class), label);
    }

    @Test
    public void findAFriendAndFollow() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "carol");
        launcher.logoff();
        TestApp.signIn(launcher, "dave");
        ChatTest.clickChatIcon(launcher);
        QqMainPanel panel = TestApp.find(launcher, QqMainPanel.class);
        TestApp.text(panel, launcher.getString(R.string.BtnQQFindFriends)).performClick();
        TestApp.idle();
        AddFriendWindow window = TestApp.find(launcher, AddFriendWindow.class);
        GridView results = TestApp.find(window, GridView.class);
        assertTrue(TestApp.waitFor(() -> results.getAdapter() != null && TestApp.texts(window).contains("carol\n")));

        View follow = TestApp.text(window, launcher.getString(R.string.attention));
        ((View) follow.getParent()).performClick();

        assertTrue(TestApp.waitFor(() -> TestApp.texts(window).contains(launcher.getString(R.string.attention_had))));
    }

    @Test
    public void aFollowerIsAcceptedFromTheRequests() throws Exception {
        Launcher launcher = TestApp.start();
        ChatTest.follow(launcher, "erin", "frank");
        launcher = TestApp.start();
        TestApp.signIn(launcher, "frank");
        launcher.showValidationWnd(1);
        ValidationView window = TestApp.find(launcher, ValidationView.class);
        ListView requests = ((PullToRefreshListView) window.findViewById(R.id.lv_member)).getRefreshableView();
        assertTrue(TestApp.waitFor(() -> requests.getAdapter() != null && requests.getAdapter().getCount() - requests.getHeaderViewsCount() == 1));
        assertTrue(TestApp.texts(window).contains("erin昵称\n"));

        window.findViewById(R.id.btn_agree).performClick();
        AccountTest.confirmDialog();

        assertTrue(TestApp.waitFor(() -> TestApp.texts(window).contains("已同意")));
    }

    @Test
    public void aFollowRequestIsAnsweredFromTheChatIcon() throws Exception {
        ChatTest.follow(TestApp.start(), "omar", "pia");
        Launcher launcher = ChatTest.signInAgain("pia");
        assertTrue(TestApp.waitFor(() -> com.bramenex.newmobiletool.MessageStore.qqMessages.size() > 0));
        ChatTest.clickChatIcon(launcher);
        ValidationView window = TestApp.find(launcher, ValidationView.class);
        ListView requests = ((PullToRefreshListView) window.findViewById(R.id.lv_member)).getRefreshableView();
        assertTrue(TestApp.waitFor(() -> requests.getAdapter() != null && requests.getAdapter().getCount() - requests.getHeaderViewsCount() == 1));
        window.findViewById(R.id.btn_agree).performClick();
        AccountTest.confirmDialog();

        assertTrue(TestApp.waitFor(() -> TestApp.texts(window).contains("已同意")));
    }

    /** user follows friend; friend, signed in, opens the requests window. */
    private static ValidationView requestsOf(String user, String friend) throws Exception {
        ChatTest.follow(TestApp.start(), user, friend);
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, friend);
        launcher.showValidationWnd(1);
        ValidationView window = TestApp.find(launcher, ValidationView.class);
        ListView requests = ((PullToRefreshListView) window.findViewById(R.id.lv_member)).getRefreshableView();
        assertTrue(TestApp.waitFor(() -> requests.getAdapter() != null && requests.getAdapter().getCount() - requests.getHeaderViewsCount() == 1));
        return window;
    }

    @Test
    public void aFollowerPickedInTheRequestsIsAcceptedWithNoRoomJoined() throws Exception {
        ValidationView window = requestsOf("kate", "liam");
        window.findViewById(R.id.btn_edit).performClick();
        window.findViewById(R.id.btn_edit).performClick();
        window.findViewById(R.id.btn_agree).performClick();

        assertTrue(TestApp.waitFor(() -> TestApp.texts(window).contains("已同意")));
    }

    @Test
    public void allFollowersAreAcceptedAfterTheBrowsersShareMenuListedNoRoom() throws Exception {
        ValidationView window = requestsOf("mona", "nick");
        Launcher launcher = Launcher.instance;
        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.DeskIE;end");
        WindowsIE browser = TestApp.find(launcher, WindowsIE.class);
        browser.loadPageUrl(com.bramenex.backend.Backend.baseUrl() + "help/index.aspx?browsetype=showsharemenu");
        TestApp.tapField(TestApp.all(browser, com.bramenex.control.IEMenuLayout.class).get(0), "shareButton");

        window.findViewById(R.id.btn_agree).performClick();
        AccountTest.confirmDialog();

        assertTrue(TestApp.waitFor(() -> TestApp.texts(window).contains("已同意")));
    }

    @Test
    public void theRequestsWindowsOwnCloseIconClosesIt() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "quin");
        launcher.showValidationWnd(1);
        ValidationView window = TestApp.find(launcher, ValidationView.class);
        TestApp.tap(window.findViewById(R.id.iv_close));

        assertNull(TestApp.find(launcher, ValidationView.class));
    }

    @Test
    public void aVoiceCallNeedsFollowingEachOther() throws Exception {
        Launcher launcher = TestApp.start();
        ChatTest.follow(launcher, "gina", "hank");
        ChatWindow chat = ChatTest.openChat(launcher, "hank");
        ((View) ChatTest.field(chat, "audioButton")).performClick();
        TestApp.idle();
        chooseMenu(launcher, launcher.getString(R.string.MenuVoiceCall));

        assertTrue(TestApp.waitFor(() -> "互相关注后才能语音通话".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aVoiceCallBetweenFriendsIsNotConnected() throws Exception {
        Launcher launcher = TestApp.start();
        ChatTest.follow(launcher, "ivan", "judy");
        launcher.logoff();
        ChatTest.follow(launcher, "judy", "ivan");
        ChatWindow chat = ChatTest.openChat(launcher, "ivan");
        ((View) ChatTest.field(chat, "audioButton")).performClick();
        TestApp.idle();
        chooseMenu(launcher, launcher.getString(R.string.MenuVoiceCall));

        Launcher judys = launcher;
        assertTrue(TestApp.waitFor(() -> shadowOf(judys).peekNextStartedActivity() != null));
        Intent call = shadowOf(launcher).getNextStartedActivity();
        assertEquals(VoiceCallActivity.class.getName(), call.getComponent().getClassName());
        VoiceCallActivity activity = Robolectric.buildActivity(VoiceCallActivity.class, call).setup().get();
        assertEquals(launcher.getString(R.string.voice_call_failed),
                ((android.widget.TextView) activity.findViewById(R.id.tv_call_status)).getText().toString());
        assertNotNull(activity);
    }
}
