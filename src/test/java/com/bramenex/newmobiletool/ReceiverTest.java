package com.bramenex.newmobiletool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ListView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.backend.BackendData;
import com.bramenex.download.DownLoadService;
import com.bramenex.download.DownloadInfo;
import com.bramenex.download.DownloadUtils;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.AudioService;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Sounds, the hourly chime and the package watcher: what the Launcher registers and schedules, and
 * what the receivers and the sound service do when Android calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    /** Runs the sound service for its last start and returns it. */
    private static AudioService playLastSound() {
        List<Intent> starts = TestApp.serviceStarts(AudioService.class);
        Intent last = starts.get(starts.size() - 1);
        AudioService service = Robolectric.buildService(AudioService.class, last).create().get();
        service.onStartCommand(last, 0, 1);
        return service;
    }

    /** Runs the chime's receiver on a clock shifted to half a minute past the given minute of the hour. */
    private static void atMinute(int minute, Context context) {
        TimeZone zone = TimeZone.getDefault();
        try {
            Calendar now = Calendar.getInstance();
            TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(now.getTimeInMillis())
                    + (minute - now.get(Calendar.MINUTE)) * 60000 + (30 - now.get(Calendar.SECOND)) * 1000
                    - now.get(Calendar.MILLISECOND), "chime"));
            new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void openingTheStartMenuPlaysItsSound() throws Exception {
        TestApp.playableMedia();
        Launcher launcher = TestApp.start();

        launcher.showStartMenu();

        AudioService service = playLastSound();
        MediaPlayer player = service.mediaPlayer;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(R.raw.startmenu, shadowOf(player).getSourceResId());
    }

    @Test
    public void choosingAChimeSchedulesTheNextHalfHour() throws Exception {
        Launcher launcher = TestApp.start();

        launcher.setAlarmMode("HalfClock");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertTrue(at.get(Calendar.MINUTE) == 0 || at.get(Calendar.MINUTE) == 30);
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
    }

    @Test
    public void theChimeIsSilentBetweenTheHalfHours() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.setAlarmMode("HalfClock");
        for (int i = 0; i < 24; i++) {
            com.bramenex.Setting.alarmHours += (i < 10 ? "0" : "") + i + ",";
        }
        com.bramenex.Setting.alarmHours = "," + com.bramenex.Setting.alarmHours;
        int before = TestApp.serviceStarts(AudioService.class).size();

        atMinute(15, launcher);

        assertEquals(before, TestApp.serviceStarts(AudioService.class).size());
    }

    @Test
    public void theVoiceChimeSaysTheHourOnTheHour() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.setAlarmMode("OClock");
        launcher.setAlarmType("VoiceAlarm");
        com.bramenex.Setting.alarmHours = ",";
        for (int i = 0; i < 24; i++) {
            com.bramenex.Setting.alarmHours += (i < 10 ? "0" : "") + i + ",";
        }
        int before = TestApp.serviceStarts(AudioService.class).size();

        atMinute(0, launcher);

        List<Intent> starts = TestApp.serviceStarts(AudioService.class);
        assertEquals(before + 1, starts.size());
        assertTrue(starts.get(before).getStringExtra("BakFilePath").startsWith("alarm_"));
    }

    @Test
    public void aDownloadedVoicePackIsUnpackedAndChosenForTheChime() throws Exception {
        Launcher launcher = TestApp.start();
        DownLoadService downloads = TestApp.createService(DownLoadService.class);
        String url = Backend.baseUrl() + "Resource/sound/voice.zip";
        launcher.sendBroadcast(new Intent("com.bramenex.com_download").putExtra("url", url).putExtra("type", "")
                .putExtra("isShowWnd", true));
        TestApp.idle();
        TestApp.deliverStarts(downloads);
        ListView list = DownloadUtils.findDownloadWindow(launcher).findViewById(R.id.download_listView);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() == 1
                && "0".equals(((DownloadInfo) list.getAdapter().getItem(0)).getState())));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        assertTrue(new File(Setting.storageDir, "alarm_08.mp3").exists());
        assertEquals("VoiceAlarm", Setting.readSetting(launcher, "AlarmBeep", ""));
    }

    @Test
    public void installingTheRecommendedAppEarnsItsTaskCoins() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "promoted");
        // what the red-packet window keeps when its app is tapped for download
        com.bramenex.Setting.pendingInstallPkg = "com.example.promo";
        com.bramenex.Setting.pendingInstallAppId = "7";
        int before = BackendData.balance(user, "coins");

        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.promo")));
        TestApp.idle();

        assertTrue(TestApp.waitFor(() -> BackendData.balance(user, "coins") == before + 150));
    }

    @Test
    public void anAppWhoseNameBeginsAnEarlierOnesStillEarnsItsCoins() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "promoted2");
        int before = BackendData.balance(user, "coins");
        com.bramenex.Setting.pendingInstallPkg = "com.example.promo2";
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.promo2")));
        assertTrue(TestApp.waitFor(() -> BackendData.balance(user, "coins") == before + 150));

        // the red packet of a second app, whose name is the first one's less its last letter
        com.bramenex.Setting.pendingInstallPkg = "com.example.promo";
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.promo")));
        assertTrue(TestApp.waitFor(() -> BackendData.balance(user, "coins") == before + 200));
    }

    @Test
    public void removingAPackageIsRecordedAndTheWindowsRefreshed() throws Exception {
        Launcher launcher = TestApp.start();
        Setting.isLoggedIn = false;

        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
        TestApp.idle();

        assertTrue(com.bramenex.Setting.removedPackages.containsKey("com.example.gone"));
        assertTrue(Setting.isLoggedIn);
    }
}
