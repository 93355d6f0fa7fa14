package com.bramenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The window frame: minimize, maximize and restore, drag with the saved position, close. */
@RunWith(RobolectricTestRunner.class)
public class WindowFrameTest {

    private static BaseWindow openControlPanel(Launcher launcher) {
        launcher.openControlPanel();
        TestApp.idle();
        return (BaseWindow) TestApp.tagged(launcher, "Wnd_ControlPanel");
    }

    private static void touch(View v, int action, int x, int y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        TestApp.idle();
    }

    @Test
    public void theFrameButtonsMinimizeMaximizeAndClose() throws Exception {
        Launcher launcher = TestApp.start();
        com.bramenex.Setting.windowMaximized = false;
        BaseWindow frame = openControlPanel(launcher);
        int width = frame.getLayoutParams().width;

        ((View) TestApp.field(frame, "minButton")).performClick();
        assertEquals(View.INVISIBLE, frame.getVisibility());
        assertEquals(View.INVISIBLE, frame.getParentWindow().getVisibility());
        launcher.toggleWindow("Wnd_ControlPanel");
        assertEquals(View.VISIBLE, frame.getVisibility());

        ((View) TestApp.field(frame, "maxButton")).performClick();
        assertEquals(Setting.screenWidth, frame.getLayoutParams().width);
        ((View) TestApp.field(frame, "maxButton")).performClick();
        assertTrue(frame.getLayoutParams().width < Setting.screenWidth);

        ((View) TestApp.field(frame, "closeButton")).performClick();
        assertNull(TestApp.tagged(launcher, "Wnd_ControlPanel"));
        assertTrue(width > 0);
    }

    @Test
    public void aDraggedWindowReopensWhereItWasLeft() throws Exception {
        Launcher launcher = TestApp.start();
        com.bramenex.Setting.windowMaximized = false;
        BaseWindow frame = openControlPanel(launcher);
        View bar = TestApp.field(frame, "touchMask");
        AbsoluteLayout.LayoutParams before = (AbsoluteLayout.LayoutParams) frame.getLayoutParams();
        int x = before.x + before.width / 2, y = before.y + before.height / 2;

        touch(bar, MotionEvent.ACTION_DOWN, x, y);
        touch(bar, MotionEvent.ACTION_MOVE, x + 30, y + 40);
        frame.layout(before.x + 30, before.y + 40, before.x + 30 + before.width, before.y + 40 + before.height);
        touch(bar, MotionEvent.ACTION_UP, x + 30, y + 40);
        AbsoluteLayout.LayoutParams moved = (AbsoluteLayout.LayoutParams) frame.getLayoutParams();
        assertEquals(before.x + 30, moved.x);
        assertEquals(before.y + 40, moved.y);

        ((View) TestApp.field(frame, "closeButton")).performClick();
        AbsoluteLayout.LayoutParams reopened = (AbsoluteLayout.LayoutParams) openControlPanel(launcher).getLayoutParams();
        assertEquals(before.x + 30, reopened.x);
        assertEquals(before.y + 40, reopened.y);
    }

    @Test
    public void windowsMaximizedStayMaximizedAfterARestart() throws Exception {
        Launcher launcher = TestApp.start();
        com.bramenex.Setting.windowMaximized = false;
        ((View) TestApp.field(openControlPanel(launcher), "maxButton")).performClick();

        com.bramenex.Setting.windowMaximized = false; // the process ends: its memory goes
        launcher = TestApp.restart(launcher);
        assertEquals(Setting.screenWidth, openControlPanel(launcher).getLayoutParams().width);
    }
}
