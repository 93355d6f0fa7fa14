package com.bramenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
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

    /** The app started again keeps its user: that one logs off and the friend signs in, to read the friend's side. */
    static Launcher signInAgain(String friend) throws InterruptedException {
        Launcher launcher = TestApp.start();
        launcher.logoff();
        TestApp.signIn(launcher, friend);
        return launcher;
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

    /** A friend writes to user from the friend's own phone (its own MIMC client). */
    static void writeFromOwnPhone(String friend, String user, String text) throws Exception {
        com.xiaomi.mimc.MIMCUser client = com.xiaomi.mimc.MIMCUser.newInstance(friend);
        client.login();
        client.sendMessage(user, ("{\"msg\":{\"NickName\":\"" + friend + "昵称\",\"Content\":\"" + text + "\"}}").getBytes("UTF-8"));
    }

    /** What the server keeps of the signed-in user's chat with peer (the chat history request), one text. */
    static String history(Launcher launcher, String peer) {
        StringBuilder texts = new StringBuilder();
        boolean[] done = {false};
        com.bramenex.control.QQWebApi.getMessageRecord(launcher, Setting.userName, 0, 0, peer, 0, 20,
                new com.bramenex.mobilecircle.api.MobileCircleApi.ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        for (com.bramenex.launcher.QQMsg msg : (java.util.List<com.bramenex.launcher.QQMsg>) obj) {
                            texts.append(msg.getContent()).append('\n');
                        }
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(String msg) {
                        done[0] = true;
                    }

                    @Override
                    public void onCancel(String tab) {
                    }

                    @Override
                    public void onStart(String tab) {
                    }
                });
        try {
            TestApp.waitFor(() -> done[0]);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return texts.toString();
    }

    /** Types the text into the chat window and presses send. */
    static void send(ChatWindow chat, String text) {
        TestApp.find(chat, MyEditTextEx.class).setText(text);
        TestApp.text(chat, chat.getContext().getString(R.string.BtnQQSendInfo)).performClick();
        TestApp.idle();
    }

    @Test
    public void chatIconOpensTheMainPanel() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "panelist");
        clickChatIcon(launcher);

        QqMainPanel panel = TestApp.find(launcher, QqMainPanel.class);
        assertNotNull(panel);
        assertTrue(TestApp.texts(panel).contains(user + "\n"));
        assertNotNull(TestApp.find(panel, QQMessageWindow.class));
        assertNotNull(TestApp.find(panel, ContactListWindow.class));
    }

    @Test
    public void aTextReachesTheFriendsConversations() throws Exception {
        Launcher launcher = TestApp.start();
        follow(launcher, "alice", "bob");
        send(openChat(launcher, "bob"), "你好 bob");
        assertTrue(TestApp.texts(TestApp.find(launcher, ChatWindow.class)).contains("你好 bob"));

        // bob starts the app on his own phone later
        launcher = signInAgain("bob");
        assertTrue(TestApp.waitFor(() -> MessageStore.qqMessages.size() > 0));
        clickChatIcon(launcher);
        QQMessageWindow conversations = TestApp.find(launcher, QQMessageWindow.class);
        assertTrue(TestApp.texts(conversations).contains("alice昵称\n"));
        ChatWindow chat = TestApp.find(launcher, ChatWindow.class);
        assertTrue(TestApp.texts(chat).contains("alice昵称\n你好 bob"));
    }

    @Test
    public void aChatAndItsMessagesOutliveTheProcess() throws Exception {
        Launcher launcher = TestApp.start();
        follow(launcher, "hal", "ivy");
        // ivy writes from her own phone
        writeFromOwnPhone("ivy", "hal", "在吗");
        assertTrue(TestApp.waitFor(() -> MessageStore.qqMessages.size() > 0));
        send(openChat(launcher, "ivy"), "在的");

        launcher = TestApp.restart(launcher);
        // the chat panel's recent chats still list ivy's chat, once, and a tap on it reopens it
        clickChatIcon(launcher);
        ListView rows = TestApp.find(TestApp.find(launcher, QQMessageWindow.class), ListView.class);
        assertEquals(1, rows.getCount());
        assertTrue(TestApp.texts(rows), TestApp.texts(rows).startsWith("ivy昵称\n"));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        TestApp.idle();
        ChatWindow chat = TestApp.find(launcher, ChatWindow.class);
        assertTrue(TestApp.waitFor(() -> TestApp.texts(chat).contains("在的")));
        assertEquals(TestApp.texts(chat), 3, TestApp.texts(chat).split("在吗\n|在的\n", -1).length);
    }

    @Test
    public void aMessageAfterARestartKeepsOneRowForTheFriend() throws Exception {
        Launcher launcher = TestApp.start();
        follow(launcher, "kim", "leo");
        send(openChat(launcher, "leo"), "你好");

        launcher = TestApp.restart(launcher);
        send(openChat(launcher, "leo"), "又见面了");
        clickChatIcon(launcher);
        ListView rows = TestApp.find(TestApp.find(launcher, QQMessageWindow.class), ListView.class);
        assertEquals(TestApp.texts(rows), 1, rows.getCount());
    }

    @Test
    public void aReopenedChatShowsBothSidesMessages() throws Exception {
        Launcher launcher = TestApp.start();
        follow(launcher, "cora", "dan");
        ChatWindow chat = openChat(launcher, "dan");
        writeFromOwnPhone("dan", "cora", "早");
        assertTrue(TestApp.waitFor(() -> TestApp.texts(chat).contains("早\n")));
        send(chat, "早安");
        launcher.closeWindow("Wnd_QQChatWindow");

        ChatWindow reopened = openChat(launcher, "dan");
        assertTrue(TestApp.waitFor(() -> TestApp.texts(reopened).contains("早\n")));
        assertTrue(TestApp.texts(reopened), TestApp.texts(reopened).matches("(?s)[^早]*早\n[^早]*早安\n[^早]*"));
    }

    @Test
    public void aMessageAfterAStyleSwitchReachesTheRecentChats() throws Exception {
        Launcher launcher = TestApp.start();
        follow(launcher, "jack", "jill");
        launcher.handleMenuCommand("SwitchStyle");
        TestApp.pick(launcher, "Style_XP");
        // jill writes from her own phone to the new task bar's chat icon
        writeFromOwnPhone("jill", "jack", "换风格了");
        assertTrue(TestApp.waitFor(() -> MessageStore.qqMessages.size() > 0));

        launcher = TestApp.restart(launcher);
        clickChatIcon(launcher);
        ListView rows = TestApp.find(TestApp.find(launcher, QQMessageWindow.class), ListView.class);
        assertTrue(TestApp.texts(rows), TestApp.texts(rows).contains("jill昵称\n") && TestApp.texts(rows).contains("换风格了"));
    }

    @Test
    public void chatIconOpensInTheWallpapersColour() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "tinted");
        launcher.setSelectedPage(Color.argb(245, 200, 220, 240));
        clickChatIcon(launcher);
        assertNotNull(TestApp.find(launcher, QqMainPanel.class));
        assertNotNull(TestApp.find(launcher, AddFriendWindow.class));
    }

    @Test
    public void aChatOpensFromTheContactList() throws Exception {
        Launcher launcher = TestApp.start();
        follow(launcher, "kate", "liam");
        clickChatIcon(launcher);
        ContactListWindow contacts = TestApp.find(launcher, ContactListWindow.class);
        ListView groups = TestApp.find(contacts, ListView.class);
        View friends = TestApp.text(contacts, "我的好友");
        groups.performItemClick(null, groups.getPositionForView(friends), 0);
        assertTrue(TestApp.waitFor(() -> TestApp.text(contacts, "liam昵称") != null));
        TestApp.click(contacts, "liam昵称");

        MainChatPanel panel = TestApp.find(launcher, MainChatPanel.class);
        assertNotNull(panel);
        assertTrue(TestApp.texts(panel).contains("liam昵称\n"));
    }

    @Test
    public void aConversationIsDeletedFromItsMenu() throws Exception {
        Launcher launcher = TestApp.start();
        follow(launcher, "mia", "noah");
        send(openChat(launcher, "noah"), "在吗");
        clickChatIcon(launcher);
        QQMessageWindow conversations = TestApp.find(launcher, QQMessageWindow.class);
        conversations.onShown2();
        ListView list = TestApp.find(conversations, ListView.class);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(TestApp.texts(list.getAdapter().getView(0, null, list)).matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        FriendTest.chooseMenu(launcher, launcher.getString(R.string.delete_conversation));

        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aMessageIsCopiedFromItsMenu() throws Exception {
        Launcher launcher = TestApp.start();
        follow(launcher, "olga", "paul");
        ChatWindow chat = openChat(launcher, "paul");
        send(chat, "不抄这句");
        send(chat, "抄下来");
        ListView messages = field(chat, "messageList");
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, 1, 1);
        FriendTest.chooseMenu(launcher, launcher.getString(R.string.copy_chat_msg));

        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) launcher.getSystemService("clipboard");
        assertEquals("抄下来", clipboard.getText().toString());
    }

    @Test
    public void aChatThemeNeedsAMembership() throws Exception {
        Launcher launcher = TestApp.start();
        follow(launcher, "quinn", "rose");
        ChatWindow chat = openChat(launcher, "rose");
        ((View) field(chat, "settingView")).performClick();
        TestApp.idle();
        FriendTest.chooseMenu(launcher, launcher.getString(R.string.qqmain_changetheme));

        assertTrue(AccountTest.dialogText().contains(launcher.getString(R.string.qq_theme_nopay_tips)));
    }

    @Test
    public void aPictureReachesTheFriend() throws Exception {
        Launcher launcher = TestApp.start();
        follow(launcher, "sam", "tina");
        ChatWindow chat = openChat(launcher, "tina");
        ((View) field(chat, "imageButton")).performClick();
        TestApp.idle();
        java.io.File picture = new java.io.File(launcher.getCacheDir(), "photo.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        org.robolectric.Shadows.shadowOf(launcher).callOnActivityResult(Launcher.lastPageIndex, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(picture)));

        Launcher sams = launcher;
        assertTrue(TestApp.waitFor(() -> history(sams, "tina").contains("photo.png")));

        launcher = signInAgain("tina");
        assertTrue(TestApp.waitFor(() -> MessageStore.qqMessages.size() > 0));
        String content = MessageStore.qqMessages.values().iterator().next().getContent();
        assertTrue(content, content.startsWith(com.bramenex.backend.Backend.baseUrl()));
    }

    @Test
    public void aFileKeepsItsNameForTheFriend() throws Exception {
        Launcher launcher = TestApp.start();
        follow(launcher, "sam", "tina");
        ChatWindow chat = openChat(launcher, "tina");
        TestApp.tapField(chat, "fileButton");
        java.io.File notes = new java.io.File(launcher.getCacheDir(), "会议纪要.txt");
        java.nio.file.Files.write(notes.toPath(), "周一开会".getBytes("UTF-8"));
        org.robolectric.Shadows.shadowOf(launcher).callOnActivityResult(Launcher.lastPageIndex, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(notes)));
        Launcher sams = launcher;
        assertTrue(TestApp.waitFor(() -> history(sams, "tina").contains("files/")));

        launcher = signInAgain("tina");
        ChatWindow tinas = openChat(launcher, "sam");
        // her row shows the file's address, which names the file and answers it
        assertTrue(TestApp.waitFor(() -> android.net.Uri.decode(TestApp.texts(tinas)).contains("_会议纪要.txt\n")));
        try (java.io.InputStream in = new java.net.URL(TestApp.textContaining(tinas, "files/").getText().toString()).openStream()) {
            assertEquals("周一开会", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void aRedPacketIsSentAndOpened() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "uma");
        com.bramenex.backend.Backend.setPaid("uma", 100);
        launcher.logoff();
        follow(launcher, "uma", "vic");
        ChatWindow chat = openChat(launcher, "vic");
        ((View) field(chat, "redPacketButton")).performClick();
        TestApp.idle();
        com.bramenex.mobilecircle.SendRedPacketWindow packet = TestApp.find(launcher, com.bramenex.mobilecircle.SendRedPacketWindow.class);
        ((android.widget.EditText) packet.findViewById(R.id.et_bean_input)).setText("30");
        ((android.widget.EditText) packet.findViewById(R.id.et_message)).setText("恭喜");
        packet.findViewById(R.id.btn_send_red_packet).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.texts(chat).contains("恭喜")));

        launcher = signInAgain("vic");
        assertTrue(TestApp.waitFor(() -> MessageStore.qqMessages.size() > 0));
        clickChatIcon(launcher);
        ChatWindow vics = TestApp.find(launcher, ChatWindow.class);
        TestApp.click(vics, "恭喜");
        RedBagDetailWindow detail = TestApp.find(launcher, RedBagDetailWindow.class);
        assertTrue(TestApp.waitFor(() -> "30".equals(((TextView) detail.findViewById(R.id.tv_coin)).getText().toString())));
    }

    @Test
    public void aFriendsVideoMessagePlaysFromItsRow() throws Exception {
        Launcher launcher = TestApp.start();
        follow(launcher, "vera", "walt");
        String video = com.bramenex.backend.Backend.baseUrl() + "files/clip.mp4";
        send(openChat(launcher, "walt"), video);

        launcher = signInAgain("walt");
        assertTrue(TestApp.waitFor(() -> MessageStore.qqMessages.size() > 0));
        TestApp.playableMedia();
        clickChatIcon(launcher);
        com.sollanix.jcvideoplayer.JCVideoPlayer player = TestApp.find(TestApp.find(launcher, ChatWindow.class),
                com.sollanix.jcvideoplayer.JCVideoPlayer.class);
        TestApp.tap(player.startButton);
        TestApp.idleFor(100);
        android.media.MediaPlayer playing = com.sollanix.jcvideoplayer.JCMediaManager.instance().mediaPlayer;
        assertTrue(playing.isPlaying());
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(video), org.robolectric.Shadows.shadowOf(playing).getDataSource());
    }

    /** Starts a voice message in the chat (the voice button, then "record"); returns the recorder's dialog. */
    static android.app.Dialog startRecording(Launcher launcher, ChatWindow chat) throws Exception {
        ((View) field(chat, "audioButton")).performClick();
        TestApp.idle();
        FriendTest.chooseMenu(launcher, launcher.getString(R.string.MenuRecorder));
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    @Test
    public void aVoiceMessageReachesTheFriend() throws Exception {
        Launcher launcher = TestApp.start();
        follow(launcher, "will", "xena");
        ChatWindow chat = openChat(launcher, "xena");
        android.app.Dialog recorder = startRecording(launcher, chat);
        Thread.sleep(1000);
        // the microphone's sound (the recorder of the test machine writes none)
        java.nio.file.Files.write(new java.io.File(com.bramenex.control.VoiceRecorder.getInstance(Setting.voiceDir).getOutputPath()).toPath(),
                new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
        recorder.findViewById(R.id.send).performClick();

        assertTrue(TestApp.waitFor(() -> history(launcher, "xena").contains(".amr")));
    }

    @Test
    public void aVoiceMessageShorterThanAMomentIsDropped() throws Exception {
        Launcher launcher = TestApp.start();
        follow(launcher, "yuri", "zoe");
        ChatWindow chat = openChat(launcher, "zoe");
        android.app.Dialog recorder = startRecording(launcher, chat);
        recorder.findViewById(R.id.send).performClick();

        assertEquals("录音时间过短", ((TextView) recorder.findViewById(R.id.recorder_dialogtext)).getText().toString());
        assertEquals(0, ((java.util.List<?>) field(chat, "messages")).size());
    }

    @Test
    public void aFontColourIsChosenForTheInput() throws Exception {
        Launcher launcher = TestApp.start();
        follow(launcher, "amy", "ben");
        ChatWindow chat = openChat(launcher, "ben");
        float size = TestApp.find(chat, MyEditTextEx.class).getTextSize();
        ((View) field(chat, "fontButton")).performClick();
        TestApp.idle();
        FontSettingWindow font = TestApp.find(chat, FontSettingWindow.class);
        font.findViewById(R.id.qq_text_color).performClick();
        TestApp.idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.GridView colours = TestApp.find((ViewGroup) dialog.getWindow().getDecorView(), android.widget.GridView.class);
        colours.performItemClick(null, 4, 4);
        AccountTest.confirmDialog();

        assertEquals(android.graphics.Color.parseColor("#EEEED1"), TestApp.find(chat, MyEditTextEx.class).getCurrentTextColor());
        // the message goes out in that colour and its bubble shows the styled text, not the markup
        send(chat, "大字");
        assertNotNull(TestApp.text(chat, "大字"));
        // with no size chosen, the chat opened again keeps the input's size
        launcher.closeWindow("Wnd_QQChatWindow");
        assertEquals(size, TestApp.find(openChat(launcher, "ben"), MyEditTextEx.class).getTextSize(), 0.5f);
    }

    @Test
    public void aFontSizeShowsInBothBubbles() throws Exception {
        Launcher launcher = TestApp.start();
        follow(launcher, "gus", "hana");
        ChatWindow chat = openChat(launcher, "hana");
        TestApp.tapField(chat, "fontButton");
        FontSettingWindow font = TestApp.find(chat, FontSettingWindow.class);
        font.findViewById(R.id.qq_font_size).performClick();
        TestApp.<android.widget.PopupWindow>field(font, "sizePopup").getContentView().<ListView>findViewById(R.id.listview).performItemClick(null, 8, 8);
        TestApp.idle();
        send(chat, "大字");
        float size = android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 28, launcher.getResources().getDisplayMetrics());
        assertEquals(size, TestApp.text(chat, "大字").getTextSize(), 0.5f);

        launcher = signInAgain("hana");
        assertTrue(TestApp.waitFor(() -> MessageStore.qqMessages.size() > 0));
        clickChatIcon(launcher);
        assertEquals(size, TestApp.text(TestApp.find(launcher, ChatWindow.class), "大字").getTextSize(), 0.5f);
    }

    @Test
    public void theSignatureIsSavedFromTheMainPanel() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "signer");
        clickChatIcon(launcher);
        android.widget.EditText signature = field(TestApp.find(launcher, QqMainPanel.class), "signatureEdit");
        signature.getOnFocusChangeListener().onFocusChange(signature, true);
        signature.setText("今天很开心");
        signature.getOnFocusChangeListener().onFocusChange(signature, false);

        assertTrue(TestApp.waitFor(() -> launcher.getString(R.string.update_sign_success).equals(ShadowToast.getTextOfLatestToast())));
        launcher.handleMenuCommand("UpdateInfo");
        java.util.List<com.sollanix.control.LabeledEditText> profile = AccountTest.fields(TestApp.find(launcher, UpdateInfoWindow.class));
        assertTrue(TestApp.waitFor(() -> "今天很开心".equals(profile.get(2).getText())));
    }

    @Test
    public void anEmojiReachesTheFriendAsAFace() throws Exception {
        Launcher launcher = TestApp.start();
        follow(launcher, "eve", "finn");
        ChatWindow chat = openChat(launcher, "finn");
        TestApp.tapField(chat, "faceButton");
        android.widget.GridView faces = TestApp.<java.util.List<android.widget.GridView>>field(TestApp.find(chat, EmojiPanelWindow.class), "pageViews").get(0);
        faces.performItemClick(null, 0, 0);
        TestApp.idle();
        TestApp.text(chat, launcher.getString(R.string.BtnQQSendInfo)).performClick();
        TestApp.idle();

        launcher = signInAgain("finn");
        assertTrue(TestApp.waitFor(() -> MessageStore.qqMessages.size() > 0));
        clickChatIcon(launcher);
        assertNotNull(TestApp.first(TestApp.find(launcher, ChatWindow.class), v -> v instanceof TextView && ((TextView) v).getText() instanceof android.text.Spanned
                && ((android.text.Spanned) ((TextView) v).getText()).getSpans(0, 9, com.bramenex.mobilecircle.tool.ChatFaceSpan.class).length > 0));
    }

    @Test
    public void theFacePanelShowsEachFaceWhole() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "gail");
        ChatWindow chat = openChat(launcher, "hank");
        TestApp.tapField(chat, "faceButton");
        android.widget.GridView faces = TestApp.find(TestApp.find(chat, EmojiPanelWindow.class), android.widget.GridView.class);
        assertTrue(faces.getChildCount() > 0);
        for (int i = 0; i < faces.getChildCount(); i++) {
            View face = faces.getChildAt(i).findViewById(R.id.item_iv_face);
            android.graphics.Rect shown = new android.graphics.Rect();
            assertTrue(face.getGlobalVisibleRect(shown) && shown.width() == face.getWidth() && shown.height() == face.getHeight() && shown.width() >= 12);
            // its picture, not the grey placeholder (which has no size of its own)
            assertTrue("face " + i, TestApp.waitFor(() -> ((android.widget.ImageView) face).getDrawable().getIntrinsicWidth() > 0));
        }
        faces.performItemClick(faces.getChildAt(1), 1, 1);
        TestApp.idle();
        assertEquals(1, TestApp.find(chat, MyEditTextEx.class).getText().getSpans(0, 99, com.bramenex.mobilecircle.tool.ChatFaceSpan.class).length);
    }

    @Test
    public void aStoredRedPacketAndFileNameTheFriend() throws Exception {
        Launcher launcher = TestApp.start();
        String me = TestApp.signIn(launcher, "barme");
        // a friend's red packet and file kept in the chat store without a nickname
        for (String content : new String[]{"RedBag^@^7^@^恭喜", com.bramenex.backend.Backend.baseUrl() + "files/notes.txt"}) {
            com.bramenex.launcher.QQMsg msg = new com.bramenex.launcher.QQMsg();
            msg.setFriend("barpal_" + me);
            msg.setContent(content);
            msg.setType(content.startsWith("RedBag") ? 7 : 13);
            msg.setTime(String.valueOf(System.currentTimeMillis()));
            com.bramenex.launcher.QQMessageStore.getInstance(launcher).insert(msg);
        }
        ChatWindow chat = openChat(launcher, "barpal");

        assertTrue(TestApp.waitFor(() -> TestApp.texts(chat).contains("notes.txt")));
        assertTrue(TestApp.texts(chat), TestApp.texts(chat).contains("barpal\n恭喜") && !TestApp.texts(chat).contains("barpal_"));
    }
}
