package com.bramenex.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The task bar's panels: Wi-Fi list and connect, music volume, calendar. */
@RunWith(RobolectricTestRunner.class)
public class StatusPanelsTest {

    private static TaskBar bar(Launcher launcher) {
        return (TaskBar) launcher.desktopLayout.findViewWithTag("TaskBar");
    }

    private static ScanResult network(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "00:11:22:33:44:" + ssid.length();
        result.capabilities = capabilities;
        result.level = -50;
        return result;
    }

    @Test
    public void theWifiPanelJoinsASecuredNetworkWithThePasswordItKeeps() throws Exception {
        Launcher launcher = TestApp.start();
        WifiManager wifi = (WifiManager) launcher.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(network("家里", "[WPA2-PSK-CCMP][ESS]"), network("咖啡馆", "[ESS]")));
        com.bramenex.Setting.showWifi = true;

        TestApp.all(bar(launcher), WifiSignalView.class).get(0).performClick();
        WifiPanel panel = (WifiPanel) TestApp.tagged(launcher, "WifiPanel");
        GridView list = TestApp.field(panel, "networkList");
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TestApp.all(dialog, EditText.class).get(0).setText("secret99");
        TestApp.confirm();
        assertEquals("secret99", Setting.readSetting(launcher, "家里", ""));
        List<WifiConfiguration> saved = wifi.getConfiguredNetworks();
        assertEquals(1, saved.size());
        assertEquals("\"secret99\"", saved.get(0).preSharedKey);

        // An open network is joined without a prompt.
        TestApp.all(bar(launcher), WifiSignalView.class).get(0).performClick();
        list = TestApp.field(TestApp.tagged(launcher, "WifiPanel"), "networkList");
        list.performItemClick(null, 1, 0);
        assertEquals(2, wifi.getConfiguredNetworks().size());
    }

    @Test
    public void theVolumeSliderSetsTheMusicVolume() throws Exception {
        Launcher launcher = TestApp.start();
        com.bramenex.Setting.showAudio = true;
        TestApp.all(bar(launcher), VolumeButton.class).get(0).performClick();
        VolumeSlider slider = (VolumeSlider) TestApp.tagged(launcher, "VolumePanel");
        int minY = TestApp.field(slider, "minY");
        int maxY = TestApp.field(slider, "maxY");

        slider.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 10, minY, 0));
        AudioManager audio = (AudioManager) launcher.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        slider.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_MOVE, 10, maxY, 0));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The speaker icon mutes, keeping the volume aside, and a second tap brings it back.
        slider.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 10, minY, 0));
        TestApp.tapField(slider, "icon");
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        TestApp.tapField(slider, "icon");
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A second tap on the ringer button puts the slider away.
        TestApp.all(bar(launcher), VolumeButton.class).get(0).performClick();
        assertEquals(null, TestApp.tagged(launcher, "VolumePanel"));
    }

    @Test
    public void theCalendarTurnsTheMonthAndItsMenuSetsTheClockFormat() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.toggleCalendarPanel();
        CalendarPanel panel = (CalendarPanel) TestApp.tagged(launcher, "CalendarPanel");
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);

        panel.findViewById(R.id.next_month).performClick();
        String shown = ((TextView) panel.findViewById(R.id.tv_showdate)).getText().toString();
        int y = next.get(Calendar.YEAR), m = next.get(Calendar.MONTH) + 1;
        assertEquals(Setting.isForeignLocale ? y + "-" + m
                : y + launcher.getString(R.string.date_year) + m + launcher.getString(R.string.date_month), shown);

        TextView settings = panel.findViewById(R.id.tv_timesetting);
        ClickableSpan[] links = ((Spanned) settings.getText()).getSpans(0, settings.getText().length(), ClickableSpan.class);
        links[1].onClick(settings);
        TestApp.pick(launcher, "CloseShowSetting");
        TestApp.pick(launcher, "Week");
        assertEquals("Week", com.bramenex.Setting.timeFormat);
        assertEquals("Week", Setting.readSetting(launcher, "TimeFormat", ""));

        // The rows whose labels hold a colon: the label shows whole and the row sets its key.
        links[1].onClick(settings);
        TestApp.pick(launcher, "CloseShowSetting");
        TestApp.click(launcher.desktopLayout, "时:分");
        assertEquals("HM", com.bramenex.Setting.timeFormat);
    }
}
