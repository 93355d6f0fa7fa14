// Stand-in for the ByteDance open ad SDK (com.bytedance.sdk.openadsdk, not served by any registry).
// An image of a native ad.
package com.bytedance.sdk.openadsdk;

/**
 * 广告图片
 */
public interface TTImage {
    String getImageUrl();
}
