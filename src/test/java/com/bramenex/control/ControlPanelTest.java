package com.bramenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The control panel: quick toggles, volume sliders, the top menu bar. */
@RunWith(RobolectricTestRunner.class)
public class ControlPanelTest {

    private static View open(Launcher launcher) throws Exception {
        launcher.openControlPanel();
        View panel = TestApp.tagged(launcher, "Wnd_ControlPanel");
        GridView grid = panel.findViewById(R.id.dragGridView);
        assertTrue(TestApp.waitFor(() -> grid.getAdapter().getCount() == 11));
        return panel;
    }

    /** Taps the toggle whose action is the given one; returns its tile. */
    private static View toggle(View panel, String action) {
        GridView grid = panel.findViewById(R.id.dragGridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (action.equals(((MenuItem) grid.getAdapter().getItem(i)).getAction())) {
                View tile = grid.getAdapter().getView(i, null, grid);
                grid.performItemClick(tile, i, i);
                TestApp.idle();
                return tile;
            }
        }
        throw new AssertionError("no toggle " + action);
    }

    @Test
    public void quickTogglesSetBrightnessRingerAndOrientation() throws Exception {
        Launcher launcher = TestApp.start();
        View panel = open(launcher);
        Setting.saveIntSetting(launcher, "light", 0);
        Setting.saveIntSetting(launcher, "voice", 0);

        View light = toggle(panel, "light");
        // the tile shows the picture of its new level (the base picture's id plus the level)
        assertEquals(R.drawable.bg_widget_light1, shadowOf(light.findViewById(R.id.item_image).getBackground()).getCreatedFromResId());
        assertEquals(120, Settings.System.getInt(launcher.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        toggle(panel, "voice");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ((AudioManager) launcher.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());

        toggle(panel, "orientation");
        TestApp.pick(launcher, "ScreenLandscape");
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, launcher.getRequestedOrientation());
    }

    @Test
    public void aVolumeSliderSetsItsStreamAndTheTopBarOpensTheDesktopMenu() throws Exception {
        Launcher launcher = TestApp.start();
        View panel = open(launcher);
        ListView volumes = panel.findViewById(R.id.draglistView);
        View media = volumes.getAdapter().getView(1, null, volumes);
        media.findViewById(R.id.item_image_right).performClick();
        AudioManager audio = (AudioManager) launcher.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        media.findViewById(R.id.item_image_left).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        BaseWindow frame = (BaseWindow) TestApp.tagged(launcher, "Wnd_ControlPanel");
        SettingTopMenuBar bar = TestApp.all(frame, SettingTopMenuBar.class).get(0);
        for (TextView label : TestApp.all(bar, TextView.class)) {
            if (label.getText().toString().startsWith(launcher.getString(R.string.MenuDesktopSetting))) {
                label.performClick();
            }
        }
        assertNotNull(TestApp.menuItem(launcher, "DeskThemeCenter"));
    }
}
