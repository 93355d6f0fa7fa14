/*
 * Wraps a WebView and a horizontal ProgressBar in an absolute layout and routes page events to
 * listeners and callbacks. The constructor configures settings and clients, adds the web view over
 * the whole area and the bar along its bottom, and then loads homeUrl if it is non-empty. Network
 * URLs are sent as POST, with the query string as the body. Finished pages go to pageListener,
 * titles containing 'cmd:' go to titleListener, JavaScript alerts and confirms become
 * CommonDialogs, and downloads go to ThemeManager.
 */
package com.sollanix.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.bramenex.R;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.mobiletool.Setting;

import org.apache.http.util.EncodingUtils;

/**
 * 浏览器类
 * 
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class WebViewLayout extends AbsoluteLayout {
    private EventPool.NoOpListener titleListener;
    /**
     * Set by setListener; receives the URL of each finished page.
     */
    private EventPool.NoOpListener pageListener;
    public MyWebViewE webView = null;
    public WebSettings settings = null;
    public ProgressBar progressBar;
    public boolean useTheme = false;
    private Context context;

    /**
     * Message 1, sent by the loadUrl timer or by a host-lookup error, reports completion to
     * callback with a null view and url; any other message replaces the page with the bundled 404
     * page.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                webView.loadUrl("file:///android_asset/404.html");
            } else {
                if (callback != null) {
                    callback.onPageFinished2(null, null);
                }
            }
        }
    };

    /**
     * Cleared only when loadUrl finds a callback set, so loads made before any callback exists do
     * not use up the one-time onLoadStart and timer.
     */
    boolean firstLoad = true;

    public interface PageCallback {

        public void onPageFinished2(WebView view, String url);

        public void onLoadStart();

    }

    /**
     * Can get onPageFinished2 twice for one load, once from the WebViewClient and once from
     * message 1, and must accept a null view and url.
     */
    PageCallback callback;

    public WebViewLayout(Context context, LayoutParams aP, String homeUrl, boolean useTheme) {
        super(context);
        this.context = context;
        this.useTheme = useTheme;
        setLayoutParams(aP);

        webView = new MyWebViewE(context);
        settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        try {
            settings.setJavaScriptEnabled(true);
        } catch (Exception e) {

        }
        settings.setBuiltInZoomControls(false);
        settings.setBlockNetworkImage(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        // LOAD_NO_CACHE makes every load go to the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // callback runs before the progress bar is hidden and before pageListener is
                // notified.
                if (callback != null) {
                    callback.onPageFinished2(view, url);
                }

                settings.setBlockNetworkImage(false);
                progressBar.setVisibility(INVISIBLE);

                EventPool.EventDispatcher er = (new EventPool()).new EventDispatcher();
                er.addListener(pageListener);
                er.publish(url);

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // -2 is ERROR_HOST_LOOKUP. It blanks the view and reports completion through
                // message 1, without showing the 404 page. Any other error shows the 404 page.
                if (-2 == errorCode) {
                    view.stopLoading();
                    view.clearView();
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    view.stopLoading();
                    view.clearView();
                    view.loadUrl("file:///android_asset/404.html");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts any load whose certificate check fails; no prompt is shown to
                // the user.
                handler.cancel();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                progressBar.setVisibility(View.VISIBLE);
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true tells the WebView this alert is handled, so it shows no dialog of
                // its own; the JsResult is confirmed from the yes button.
                try {
                    CommonDialog cc = new CommonDialog(context);
                    cc.setDialogTitle(context.getString(R.string.IeConfirmDlg));
                    cc.setJsResult(result);
                    cc.setMessageText(message);
                    cc.setIconId(R.drawable.icon_question);
                    cc.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
                    cc.show();
                } catch (Exception e) {
                }
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Yes confirms and no cancels the JsResult, which the page's confirm call sees as
                // true or false.
                try {
                    CommonDialog cc = new CommonDialog(context);
                    cc.setDialogTitle(context.getString(R.string.IeSelectDlg));
                    cc.setJsResult(result);
                    cc.setMessageText(message);
                    cc.setIconId(R.drawable.icon_question);
                    cc.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
                    cc.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
                    cc.show();
                } catch (Exception e) {
                }
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // At progress 100 the bar is hidden, even if onPageFinished has not fired yet.
                if (newProgress == 100) {
                    progressBar.setVisibility(INVISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A null title becomes empty, so it cannot match 'cmd:' and super receives an
                // empty string.
                if (title == null) {
                    title = "";
                }
                if (title != null) {
                    // 'cmd:' may appear anywhere in the title, and the whole title is published,
                    // not just the part after it.
                    if (title.indexOf("cmd:") != -1) {
                        EventPool.EventDispatcher er = (new EventPool()).new EventDispatcher();
                        er.addListener(titleListener);
                        er.publish(title);
                    }
                }
                super.onReceivedTitle(view, title);
            }

        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                // Every download the page starts goes to openDownloadLink, not to the WebView.
                openDownloadLink(url);
            }
        });

        // add WebView
        webView.requestFocus();
        addView(webView, new LayoutParams(aP.width, aP.height, 0, 0));

        // add ProgressBar to show loading progress
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The bar covers the bottom strip of the web view, from aP.height - progressBarHeight down
        // to aP.height, and bringToFront keeps it drawn above the web view.
        addView(progressBar, new LayoutParams(aP.width, Setting.progressBarHeight, 0, aP.height - Setting.progressBarHeight));
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.bringToFront();
        // homeUrl must not be null; an empty string skips the initial load.
        if (!homeUrl.equals("")) {
            load(homeUrl);
        }

    }

    /**
     * Goes back in history and returns true. The key reaches super only when there is no history.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 打开远程链接
     */
    private void openDownloadLink(String url) {
        // With useTheme the request carries the tag 'theme|theme'; otherwise the tag is empty.
        String _d = useTheme ? "theme|theme" : "";
        ThemeManager.sendDownloadRequest(url, _d, context);
    }

    /**
     * Loads only network URLs and splits them at the first '?': base?a=1&b=2 posts a=1&b=2 as a
     * UTF-8 body to base, and a URL with no '?' is posted with an empty body. Any other URL shows
     * a toast and loads nothing.
     */
    public void loadUrl(String url2) {
        try {
            if (URLUtil.isNetworkUrl(url2)) {
                String q = "";
                String url = url2;
                if (url2.contains("?")) {
                    q = url2.substring(url2.indexOf("?") + 1);
                    url = url2.substring(0, url2.indexOf("?"));
                }
                webView.postUrl(url, EncodingUtils.getBytes(q, "UTF-8"));
                if (callback != null) {
                    if (firstLoad) {
                        callback.onLoadStart();
                        handler.removeMessages(1);
                        // After 100 seconds, message 1 reports completion to callback whether or
                        // not the page has finished; removing any pending message 1 first keeps
                        // only one timer queued.
                        handler.sendEmptyMessageDelayed(1, 100 * 1000);
                        firstLoad = false;
                    }
                }
            } else {
                Setting.showToast(context, context.getString(R.string.UrlIsWrong));
            }

        } catch (Exception e) {

        }
    }

    public void setListener(EventPool.NoOpListener listener) {
        this.pageListener = listener;
    }

    /**
     * Empty URLs stop here before loadUrl; a null url throws.
     */
    public void load(String url) {
        if (url.equals("")) {
            return;
        }

        loadUrl(url);
    }
}
