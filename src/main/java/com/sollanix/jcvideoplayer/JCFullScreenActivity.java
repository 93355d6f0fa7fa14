/*
 * Shows one video full screen by passing its title, URL, start position and player class from
 * start() to onCreate through static fields, since the intent carries no extras. onCreate hides
 * the title and system bars, keeps the screen on, and picks landscape or portrait from the video
 * size held by JCMediaManager. It then builds the player by reflection, sets it as the content
 * view and starts playback by clicking its start button. Back presses go to the player, pausing
 * releases all videos, and destroying the activity clears the stored player class, so start() must
 * run before each launch.
 */
package com.sollanix.jcvideoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bramenex.launcher.Launcher;

import java.io.Serializable;
import java.lang.reflect.Constructor;

/**
 * Fullscreen video playback
 */
public class JCFullScreenActivity extends Activity {

    /**
     * Shared between start() and onCreate; -1 is the value before any start() call.
     */
    static int playPosition = -1;
    static boolean autoPlay;
    public static String videoTitle;
    static String videoUrl;
    static Class playerClass;
    private JCVideoPlayer player;

    /**
     * Of the arguments only position, title, playerClass and url are kept, and autoPlay is always
     * reset to false here. context must be an Activity because it is cast to start for a result,
     * otherwise a ClassCastException is thrown; the result returns to that activity's
     * onActivityResult with request code 666.
     */
    public static void start(Context context, int position, String title, Class playerClass, String url, Serializable extra, String headIMG, String nickname, String smallView) {
        JCFullScreenActivity.playPosition = position;

        Launcher.getInstance(context).bootAnimationEnabled = true;
        JCFullScreenActivity.autoPlay = false;
        JCFullScreenActivity.videoTitle = title;
        JCFullScreenActivity.playerClass = playerClass;

        JCFullScreenActivity.videoUrl = url;


        Intent intent = new Intent(context, JCFullScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((Activity) context).startActivityForResult(intent, 666);
    }

    @Override
    public void finish() {

        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the activity by itself: it is handed to the
        // player, and with no player it is ignored.
        if (player != null) {
            player.backPress();
        }

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Orientation follows the current video: for 1920x1080 the width is larger and the screen
        // turns landscape, while a square video or an unknown 0x0 size falls to portrait.
        if (JCMediaManager.instance().currentVideoWidth > JCMediaManager.instance().currentVideoHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try {
            // playerClass must be a JCVideoPlayer subclass with a public (Context) constructor;
            // any failure is printed and the activity finishes.
            Constructor constructor = playerClass.getConstructor(Context.class);

            player = (JCVideoPlayer) constructor.newInstance(this);
            setContentView(player);
            player.isFullScreen = true;
            player.autoPlay = autoPlay;
            player.setUp(videoTitle, videoUrl);
            player.setPlayPosition(playPosition);
            // The callbacks are all empty, so player events cause no action in the activity.
            player.setVideoPlayerListener(new JCVideoPlayer.VideoPlayerListener() {
                @Override
                public void onPrepare() {

                }

                @Override
                public void onPause() {

                }

                @Override
                public void onPlay() {

                }

                @Override
                public void onError() {


                }

                @Override
                public void onComplete() {


                }
            });
            player.prepareFullScreen();
            player.showControlViews();
            // performClick runs the start button's click listener as if it had been tapped, which
            // is how playback begins here.
            player.startButton.performClick();
        } catch (InstantiationException e) {
            e.printStackTrace();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }


    @Override
    protected void onDestroy() {
        // Cleared on destroy, so a recreated activity without a new start() call gets a
        // NullPointerException from getConstructor, which the catch block turns into finish().
        playerClass = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs after the platform's own pause handling, each time the activity leaves the
        // foreground.
        JCVideoPlayer.releaseAllVideos();

    }


}
