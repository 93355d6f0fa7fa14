/*
 * Live wallpaper service that plays a looping video on the wallpaper surface. Each engine loads
 * the video path and volume from VideoWallpaperHelper into static fields shared by all engines and
 * keeps the holder it gets in onSurfaceCreated. On each visibility change it either creates and
 * starts a new MediaPlayer on that surface or resets and releases the current one.
 */
package com.sollanix.mobiletool;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.bramenex.mobiletool.VideoWallpaperHelper;

import java.io.File;

/**
 * 视频动态壁纸服务。
 * 继承 WallpaperService，接收 SurfaceHolder 并使用 MediaPlayer 循环播放视频。
 * 每次壁纸变为可见时重新加载视频设置并重新开始播放，不可见时释放播放器。
 */
public class VideoLiveWallpaper extends WallpaperService {

    /**
     * Static, so all engines share the values last set by loadVideoSettings.
     */
    public static String videoPath = null;//视频文件路径
    public static Uri videoUri;//视频文件uri
    /**
     * Used as both left and right volume in MediaPlayer.setVolume.
     */
    public static float volume = 0;//播放音量

    public VideoLiveWallpaper() {
        new Handler();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new VideoEngine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 加载视频设置
     */
    private void loadVideoSettings(){
        // Exceptions are swallowed: fields assigned before a failure keep their new values and the
        // rest keep their old ones.
        try {
            videoPath = VideoWallpaperHelper.getCurrentVideoPath();
            volume = VideoWallpaperHelper.getVoiceVolume();
            videoUri = Uri.fromFile(new File(videoPath));
        }catch (Exception ignored) {

        }
    }

    private class VideoEngine extends WallpaperService.Engine {

        private MediaPlayer mediaPlayer;//媒体播放器
        private SurfaceHolder surfaceHolder;//显示的载体——画布，视频输出Surface


        public VideoEngine() {
            super();
            // Loaded in the constructor so the fields are set before the first visibility
            // callback.
            loadVideoSettings();
        }

        /**
         * 创建播放控制MediaPlayer
         */
        private MediaPlayer createPlayer() {
            // MediaPlayer.create prepares synchronously and returns null when the URI cannot be
            // opened.
            return MediaPlayer.create(getApplicationContext(), videoUri);
        }

        /**
         * 开始播放
         */
        private void startPlayback() {
            try {
                // Playback needs both a player and a surface; a player created before
                // onSurfaceCreated has run is released straight away.
                mediaPlayer = createPlayer();
                //双重验证播放条件
                if (mediaPlayer != null && surfaceHolder != null) {
                    //将surface设置到mediaplayer中进行显示
                    mediaPlayer.setSurface(surfaceHolder.getSurface());

                    //设置音量等
                    mediaPlayer.setVolume(volume, volume);

                    mediaPlayer.setLooping(true);

                    mediaPlayer.start();
                } else if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (Exception ex) {

            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            // Kept for startPlayback, which runs later on visibility changes.
            this.surfaceHolder = holder;
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
        }


        @Override
        public void onVisibilityChanged(boolean visible) {
            try {
                if (visible) {
                    // Settings are reloaded on each show, so a newly chosen video takes effect; an
                    // empty path releases any player instead of playing.
                    loadVideoSettings();
                    if (TextUtils.isEmpty(videoPath)) {
                        if (mediaPlayer != null) {
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    } else {
                        startPlayback();
                    }
                } else {
                    // When hidden, the player is reset and released, and the next show creates a
                    // new one.
                    if (mediaPlayer != null) {
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
            } catch (Exception e) {
            }
            // The base class is notified after the player has been handled.
            super.onVisibilityChanged(visible);
        }
    }


}
