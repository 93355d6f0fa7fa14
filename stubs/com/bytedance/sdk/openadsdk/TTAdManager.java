// Stand-in for the ByteDance open ad SDK (com.bytedance.sdk.openadsdk, not served by any registry).
// Makes the ad loaders; asks for no permission and downloads nothing.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * 广告管理器
 */
public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    public void requestPermissionIfNecessary(Context context) {
    }

    public TTAdManager setDirectDownloadNetworkType(int... types) {
        return this;
    }
}
