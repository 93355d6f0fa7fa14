/*
 * Base for ad pages that decides when leaving returns to the Launcher activity. exitArmed is a
 * one-shot flag: the first back press or armExit only sets it, and a later back press, or
 * onPageClosed once armed, starts Launcher and finishes this activity. Subclasses place and show
 * the ad.
 */
package com.bramenex.ad;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.AppIntents;

/**
 * 封装一个广告页的退出处理模块
 */
public abstract class AdPageHandler {
    protected Activity activity;
    public boolean exitArmed = false;

    public AdPageHandler(Activity activity) {
        this.activity = activity;
    }

    protected void goToLauncher() {
        AppIntents.startActivityClass(activity, Launcher.class);
        activity.finish();
    }

    protected void handleBackPress() {
        if (!exitArmed) {
            exitArmed = true;
        } else {
            AppIntents.startActivityClass(activity, Launcher.class);
            activity.finish();
        }
    }

    /**
     * 标识下次处理时就退出
     */
    public void armExit() {
        exitArmed = true;
    }

    /**
     * 已标识退出时进行退出处理
     */
    public void onPageClosed() {
        if (exitArmed) {
            // exitArmed is already true here, so this always takes the exit branch.
            handleBackPress();
        }
    }

    public abstract void attachAd(RelativeLayout adLayout);

    public abstract void showAd();
}
