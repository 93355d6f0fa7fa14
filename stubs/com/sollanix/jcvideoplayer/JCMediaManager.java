// Stand-in for JCMediaManager of the JieCao video player library (vendored by the maker as
// com.sollanix.jcvideoplayer): the one android.media.MediaPlayer that plays the video of one
// JCVideoPlayer at a time, and the size of that video.
package com.sollanix.jcvideoplayer;

import android.media.MediaPlayer;
import android.view.Surface;

public class JCMediaManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {
    private static JCMediaManager manager;
    public MediaPlayer mediaPlayer;
    public int currentVideoWidth = 0;
    public int currentVideoHeight = 0;
    /** The player whose video plays now, or null. */
    JCVideoPlayer currentPlayer;

    public static synchronized JCMediaManager instance() {
        if (manager == null) {
            manager = new JCMediaManager();
        }
        return manager;
    }

    /** Stops any video and prepares url for player; it starts when prepared. */
    void prepare(JCVideoPlayer player, String url) {
        release();
        currentPlayer = player;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    void setSurface(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    /** Stops and frees the player; the view that played shows its start button again. */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentVideoWidth = 0;
        currentVideoHeight = 0;
        JCVideoPlayer player = currentPlayer;
        currentPlayer = null;
        if (player != null) {
            player.onReleased();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (currentPlayer != null) {
            currentPlayer.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        JCVideoPlayer player = currentPlayer;
        release();
        if (player != null) {
            player.onComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        JCVideoPlayer player = currentPlayer;
        release();
        if (player != null) {
            player.onError();
        }
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        currentVideoWidth = width;
        currentVideoHeight = height;
        if (currentPlayer != null) {
            currentPlayer.requestLayout();
        }
    }
}
