// Stand-in for the ByteDance open ad SDK (com.bytedance.sdk.openadsdk, not served by any registry).
// Setting up the ad SDK; no ad is ever served here (see TTAdNative).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * 广告 SDK 入口
 */
public class TTAdSdk {
    private static TTAdManager adManager;

    public static TTAdManager init(Context context, TTAdConfig config) {
        return getAdManager();
    }

    public static synchronized TTAdManager getAdManager() {
        if (adManager == null) {
            adManager = new TTAdManager();
        }
        return adManager;
    }
}
