package com.bramenex.mobiletool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.download.DownLoadService;
import com.bramenex.download.DownloadInfo;
import com.bramenex.download.DownloadUtils;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.AudioService;
import com.sollanix.mobiletool.VideoLiveWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded video as the live wallpaper: the first time its volume is asked (with a preview),
 * then the system's live-wallpaper picker opens on the app's wallpaper, which loops the video at
 * that volume.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoWallpaperTest {

    @Test
    public void aDownloadedVideoBecomesTheLiveWallpaperAtTheChosenVolume() throws Exception {
        TestApp.playableMedia();
        Launcher launcher = TestApp.start();
        DownLoadService downloads = TestApp.createService(DownLoadService.class);
        String url = Backend.baseUrl() + "img/sea_video.mp4";
        DownloadUtils.startDownload(url, "wall_vedio", true, launcher);
        TestApp.deliverStarts(downloads);
        ListView list = DownloadUtils.findDownloadWindow(launcher).findViewById(R.id.download_listView);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() == 1
                && "0".equals(((DownloadInfo) list.getAdapter().getItem(0)).getState())));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // the first video wallpaper asks for its volume and previews it
        ((SeekBar) TestApp.dialog().findViewById(R.id.seek)).setProgress(40);
        List<Intent> previews = TestApp.serviceStarts(AudioService.class);
        assertEquals(0.4f, previews.get(previews.size() - 1).getFloatExtra("PlayerVoice", 1), 0.001f);
        TestApp.confirm();

        assertEquals(0.4f, VideoWallpaperHelper.getVoiceVolume(), 0.001f);
        String video = DownloadUtils.buildSavePath(launcher, url, "wall_vedio");
        assertEquals(video, VideoWallpaperHelper.getCurrentVideoPath());
        ShadowActivity.IntentForResult picker = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(1990, picker.requestCode);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.intent.getAction());
        assertEquals(new ComponentName(launcher, VideoLiveWallpaper.class),
                picker.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // the wallpaper, once shown, loops the video at that volume
        List<MediaPlayer> players = showWallpaper(launcher);

        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
        assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.001f);
        assertEquals(DataSource.toDataSource(launcher.getApplicationContext(), Uri.fromFile(new File(video))),
                shadowOf(player).getDataSource());
    }

    /** A video that can't be played leaves the shown wallpaper still, without ending the service. */
    @Test
    public void aVideoThatCannotBePlayedLeavesTheWallpaperStill() throws Exception {
        Launcher launcher = TestApp.start();
        File broken = new File(launcher.getCacheDir(), "broken.mp4");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        VideoWallpaperHelper.applyVideoWallpaper(launcher, broken.getPath());
        TestApp.confirm();

        List<MediaPlayer> players = showWallpaper(launcher);
        assertTrue(players.stream().noneMatch(player -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED));
    }

    /** The live wallpaper's engine on a surface, made visible; returns the players it made. */
    private static List<MediaPlayer> showWallpaper(Launcher launcher) {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        WallpaperService wallpaper = Robolectric.buildService(VideoLiveWallpaper.class).create().get();
        WallpaperService.Engine engine = wallpaper.onCreateEngine();
        engine.onSurfaceCreated(new SurfaceView(launcher).getHolder());
        engine.onVisibilityChanged(true);
        return players;
    }
}
