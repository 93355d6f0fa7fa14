package com.bramenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.MessageStore;
import com.xiaomi.mimc.MIMCUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** The chat tray icon: a private message is queued with a notification; a tap opens its chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatTrayTest {

    @Test
    public void aMessageFromAFriendWaitsInTheTrayAndATapOpensTheChat() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "traya");
        com.bramenex.Setting.showQq = true;
        com.bramenex.Setting.qqOnline = true;
        MobileQQIconView tray = TestApp.all(launcher.desktopLayout.findViewWithTag("TaskBar"), MobileQQIconView.class).get(0);

        MIMCUser friend = MIMCUser.newInstance("trayb");
        friend.login();
        friend.sendMessage("traya", ("{\"msg\":{\"NickName\":\"小B\",\"Content\":\"你好\",\"Email\":\"\",\"HeadUrl\":\"\","
                + "\"MessageBubble\":\"\"}}").getBytes(StandardCharsets.UTF_8));
        assertTrue(TestApp.waitFor(() -> MessageStore.qqMessages.size() == 1));
        NotificationManager notes = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notes.getNotificationChannel(shadowOf(notes).getNotification(120).getChannelId()));

        ((View) TestApp.field(tray, "icon")).performClick();
        TestApp.idle();
        assertEquals(0, MessageStore.qqMessages.size());
        assertNotNull(TestApp.tagged(launcher, "Wnd_QQChatWindow"));
    }
}
