/*
 * Plays one audio clip for each start request in a background service. onStartCommand reads the
 * path, a fallback name and the volume from the intent extras, then calls playFile. A path
 * containing ".mp3" that exists on disk is played through a file descriptor on the player made in
 * onCreate. Otherwise the path is looked up as a raw resource of Setting.appPackageName, and if
 * file playback throws, the fallback name is looked up the same way. Raw-resource playback
 * replaces the mediaPlayer field with a player from MediaPlayer.create, so that field is the
 * shared player that releasePlayer and onDestroy free.
 */
package com.sollanix.mobiletool;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.Locale;

public class AudioService extends Service implements MediaPlayer.OnCompletionListener {
    /**
     * 音频播放类
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * 当前播放的文件
     */
    private String filePath;
    /**
     * Raw resource name tried when playing filePath as a file throws; it is set together with
     * filePath from the "BakFilePath" extra.
     */
    private String bakFilePath;
    /**
     * 音量
     */
    private float volume;

    /**
     * Resets, releases and nulls the current player, so a second call does nothing; playFile calls
     * it before swapping in a player from MediaPlayer.create.
     */
    private void releasePlayer() {
        if (null != mediaPlayer) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Needs onCreate to have set mediaPlayer and onStartCommand to have set filePath; an exception
     * in the main branch returns before volume and looping are applied.
     */
    public void playFile() {
        try {
            mediaPlayer.reset();
            FileInputStream woPayPath1 = null;
            // The test is "contains", not "ends with", and it is case-insensitive through
            // lower-casing, so "Song.MP3.bak" also takes this branch if the file exists.
            if (filePath.toLowerCase(Locale.getDefault()).contains(".mp3") && new File(filePath).exists()) {
                try {
                    File file = new File(filePath);
                    if (file.exists()) {
                        try {
                            woPayPath1 = new FileInputStream(file);
                            FileDescriptor fd = woPayPath1.getFD();
                            mediaPlayer.setDataSource(fd);
                            mediaPlayer.setVolume(volume, volume);
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } finally {
                            // Closed in finally, so the stream is released whether or not prepare
                            // or start throws.
                            if (woPayPath1 != null) {
                                woPayPath1.close();
                            }
                        }
                    }
                } catch (Exception e) {
                    // fall back to the bundled raw resource
                    if (bakFilePath != null && !bakFilePath.equals("")) {
                        // Looks up the lower-cased fallback name, e.g. "Alert" becomes raw/alert;
                        // a result of 0 means no such resource, and the current player is then
                        // kept.
                        int resid3 = getResources().getIdentifier(Setting.appPackageName + ":raw/" + bakFilePath.toLowerCase(Locale.getDefault()), null, null);
                        if (resid3 != 0) {
                            // create() returns a prepared player, so it is started here: the
                            // prepared listener below is never called for it
                            releasePlayer();
                            mediaPlayer = MediaPlayer.create(getApplicationContext(), resid3);
                            mediaPlayer.start();
                        }
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer arg0) {
                                mediaPlayer.start();
                            }
                        });
                    }
                }
            } else {
                // A non-mp3 or missing path is treated as a raw resource name, lower-cased, e.g.
                // "Beep" looks up raw/beep.
                int resid = getResources().getIdentifier(Setting.appPackageName + ":raw/" + filePath.toLowerCase(Locale.getDefault()), null, null);
                if (resid != 0) {
                    // create() returns a prepared player; start it now
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(getApplicationContext(), resid);
                    mediaPlayer.start();
                }
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer arg0) {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while choosing or starting a source skips the volume and looping step
            // below.
            return;
        }
        try {
            // Applied here because players made by MediaPlayer.create in the resource branches
            // have not had the volume set.
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.setLooping(false);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        releasePlayer();
        // Created up front so that the first playFile call has a player to reset.
        mediaPlayer = new MediaPlayer();
        // Only this player gets the completion listener; players later made by MediaPlayer.create
        // do not.
        mediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // "FilePath" selects the clip, "BakFilePath" the fallback, and "PlayerVoice" the
            // volume for both channels, which defaults to 1 when the extra is absent.
            filePath = intent.getStringExtra("FilePath");
            bakFilePath = intent.getStringExtra("BakFilePath");
            volume = intent.getFloatExtra("PlayerVoice", 1);
            // A null or empty path starts nothing, though the three fields are still overwritten.
            if (filePath != null && !filePath.equals("")) {
                playFile();
            }
        } catch (Exception e) {
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service that clients cannot bind to.
        return null;
    }

    /**
     * 歌曲播放结束
     */
    public void onCompletion(MediaPlayer mp) {
    }
}
