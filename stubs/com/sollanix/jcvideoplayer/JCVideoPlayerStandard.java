// Stand-in for JCVideoPlayerStandard of the JieCao video player library (vendored by the maker as
// com.sollanix.jcvideoplayer from a ProGuard build: f0 = the cover image, a(url, title) = set up,
// a(f) = the listener): the player with a cover image shown until the video plays.
package com.sollanix.jcvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class JCVideoPlayerStandard extends JCVideoPlayer {
    public ImageView f0;

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        f0 = new ImageView(context);
        f0.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(f0, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void a(String url, String title) {
        setUp(title, url);
    }

    public void a(final f listener) {
        setVideoPlayerListener(new VideoPlayerListener() {
            @Override
            public void onPrepare() {
                listener.onPrepare();
            }

            @Override
            public void onPause() {
                listener.onPause();
            }

            @Override
            public void onPlay() {
                listener.c();
            }

            @Override
            public void onError() {
                listener.a();
            }

            @Override
            public void onComplete() {
                listener.b();
            }
        });
    }

    /** The cover shows until the video plays. */
    @Override
    protected void updateViews() {
        super.updateViews();
        if (f0 != null) {
            f0.setVisibility(isIdle() ? VISIBLE : INVISIBLE);
        }
    }
}
