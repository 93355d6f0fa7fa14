package com.bramenex.mobilecircle.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.SubUi;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The task manager window: its figures, and the user tab that logs off. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    @Test
    public void taskManagerShowsTheFiguresAndLogsTheUserOff() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "manager");
        launcher.openTaskManager();
        TaskManagerView manager = SubUi.window(launcher, "TaskManager", TaskManagerView.class);
        TextView memory = manager.findViewById(R.id.tv_bottom3);
        assertTrue(TestApp.waitFor(() -> memory.getText().toString().startsWith(launcher.getString(R.string.physical_memory))));
        assertTrue(((TextView) manager.findViewById(R.id.tv_bottom2)).getText().toString().endsWith("%"));

        manager.findViewById(R.id.tv_tab6).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        manager.findViewById(R.id.pager).computeScroll();
        View userPage = manager.findViewById(R.id.tv_user);
        while (!(userPage.getParent() instanceof ViewPager)) {
            userPage = (View) userPage.getParent();
        }
        assertEquals("manager昵称", ((TextView) userPage.findViewById(R.id.tv_user)).getText().toString());
        userPage.findViewById(R.id.tv_btn3).performClick();
        SubUi.confirm();
        assertEquals("", Setting.userName);
        assertEquals("", ((TextView) manager.findViewById(R.id.tv_user)).getText().toString());
    }
}
