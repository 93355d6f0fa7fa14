package com.bramenex.mobilecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.SubData;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.SubUi.Answer;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.ChannelItem;
import com.bramenex.mobilecircle.entity.TaskEntity;

import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The task centre (a home shortcut that the user chose): today's tasks and what their detail windows do. */
@RunWith(RobolectricTestRunner.class)
public class TaskCentreTest {

    /** Opens the detail of today's task with the code: home shortcut "TodayTask", today's "more", the task's row. */
    private static TaskDetailWindow todayTask(Launcher launcher, String user, String code) throws Exception {
        List<ChannelItem> chosen = new ArrayList<>();
        for (String shortcut : new String[]{"TodayTask", "ThemeCenter", "ImageWallpaper", "VideoWallpaper", "Font", "Task", "RankList"}) {
            chosen.add(new ChannelItem(chosen.size() + 1, shortcut, chosen.size() + 1, 1, "", shortcut));
        }
        Answer saved = new Answer();
        MobileCircleApi.saveShortcutMenu(launcher, chosen, saved);
        saved.get();
        assertTrue(SubData.shortcuts(user).startsWith("TodayTask,"));

        ShortcutGridTest.tap(ShortcutGridTest.shortcuts(launcher), "TodayTask");
        RecyclerView tasks = TestApp.find(TestApp.find(launcher, MobileCircleWindow.class), RecyclerView.class);
        assertTrue(SubUi.waitLaidOut(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() > 0));
        RecyclerView.Adapter adapter = tasks.getAdapter();
        int today = 0;
        while (adapter.getItemViewType(today) != 1) {
            today++;
        }
        RecyclerView.ViewHolder title = adapter.onCreateViewHolder(tasks, 1);
        adapter.onBindViewHolder(title, today);
        title.itemView.findViewById(R.id.tv_more_task).performClick();
        ListView list = TestApp.find(SubUi.window(launcher, "BeginnerTask", TaskListWindow.class), ListView.class);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (code.equals(((TaskEntity) list.getAdapter().getItem(i - 1)).getTaskCode())) {
                list.performItemClick(list.getAdapter().getView(i - 1, null, list), i, i);
            }
        }
        return SubUi.window(launcher, "TaskDetail", TaskDetailWindow.class);
    }

    @Test
    public void shareTaskEndsInTheServiceErrorAndEarnsNothing() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "sharer");
        TaskDetailWindow detail = todayTask(launcher, user, "new_CircleOfFriends");
        detail.findViewById(R.id.btn_tocomplete).performClick();
        SubUi.confirm();
        assertTrue(new File(Setting.sdcardRoot + "shareDir/shareicon.png").exists());
        TestApp.idle();
        assertEquals(0, SubData.coins(user));
        assertTrue(MobileCircleApi.isDailyTaskDue(launcher, "new_CircleOfFriends"));
    }

    @Test
    public void installTaskShowsNoAppWhenTheServerRecommendsNone() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "installer");
        todayTask(launcher, user, "new_InstalledApp").findViewById(R.id.btn_tocomplete).performClick();
        SubUi.confirm();
        TextView noApp = (TextView) SubUi.dialogView(R.id.text_nodata);
        assertTrue(TestApp.waitFor(() -> launcher.getString(R.string.noInstallApp).equals(noApp.getText().toString())));
    }
}
