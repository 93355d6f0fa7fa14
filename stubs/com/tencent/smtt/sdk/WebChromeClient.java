// Stand-in for the Tencent X5 WebView SDK (not served by any registry): JavaScript dialogs,
// progress and title of a com.tencent.smtt.sdk.WebView, handed on from the
// android.webkit.WebChromeClient of the system WebView inside it. Returning false from a JS
// dialog method leaves the dialog to the system WebView, as there.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;

/**
 * 网页的 JS 对话框、进度和标题
 */
public class WebChromeClient {
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
