package com.bramenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.backend.BackendData;
import com.bramenex.launcher.Desktop;
import com.bramenex.launcher.Launcher;
import com.sollanix.control.ClickCallback;
import com.sollanix.mobiletool.Setting;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The side-bar widgets: weather, the sticky note and its history, the calendar tile. */
@RunWith(RobolectricTestRunner.class)
public class SideBarTest {

    @Test
    public void theWeatherTileFetchesTheForecastOfItsCityOnlyWhenAsked() throws Exception {
        // Hourly updates off: the tiles fetch nothing by themselves.
        Backend.start();
        Setting.saveSetting(RuntimeEnvironment.getApplication(), "AllowWeatherAutoUpdate", "false");
        Launcher launcher = TestApp.start();
        WeatherWidget2 weather = TestApp.all(launcher.workspace, WeatherWidget2.class).get(0);
        String cell = TestApp.field(weather, "cellId");
        // A tile without a city locates itself once (every tile of this style shares the city).
        assertTrue(TestApp.waitFor(() -> "北京".equals(Setting.readSetting(launcher, "WeatherCity" + cell, ""))));
        TestApp.pass(1500);
        Setting.saveSetting(launcher, "WeatherCity" + cell, "上海:");
        launcher.refreshAllWidgets();
        TestApp.idle();
        assertEquals("上海:", Setting.readSetting(launcher, "WeatherCity" + cell, ""));

        weather.onDismiss();
        TestApp.pick(launcher, "UpdateWeather");
        assertTrue(TestApp.waitFor(() -> "上海".equals(Setting.readSetting(launcher, "WeatherCity" + cell, ""))));
        assertFalse(Setting.readSetting(launcher, "TodayWeatherTempl" + cell, "").equals(""));
    }

    @Test
    public void theDesktopMenuAddsASideBarWidgetOfEachType() throws Exception {
        Launcher launcher = TestApp.start();
        for (String row : launcher.getResources().getStringArray(R.array.core_sidebar_widgets)) {
            int shown = TestApp.all(launcher.workspace, com.bramenex.launcher.SideBarView.class).size();
            launcher.showMenuPanel(launcher.getDesktopMenuItems());
            TestApp.pick(launcher, "AddSideBar");
            TestApp.pick(launcher, row.split(":")[1]);
            assertTrue(row, TestApp.waitFor(() -> TestApp.all(launcher.workspace, com.bramenex.launcher.SideBarView.class).size() == shown + 1));
            List<com.bramenex.launcher.SideBarView> bars = TestApp.all(launcher.workspace, com.bramenex.launcher.SideBarView.class);
            assertTrue(row, bars.stream().anyMatch(bar -> row.endsWith("_" + TestApp.field(bar, "sideBarType"))
                    && TestApp.field(bar, "content") != null));
        }
    }

    @Test
    public void theStickyNoteKeepsItsTextAndItsHistoryNeedsASignedInUser() throws Exception {
        Launcher launcher = TestApp.start();
        Desktop.addSideBar(launcher, "SideBarNotesStyle1");
        assertTrue(TestApp.waitFor(() -> !TestApp.all(launcher.workspace, NotesSidebar.class).isEmpty()));
        NotesSidebar note = TestApp.all(launcher.workspace, NotesSidebar.class).get(0);

        note.onDismiss();
        TestApp.pick(launcher, "NoteHistory");
        assertNull(TestApp.tagged(launcher, "Wnd_NoteHistory"));
        TestApp.confirm();
        assertNotNull(TestApp.tagged(launcher, "Wnd_UserLogin"));

        String user = TestApp.signIn(launcher, "noteuser");
        note.onDismiss();
        TestApp.pick(launcher, "SetContent");
        ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TestApp.all(dialog, EditText.class).get(0).setText("  ");
        TestApp.confirm();
        assertEquals("", Setting.readSetting(launcher, "NotesContent__id7", ""));
        TestApp.all(dialog, EditText.class).get(0).setText("明天买菜");
        TestApp.confirm();
        assertEquals("明天买菜", Setting.readSetting(launcher, "NotesContent__id7", ""));
        TestApp.all(dialog, EditText.class).get(0).setText("后天开会");
        TestApp.confirm();

        // The history lists what the backend kept; deleting a row removes just that one there too.
        TestApp.waitFor(() -> false);
        note.onDismiss();
        TestApp.pick(launcher, "NoteHistory");
        BaseWindow frame = (BaseWindow) TestApp.tagged(launcher, "Wnd_NoteHistory");
        ListView list = TestApp.all(frame, ListView.class).get(0);
        assertTrue(TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete).performClick();
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals(1, BackendData.notes(user).size());
    }

    @Test
    public void theCalendarTileOpensTheCalendarAppAndTheProfileTileShowsTheSignedInUser() throws Exception {
        Launcher launcher = TestApp.start();
        CalendarWidget calendar = TestApp.all(launcher.workspace, CalendarWidget.class).get(0);
        calendar.onDismiss();
        TestApp.pick(launcher, "OpenCalendar");
        assertNotNull(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());

        UserProfileSidebar profile = TestApp.all(launcher.workspace, UserProfileSidebar.class).get(0);
        TextView name = profile.findViewById(R.id.tv_name);
        assertEquals(launcher.getString(R.string.unlogin), name.getText().toString());
        TestApp.signIn(launcher, "tileuser");
        assertEquals("tileuser昵称", name.getText().toString());
        profile.onClick();
        assertNotNull(com.bramenex.mobilecircle.topmenubar.WindowLauncher.findWindowByName(launcher, "MobileCircle"));
    }

    @Test
    public void aLongPressWithoutAMoveOpensATilesMenuAndATapReachesTheTile() throws Exception {
        Launcher launcher = TestApp.start();
        View calendar = (View) TestApp.all(launcher.workspace, CalendarWidget.class).get(0).getParent();
        Desktop.drag(launcher, calendar, Desktop.centre(calendar));
        assertNotNull(TestApp.menuItem(launcher, "OpenCalendar"));

        TestApp.tap((View) TestApp.all(launcher.workspace, UserProfileSidebar.class).get(0).getParent());
        assertNotNull(com.bramenex.mobilecircle.topmenubar.WindowLauncher.findWindowByName(launcher, "MobileCircle"));
    }

    @Test
    public void deleteInTheMenuOfALongPressRemovesTheTileAndItsRow() throws Exception {
        Launcher launcher = TestApp.start();
        View calendar = (View) TestApp.all(launcher.workspace, CalendarWidget.class).get(0).getParent();
        Desktop.drag(launcher, calendar, Desktop.centre(calendar));
        TestApp.pick(launcher, "ButtonDelete");
        TestApp.confirm();
        assertTrue(TestApp.all(launcher.workspace, CalendarWidget.class).isEmpty());
        Launcher again = TestApp.restart(launcher);
        assertTrue(TestApp.waitFor(() -> TestApp.all(again.workspace, UserProfileSidebar.class).size() == 1));
        assertTrue(TestApp.all(again.workspace, CalendarWidget.class).isEmpty());
    }

    @Test
    public void theClockTileShowsTheSkinPickedFromItsMenu() throws Exception {
        Launcher launcher = TestApp.start();
        Desktop.addSideBar(launcher, "SideBarClock");
        assertTrue(TestApp.waitFor(() -> !TestApp.all(launcher.workspace, ClockWidget.class).isEmpty()));
        ClockWidget clock = TestApp.all(launcher.workspace, ClockWidget.class).get(0);

        clock.onClick();
        TestApp.pick(launcher, "BlueStyle");
        assertEquals("BlueStyle", Setting.readSetting(launcher, "ClockSkin_id7", ""));
        // the face is the skin's own picture, found by the skin's name
        assertEquals(R.drawable.clock_bg_bluestyle, (int) TestApp.<Integer>field(clock, "clockBgId"));
    }

    @Test
    public void aStylePickerConfirmedWithNothingPickedAsksToPickAStyleFirst() throws Exception {
        Launcher launcher = TestApp.start();
        Desktop.addSideBar(launcher, "SideBarAlbumStyle1");
        Desktop.addSideBar(launcher, "SideBarNotesStyle1");
        List<Class<? extends View>> tiles = List.of(AlbumTile.class, CalendarWidget.class, NotesSidebar.class, WeatherWidget2.class);
        String[] keys = {"AlbumStyles", "CalendarStyles", "NotesStyles", "WeatherStyles"};
        for (int i = 0; i < keys.length; i++) {
            Class<? extends View> tile = tiles.get(i);
            assertTrue(keys[i], TestApp.waitFor(() -> !TestApp.all(launcher.workspace, tile).isEmpty()));
            ((ClickCallback) TestApp.all(launcher.workspace, tile).get(0)).onDismiss();
            TestApp.pick(launcher, keys[i]);
            TestApp.confirm();
            assertTrue(keys[i], ShadowToast.getTextOfLatestToast().startsWith("请先选择"));
            assertTrue(keys[i], ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
