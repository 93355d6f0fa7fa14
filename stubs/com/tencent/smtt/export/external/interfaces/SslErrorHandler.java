// Stand-in for the Tencent X5 WebView SDK (not served by any registry): the decision on an SSL
// error, handed on to an android.webkit.SslErrorHandler.
package com.tencent.smtt.export.external.interfaces;

/**
 * 决定 SSL 证书错误的页面是否继续加载
 */
public interface SslErrorHandler {
    /** 继续加载 */
    void proceed();

    /** 停止加载 */
    void cancel();
}
