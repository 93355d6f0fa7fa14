package com.bramenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bramenex.TestApp;
import com.bramenex.backend.BackendData;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/** The music player: song list, player controls, close = hide, song and lyric search. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    private static com.bramenex.MusicPlayWindow open(Launcher launcher) {
        launcher.handleShortcutAction(null, null, "android.wincustome.DeskMusicVideo");
        TestApp.idle();
        BaseWindow frame = (BaseWindow) TestApp.tagged(launcher, "Wnd_MusicPlay");
        return (com.bramenex.MusicPlayWindow) frame.getParentWindow();
    }

    private static String song(String name) throws Exception {
        File file = new File(Files.createTempDirectory("songs").toFile(), name);
        Files.write(file.toPath(), new byte[20000]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return file.getPath();
    }

    @Test
    public void aDoubleTappedSongPlaysPausesAndTheCloseButtonOnlyHidesThePlayer() throws Exception {
        Launcher launcher = TestApp.start();
        String first = song("歌手-歌名.mp3");
        Setting.saveSetting(launcher, "PlayList", first + ";" + song("other.mp3"));
        com.bramenex.MusicPlayWindow player = open(launcher);
        MusicPlayWindow list = TestApp.all(player, MusicPlayWindow.class).get(0);
        GridView rows = TestApp.field(list, "lvMusic");
        assertEquals(2, rows.getAdapter().getCount());

        rows.performItemClick(null, 0, 0);
        rows.performItemClick(null, 0, 0);
        PlayerWindow controls = TestApp.all(player, PlayerWindow.class).get(0);
        assertTrue(player.player.isPlaying());
        assertEquals("歌手歌名 - " + launcher.getString(com.bramenex.R.string.SongWord),
                ((TextView) TestApp.field(controls, "titleText")).getText().toString());

        ((View) TestApp.field(controls, "pauseButton")).performClick();
        assertFalse(player.player.isPlaying());
        ((View) TestApp.field(controls, "randomButton")).performClick();
        assertEquals("Random", Setting.readSetting(launcher, "RandomMode", ""));

        BaseWindow frame = (BaseWindow) TestApp.tagged(launcher, "Wnd_MusicPlay");
        ((View) TestApp.field(frame, "closeButton")).performClick();
        assertEquals(View.INVISIBLE, frame.getVisibility());
        assertEquals(frame, TestApp.tagged(launcher, "Wnd_MusicPlay"));
    }

    @Test
    public void aSongFoundOnlineIsDownloadedAndAddedButATooSmallFileIsRefused() throws Exception {
        Launcher launcher = TestApp.start();
        String playing = song("歌手-歌名.mp3");
        Setting.saveSetting(launcher, "PlayList", playing);
        com.bramenex.MusicPlayWindow player = open(launcher);
        TestApp.all(player, MusicPlayWindow.class).get(0).findViewWithTag("lvMusic");
        player.setCurrentIndex(0);

        ((View) TestApp.field(TestApp.all(player, SongMenuPanel.class).get(0), "searchSongButton")).performClick();
        SongSearchWindow search = (SongSearchWindow) player.findViewWithTag("SearchSong");

        String url = BackendData.file("song.mp3", new byte[20000]);
        TestApp.pageTitle(search, "cmd:" + url + ",新歌-名字.mp3");
        File saved = new File(com.bramenex.Setting.windowsDownloadDir + "新歌-名字.mp3");
        assertTrue(TestApp.waitFor(() -> player.findViewWithTag("SearchSong") == null));
        assertTrue(saved.exists());
        assertTrue(Setting.readSetting(launcher, "PlayList", "").endsWith(";" + saved.getPath()));

        ((View) TestApp.field(TestApp.all(player, SongMenuPanel.class).get(0), "searchSongButton")).performClick();
        search = (SongSearchWindow) player.findViewWithTag("SearchSong");
        TestApp.pageTitle(search, "cmd:" + BackendData.file("tiny.mp3", new byte[100]) + ",小.mp3");
        assertTrue(TestApp.waitFor(() -> player.findViewWithTag("SearchSong") == null));
        assertFalse(new File(com.bramenex.Setting.windowsDownloadDir + "小.mp3").exists());
    }

    @Test
    public void lyricsFoundOnlineAreSavedBesideTheSong() throws Exception {
        Launcher launcher = TestApp.start();
        Setting.saveSetting(launcher, "PlayList", song("歌手-歌名.mp3"));
        com.bramenex.MusicPlayWindow player = open(launcher);
        player.setCurrentIndex(0);

        ((View) TestApp.field(TestApp.all(player, SongMenuPanel.class).get(0), "searchWordButton")).performClick();
        LyricSearchWindow search = (LyricSearchWindow) player.findViewWithTag("SearchWord");
        assertNotNull(search);
        String url = BackendData.file("words.lrc", "[00:01]第一句\r\n[00:02]第二句".getBytes("UTF-8"));
        TestApp.pageTitle(search, "cmd:" + url);
        assertTrue(TestApp.waitFor(() -> player.findViewWithTag("SearchWord") == null));
        assertEquals("[00:01]第一句", player.lyrics[0]);
    }

    @Test
    public void nextPlaysSongsBelowTheRowsShownSoFar() throws Exception {
        Launcher launcher = TestApp.start();
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            list.append(i == 0 ? "" : ";").append(song("song" + i + ".mp3"));
        }
        Setting.saveSetting(launcher, "PlayList", list.toString());
        com.bramenex.MusicPlayWindow player = open(launcher);
        player.setCurrentIndex(0);
        PlayerWindow controls = TestApp.all(player, PlayerWindow.class).get(0);
        for (int i = 0; i < 25; i++) {
            ((View) TestApp.field(controls, "nextButton")).performClick();
        }
        assertTrue(player.player.isPlaying());
        assertTrue(((TextView) TestApp.field(controls, "titleText")).getText().toString().startsWith("song25 "));
    }

    @Test
    public void aClosedPlayerNoLongerAnswersCalls() throws Exception {
        Launcher launcher = TestApp.start();
        open(launcher);
        launcher.closeWindow("Wnd_MusicPlay");
        com.bramenex.Setting.inCall = false;
        shadowOf((TelephonyManager) launcher.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(com.bramenex.Setting.inCall);
    }

    @Test
    public void closingThePlayerReleasesItsMediaPlayer() throws Exception {
        Launcher launcher = TestApp.start();
        Setting.saveSetting(launcher, "PlayList", song("歌手-歌名.mp3"));
        com.bramenex.MusicPlayWindow player = open(launcher);
        player.setCurrentIndex(0);
        MediaPlayer media = player.player;
        assertTrue(media.isPlaying());
        launcher.closeWindow("Wnd_MusicPlay");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
    }
}
