// Stand-in for the Tencent X5 WebView SDK (not served by any registry): page-load events of a
// com.tencent.smtt.sdk.WebView, handed on from the android.webkit.WebViewClient of the system
// WebView inside it. The defaults do what the system WebView does by default.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

/**
 * 网页加载事件
 */
public class WebViewClient {
    /** 返回 true 时由调用方处理该网址，false 时由网页视图自己加载 */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onLoadResource(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    /** 默认停止加载证书有误的页面 */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
