package com.bramenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.BackendData;
import com.bramenex.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The contacts tray: groups and their members from the backend, renaming a friend, a new friend group. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** The index of the group row with the given name, or -1. */
    private static int group(ListView groups, String name) {
        ListAdapter adapter = groups.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((AppInfo) adapter.getItem(i)).category)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theContactsShowTheGroupsAndMembersRenameAFriendAndAddAGroup() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "friendb");
        TestApp.signIn(launcher, "usera");
        BackendData.follow("usera", "friendb");

        launcher.showQQGuide();
        // The contacts are the chat panel's second tab: its pager makes the page when it is laid out.
        assertTrue(TestApp.waitFor(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return !TestApp.all(launcher.desktopLayout, ContactListWindow.class).isEmpty();
        }));
        ContactListWindow contacts = TestApp.all(launcher.desktopLayout, ContactListWindow.class).get(0);
        ListView groups = contacts.findViewById(R.id.contact_list);
        ListView members = contacts.findViewById(R.id.member_list);
        assertTrue(TestApp.waitFor(() -> groups.getAdapter().getCount() > 3));

        int fans = -1;
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            if (((AppInfo) groups.getAdapter().getItem(i)).className.equals("")) {
                fans = i;
                break;
            }
        }
        assertTrue(fans >= 0);
        groups.performItemClick(null, fans, 0);
        assertTrue(TestApp.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 1));
        assertEquals("friendb", ((TextInfo) members.getAdapter().getItem(0)).label);

        // A friend's menu renames the friend on the backend; the group then lists the new name.
        TestApp.click(members.getAdapter().getView(0, null, members), launcher.getString(R.string.more));
        TestApp.pick(launcher, "RENAME_FRIEND");
        TestApp.all((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(0).setText("老同学");
        TestApp.confirm();
        final int group = fans;
        assertTrue(TestApp.waitFor(() -> {
            if (members.getAdapter().getCount() == 1 && "老同学".equals(((TextInfo) members.getAdapter().getItem(0)).path)) {
                return true;
            }
            groups.performItemClick(null, group, 0);
            return false;
        }));

        // A new group: an empty name is refused, a new name is added on the backend and listed.
        int before = groups.getAdapter().getCount();
        groups.getOnItemLongClickListener().onItemLongClick(groups, null, fans, 0);
        TestApp.pick(launcher, "ADD_GROUP");
        EditText name = TestApp.all((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(0);
        TestApp.confirm();
        assertEquals(before, groups.getAdapter().getCount());
        name.setText("同学");
        TestApp.confirm();
        assertTrue(TestApp.waitFor(() -> group(groups, "同学") >= 0));

        // The friend's menu moves it to the new group: the group lists it on the backend.
        String id = ((AppInfo) groups.getAdapter().getItem(group(groups, "同学"))).label;
        TestApp.click(members.getAdapter().getView(0, null, members), launcher.getString(R.string.more));
        TestApp.pick(launcher, "MOVE_GROUP");
        TestApp.pick(launcher, id);
        assertTrue(TestApp.waitFor(() -> members.getAdapter().getCount() == 0));
        groups.performItemClick(null, group(groups, "同学"), 0);
        assertTrue(TestApp.waitFor(() -> members.getAdapter().getCount() == 1));
    }
}
