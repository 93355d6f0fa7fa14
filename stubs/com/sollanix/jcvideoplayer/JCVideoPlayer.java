// Stand-in for JCVideoPlayer of the JieCao video player library (vendored by the maker as
// com.sollanix.jcvideoplayer from a ProGuard build, so callers use short names as well:
// e = startButton, r() = releaseAllVideos, f = the listener's short form, see
// JCVideoPlayerStandard). A frame that plays one video through JCMediaManager's
// android.media.MediaPlayer on a JCResizeTextureView: the start button plays, pauses and resumes,
// a tap on the playing video pauses it, the full-screen button (as in the library) plays it on in
// JCFullScreenActivity.
package com.sollanix.jcvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class JCVideoPlayer extends FrameLayout implements View.OnClickListener, TextureView.SurfaceTextureListener {

    public interface VideoPlayerListener {
        void onPrepare();

        void onPause();

        void onPlay();

        void onError();

        void onComplete();
    }

    /** VideoPlayerListener under its short names: a = onError, b = onComplete, c = onPlay. */
    public interface f {
        void onPrepare();

        void onPause();

        void a();

        void b();

        void c();
    }

    private static final int IDLE = 0, PREPARING = 1, PLAYING = 2, PAUSED = 3;

    public boolean isFullScreen = false;
    public boolean autoPlay = false;
    public ImageView startButton;
    public ImageView e;
    private ImageView fullScreenButton;
    protected String title = "";
    protected String url;
    private int playPosition = -1;
    private int state = IDLE;
    private VideoPlayerListener listener;
    private JCResizeTextureView textureView;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(this);
        e = startButton;
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        fullScreenButton = new ImageView(context);
        fullScreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        fullScreenButton.setOnClickListener(this);
        addView(fullScreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setOnClickListener(this);
    }

    public void setUp(String title, String url) {
        this.title = title;
        this.url = url;
    }

    /** Where (in ms) the video starts once prepared; -1 from its start. */
    public void setPlayPosition(int position) {
        playPosition = position;
    }

    public void setVideoPlayerListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    public void prepareFullScreen() {
        isFullScreen = true;
        setBackgroundColor(Color.BLACK);
        fullScreenButton.setVisibility(GONE);
    }

    public void showControlViews() {
        startButton.setVisibility(VISIBLE);
    }

    /** Back in full screen: stops the video and closes the full-screen activity. */
    public void backPress() {
        releaseAllVideos();
        if (isFullScreen && getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    /** Stops whichever video plays. */
    public static void releaseAllVideos() {
        JCMediaManager.instance().release();
    }

    public static void r() {
        releaseAllVideos();
    }

    @Override
    public void onClick(View v) {
        if (v == fullScreenButton) {
            // The full-screen player starts from where this one is.
            int position = state == PLAYING || state == PAUSED ? JCMediaManager.instance().mediaPlayer.getCurrentPosition() : -1;
            JCFullScreenActivity.start(getContext(), position, title, getClass(), url, null, null, null, null);
            return;
        }
        if (v != startButton && state != PLAYING) {
            return;
        }
        JCMediaManager manager = JCMediaManager.instance();
        if (state == IDLE) {
            if (url == null || url.length() == 0) return;
            manager.prepare(this, url);
            state = PREPARING;
            textureView = new JCResizeTextureView(getContext());
            textureView.setSurfaceTextureListener(this);
            addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            updateViews();
            if (listener != null) listener.onPrepare();
        } else if (state == PLAYING) {
            manager.mediaPlayer.pause();
            state = PAUSED;
            updateViews();
            if (listener != null) listener.onPause();
        } else if (state == PAUSED) {
            manager.mediaPlayer.start();
            state = PLAYING;
            updateViews();
            if (listener != null) listener.onPlay();
        }
    }

    void onPrepared() {
        android.media.MediaPlayer player = JCMediaManager.instance().mediaPlayer;
        if (playPosition > 0) player.seekTo(playPosition);
        player.start();
        state = PLAYING;
        updateViews();
        if (listener != null) listener.onPlay();
    }

    void onComplete() {
        if (listener != null) listener.onComplete();
    }

    void onError() {
        if (listener != null) listener.onError();
    }

    /** The video stopped (released): back to the start button. */
    void onReleased() {
        state = IDLE;
        if (textureView != null) {
            removeView(textureView);
            textureView = null;
        }
        updateViews();
    }

    /** Shows the start button (play or resume) unless the video plays or is being prepared. */
    protected void updateViews() {
        startButton.setVisibility(state == IDLE || state == PAUSED ? VISIBLE : INVISIBLE);
        startButton.bringToFront();
    }

    protected boolean isIdle() {
        return state == IDLE;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (JCMediaManager.instance().currentPlayer == this) {
            JCMediaManager.instance().setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
