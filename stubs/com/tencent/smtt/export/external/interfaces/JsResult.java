// Stand-in for the Tencent X5 WebView SDK (not served by any registry): the answer to a page's
// JavaScript alert or confirm. com.tencent.smtt.sdk.WebChromeClient hands an android.webkit.JsResult on through it.
package com.tencent.smtt.export.external.interfaces;

/**
 * 网页 JS 对话框的结果
 */
public interface JsResult {
    /** 确定 */
    void confirm();

    /** 取消 */
    void cancel();
}
