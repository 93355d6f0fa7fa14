// Stand-in for the ByteDance open ad SDK (com.bytedance.sdk.openadsdk, not served by any registry).
// Hears every app download started from an ad; none happens here.
package com.bytedance.sdk.openadsdk;

/**
 * 全局的广告应用下载监听
 */
public interface TTGlobalAppDownloadListener {
    void onDownloadActive(TTAppDownloadInfo info);

    void onDownloadPaused(TTAppDownloadInfo info);

    void onDownloadFailed(TTAppDownloadInfo info);

    void onDownloadFinished(TTAppDownloadInfo info);

    void onInstalled(String packageName, String appName, long id, int status);
}
