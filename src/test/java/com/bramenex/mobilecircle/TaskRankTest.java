package com.bramenex.mobilecircle;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.BackendData;
import com.bramenex.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The task center, its lists, doing a task, the money pages and the rank boards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class TaskRankTest {

    /** The task center from the personal menu ("my tasks"), once its list has loaded. */
    private static RecyclerView taskCenter(Launcher launcher) throws Exception {
        MobileCircleWindow2 circle = Circle.open(launcher);
        Circle.tab(circle, 1);
        circle.menuTextThree.performClick();
        TestApp.pick(launcher, "MagicbeanOfme");
        MobileCircleWindow window = TestApp.find(launcher, MobileCircleWindow.class);
        RecyclerView list = TestApp.find(window, RecyclerView.class);
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        return list;
    }

    /** The row of the task center that shows this text. */
    private static View taskRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = Circle.row(list, i);
            if (TestApp.text(row, text) != null) {
                return row;
            }
        }
        throw new AssertionError("no task " + text);
    }

    /** The task center lists the server's beginner and daily tasks under my coins. */
    @Test
    public void taskCenterListsTasksAndCoins() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "tasker");
        BackendData.credit("tasker", "coins", 77);
        RecyclerView list = taskCenter(launcher);
        assertNotNull(taskRow(list, "填写邀请码"));
        assertNotNull(taskRow(list, "发布动态"));
        assertTrue(TestApp.waitFor(() -> TestApp.text(list.getRootView(), launcher.getString(R.string.my_coin) + ":77") != null));
    }

    /** A section's "more" opens the list of its tasks. */
    @Test
    public void moreOpensTheTaskList() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "lister");
        RecyclerView list = taskCenter(launcher);
        Circle.row(list, 0).findViewById(R.id.tv_more_task).performClick();
        TaskListWindow tasks = TestApp.find(launcher, TaskListWindow.class);
        assertNotNull(tasks);
        assertTrue(Circle.shows(TestApp.find(tasks, android.widget.ListView.class), "收徒弟"));
    }

    /** A task tapped in that list opens its detail. */
    @Test
    public void aTappedTaskOfTheListOpensItsDetail() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "picker");
        TestApp.tap(Circle.row(taskCenter(launcher), 0).findViewById(R.id.tv_more_task));
        android.widget.ListView list = TestApp.find(TestApp.find(launcher, TaskListWindow.class), android.widget.ListView.class);
        View first = TestApp.text(list, "收徒弟");
        list.performItemClick(first, list.getPositionForView(first), 0);
        TaskDetailWindow detail = TestApp.find(launcher, TaskDetailWindow.class);
        assertEquals("收徒弟", ((TextView) detail.findViewById(R.id.tv_describe)).getText().toString());
    }

    /** Doing the daily task "publish": its detail opens the publish window, and publishing adds its coins. */
    @Test
    public void doingThePublishTaskAddsCoins() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "doer");
        RecyclerView list = taskCenter(launcher);
        taskRow(list, "发布动态").performClick();
        TaskDetailWindow detail = TestApp.find(launcher, TaskDetailWindow.class);
        detail.findViewById(R.id.btn_tocomplete).performClick();
        TestApp.confirm();
        PublishWindow publish = TestApp.find(launcher, PublishWindow.class);
        Circle.type(publish, R.id.et_content, "做任务发的");
        ((CheckBox) publish.findViewById(R.id.cb_7)).setChecked(true);
        publish.findViewById(R.id.tv_publish).performClick();
        assertTrue(TestApp.waitFor(() -> "做任务发的".equals(BackendData.lastPost("doer"))));
        assertTrue(TestApp.waitFor(() -> BackendData.balance("doer", "coins") == 20));
    }

    /** A beginner task's "to complete" opens its window: the invitation code's, whose code earns the coins once. */
    @Test
    public void doingTheInviteCodeTaskOpensItsWindow() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("teacher", "女");
        TestApp.signIn(launcher, "pupil");
        taskRow(taskCenter(launcher), "填写邀请码").performClick();
        TestApp.find(launcher, TaskDetailWindow.class).findViewById(R.id.btn_tocomplete).performClick();
        InviteCodeWindow window = TestApp.find(launcher, InviteCodeWindow.class);
        Circle.type(window, R.id.et_invite, BackendData.field("teacher", "inviteCode"));
        window.findViewById(R.id.btn_commit).performClick();
        TestApp.confirm();
        assertTrue(TestApp.waitFor(() -> BackendData.balance("pupil", "coins") == 500));
    }

    /** The beginner task "bind Alipay" opens its window, and binding the account earns the task's coins. */
    @Test
    public void doingTheAlipayTaskEarnsItsCoins() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "binder");
        taskRow(taskCenter(launcher), "绑定支付宝").performClick();
        TestApp.find(launcher, TaskDetailWindow.class).findViewById(R.id.btn_tocomplete).performClick();
        com.bramenex.BindAlipayWindow window = TestApp.find(launcher, com.bramenex.BindAlipayWindow.class);
        Circle.type(window, R.id.et_account, "pay@mail.example");
        Circle.type(window, R.id.et_name, "张三");
        window.findViewById(R.id.btn_commit).performClick();
        TestApp.confirm();
        assertTrue(TestApp.waitFor(() -> BackendData.balance("binder", "coins") == 50));
    }

    /** The "make money" and "game" tabs load the money hall and the game page of the server. */
    @Test
    public void moneyAndGameTabsLoadTheirPages() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "earner");
        MobileCircleWindow2 circle = Circle.open(launcher);
        Circle.tab(circle, 2);
        assertTrue(TestApp.waitFor(() -> Circle.loaded(circle, com.bramenex.backend.Backend.baseUrl() + "Tasks/money_hall.aspx")));
        Circle.tab(circle, 3);
        assertTrue(TestApp.waitFor(() -> Circle.loaded(circle, com.bramenex.backend.Backend.baseUrl())));
    }

    /** The rank boards show the richest user first; "more" opens the whole board, whose rows open home pages. */
    @Test
    public void rankBoardsAndTheFullBoard() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("richie", "男");
        BackendData.credit("richie", "beans", 99999);
        BackendData.user("rich2", "女");
        BackendData.user("rich3", "女");
        MobileCircleWindow2 circle = Circle.open(launcher);
        TestApp.waitFor(() -> TestApp.text(circle, "排行榜") != null);
        TestApp.click(circle, "排行榜");
        MobileCircleWindow boards = TestApp.find(launcher, MobileCircleWindow.class);
        assertTrue(TestApp.waitFor(() -> Circle.shows(boards.findViewById(R.id.lv_mobilestars), "richie")));
        boards.findViewById(R.id.tv_more_mobilestars).performClick();
        RankWindow board = TestApp.find(launcher, RankWindow.class);
        TextView first = board.findViewById(R.id.tv_name_frist);
        assertTrue(TestApp.waitFor(() -> "richie".equals(first.getText().toString())));
        board.findViewById(R.id.iv_head_frist).performClick();
        assertNotNull(TestApp.find(launcher, HostWindow.class));
    }

    /** Each board shows its three rows, and the full board every loaded rank (not only the first row). */
    @Test
    public void boardsAndTheFullBoardShowEveryRow() throws Exception {
        Launcher launcher = TestApp.start();
        for (int i = 1; i <= 24; i++) {
            BackendData.user("ranked" + i, "男");
            BackendData.credit("ranked" + i, "beans", 1000 - i);
        }
        MobileCircleWindow2 circle = Circle.open(launcher);
        TestApp.waitFor(() -> TestApp.text(circle, "排行榜") != null);
        TestApp.click(circle, "排行榜");
        MobileCircleWindow boards = TestApp.find(launcher, MobileCircleWindow.class);
        for (int id : new int[] {R.id.lv_mobilestars, R.id.lv_mobilecircle, R.id.lv_thememaster}) {
            ListView list = boards.findViewById(id);
            assertTrue(TestApp.waitForWithClock(() -> list.getChildCount() == 3));
        }
        boards.findViewById(R.id.tv_more_mobilestars).performClick();
        ListView ranks = TestApp.find(launcher, RankWindow.class).findViewById(R.id.lv_mobilestars);
        assertTrue(TestApp.waitForWithClock(() -> ranks.getCount() == 7 && ranks.getChildCount() == 7));
    }

    /** The full board closed (back twice) before its first page came back: the late answer is dropped without a crash. */
    @Test
    public void theFullBoardClosedWhileLoading() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("richie", "男");
        MobileCircleWindow2 circle = Circle.open(launcher);
        TestApp.waitFor(() -> TestApp.text(circle, "排行榜") != null);
        TestApp.click(circle, "排行榜");
        MobileCircleWindow boards = TestApp.find(launcher, MobileCircleWindow.class);
        assertTrue(TestApp.waitFor(() -> Circle.shows(boards.findViewById(R.id.lv_mobilestars), "richie")));
        boards.findViewById(R.id.tv_more_mobilestars).performClick();
        launcher.onBackPressed();
        launcher.onBackPressed();
        TestApp.pass(1000);
        assertNull(TestApp.find(launcher, RankWindow.class));
    }
}
