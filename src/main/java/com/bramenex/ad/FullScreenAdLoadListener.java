/*
 * Receives the full-screen video load result, attaches an interaction listener that shares this
 * object's task key and activity, and shows the ad. Load errors are only logged.
 */
package com.bramenex.ad;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

final class FullScreenAdLoadListener implements TTAdNative.FullScreenVideoAdListener {

    final Activity activity;
    final String taskKey;

    FullScreenAdLoadListener(String taskKey, Activity activity) {
        this.taskKey = taskKey;
        this.activity = activity;
    }


    @Override
    public void onError(int i, String s) {
        // Logs the SDK's message and does nothing else, so no reward can follow.
        Log.e("wxp","showFullAd:" +s);
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
        //设置广告的交互回调并展示广告
        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new FullScreenAdInteractionListener(this));
        // Shown over the activity passed to AdHelper.showFullScreenAd.
        ttFullScreenVideoAd.showFullScreenVideoAd(activity);

    }

    @Override
    public void onFullScreenVideoCached() {

    }
}
