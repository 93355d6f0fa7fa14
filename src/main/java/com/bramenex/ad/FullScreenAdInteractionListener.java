/*
 * Reacts to full-screen video events; only video completion does anything, granting the owner's
 * task reward.
 */
package com.bramenex.ad;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

class FullScreenAdInteractionListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    final FullScreenAdLoadListener owner;

    FullScreenAdInteractionListener(FullScreenAdLoadListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAdShow() {

    }

    @Override
    public void onAdVideoBarClick() {

    }

    @Override
    public void onAdClose() {

    }

    @Override
    public void onVideoComplete() {
        // An empty task key means the ad was shown without a reward.
        if (!"".equals(owner.taskKey))
            AdHelper.grantTaskReward(owner.activity, owner.taskKey);
    }

    @Override
    public void onSkippedVideo() {

    }
}
