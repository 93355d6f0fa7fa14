// Stand-in for the ByteDance open ad SDK (com.bytedance.sdk.openadsdk, not served by any registry).
// A full-screen video ad (here a VideoAd: shown, it plays to its end at once).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * 全屏视频广告
 */
public interface TTFullScreenVideoAd {
    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void showFullScreenVideoAd(Activity activity);

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
