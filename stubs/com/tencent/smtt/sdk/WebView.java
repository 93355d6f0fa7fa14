// Stand-in for the Tencent X5 WebView SDK (not served by any registry): a browser view. It holds
// a system android.webkit.WebView as its only child and hands every call on to it; the X5
// clients and listeners set here hear the system view's events.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

/**
 * 网页视图，内部用系统 WebView 加载和显示网页
 */
public class WebView extends FrameLayout {
    private final SystemWebView systemWebView;
    private final WebSettings settings;
    private boolean inPageTouch = false;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        systemWebView = new SystemWebView(context);
        addView(systemWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        settings = new WebSettings(systemWebView.getSettings());
    }

    /**
     * The system WebView inside. Its touches and scrolls go through this view's onTouchEvent and
     * onScrollChanged, so a subclass that overrides them sees the page's gestures.
     */
    private class SystemWebView extends android.webkit.WebView {
        SystemWebView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            inPageTouch = true;
            try {
                return WebView.this.onTouchEvent(event);
            } finally {
                inPageTouch = false;
            }
        }

        boolean superOnTouchEvent(MotionEvent event) {
            return super.onTouchEvent(event);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            WebView.this.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /** 网页的触摸交给内部的系统 WebView */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return inPageTouch ? systemWebView.superOnTouchEvent(event) : super.onTouchEvent(event);
    }

    /** 内部的系统 WebView */
    public android.webkit.WebView getView() {
        return systemWebView;
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void loadUrl(String url) {
        systemWebView.loadUrl(url);
    }

    public void postUrl(String url, byte[] postData) {
        systemWebView.postUrl(url, postData);
    }

    public void reload() {
        systemWebView.reload();
    }

    @SuppressWarnings("deprecation")
    public void clearView() {
        systemWebView.clearView();
    }

    public void stopLoading() {
        systemWebView.stopLoading();
    }

    public boolean canGoBack() {
        return systemWebView.canGoBack();
    }

    public void goBack() {
        systemWebView.goBack();
    }

    public boolean canGoForward() {
        return systemWebView.canGoForward();
    }

    public void goForward() {
        systemWebView.goForward();
    }

    public String getTitle() {
        return systemWebView.getTitle();
    }

    public Bitmap getFavicon() {
        return systemWebView.getFavicon();
    }

    @SuppressWarnings("deprecation")
    public Picture capturePicture() {
        return systemWebView.capturePicture();
    }

    public HitTestResult getHitTestResult() {
        return new HitTestResult(systemWebView.getHitTestResult());
    }

    public void setInitialScale(int scaleInPercent) {
        systemWebView.setInitialScale(scaleInPercent);
    }

    public void addJavascriptInterface(Object object, String name) {
        systemWebView.addJavascriptInterface(object, name);
    }

    public void pauseTimers() {
        systemWebView.pauseTimers();
    }

    public void resumeTimers() {
        systemWebView.resumeTimers();
    }

    public void destroy() {
        systemWebView.destroy();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        systemWebView.setBackgroundColor(color);
    }

    // The page's own listeners sit on the system WebView, which is what the user touches.

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        systemWebView.setOnTouchListener(listener);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        systemWebView.setOnLongClickListener(listener);
    }

    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        systemWebView.setOnKeyListener(listener);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        systemWebView.setOnClickListener(listener);
    }

    public void setWebViewClient(final WebViewClient client) {
        systemWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            public void onLoadResource(android.webkit.WebView view, String url) {
                client.onLoadResource(WebView.this, url);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view, final android.webkit.SslErrorHandler handler, final SslError error) {
                client.onReceivedSslError(WebView.this, new SslErrorHandler() {
                    public void proceed() {
                        handler.proceed();
                    }

                    public void cancel() {
                        handler.cancel();
                    }
                }, new com.tencent.smtt.export.external.interfaces.SslError() {
                    public int getPrimaryError() {
                        return error.getPrimaryError();
                    }

                    public String getUrl() {
                        return error.getUrl();
                    }
                });
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        systemWebView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public boolean onJsAlert(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
                return client.onJsAlert(WebView.this, url, message, wrap(result));
            }

            @Override
            public boolean onJsConfirm(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
                return client.onJsConfirm(WebView.this, url, message, wrap(result));
            }

            @Override
            public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue, final android.webkit.JsPromptResult result) {
                return client.onJsPrompt(WebView.this, url, message, defaultValue, new JsPromptResult() {
                    public void confirm(String value) {
                        result.confirm(value);
                    }

                    public void confirm() {
                        result.confirm();
                    }

                    public void cancel() {
                        result.cancel();
                    }
                });
            }

            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WebView.this, title);
            }
        });
    }

    private static JsResult wrap(final android.webkit.JsResult result) {
        return new JsResult() {
            public void confirm() {
                result.confirm();
            }

            public void cancel() {
                result.cancel();
            }
        };
    }

    public void setDownloadListener(final DownloadListener listener) {
        systemWebView.setDownloadListener(new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    /**
     * 长按处的内容：类型和网址
     */
    public static class HitTestResult {
        public static final int UNKNOWN_TYPE = android.webkit.WebView.HitTestResult.UNKNOWN_TYPE;
        public static final int IMAGE_TYPE = android.webkit.WebView.HitTestResult.IMAGE_TYPE;
        public static final int IMAGE_ANCHOR_TYPE = android.webkit.WebView.HitTestResult.IMAGE_ANCHOR_TYPE;
        public static final int SRC_IMAGE_ANCHOR_TYPE = android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;

        private final android.webkit.WebView.HitTestResult result;

        HitTestResult(android.webkit.WebView.HitTestResult result) {
            this.result = result;
        }

        public int getType() {
            return result == null ? UNKNOWN_TYPE : result.getType();
        }

        public String getExtra() {
            return result == null ? null : result.getExtra();
        }
    }
}
