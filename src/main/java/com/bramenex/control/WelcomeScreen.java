/*
 * Covers the activity's window with a full-screen splash chosen by the current system style,
 * removes it after a delay and reports completion through the callback. The constructor picks one
 * of four setup methods. Each setup inflates the same layout into the decor view, sets a logo and
 * an animated progress image, and posts hideTask on the logo view. dismiss is the single exit: it
 * undoes the setup, fires the callback and clears welcomeView so later calls do nothing.
 */
package com.bramenex.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bramenex.R;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.sollanix.mobiletool.Setting;

public class WelcomeScreen {

    private ViewGroup rootView;
    private Context context;
    private ResultCallback callback;
    private View welcomeView;

    private ImageView logoView;
    private Bitmap logoBitmap;

    private ImageView progressView;

    public WelcomeScreen(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        // The context must be an Activity; its window's decor view receives the splash on top of
        // all other content.
        rootView = (ViewGroup)((Activity)this.context).getWindow().getDecorView();
        Setting.SystemStyle systemStyle = Setting.systemStyle;
        // Styles other than these five add no view, so welcomeView stays null, dismiss does
        // nothing and the callback is not invoked.
        if (systemStyle == Setting.SystemStyle.XP || systemStyle == Setting.SystemStyle.DefaultWindow) {
            showXpSplash();
        }else if (systemStyle == Setting.SystemStyle.Windows7) {
            showWindows7Splash();
        }else if (systemStyle == Setting.SystemStyle.Vista) {
            showVistaSplash();
        }else if (systemStyle == Setting.SystemStyle.Windows10) {
            showWindows10Splash();
        }
    }

    /**
     * Unlike the other three setups this one has no OutOfMemoryError handler, so a failure while
     * loading the background reaches the constructor's caller; it also stays up 6000 ms instead of
     * 5000.
     */
    private void showWindows7Splash() {
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        welcomeView = View.inflate(this.context, R.layout.layout_welcome, null);
        rootView.addView(welcomeView, p);

        logoView = (ImageView) welcomeView.findViewById(R.id.iv_welcome);
        welcomeView.setBackgroundColor(Color.BLACK);
        logoBitmap = Setting.getDrawableBitmap(context, R.drawable.windows_theme_bg);
        logoView.setImageBitmap(logoBitmap);

        progressView = (ImageView) welcomeView.findViewById(R.id.iv_welcome_progress);

        FrameLayout.LayoutParams progressBarLayout = (FrameLayout.LayoutParams) progressView.getLayoutParams();
        // Usable height excludes the status bar. Example: a 1080 screen with a 60 status bar gives
        // 1020, so in landscape the bar's bottom edge sits size60 below the 510 centre line, and
        // in portrait size10 below it.
        int maxHeight = Setting.screenHeight-Setting.statusBarHeight;
        progressBarLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        if (!Setting.isPortrait()) {
            progressBarLayout.bottomMargin = maxHeight/2-Setting.size60;
        }else{
            progressBarLayout.bottomMargin = maxHeight/2-Setting.size10;
        }
        progressBarLayout.width = Setting.size170;
        progressView.setLayoutParams(progressBarLayout);

        // The animation is set as the background because dismiss reads the background back and
        // stops it through recycleFrames.
        progressView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.anim_windows7));
        AnimationDrawable animProgress = (AnimationDrawable) progressView.getBackground();
        animProgress.start();
        progressView.bringToFront();

        logoView.postDelayed(hideTask, 6000);
    }

    /**
     * An OutOfMemoryError is swallowed and dismiss() is called at once, so views already added
     * are removed and the callback still fires.
     */
    private void showXpSplash() {
        try {
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            welcomeView = View.inflate(this.context, R.layout.layout_welcome, null);
            welcomeView.setBackgroundColor(Color.BLACK);
            rootView.addView(welcomeView, p);

            logoView = (ImageView) welcomeView.findViewById(R.id.iv_welcome);
            logoBitmap = Setting.getDrawableBitmap(context, R.drawable.start);
            logoView.setImageBitmap(logoBitmap);

            progressView = (ImageView) welcomeView.findViewById(R.id.iv_welcome_progress);

            FrameLayout.LayoutParams progressBarLayout = (FrameLayout.LayoutParams) progressView.getLayoutParams();
            int maxHeight = Setting.screenHeight-Setting.statusBarHeight;
            progressBarLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            if (!Setting.isPortrait()) {
                // Landscape and portrait margins differ by twice size60: with a usable height of
                // 1020, the bar's bottom is 340 plus size60 above the bottom in landscape and 340
                // minus size60 in portrait.
                progressBarLayout.bottomMargin = maxHeight/3+Setting.size60;
            }else{
                progressBarLayout.bottomMargin = maxHeight/3-Setting.size60;
            }
            progressBarLayout.width = Setting.size200;
            progressView.setLayoutParams(progressBarLayout);

            // The progress image is loaded as image content through GlideUtil, not as a
            // background, which is why dismiss also calls Glide.clear.
            GlideUtil.loadResourceFit(context, R.drawable.start_progress, progressView);
            progressView.bringToFront();

            // The delay is posted on logoView so dismiss can cancel it with removeCallbacks on the
            // same view.
            logoView.postDelayed(hideTask, 5000);
        }catch (OutOfMemoryError e) { dismiss(); }
    }

    /**
     * Follows the XP setup step for step with a different logo bitmap, including the out-of-memory
     * fallback and the 5000 ms delay.
     */
    private void showVistaSplash() {
        try {
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            welcomeView = View.inflate(this.context, R.layout.layout_welcome, null);
            welcomeView.setBackgroundColor(Color.BLACK);
            rootView.addView(welcomeView, p);

            logoView = (ImageView) welcomeView.findViewById(R.id.iv_welcome);
            logoBitmap = Setting.getDrawableBitmap(context, R.drawable.vista_start);
            logoView.setImageBitmap(logoBitmap);

            progressView = (ImageView) welcomeView.findViewById(R.id.iv_welcome_progress);

            FrameLayout.LayoutParams progressBarLayout = (FrameLayout.LayoutParams) progressView.getLayoutParams();
            int maxHeight = Setting.screenHeight-Setting.statusBarHeight;
            progressBarLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            if (!Setting.isPortrait()) {
                progressBarLayout.bottomMargin = maxHeight/3+Setting.size60;
            }else{
                progressBarLayout.bottomMargin = maxHeight/3-Setting.size60;
            }
            progressBarLayout.width = Setting.size200;
            progressView.setLayoutParams(progressBarLayout);

            GlideUtil.loadResourceFit(context, R.drawable.start_progress, progressView);
            progressView.bringToFront();

            logoView.postDelayed(hideTask, 5000);
        }catch (OutOfMemoryError e) { dismiss(); }
    }

    /**
     * Uses a square 64 by 64 animated spinner as the background. The logo comes straight from its
     * resource with CENTER_INSIDE, so no logoBitmap is kept. In landscape the bottom margin is
     * exactly a third of the usable height.
     */
    private void showWindows10Splash() {
        try {
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            welcomeView = View.inflate(this.context, R.layout.layout_welcome, null);
            welcomeView.setBackgroundColor(Color.BLACK);
            rootView.addView(welcomeView, p);

            logoView = (ImageView) welcomeView.findViewById(R.id.iv_welcome);
            logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            logoView.setImageResource(R.drawable.windows10_start);

            progressView = (ImageView) welcomeView.findViewById(R.id.iv_welcome_progress);
            progressView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            FrameLayout.LayoutParams progressBarLayout = (FrameLayout.LayoutParams) progressView.getLayoutParams();
            int maxHeight = Setting.screenHeight-Setting.statusBarHeight;
            progressBarLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            if (!Setting.isPortrait()) {
                progressBarLayout.bottomMargin = maxHeight/3;
            }else{
                progressBarLayout.bottomMargin = maxHeight/3-Setting.size60;
            }
            progressBarLayout.width = Setting.size64;
            progressBarLayout.height = Setting.size64;
            progressView.setLayoutParams(progressBarLayout);

            progressView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.anim_windows10));
            AnimationDrawable animProgress = (AnimationDrawable) progressView.getBackground();
            animProgress.start();
            progressView.bringToFront();

            logoView.postDelayed(hideTask, 5000);
        }catch (OutOfMemoryError e) { dismiss(); }
    }

    /**
     * Each setup posts this after its delay; running it is the same as calling dismiss early.
     */
    Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public void dismiss() {
        // The first call clears welcomeView at its end, so any repeated call, from hideTask or
        // from outside, returns at once.
        if (welcomeView != null) {
            if (logoView != null) {
                // Cancels a pending hideTask so the posted task does not run after an early
                // dismiss.
                logoView.removeCallbacks(hideTask);
                logoView.setImageBitmap(null);
            }
            if (logoBitmap != null) {
                // Only the reference is dropped; the bitmap itself is not recycled here.
                logoBitmap = null;
            }
            rootView.removeView(welcomeView);
            if (progressView != null) {
                // Frames are released only after removeView above, so the removed view no longer
                // draws them.
                AnimationDrawable animProgress = (AnimationDrawable) progressView.getBackground();
                if (animProgress != null) {
                    recycleFrames(animProgress);
                }
                // Covers the XP and Vista progress image loaded through GlideUtil.
                Glide.clear(progressView);
                progressView.setImageBitmap(null);
            }
            // The callback receives null and is dropped after use, so it fires at most once per
            // WelcomeScreen.
            if (callback != null) {
                callback.onResult(null);
                callback = null;
            }
            welcomeView = null;
        }
    }

    /**
     * Stops the animation and detaches callbacks. Frame bitmaps come from the shared resource
     * cache, so they are not recycled here. Any exception ends
     * the loop quietly, leaving later frames untouched.
     */
    private void recycleFrames(AnimationDrawable mAnimation) {
        if (mAnimation != null) {
            try {
                mAnimation.stop();
                for (int i = 0; i < mAnimation.getNumberOfFrames(); i++) {
                    Drawable frame = mAnimation.getFrame(i);
                    // The frames live in the shared resource cache, so clearing each frame's
                    // callback stops it holding on to the removed view.
                    frame.setCallback(null);
                }
                mAnimation.setCallback(null);
            } catch (Exception e) { }
        }
    }
}
