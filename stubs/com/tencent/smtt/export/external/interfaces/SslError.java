// Stand-in for the Tencent X5 WebView SDK (not served by any registry): an SSL error of a page,
// read from an android.net.http.SslError.
package com.tencent.smtt.export.external.interfaces;

/**
 * 网页的 SSL 证书错误
 */
public interface SslError {
    /** 最主要的错误（android.net.http.SslError 的 SSL_* 值） */
    int getPrimaryError();

    /** 出错的网址 */
    String getUrl();
}
