// Stand-in for the ByteDance open ad SDK (com.bytedance.sdk.openadsdk, not served by any registry).
// A splash-screen ad; never loaded here (TTAdNative answers onError).
package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * 开屏广告
 */
public interface TTSplashAd {
    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
