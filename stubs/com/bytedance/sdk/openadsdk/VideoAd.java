// Stand-in for the ByteDance open ad SDK (com.bytedance.sdk.openadsdk, not served by any registry).
// The video ad that TTAdNative answers to a rewarded or full-screen video load: there is no video
// to play here, so showing it ends at once on the main thread, as a video watched to its end: shown,
// complete, the reward of its AdSlot verified (a rewarded one), closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 视频广告（激励视频、全屏视频）：展示即播完
 */
final class VideoAd implements TTRewardVideoAd, TTFullScreenVideoAd {
    private final AdSlot slot;
    private RewardAdInteractionListener rewardListener;
    private FullScreenVideoAdInteractionListener fullScreenListener;

    VideoAd(AdSlot slot) {
        this.slot = slot;
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        rewardListener = listener;
    }

    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                rewardListener.onAdShow();
                rewardListener.onVideoComplete();
                rewardListener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
                rewardListener.onAdClose();
            }
        });
    }

    @Override
    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        fullScreenListener = listener;
    }

    @Override
    public void showFullScreenVideoAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fullScreenListener.onAdShow();
                fullScreenListener.onVideoComplete();
                fullScreenListener.onAdClose();
            }
        });
    }
}
