package com.bramenex.launcher.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.ChatWindow;
import com.bramenex.QQGroupListInfo;
import com.bramenex.QQUserInfo;
import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.WindowsIE;
import com.bramenex.backend.BackendData;
import com.bramenex.mobilecircle.HostWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.QQMessageStore;
import com.bramenex.launcher.QQMsg;
import com.bramenex.RedBagDetailWindow;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * A conversation kept in the chat store (QQMessageStore) and shown by the chat window's message
 * list (MessageListAdapter).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    @Test
    public void theStoredConversationShowsInTheChatWindowAndARedPacketOpensOnATap() throws Exception {
        Launcher launcher = TestApp.start();
        String me = TestApp.signIn(launcher, "chatme");
        QQMessageStore store = QQMessageStore.getInstance(launcher);
        long t0 = System.currentTimeMillis() - 600000;
        store.insert(message("pal_" + me, "你好", 0, t0));
        store.insert(message(me + "_pal", "在吗", 0, t0 + 120000));
        store.insert(message("pal_" + me, "x^@^rb42^@^恭喜发财", 7, t0 + 180000));
        QQUserInfo pal = new QQUserInfo();
        pal.setUserName("pal");
        pal.setNickName("老朋友");

        launcher.openQQChatWindowFor(me, pal);

        assertTrue(TestApp.waitFor(() -> adapter(launcher) != null && adapter(launcher).getCount() == 3));
        ListAdapter list = adapter(launcher);
        assertEquals(2, list.getItemViewType(0));
        assertEquals(3, list.getItemViewType(1));
        assertEquals(7, list.getItemViewType(2));
        FrameLayout parent = new FrameLayout(launcher);
        assertEquals("你好", text(list.getView(0, null, parent), "你好"));
        View redPacket = list.getView(2, null, parent);
        assertEquals("恭喜发财", ((TextView) redPacket.findViewById(R.id.tv_message)).getText().toString());

        redPacket.performClick();
        TestApp.idle();
        assertNotNull(TestApp.find(launcher, RedBagDetailWindow.class));
    }

    @Test
    public void aPictureOpensInTheBrowserAVoiceIsFetchedOnItsFirstTapAndTheAvatarOpensTheHomepage() throws Exception {
        Launcher launcher = TestApp.start();
        String me = TestApp.signIn(launcher, "chatyou");
        String picture = BackendData.file("beach.jpg", new byte[]{1, 2, 3});
        String voice = BackendData.file("hello.amr", new byte[]{4, 5, 6});
        QQMessageStore store = QQMessageStore.getInstance(launcher);
        long t0 = System.currentTimeMillis() - 600000;
        store.insert(message("pal_" + me, picture, 1, t0));
        store.insert(message("pal_" + me, voice, 0, t0 + 60000));
        QQUserInfo pal = new QQUserInfo();
        pal.setUserName("pal");
        launcher.openQQChatWindowFor(me, pal);
        assertTrue(TestApp.waitFor(() -> adapter(launcher) != null && adapter(launcher).getCount() == 2));
        ListAdapter list = adapter(launcher);
        FrameLayout parent = new FrameLayout(launcher);

        list.getView(0, null, parent).findViewById(R.id.send_imageView).performClick();
        TestApp.idle();
        assertTrue(launcher.dismissPictureBrowser());

        QQMsg voiceMsg = (QQMsg) list.getItem(1);
        list.getView(1, null, parent).findViewById(R.id.length).performClick();
        File saved = new File(Setting.voiceDir + pal.getId(), voiceMsg.getTime() + ".amr");
        assertTrue(TestApp.waitFor(saved::exists));

        list.getView(0, null, parent).findViewById(R.id.iv_userhead).performClick();
        TestApp.idle();
        assertNotNull(TestApp.find(launcher, HostWindow.class));
    }

    @Test
    public void aSentFileIsDownloadedThenOpenedANewsCardOpensInTheBrowserAndAQqMailOpensQq() throws Exception {
        Launcher launcher = TestApp.start();
        String me = TestApp.signIn(launcher, "chatfile");
        String report = BackendData.file("report2024.pdf", new byte[]{7, 8, 9});
        QQMessageStore store = QQMessageStore.getInstance(launcher);
        long t0 = System.currentTimeMillis() - 600000;
        store.insert(message("pal_" + me, report, 0, t0));
        store.insert(message("pal_" + me, "今日新闻^_^一条摘要^_^http://img.example/n.png^_^http://news.example/1", 0, t0 + 60000));
        QQMsg mail = message("pal_" + me, "看邮件", 0, t0 + 120000);
        mail.setEmail("12345@qq.com");
        store.insert(mail);
        QQUserInfo pal = new QQUserInfo();
        pal.setUserName("pal");
        launcher.openQQChatWindowFor(me, pal);
        assertTrue(TestApp.waitFor(() -> adapter(launcher) != null && adapter(launcher).getCount() == 3));
        ListAdapter list = adapter(launcher);
        FrameLayout parent = new FrameLayout(launcher);

        list.getView(0, null, parent).findViewById(R.id.file_download).performClick();
        File saved = new File(Setting.storageDir + "deskapp/files" + report.substring(report.lastIndexOf('/')));
        assertTrue(TestApp.waitFor(() -> saved.exists() && ShadowDialog.getLatestDialog() != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());

        list.getView(1, null, parent).findViewById(R.id.news_detail).performClick();
        TestApp.idle();
        assertNotNull(TestApp.find(launcher, WindowsIE.class));

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(launcher.getPackageManager()).installPackage(qq);
        list.getView(2, null, parent).findViewById(R.id.qq_email_panel).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", chat.getDataString());
    }

    @Test
    public void aFriendsRowShowsTheRemarkGivenInTheFriendList() throws Exception {
        Launcher launcher = TestApp.start();
        String me = TestApp.signIn(launcher, "chatnick");
        QQMessageStore.getInstance(launcher).insert(message("pal_" + me, "你好", 0, System.currentTimeMillis()));
        QQUserInfo listed = new QQUserInfo();
        listed.setUserName("pal");
        listed.setRemark("老王");
        launcher.sendQQGroupInfo(new QQGroupListInfo("我的好友", "", java.util.Collections.singletonList(listed), "friends"));
        QQUserInfo pal = new QQUserInfo();
        pal.setUserName("pal");

        launcher.openQQChatWindowFor(me, pal);

        assertTrue(TestApp.waitFor(() -> adapter(launcher) != null && adapter(launcher).getCount() == 1));
        View row = adapter(launcher).getView(0, null, new FrameLayout(launcher));
        assertEquals("老王", ((TextView) row.findViewById(R.id.qq_user)).getText().toString());
    }

    @Test
    public void theStoreSkipsAnImmediateRepeatAndForgetsAConversationUnderBothKeyOrders() throws Exception {
        Launcher launcher = TestApp.start();
        Setting.userName = "owner";
        QQMessageStore store = QQMessageStore.getInstance(launcher);
        long t0 = System.currentTimeMillis();

        assertTrue(store.insert(message("friend_owner", "早", 0, t0)) > 0);
        assertEquals(-1, store.insert(message("friend_owner", "早", 0, t0 + 1000)));
        assertTrue(store.insert(message("owner_friend", "早上好", 0, t0 + 2000)) > 0);
        assertTrue(store.insert(message("friend_owner", "早", 0, t0 + 3000)) > 0);
        List<QQMsg> received = store.queryByUser("friend_owner");
        assertEquals(2, received.size());

        store.deleteByUser("friend");

        assertTrue(store.queryByUser("friend_owner").isEmpty());
        assertTrue(store.queryByUser("owner_friend").isEmpty());
    }

    private static QQMsg message(String user, String content, int type, long time) {
        QQMsg msg = new QQMsg();
        msg.setFriend(user);
        msg.setContent(content);
        msg.setType(type);
        msg.setTime(String.valueOf(time));
        return msg;
    }

    /** The message list of the open chat window. */
    private static ListAdapter adapter(Launcher launcher) {
        ChatWindow chat = TestApp.find(launcher, ChatWindow.class);
        ListView list = chat == null ? null : TestApp.find(chat, ListView.class);
        return list == null ? null : list.getAdapter();
    }

    /** The text of the first TextView in the row that shows this text, or null. */
    private static String text(View row, String wanted) {
        if (row instanceof TextView && wanted.equals(((TextView) row).getText().toString())) {
            return wanted;
        }
        if (row instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) row;
            for (int i = 0; i < group.getChildCount(); i++) {
                String found = text(group.getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
