// Stand-in for the ByteDance open ad SDK (com.bytedance.sdk.openadsdk, not served by any registry).
// An app download started from an ad; none happens here.
package com.bytedance.sdk.openadsdk;

/**
 * 广告应用的下载信息
 */
public class TTAppDownloadInfo {
}
