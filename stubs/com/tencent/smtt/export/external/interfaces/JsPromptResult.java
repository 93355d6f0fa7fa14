// Stand-in for the Tencent X5 WebView SDK (not served by any registry): the answer to a page's
// JavaScript prompt, handed on to an android.webkit.JsPromptResult.
package com.tencent.smtt.export.external.interfaces;

/**
 * 网页 JS 输入框的结果
 */
public interface JsPromptResult extends JsResult {
    /** 以输入的文字确定 */
    void confirm(String result);
}
