// Stand-in for the Tencent X5 WebView SDK (not served by any registry): told when a page asks to
// download a file; com.tencent.smtt.sdk.WebView hands on the android.webkit.DownloadListener call.
package com.tencent.smtt.sdk;

/**
 * 网页下载监听
 */
public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
