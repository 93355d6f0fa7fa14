package com.bramenex.mobilecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.MainChatPanel;
import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.backend.CircleData;
import com.bramenex.backend.SubData;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.SubUi.Answer;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.RedBagEntity;
import com.bramenex.mobilecircle.entity.UserEntity;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Rows with actions: following and chatting from a user list, recovering a red packet. */
@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {

    /** The circle's "mine" tab, laid out, with the view of the id in its header. */
    private static View mineTab(Launcher launcher, int id) throws InterruptedException {
        WindowLauncher.showMobileCircleTab(launcher, 1);
        MobileCircleWindow2 circle = SubUi.window(launcher, "MobileCircle", MobileCircleWindow2.class);
        assertTrue(SubUi.waitLaidOut(() -> circle.findViewById(id) != null));
        return circle.findViewById(id);
    }

    /** The list's row of the item that the test picks, as the list shows it. */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void fanIsFollowedBackFromTheListThenChattedWith() throws Exception {
        Launcher launcher = TestApp.start();
        String amy = CircleData.user("amy", "女");
        String me = TestApp.signIn(launcher, "popular");
        CircleData.follow(amy, me);
        mineTab(launcher, R.id.tv_get_bean).performClick();
        UserListWindow users = TestApp.find(launcher, UserListWindow.class);
        ListView list = TestApp.find(users, ListView.class);
        assertTrue(TestApp.waitFor(() -> list.getAdapter() != null && position(list.getAdapter(), amy) >= 0));
        View row = row(list, position(list.getAdapter(), amy));
        TextView action = row.findViewById(R.id.tv_click);
        assertEquals(launcher.getString(R.string.attention_add), action.getText().toString());

        action.performClick();
        assertTrue(TestApp.waitFor(() -> SubData.follows(me, amy)));
        assertTrue(TestApp.waitFor(() -> launcher.getString(R.string.send_message).equals(action.getText().toString())));
        action.performClick();
        assertNotNull(TestApp.find(launcher, MainChatPanel.class));
    }

    private static int position(ListAdapter adapter, String userName) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof UserEntity && userName.equals(((UserEntity) adapter.getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void expiredRedPacketIsRecoveredFromTheSentList() throws Exception {
        Launcher launcher = TestApp.start();
        String friend = SubData.user("taker");
        String me = TestApp.signIn(launcher, "giver");
        Backend.setPaid(me, 50);
        Answer sent = new Answer();
        MobileCircleApi.sendRedPacket(launcher, me, 2, 20, "新年好", 0, 2, friend, sent);
        String id = ((String) sent.get()).split(";")[2];
        TestApp.signIn(launcher, friend);
        MobileCircleApi.openRedBag(launcher, friend, id, new Answer());
        assertTrue(TestApp.waitFor(() -> SubData.mobi(friend) == 10));
        SubData.expireRedPackets(me);

        TestApp.signIn(launcher, me);
        mineTab(launcher, R.id.Seeking_attention).performClick();
        SendRedPacketWindow send = TestApp.find(launcher, SendRedPacketWindow.class);
        send.findViewById(R.id.tv_redbag_recovery).performClick();
        RedBagTabWindow info = TestApp.find(launcher, RedBagTabWindow.class);
        assertTrue(SubUi.waitLaidOut(() -> TestApp.find(info, ListView.class) != null));
        ListView list = TestApp.find(info, ListView.class);
        assertTrue(TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        int position = 0;
        while (!(list.getAdapter().getItem(position) instanceof RedBagEntity)) {
            position++;
        }
        TextView recover = row(list, position).findViewById(R.id.tv_to_recovery);
        recover.performClick();
        assertTrue(TestApp.waitFor(() -> launcher.getString(R.string.redbag_recovered).equals(recover.getText().toString())));
        assertEquals(40, SubData.mobi(me));

        recover.performClick();
        assertTrue(TestApp.waitFor(() -> launcher.getString(R.string.redbag_to_recovery).equals(recover.getText().toString())));
        assertEquals(40, SubData.mobi(me));
    }
}
