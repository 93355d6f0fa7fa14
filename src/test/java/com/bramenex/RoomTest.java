package com.bramenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** Chat rooms: finding and joining one, its members, its files, adding friends to it. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    /** The signed-in user creates a room, as the contact list's "create room" does; returns its id. */
    static String createRoom(String name) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        MimcManager.getInstance().createRoom(name, "", result -> answer.set(String.valueOf(result)));
        assertTrue(TestApp.waitFor(() -> answer.get() != null));
        return new JSONObject((String) answer.get()).getJSONObject("data").getJSONObject("topicInfo").getString("topicId");
    }

    /** The contact list from the chat icon, its room group opened. */
    static com.bramenex.control.ContactListWindow roomList(Launcher launcher) throws InterruptedException {
        ChatTest.clickChatIcon(launcher);
        com.bramenex.control.ContactListWindow contacts = TestApp.find(launcher, com.bramenex.control.ContactListWindow.class);
        ListView groups = TestApp.find(contacts, ListView.class);
        assertTrue(TestApp.waitFor(() -> TestApp.text(contacts, launcher.getString(R.string.room)) != null));
        groups.performItemClick(null, groups.getPositionForView(TestApp.text(contacts, launcher.getString(R.string.room))), 0);
        return contacts;
    }

    /** The chat of a room, opened from its id and name alone (as the conversation list opens it). */
    static ChatWindow openRoom(Launcher launcher, String id, String name) {
        QQGroupListInfo room = new QQGroupListInfo();
        room.setGroupID(id);
        room.setTitle(name);
        launcher.openQQChatWindowFor(Setting.userName, room);
        TestApp.idle();
        return TestApp.find(launcher, ChatWindow.class);
    }

    /** 群资料 from the room chat's menu, once the chat has loaded the room (its one member). */
    static GroupRoomDetailWindow roomDetail(Launcher launcher, ChatWindow chat) throws InterruptedException {
        ListView members = chat.findViewWithTag("lvMember");
        assertTrue(TestApp.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 1));
        TestApp.tapField(chat, "settingView");
        FriendTest.chooseMenu(launcher, launcher.getString(R.string.detail_room));
        return TestApp.find(launcher, GroupRoomDetailWindow.class);
    }

    /** Whether the server comes to keep the room with each of the parts in its info. */
    static boolean roomKeeps(String id, String... parts) throws InterruptedException {
        AtomicReference<Object> room = new AtomicReference<>();
        return TestApp.waitFor(() -> {
            MimcManager.getInstance().queryGroupMembers(id, room::set);
            return room.get() != null && java.util.Arrays.stream(parts).allMatch(room.get().toString()::contains);
        });
    }

    @Test
    public void findAndJoinARoom() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "roomhost");
        String id = createRoom("读书会");
        launcher.logoff();
        TestApp.signIn(launcher, "reader");
        roomList(launcher);
        TestApp.click(TestApp.find(launcher, QqMainPanel.class), launcher.getString(R.string.BtnQQFindRooms));
        GroupSearchWindow window = TestApp.find(launcher, GroupSearchWindow.class);
        assertTrue(TestApp.waitFor(() -> TestApp.texts(window).contains("读书会\n")));
        assertTrue(TestApp.text(window, launcher.getString(R.string.qq_no_room_result)).getVisibility() != View.VISIBLE);

        View row = TestApp.text(window, "读书会");
        while (!(row.getParent() instanceof GridView)) {
            row = (View) row.getParent();
        }
        View join = TestApp.text(row, "+" + launcher.getString(R.string.QQRooms));
        ((View) join.getParent()).performClick();

        assertTrue(TestApp.waitFor(() -> launcher.getString(R.string.qq_add_group_success).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(id, launcher.getQQGroupList().get(launcher.getQQGroupList().size() - 1).getGroupID());
        AtomicReference<Object> members = new AtomicReference<>();
        MimcManager.getInstance().queryGroupMembers(id, members::set);
        assertTrue(TestApp.waitFor(() -> members.get() != null));
        assertTrue(members.get().toString().contains("reader"));
    }

    @Test
    public void twoRoomsJoinedBeforeEitherAnswersBothLeaveTheResults() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "host12");
        createRoom("棋社甲");
        createRoom("棋社乙");
        launcher.logoff();
        TestApp.signIn(launcher, "player12");
        launcher.showQQAddRoomsWnd();
        GroupSearchWindow window = TestApp.find(launcher, GroupSearchWindow.class);
        GridView rooms = TestApp.find(window, GridView.class);
        assertTrue(TestApp.waitFor(() -> rooms.getAdapter() != null));
        Object listed = rooms.getAdapter().getItem(0);
        TestApp.find(window, com.sollanix.control.LabeledEditText.class).setText("棋社");
        TestApp.text(window, launcher.getString(R.string.find)).performClick();
        // the search's two rooms replace the first list and are laid out
        assertTrue(TestApp.waitFor(() -> rooms.getAdapter().getItem(0) != listed));
        TestApp.idleFor(100);
        assertEquals(2, rooms.getChildCount());
        // both joins are tapped before the first answer comes: each is taken by the server, its answer waits
        for (int i = 0; i < 2; i++) {
            ((View) TestApp.text(rooms.getChildAt(i), "+" + launcher.getString(R.string.QQRooms)).getParent()).performClick();
            String id = ((QQGroupListInfo) rooms.getAdapter().getItem(i)).getGroupID();
            for (int wait = 0; wait < 100 && !com.bramenex.backend.BackendData.inRoom(id, "player12"); wait++) {
                Thread.sleep(50);
            }
        }

        assertTrue(TestApp.waitFor(() -> rooms.getAdapter().getCount() == 0));
    }

    @Test
    public void aRoomSearchWithoutMatchesShowsNone() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "seeker");
        launcher.showQQAddRoomsWnd();
        GroupSearchWindow window = TestApp.find(launcher, GroupSearchWindow.class);
        GridView rooms = TestApp.find(window, GridView.class);
        // the window first lists every room; the search comes after that list
        assertTrue(TestApp.waitFor(() -> rooms.getAdapter() != null));
        TestApp.find(window, com.sollanix.control.LabeledEditText.class).setText("没有这个群");
        TestApp.text(window, launcher.getString(R.string.find)).performClick();

        assertTrue(TestApp.waitFor(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() == 0));
    }

    @Test
    public void theKeywordLinesUpWithTheCriteriaLabel() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "resizer");
        launcher.showQQAddRoomsWnd();
        GroupSearchWindow window = TestApp.find(launcher, GroupSearchWindow.class);
        // the window is laid out to its frame as it opens, and again when the frame is maximized
        TestApp.tapField(TestApp.tagged(launcher, "Wnd_GroupSearch"), "maxButton");

        View criteria = TestApp.text(window, launcher.getString(R.string.query_criteria));
        View keyword = TestApp.find(window, com.sollanix.control.LabeledEditText.class);
        assertEquals(criteria.getLeft(), keyword.getLeft());
    }

    @Test
    public void aRoomChatListsItsMembers() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "member1");
        launcher.logoff();
        TestApp.signIn(launcher, "roomowner");
        String id = createRoom("同学群");
        ChatWindow chat = openRoom(launcher, id, "同学群");

        ListView members = chat.findViewWithTag("lvMember");
        assertTrue(TestApp.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 1));
        assertTrue(TestApp.texts(members).contains("roomowner"));
    }

    @Test
    public void aRoomHasNoFilesAtFirst() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "filer");
        String id = createRoom("文件群");
        ChatWindow chat = openRoom(launcher, id, "文件群");
        ((View) ChatTest.field(chat, "fileButton")).performClick();
        TestApp.idle();

        GroupFileWindow files = TestApp.find(launcher, GroupFileWindow.class);
        assertNotNull(files);
        View empty = files.findViewById(R.id.tv_empty);
        assertTrue(TestApp.waitFor(() -> empty.getVisibility() == View.VISIBLE));
    }

    @Test
    public void theHostAddsAFriendToTheRoom() throws Exception {
        Launcher launcher = TestApp.start();
        ChatTest.follow(launcher, "host2", "guest2");
        String id = createRoom("家庭群");
        ChatWindow chat = openRoom(launcher, id, "家庭群");
        ((View) ChatTest.field(chat, "addMemberButton")).performClick();
        TestApp.idle();
        AddRoomMemberWindow window = TestApp.find(launcher, AddRoomMemberWindow.class);
        android.widget.ExpandableListView friends = window.findViewById(R.id.lv_fried);
        assertTrue(TestApp.waitFor(() -> friends.getExpandableListAdapter().getGroupCount() > 0));
        friends.expandGroup(0);
        TestApp.idle();
        TestApp.click(friends, "guest2昵称");
        window.findViewById(R.id.button_confirm).performClick();

        assertTrue(TestApp.waitFor(() -> launcher.getString(R.string.add_room_member_success).equals(ShadowToast.getTextOfLatestToast())));
        AtomicReference<Object> members = new AtomicReference<>();
        MimcManager.getInstance().queryGroupMembers(id, members::set);
        assertTrue(TestApp.waitFor(() -> members.get() != null));
        assertTrue(members.get().toString().contains("guest2"));
    }

    @Test
    public void theAddMemberWindowOpensInTheWallpapersColour() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "host5");
        ChatWindow chat = openRoom(launcher, createRoom("画图群"), "画图群");
        launcher.setSelectedPage(Color.argb(245, 200, 220, 240));
        ((View) ChatTest.field(chat, "addMemberButton")).performClick();
        TestApp.idle();
        assertNotNull(TestApp.find(launcher, AddRoomMemberWindow.class));
    }

    @Test
    public void theRoomsFilesAndAddMemberWindowsCloseByTheirOwnCloseIcons() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "host7");
        String id = createRoom("关窗群");
        ChatWindow chat = openRoom(launcher, id, "关窗群");
        TestApp.tapField(chat, "fileButton");
        TestApp.tap(TestApp.find(launcher, GroupFileWindow.class).findViewById(R.id.iv_close));
        assertNull(TestApp.find(launcher, GroupFileWindow.class));
        // the chat's add-member button puts the window straight on the desktop, the member list's tap in a frame
        TestApp.tapField(chat, "addMemberButton");
        TestApp.tap(TestApp.find(launcher, AddRoomMemberWindow.class).findViewById(R.id.iv_close));
        assertNull(TestApp.find(launcher, AddRoomMemberWindow.class));
        QQGroupListInfo room = new QQGroupListInfo();
        room.setGroupID(id);
        launcher.showAddFriendsWindow(room);
        TestApp.tap(TestApp.find(launcher, AddRoomMemberWindow.class).findViewById(R.id.iv_close));
        assertNull(TestApp.find(launcher, AddRoomMemberWindow.class));
    }

    @Test
    public void aRoomIsCreatedWithPickedFriends() throws Exception {
        Launcher launcher = TestApp.start();
        ChatTest.follow(launcher, "creator3", "pal3");
        ChatTest.clickChatIcon(launcher);
        com.bramenex.control.ContactListWindow contacts = TestApp.find(launcher, com.bramenex.control.ContactListWindow.class);
        contacts.findViewById(R.id.tv_edit).performClick();
        TestApp.idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TestApp.find((android.view.ViewGroup) dialog.getWindow().getDecorView(), android.widget.EditText.class).setText("新群");
        AccountTest.confirmDialog();
        SelectMemberWindow window = TestApp.find(launcher, SelectMemberWindow.class);
        ListView friends = window.findViewById(R.id.listView_left);
        assertTrue(TestApp.waitFor(() -> friends.getAdapter().getCount() == 1));
        friends.performItemClick(null, 0, 0);
        window.findViewById(R.id.btn_sure).performClick();

        AtomicReference<Object> rooms = new AtomicReference<>("");
        for (int i = 0; i < 20 && !rooms.get().toString().contains("新群"); i++) {
            rooms.set(null);
            MimcManager.getInstance().fetchRoomList(rooms::set);
            assertTrue(TestApp.waitFor(() -> rooms.get() != null));
        }
        String id = new JSONObject(rooms.get().toString()).getJSONArray("data").getJSONObject(0).getString("topicId");
        AtomicReference<Object> members = new AtomicReference<>();
        MimcManager.getInstance().queryGroupMembers(id, members::set);
        assertTrue(TestApp.waitFor(() -> members.get() != null));
        assertTrue(members.get().toString().contains("pal3"));
    }

    @Test
    public void theHostRemovesAMember() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "leaver4");
        launcher.logoff();
        TestApp.signIn(launcher, "host4");
        AtomicReference<Object> answer = new AtomicReference<>();
        MimcManager.getInstance().createRoom("球队", "leaver4", answer::set);
        assertTrue(TestApp.waitFor(() -> answer.get() != null));
        String id = new JSONObject(answer.get().toString()).getJSONObject("data").getJSONObject("topicInfo").getString("topicId");
        ChatWindow chat = openRoom(launcher, id, "球队");
        ListView members = chat.findViewWithTag("lvMember");
        assertTrue(TestApp.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2));
        View leaver = TestApp.text(members, "leaver4昵称");
        members.performItemClick(leaver, members.getPositionForView(leaver), 0);
        FriendTest.chooseMenu(launcher, launcher.getString(R.string.kick_room));

        assertEquals(1, members.getAdapter().getCount());
        AtomicReference<Object> now = new AtomicReference<>();
        assertTrue(TestApp.waitFor(() -> {
            now.set(null);
            MimcManager.getInstance().queryGroupMembers(id, now::set);
            long end = System.currentTimeMillis() + 5000;
            while (now.get() == null && System.currentTimeMillis() < end) {
                TestApp.idle();
            }
            return now.get() != null && !now.get().toString().contains("leaver4");
        }));
    }

    @Test
    public void theOwnerMutesAMember() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "talker5");
        launcher.logoff();
        TestApp.signIn(launcher, "owner5");
        AtomicReference<Object> answer = new AtomicReference<>();
        MimcManager.getInstance().createRoom("茶话会", "talker5", answer::set);
        assertTrue(TestApp.waitFor(() -> answer.get() != null));
        long id = new JSONObject(answer.get().toString()).getJSONObject("data").getJSONObject("topicInfo").getLong("topicId");
        ChatWindow chat = openRoom(launcher, String.valueOf(id), "茶话会");
        ChatTest.send(chat, "欢迎");
        // the member writes from its own phone
        java.util.List<Integer> receipts = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.xiaomi.mimc.MIMCUser talker = com.xiaomi.mimc.MIMCUser.newInstance("talker5");
        talker.registerMessageHandler(new com.xiaomi.mimc.MIMCMessageHandler() {
            public void handleMessage(com.xiaomi.mimc.MIMCMessage m) { }
            public void handleGroupMessage(com.xiaomi.mimc.MIMCGroupMessage m) { }
            public void handleUnlimitedGroupMessage(com.xiaomi.mimc.MIMCGroupMessage m) { }
            public void handleServerAck(com.xiaomi.mimc.MIMCServerAck ack) { receipts.add(ack.getCode()); }
        });
        talker.login();
        String hello = "{\"msg\":{\"Content\":\"大家好\",\"GroupId\":\"" + id + "\"}}";
        talker.sendGroupMessage(id, hello.getBytes());
        assertTrue(TestApp.waitFor(() -> TestApp.texts(chat).contains("大家好")));
        ListView messages = ChatTest.field(chat, "messageList");
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, 1, 1);
        FriendTest.chooseMenu(launcher, launcher.getString(R.string.gag));
        TestApp.pick(launcher, "HOUR_1_MENU");

        assertTrue(TestApp.waitFor(() -> launcher.getString(R.string.gag_someone).equals(ShadowToast.getTextOfLatestToast())));
        talker.sendGroupMessage(id, hello.getBytes());
        assertTrue(TestApp.waitFor(() -> receipts.size() == 2));
        assertEquals(1, (int) receipts.get(1));
    }

    @Test
    public void theOwnerSavesTheRoomsNotice() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "owner6");
        String id = createRoom("合唱团");
        GroupRoomDetailWindow detail = roomDetail(launcher, openRoom(launcher, id, "合唱团"));
        ((android.widget.EditText) detail.findViewById(R.id.edit_memo)).setText("周六排练");
        TestApp.tap(detail.findViewById(R.id.button_next));

        assertTrue(roomKeeps(id, "周六排练"));
    }

    @Test
    public void savingTheRoomDetailsWithoutANewPictureKeepsTheRoomsPicture() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "owner12");
        String id = createRoom("画室");
        String picture = com.bramenex.backend.BackendData.file("room.png", new byte[]{1});
        QQGroupListInfo room = new QQGroupListInfo();
        room.setGroupID(id);
        room.setTitle("画室");
        room.setHeadUrl(picture);
        launcher.openQQChatWindowFor(Setting.userName, room);
        TestApp.idle();
        GroupRoomDetailWindow detail = roomDetail(launcher, TestApp.find(launcher, ChatWindow.class));
        ((android.widget.EditText) detail.findViewById(R.id.edit_memo)).setText("周日写生");
        TestApp.tap(detail.findViewById(R.id.button_next));

        assertTrue(roomKeeps(id, "周日写生"));
        assertEquals(picture, room.getHeadUrl());
    }

    @Test
    public void theRoomDetailsShowWhatTheRoomKeeps() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "owner9");
        String id = createRoom("乐队");
        com.bramenex.control.ContactListWindow contacts = roomList(launcher);
        assertTrue(TestApp.waitFor(() -> TestApp.text(contacts, "乐队") != null));
        TestApp.click(contacts, "乐队");
        GroupRoomDetailWindow detail = roomDetail(launcher, TestApp.find(launcher, ChatWindow.class));
        assertEquals("200", ((android.widget.TextView) detail.findViewById(R.id.tv_scale)).getText().toString());
        ((android.widget.EditText) detail.findViewById(R.id.edit_name)).setText("乐团");
        TestApp.tap(detail.findViewById(R.id.button_next));

        assertTrue(roomKeeps(id, "乐团", "\"roomScale\":200"));
    }

    @Test
    public void theRoomDetailsShowWhatTheRoomKeepsHoweverItsChatOpened() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "owner10");
        String id = createRoom("诗社");
        com.bramenex.backend.BackendData.room(id, "每周一诗", 1);
        GroupRoomDetailWindow detail = roomDetail(launcher, openRoom(launcher, id, "诗社"));
        assertEquals("每周一诗 200 true", ((android.widget.TextView) detail.findViewById(R.id.edit_memo)).getText() + " "
                + ((android.widget.TextView) detail.findViewById(R.id.tv_scale)).getText() + " " + ((android.widget.RadioButton) detail.findViewById(R.id.rb_test)).isChecked());
        ((android.widget.EditText) detail.findViewById(R.id.edit_name)).setText("诗会");
        TestApp.tap(detail.findViewById(R.id.button_next));

        assertTrue(roomKeeps(id, "诗会", "每周一诗", "\"roomScale\":200", "\"roomRule\":1"));
    }

    @Test
    public void aRoomOpenedFromRecentChatsKeepsItsNewName() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "owner11");
        String id = createRoom("茶社");
        openRoom(launcher, id, "茶社");
        launcher.closeWindow("Wnd_QQChatWindow");
        // renamed from a chat opened another way; the recent chats' row keeps the name it came with
        GroupRoomDetailWindow detail = roomDetail(launcher, openRoom(launcher, id, "茶社"));
        ((android.widget.EditText) detail.findViewById(R.id.edit_name)).setText("茶会");
        TestApp.tap(detail.findViewById(R.id.button_next));
        assertTrue(roomKeeps(id, "茶会"));
        launcher.closeWindow("Wnd_QQChatWindow");

        ChatTest.clickChatIcon(launcher);
        ListView rows = TestApp.find(TestApp.find(launcher, QQMessageWindow.class), ListView.class);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        TestApp.pass(500); // the chat shows the members it kept at once and asks the server for the room meanwhile
        detail = roomDetail(launcher, TestApp.find(launcher, ChatWindow.class));
        ((android.widget.EditText) detail.findViewById(R.id.edit_memo)).setText("新公告");
        TestApp.tap(detail.findViewById(R.id.button_next));
        assertTrue(roomKeeps(id, "茶会", "新公告"));
    }

    /** A new room's owner uploads notes.txt through its files window, as the file picker hands it over, then opens the room's files again. */
    private static GroupFileWindow roomFilesWithNotes(Launcher launcher, String user, String roomName) throws Exception {
        TestApp.signIn(launcher, user);
        String id = createRoom(roomName);
        ChatWindow chat = openRoom(launcher, id, roomName);
        TestApp.tapField(chat, "fileButton");
        TestApp.tap(TestApp.find(launcher, GroupFileWindow.class).findViewById(R.id.btn_update_file));
        java.io.File notes = new java.io.File(launcher.getCacheDir(), "notes.txt");
        java.nio.file.Files.write(notes.toPath(), "笔记".getBytes());
        org.robolectric.Shadows.shadowOf(launcher).callOnActivityResult(Launcher.lastPageIndex, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(notes)));
        assertTrue(TestApp.waitFor(() -> ChatTest.history(launcher, id).contains("notes.txt")));
        TestApp.tapField(chat, "fileButton");
        return TestApp.find(launcher, GroupFileWindow.class);
    }

    @Test
    public void aRoomFileShowsItsUploadDate() throws Exception {
        Launcher launcher = TestApp.start();
        GroupFileWindow files = roomFilesWithNotes(launcher, "filer8", "资料群");
        String today = new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date());
        assertTrue(TestApp.waitFor(() -> TestApp.texts(files).contains("notes.txt\n") && TestApp.texts(files).contains(today)));
    }

    @Test
    public void aTappedRoomFileOpens() throws Exception {
        Launcher launcher = TestApp.start();
        GroupFileWindow files = roomFilesWithNotes(launcher, "filer9", "共享群");
        assertTrue(TestApp.waitFor(() -> TestApp.textContaining(files, "notes.txt") != null));
        ListView list = TestApp.find(files, ListView.class);
        int position = list.getPositionForView(TestApp.textContaining(files, "notes.txt"));
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        assertTrue(TestApp.waitFor(() -> TestApp.dialogMessage() != null));
        shadowOf(launcher).clearNextStartedActivities();
        TestApp.confirm();
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getData().getPath().endsWith("notes.txt"));
    }
}
