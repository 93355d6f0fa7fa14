package com.bramenex.mobilecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.SubData;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.SubUi.Answer;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.ChannelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The task centre (from the chosen home shortcut): a share task ends in the share service's error and earns nothing. */
@RunWith(RobolectricTestRunner.class)
public class TaskShareTest {

    @Test
    public void shareTaskEndsInTheServiceErrorAndEarnsNothing() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "sharer");
        List<ChannelItem> chosen = new ArrayList<>();
        for (String code : new String[]{"TodayTask", "ThemeCenter", "ImageWallpaper", "VideoWallpaper", "Font", "Task", "RankList"}) {
            chosen.add(new ChannelItem(chosen.size() + 1, code, chosen.size() + 1, 1, "", code));
        }
        Answer saved = new Answer();
        MobileCircleApi.saveShortcutMenu(launcher, chosen, saved);
        saved.get();
        assertTrue(SubData.shortcuts(user).startsWith("TodayTask,"));

        ShortcutGridTest.tap(ShortcutGridTest.shortcuts(launcher), "TodayTask");
        RecyclerView tasks = TestApp.find(TestApp.find(launcher, MobileCircleWindow.class), RecyclerView.class);
        assertTrue(SubUi.waitLaidOut(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() > 0));
        RecyclerView.Adapter adapter = tasks.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            if (type != 0 && type != 1) {
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(tasks, type);
                adapter.onBindViewHolder(holder, i);
                System.out.println("PROBE task " + ((TextView) holder.itemView.findViewById(R.id.tv_task_item)).getText());
                if ("分享到朋友圈".equals(((TextView) holder.itemView.findViewById(R.id.tv_task_item)).getText().toString())) {
                    holder.itemView.performClick();
                    break;
                }
            }
        }
        TaskDetailWindow detail = SubUi.window(launcher, "TaskDetail", TaskDetailWindow.class);
        detail.findViewById(R.id.btn_tocomplete).performClick();
        SubUi.confirm();
        TestApp.waitFor(() -> false);
        assertEquals(0, SubData.coins(user));
        assertTrue(MobileCircleApi.isDailyTaskDue(launcher, "new_CircleOfFriends"));
    }
}
