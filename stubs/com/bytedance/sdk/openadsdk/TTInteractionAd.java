// Stand-in for the ByteDance open ad SDK (com.bytedance.sdk.openadsdk, not served by any registry).
// An interstitial ad; never loaded here (TTAdNative answers onError).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * 插屏广告
 */
public interface TTInteractionAd {
    void showInteractionAd(Activity activity);
}
