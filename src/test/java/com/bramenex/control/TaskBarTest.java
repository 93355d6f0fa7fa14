package com.bramenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The task bar: start button, clock, warning icon, window buttons, menus, status icons. */
@RunWith(RobolectricTestRunner.class)
public class TaskBarTest {

    private static TaskBar bar(Launcher launcher) {
        return (TaskBar) launcher.desktopLayout.findViewWithTag("TaskBar");
    }

    @Test
    public void startButtonOpensAndClosesTheStartMenu() throws Exception {
        Launcher launcher = TestApp.start();
        View start = bar(launcher).findViewWithTag("StartBtn");

        start.performClick();
        View menu = TestApp.tagged(launcher, "StartMenu");
        assertTrue(menu instanceof StartMenuPage || menu instanceof StartMenuView);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertTrue(start.isSelected());

        start.performClick();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertFalse(start.isSelected());
    }

    @Test
    public void clockShowsTheTimeAndOpensTheCalendar() throws Exception {
        Launcher launcher = TestApp.start();
        ClockView clock = TestApp.all(bar(launcher), ClockView.class).get(0);
        com.bramenex.Setting.timeFormat = "HM";
        clock.onResult(null);
        String text = TestApp.all(clock, TextView.class).get(0).getText().toString();
        assertTrue(text, text.matches(" \\d\\d:\\d\\d"));

        clock.performClick();
        assertTrue(TestApp.tagged(launcher, "CalendarPanel") instanceof CalendarPanel);
        clock.performClick();
        assertNull(TestApp.tagged(launcher, "CalendarPanel"));
    }

    @Test
    public void longPressOnTheClockCollapsesTheStatusIcons() throws Exception {
        Launcher launcher = TestApp.start();
        TaskBar bar = bar(launcher);
        BatteryView battery = TestApp.all(bar, BatteryView.class).get(0);
        com.bramenex.Setting.showBattery = true;
        bar.setBarParams((AbsoluteLayout.LayoutParams) bar.getLayoutParams());
        assertTrue(battery.getLayoutParams().width > 0);

        TestApp.all(bar, ClockView.class).get(0).performLongClick();
        assertEquals(0, battery.getLayoutParams().width);
    }

    @Test
    public void warningIconOpensThePanelForAUserWhoIsNotGolden() throws Exception {
        Launcher launcher = TestApp.start();
        bar(launcher).showWarning();
        View panel = TestApp.tagged(launcher, "WarningPanel");
        assertTrue(panel instanceof WarningPanel);

        // Tapping the tip of a user who is not signed in closes the panel and opens the login window.
        panel.findViewById(com.bramenex.R.id.tv_content).performClick();
        assertNull(TestApp.tagged(launcher, "WarningPanel"));
        assertNotNull(TestApp.tagged(launcher, "Wnd_UserLogin"));
    }

    @Test
    public void windowButtonsShowHideAndCloseTheirWindow() throws Exception {
        Launcher launcher = TestApp.start();
        com.bramenex.Setting.appBarShowWindows = true;
        launcher.openControlPanel();
        TestApp.idle();
        BaseWindow frame = (BaseWindow) TestApp.tagged(launcher, "Wnd_ControlPanel");
        AppButtonView button = (AppButtonView) bar(launcher).getAppBar().findViewWithTag(frame.getTag().toString());
        assertNotNull(button);

        button.performClick();
        assertTrue(frame.getVisibility() != View.VISIBLE);
        button.performClick();
        assertEquals(View.VISIBLE, frame.getVisibility());

        button.performLongClick();
        TestApp.pick(launcher, "CloseWindow");
        TestApp.idle();
        assertNull(TestApp.tagged(launcher, "Wnd_ControlPanel"));
        assertNull(bar(launcher).getAppBar().findViewWithTag(frame.getTag().toString()));
    }

    @Test
    public void barMenuSetsAlphaAndTintAndHidesTheBattery() throws Exception {
        Launcher launcher = TestApp.start();
        AppBar appBar = bar(launcher).getAppBar();
        appBar.performLongClick();
        TestApp.pick(launcher, "AlphaSetting");
        SeekBar seek = ShadowDialog.getLatestDialog().findViewById(com.bramenex.R.id.seek);
        seek.setProgress(100);
        TestApp.confirm();
        assertEquals(100, com.bramenex.Setting.appBarAlpha);
        assertEquals("100", Setting.readSetting(launcher, "AppBarAlpha", ""));

        appBar.performLongClick();
        TestApp.pick(launcher, "FilterColor");
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        ((View) TestApp.field(picker, "redText")).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(0xffff0000, com.bramenex.Setting.appBarColor);
        assertEquals(String.valueOf(0xffff0000), Setting.readSetting(launcher, "AppBarColor", ""));

        com.bramenex.Setting.showBattery = true;
        appBar.performLongClick();
        TestApp.pick(launcher, "ShowBottomControls");
        TestApp.pick(launcher, "ShowBattary");
        assertFalse(com.bramenex.Setting.showBattery);
        assertEquals(0, TestApp.all(bar(launcher), BatteryView.class).get(0).getLayoutParams().width);
    }
}
