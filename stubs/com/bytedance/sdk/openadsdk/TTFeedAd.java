// Stand-in for the ByteDance open ad SDK (com.bytedance.sdk.openadsdk, not served by any registry).
// A feed ad; never loaded here (TTAdNative answers onError).
package com.bytedance.sdk.openadsdk;

/**
 * 信息流广告
 */
public interface TTFeedAd extends TTNativeAd {
}
