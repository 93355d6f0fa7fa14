package com.bramenex.mobilecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.Setting;
import com.bramenex.TestApp;
import com.bramenex.backend.BackendData;
import com.bramenex.launcher.Launcher;
import com.bramenex.TestApp.Answer;
import com.bramenex.mobilecircle.adapter.ChannelPageAdapter;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.ChannelItem;
import com.bramenex.mobilecircle.entity.ChannelManage;
import com.bramenex.mobilecircle.entity.TaskEntity;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home shortcut grid's "more" window with the channel database behind the grid; the task centre (a shortcut the user chose). */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsAndTasksTest {

    /** The shortcut grid's first page once the server's shortcuts show. */
    static GridView shortcuts(Launcher launcher) throws InterruptedException {
        WindowLauncher.showMobileCircleTab(launcher, 0);
        List<GridView> found = new ArrayList<>();
        TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            found.clear();
            for (GridView grid : TestApp.all(launcher.desktopLayout, GridView.class)) {
                if (grid.getAdapter() instanceof ChannelPageAdapter) {
                    found.add(grid);
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** Taps the cell of the shortcut with the code (null: the "more" cell). */
    static void tap(GridView grid, String code) {
        ChannelPageAdapter adapter = (ChannelPageAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (code == null ? adapter.getItem(i).getSelected() == 2 : code.equals(adapter.getItem(i).getCode())) {
                adapter.getView(i, null, grid).performClick();
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no shortcut " + code);
    }

    @Test
    public void addedChannelIsKeptInTheDatabaseAndShownLoggedOff() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "arranger");
        tap(shortcuts(launcher), null);
        ChannelWindow channels = TestApp.window(launcher, "ChannelViewControl", ChannelWindow.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        GridView mine = channels.findViewById(R.id.userGridView);
        GridView others = channels.findViewById(R.id.otherGridView);
        assertEquals(8, mine.getAdapter().getCount());
        String added = ((ChannelItem) others.getAdapter().getItem(0)).getCode();
        others.performItemClick(others.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        launcher.closeWindow("Wnd_ChannelViewControl");
        List<ChannelItem> kept = ChannelManage.getManage(Setting.getInstance().getDatabase()).getUserChannel();
        assertEquals(9, kept.size());
        assertEquals(added, kept.get(8).getCode());

        launcher.logoff();
        ChannelPageAdapter shown = (ChannelPageAdapter) shortcuts(launcher).getAdapter();
        assertEquals(10, shown.getCount());
        assertEquals(added, shown.getItem(8).getCode());
    }

    @Test
    public void backTwiceClosesTheChannelWindow() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "arranger");
        tap(shortcuts(launcher), null);
        assertNotNull(TestApp.window(launcher, "ChannelViewControl", ChannelWindow.class));
        launcher.onBackPressed();
        launcher.onBackPressed();
        TestApp.idle();
        assertNull(TestApp.window(launcher, "ChannelViewControl", ChannelWindow.class));
    }

    /** The server serves every code the cells handle: "member upgrade", added from "more", opens the membership. */
    @Test
    public void memberUpgradeAddedFromMoreOpensTheMembership() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "upgrader");
        tap(shortcuts(launcher), null);
        ChannelWindow channels = TestApp.window(launcher, "ChannelViewControl", ChannelWindow.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        GridView others = channels.findViewById(R.id.otherGridView);
        for (int i = 0; i < others.getAdapter().getCount(); i++) {
            if ("MemberUpgrade".equals(((ChannelItem) others.getAdapter().getItem(i)).getCode())) {
                others.performItemClick(others.getChildAt(i - others.getFirstVisiblePosition()), i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        launcher.closeWindow("Wnd_ChannelViewControl");
        tap(shortcuts(launcher), "MemberUpgrade");
        assertNotNull(TestApp.find(launcher, com.bramenex.MembersIntroductionWindow.class));
    }

    /** Opens the detail of today's task with the code: home shortcut "TodayTask", today's "more", the task's row. */
    private static TaskDetailWindow todayTask(Launcher launcher, String user, String code) throws Exception {
        List<ChannelItem> chosen = new ArrayList<>();
        for (String shortcut : new String[]{"TodayTask", "ThemeCenter", "ImageWallpaper", "VideoWallpaper", "Font", "Task", "RankList"}) {
            chosen.add(new ChannelItem(chosen.size() + 1, shortcut, chosen.size() + 1, 1, "", shortcut));
        }
        Answer saved = new Answer();
        MobileCircleApi.saveShortcutMenu(launcher, chosen, saved);
        saved.get();
        assertTrue(BackendData.field(user, "shortcuts").startsWith("TodayTask,"));

        tap(shortcuts(launcher), "TodayTask");
        RecyclerView tasks = TestApp.find(TestApp.find(launcher, MobileCircleWindow.class), RecyclerView.class);
        assertTrue(TestApp.waitForWithClock(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() > 0));
        RecyclerView.Adapter adapter = tasks.getAdapter();
        int today = 0;
        while (adapter.getItemViewType(today) != 1) {
            today++;
        }
        RecyclerView.ViewHolder title = adapter.onCreateViewHolder(tasks, 1);
        adapter.onBindViewHolder(title, today);
        title.itemView.findViewById(R.id.tv_more_task).performClick();
        ListView list = TestApp.find(TestApp.window(launcher, "BeginnerTask", TaskListWindow.class), ListView.class);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (code.equals(((TaskEntity) list.getAdapter().getItem(i)).getTaskCode())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        return TestApp.window(launcher, "TaskDetail", TaskDetailWindow.class);
    }

    @Test
    public void shareTaskEndsInTheServiceErrorAndEarnsNothing() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "sharer");
        TaskDetailWindow detail = todayTask(launcher, user, "new_CircleOfFriends");
        detail.findViewById(R.id.btn_tocomplete).performClick();
        TestApp.confirm();
        assertTrue(new File(com.sollanix.mobiletool.Setting.sdcardRoot + "shareDir/shareicon.png").exists());
        TestApp.idle();
        assertEquals(0, BackendData.balance(user, "coins"));
        assertTrue(MobileCircleApi.isDailyTaskDue(launcher, "new_CircleOfFriends"));
    }

    @Test
    public void installTaskShowsNoAppWhenTheServerRecommendsNone() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "installer");
        todayTask(launcher, user, "new_InstalledApp").findViewById(R.id.btn_tocomplete).performClick();
        TestApp.confirm();
        TextView noApp = (TextView) TestApp.dialogView(R.id.text_nodata);
        assertTrue(TestApp.waitFor(() -> launcher.getString(R.string.noInstallApp).equals(noApp.getText().toString())));
    }
}
