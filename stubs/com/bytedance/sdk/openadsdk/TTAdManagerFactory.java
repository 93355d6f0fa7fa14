// Stand-in for the ByteDance open ad SDK (com.bytedance.sdk.openadsdk, not served by any registry).
// Gives the one TTAdManager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * 取得广告管理器
 */
public class TTAdManagerFactory {
    public static TTAdManager getInstance(Context context) {
        return TTAdSdk.getAdManager();
    }
}
