package com.bramenex.control;

import android.view.View;
import android.widget.AbsoluteLayout;
import com.bramenex.TestApp;
import com.bramenex.launcher.ControlDesk;
import com.bramenex.launcher.Launcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzProbeTest {
    interface Step { void run() throws Exception; }
    static void probe(String name, Step s) {
        try { s.run(); TestApp.idle(); System.out.println("PROBE ok " + name); }
        catch (Throwable t) { System.out.println("PROBE FAIL " + name + " " + t); StackTraceElement[] st = t.getStackTrace(); for (int i = 0; i < Math.min(8, st.length); i++) System.out.println("PROBE    at " + st[i]); }
    }
    static void menu(Launcher l, Runnable open, String... keys) {
        for (String k : keys) probe("menu " + k, () -> { open.run(); TestApp.idle(); for (String part : k.split(">")) Ui.pick(l, part); });
    }
    @Test
    public void probe() throws Exception {
        Launcher l = TestApp.start();
        TaskBar bar = (TaskBar) l.desktopLayout.findViewWithTag("TaskBar");
        AppBar appBar = bar.getAppBar();
        menu(l, appBar::performLongClick, "TaskManager", "AdjustStatusBarPos", "ShowBottomControls>ShowQQ", "ShowBottomControls>ShowAudio", "ShowBottomControls>ShowSignal", "ShowBottomControls>ShowWifi", "RestoreFilterColor", "SynAdjust>IsAdjustStartMenu", "AppBarDisplayMode>AppBarShowApps");
        probe("battery long", () -> Ui.all(bar, BatteryView.class).get(0).performLongClick());
        probe("wifi long", () -> Ui.all(bar, WifiSignalView.class).get(0).performLongClick());
        probe("signal long", () -> Ui.all(bar, SignalView.class).get(0).performLongClick());
        probe("volume long", () -> Ui.all(bar, VolumeButton.class).get(0).performLongClick());
        probe("tray long", () -> ((View) Ui.field(Ui.all(bar, MobileQQIconView.class).get(0), "icon")).performLongClick());
        l.toggleCalendarPanel();
        CalendarPanel cal = (CalendarPanel) Ui.tagged(l, "CalendarPanel");
        Runnable calMenu = () -> { try { java.lang.reflect.Method m = CalendarPanel.class.getDeclaredMethod("showMenu"); m.setAccessible(true); m.invoke(cal); } catch (Exception e) { throw new RuntimeException(e); } };
        menu(l, calMenu, "ClockAlarmSetting>HalfClock", "AlarmHoursSet", "ClockSetting", "AddWebRing", "RestoreDefaultRing");
        probe("cal today", () -> cal.findViewById(com.bramenex.R.id.tv_today).performClick());
        probe("cal prev", () -> cal.findViewById(com.bramenex.R.id.last_month).performClick());
        com.sollanix.mobiletool.Setting.systemStyle = com.sollanix.mobiletool.Setting.SystemStyle.Windows7;
        for (int i = 1; i < 8; i++) { final int n = i; probe("classic " + i, () -> { l.desktopLayout.findViewWithTag("TaskBar").findViewWithTag("StartBtn").performClick(); View m = Ui.tagged(l, "StartMenu"); if (m.getVisibility() != View.VISIBLE) l.refreshStartMenu(); Ui.tagged(l, "StartMenu").findViewWithTag(n).performClick(); }); }
        for (String t : new String[]{"SideBarClock", "SideBarAlbumStyle1", "SideBarCalendar", "SideBarTaskAd", "SideBarDLYIcon", "SideBarFreePlay", "SideBarWeather"}) probe("add " + t, () -> ControlDesk.addSideBar(l, t));
        TestApp.waitFor(() -> !Ui.all(l.workspace, ClockWidget.class).isEmpty() && !Ui.all(l.workspace, AlbumTile.class).isEmpty());
        probe("clock menu", () -> { Ui.all(l.workspace, ClockWidget.class).get(0).onDismiss(); });
        probe("album menu", () -> { Ui.all(l.workspace, AlbumTile.class).get(0).onDismiss(); });
        probe("calview", () -> { Ui.all(l.workspace, CalendarView.class).get(0).onClick(); Ui.all(l.workspace, CalendarView.class).get(0).onDismiss(); });
        probe("turn", () -> Ui.all(l.workspace, TaskTurnView.class).get(0).onClick());
        probe("rotating", () -> Ui.all(l.workspace, RotatingIconView.class).get(0).onClick());
        probe("freeplay", () -> Ui.all(l.workspace, FreePlayView.class).get(0).onClick());
        probe("weather1", () -> { Ui.all(l.workspace, WeatherWidget.class).get(0).onDismiss(); });
        for (MenuItemView r : Ui.all(l.desktopLayout, MenuItemView.class)) System.out.println("PROBE row " + r.menuKey);
        probe("weather2 styles", () -> { Ui.all(l.workspace, WeatherWidget2.class).get(0).onDismiss(); Ui.pick(l, "WeatherStyles"); });
        probe("weather2 city", () -> { Ui.all(l.workspace, WeatherWidget2.class).get(0).onDismiss(); Ui.pick(l, "RegionSetting"); Ui.pick(l, "WeatherCity"); });
        probe("weather2 detail", () -> { Ui.all(l.workspace, WeatherWidget2.class).get(0).onDismiss(); Ui.pick(l, "ViewDetail"); });
    }
}
