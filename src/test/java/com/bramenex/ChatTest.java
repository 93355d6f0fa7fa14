package com.bramenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.control.ContactListWindow;
import com.bramenex.control.MobileQQIconView;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.view.MyEditTextEx;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.MessageStore;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The chat client: its main panel, conversations, chat window and messages between two users. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** All texts shown inside the view, one a line. */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** The view showing exactly this text, or null. */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A field of a window that the test reaches no other way (its tool buttons). */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Clicks the task bar's chat icon. */
    static void clickChatIcon(Launcher launcher) {
        TestApp.find(launcher, MobileQQIconView.class).getChildAt(0).performClick();
        TestApp.idle();
    }

    /** Registers friend, then signs user in and has user follow friend (the "+关注" button's call). */
    static void follow(Launcher launcher, String user, String friend) throws Exception {
        TestApp.signIn(launcher, friend);
        launcher.logoff();
        TestApp.signIn(launcher, user);
        boolean[] done = {false};
        AppIntents.postWithCallback(launcher, friend, result -> done[0] = true);
        assertTrue(TestApp.waitFor(() -> done[0]));
    }

    /** The chat with a friend, opened as a row of the contact list opens it. */
    static ChatWindow openChat(Launcher launcher, String friend) {
        QQUserInfo info = new QQUserInfo();
        info.setUserName(friend);
        info.setNickName(friend + "昵称");
        info.setTitle(friend);
        launcher.openQQChatWindowFor(Setting.userName, info);
        TestApp.idle();
        return TestApp.find(launcher, ChatWindow.class);
    }

    /** Types the text into the chat window and presses send. */
    static void send(ChatWindow chat, String text) {
        TestApp.find(chat, MyEditTextEx.class).setText(text);
        withText(chat, chat.getContext().getString(R.string.BtnQQSendInfo)).performClick();
        TestApp.idle();
    }

    @Test
    public void chatIconOpensTheMainPanel() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "panelist");
        clickChatIcon(launcher);

        QqMainPanel panel = TestApp.find(launcher, QqMainPanel.class);
        assertNotNull(panel);
        assertTrue(texts(panel).contains(user + "\n"));
        assertNotNull(TestApp.find(panel, QQMessageWindow.class));
        assertNotNull(TestApp.find(panel, ContactListWindow.class));
    }

    @Test
    public void aTextReachesTheFriendsConversations() throws Exception {
        Launcher launcher = TestApp.start();
        follow(launcher, "alice", "bob");
        send(openChat(launcher, "bob"), "你好 bob");
        assertTrue(texts(TestApp.find(launcher, ChatWindow.class)).contains("你好 bob"));

        // bob starts the app on his own phone later
        launcher = TestApp.start();
        TestApp.signIn(launcher, "bob");
        assertTrue(TestApp.waitFor(() -> MessageStore.qqMessages.size() > 0));
        clickChatIcon(launcher);
        QQMessageWindow conversations = TestApp.find(launcher, QQMessageWindow.class);
        assertTrue(texts(conversations).contains("alice昵称\n"));
        ChatWindow chat = TestApp.find(launcher, ChatWindow.class);
        assertTrue(texts(chat).contains("alice昵称\n你好 bob"));
    }
}
