/*
 * Shows a task or points web page in an X5 web view and lets that page call back into the app
 * through a JavaScript bridge named "android". initDatas runs getData, initView and setAction in
 * that order: the URL is read from the intent, the web view is built and configured and the load
 * starts, then the retry panel is wired. The chrome client, the view client and onLoadFinished
 * share bLoadSuccess to decide between hiding the loading dialog and showing the failure panel.
 * onPageStarted updates pageUrl, and every bridge method checks it first. The EventBus
 * registration made in initView is released in onDestroy.
 */
package com.bramenex.task;

import com.ixvaria.theme.ThemeManager;
import com.sollanix.mobiletool.SystemInfo;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bramenex.R;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.AppUtils;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 积分页面
 */
@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class IntegralActivity extends BaseActivity<IntegralPresenter> implements TaskComponent {

    private static final String TAG = "IntegralActivity";
    @BindView(R.id.ll_webcontent)
    LinearLayout ll_webcontent;
    @BindView(R.id.notify_view)
    View notify_view;
    @BindView(R.id.notify_view_text)
    TextView notify_view_text;
    @BindView(R.id.ll_Share)
    View ll_Share;
    // Created in initView and added to ll_webcontent; onDestroy removes it, destroys it and sets
    // it to null.
    private X5WebView mWebView;
    private WebSettings settings;
    @BindView(R.id.ll_fail_laoding)
    LinearLayout ll_fail_loading;
    // Taken from the "url" extra; stays null when that extra is missing or empty. The retry click
    // and the refresh event both reuse it, so a retry reloads the first page rather than the
    // current one.
    private String url;
    // 正在显示的网页; JS 接口只应答本站 (服务器地址) 的网页
    private String pageUrl;
    private static String BACK_TO_NOTWEBVIEW = "js-m-action://backToNotWebView";
    private static String BACK_TO_LAST_VIEW = "js-m-action://backToLastView";
    private static String NEW_WEBVIEW_WITHURL_MALL = "&m_action=newWebViewWithUrl";
    private static String NEW_WEBVIEW_WITHURL = "js-m-action://newWebViewWithUrl";
    private static String GO_TO_VIEW_WITHTAG = "js-m-action://goToViewWithTag";
    private static String SHARE_WITH_WEBDATA = "js-m-action://shareWithWebdata";

    // Set true by progress above 30 or by onPageFinished, and set false by onReceivedError or an
    // error-page title. onLoadFinished reads it to choose between the success and failure views.
    private boolean bLoadSuccess;
    // From the "singleWindow" extra, default false. When true, http(s) links load in this web
    // view; otherwise each link opens through AppUtils.goLandActivity.
    private boolean singleWindow;

    @Override
    protected void setupActivityComponent(AppComponent appComponent) {
        IntegralActivityComponent.builder().appComponent(appComponent).build().inject(this);
    }

    @Override
    public void configViews() {
        mPresenter.attachView(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bonus;
    }

    @Override
    public void initToolBar() {
        mCommonToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mCommonToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initDatas() {
        // getData must run first because initView reads url. setAction's retry listener uses
        // mWebView, which initView creates.
        getData();
        initView();
        setAction();
    }

    private void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            String link = intent.getStringExtra("url");
            singleWindow = intent.getBooleanExtra("singleWindow", false);
            if (!TextUtils.isEmpty(link))
                this.url = link;
        }
    }

    // Shows the "网络不可用" banner 200 ms after the call and hides it 1700 ms later, so it is visible
    // from about 200 ms to 1900 ms. The null checks cover views that have already been cleared, as
    // unbind does.
    private void initNotify() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (notify_view_text != null && notify_view != null) {
                    notify_view_text.setText("网络不可用");
                    notify_view.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (notify_view != null) {
                                notify_view.setVisibility(View.GONE);
                            }
                        }
                    }, (long) 1700);
                }
            }
        }, (long) 200);
    }

    private void initView() {
        // Subscribes message() to String events; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        mWebView = new X5WebView(this);
        mWebView.setBackgroundColor(0xffffffff);
        // The scale is a percentage, so pages start at 30% zoom.
        mWebView.setInitialScale(30);
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.requestFocusFromTouch();

        // Returning false lets the web view still handle the touch itself; the listener only gives
        // it focus.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mWebView.requestFocus();
                return false;
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll_webcontent.addView(mWebView, params);
        // Settings and the "android" bridge are applied before any URL is loaded.
        initWebSettings(mWebView);
        // With no URL nothing loads and no clients are set. bLoadSuccess is still false, so
        // onLoadFinished shows the failure panel and the banner.
        if (TextUtils.isEmpty(url)) {
            onLoadFinished();
            initNotify();
            return;
        }

        // Seeds pageUrl before any onPageStarted, so the bridge checks have a value for the first
        // page.
        pageUrl = url;
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new ViewClient());
        mWebView.setWebChromeClient(new ChromeClient());
        mWebView.setDownloadListener(
                new DownloadListener() {
                    @Override
                    public void onDownloadStart(String downloadUrl,
                                                String userAgent, String contentDisposition, String mimeType, long contentLength) {
                        startDownload(downloadUrl);
                    }
                }
        );
        mWebView.requestFocus();
        // The loading dialog opened here is closed by onLoadFinished on success or by
        // onReceivedError.
        showDialog();
    }

    private void startDownload(String url) {
        // 网页里的下载和 JS 的 InstallAPP 一样: 下载后打开
        com.bramenex.Setting.downloadAndOpen(this, url, "");
    }

    // The cache mode is set twice: first LOAD_DEFAULT when online or LOAD_CACHE_ELSE_NETWORK when
    // offline, then overwritten with LOAD_NO_CACHE when online. The net result is no cache online
    // and cache first offline.
    private void initWebSettings(X5WebView webView) {
        settings = webView.getSettings();
        // 设置一些浏览器属性
        mWebView.addJavascriptInterface(this, "android");

        if (NetworkUtils.isNetworkAvailable(this))
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        else settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDatabaseEnabled(true);

        settings.setAppCacheEnabled(true);
        // 1024 * 1024 * 80 = 83,886,080 bytes, that is 80 MB of app cache.
        settings.setAppCacheMaxSize(1024 * 1024 * 80);
        String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setAllowFileAccess(true);

        settings.setUseWideViewPort(true);
        settings.setAppCachePath(appCacheDir);

        String databasePath = webView.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(databasePath);
        // A failure here is ignored; onPageStarted enables JavaScript again for every page.
        try {
            settings.setJavaScriptEnabled(true);
        } catch (Exception e) {
        }

        // 支持缩放
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        // 插件
        settings.setPluginState(WebSettings.PluginState.ON);

        // 开启 DOM storage API 功能
        if (NetworkUtils.isNetworkAvailable(this))
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        // Compatibility mode lets https pages load some http content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上开启混合模式加载
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    private void setAction() {
        ll_fail_loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 加载失败时点击重新加载
                if (!TextUtils.isEmpty(url)) {
                    showDialog();
                    mWebView.loadUrl(url);
                }
            }
        });
    }

    // Turns page alert() and confirm() calls into native dialogs. Returning true tells the web
    // view that the app handles the dialog, and the page waits until confirm or cancel is called
    // on result.
    private class ChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView webview, String url,
                                 String message, final JsResult result) {
            try {
                new AlertDialog.Builder(IntegralActivity.this)
                        .setTitle("提示信息")
                        .setMessage(message)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.cancel();
                                    }
                                }).create().show();
            } catch (Exception ex) {
            }
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView webview, String url,
                                   String message, final JsResult result) {
            new AlertDialog.Builder(IntegralActivity.this)
                    .setTitle("提示信息")
                    .setMessage(message)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.cancel();
                                }
                            }).create().show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Anything above 30 counts as success, so at 31% the dialog and failure panel are
            // already hidden, before the page finishes. This runs again on each later progress
            // update.
            if (newProgress > 30) {
                bLoadSuccess = true;
                onLoadFinished();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The toolbar title follows each page's title.
            mCommonToolbar.setTitle(title);
        }
    }

    private class ViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            bLoadSuccess = true;
            String title = webView.getTitle();
            // The web view's own error page is detected by its title, either the Chinese text or
            // "Webpage not available" ignoring case; a match turns the finished load into a
            // failure.
            if ("找不到网页".equals(title) || "Webpage not available".equalsIgnoreCase(title)) {
                bLoadSuccess = false;
            }
            onLoadFinished();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page replaces pageUrl, so the bridge methods check the page that is now
            // loading.
            pageUrl = url;
            view.getSettings().setJavaScriptEnabled(true);
            if (mWebView != null) {
                // The share view is shown only when the lowercased URL contains
                // "/tasks/invite_friend.aspx".
                ll_Share.setVisibility(url.toLowerCase().contains("/tasks/invite_friend.aspx") ? View.VISIBLE : View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // The failure panel shown through onLoadFinished lets the user retry.
            bLoadSuccess = false;
            hideDialog();
            onLoadFinished();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load; it never proceeds.
            handler.cancel();
        }

        /**
         * Always returns true, so the web view never follows a link by itself. A non-http(s) URL
         * such as "tel:123" is parsed as an intent URI; the component and selector are cleared and
         * the browsable category is added, so only activities matching the action and data can
         * receive it. Parse or launch errors are dropped. http(s) URLs load in place when
         * singleWindow is true, otherwise they open another activity.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if ((url != null) &&
                    (!url.toLowerCase().startsWith("http:") && !url.toLowerCase().startsWith("https:"))) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            } else {
                if (singleWindow)
                    webView.loadUrl(url);
                else AppUtils.goLandActivity(IntegralActivity.this, url, true);
            }
            return true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        try {
            // The web view is detached from its parent before destroy(); any exception during
            // teardown is ignored.
            if (mWebView != null) {
                if (ll_webcontent != null)
                    ll_webcontent.removeView(mWebView);
                mWebView.destroy();
                mWebView = null;
            }
            if (ll_webcontent != null)
                ll_webcontent = null;
        } catch (Exception e) {
        }
    }


    @Override
    public void onBackPressed() {
        // Back first walks the web view's history and finishes the activity only when no earlier
        // page is left.
        if (mWebView.canGoBack())
            mWebView.goBack();
        else {
            finish();
            super.onBackPressed();
        }
    }

    // Runs on the main thread. On "refresh_taskinfo", if the first URL contains
    // AppConfig.turntableUrl, it loads the base turntable URL with user parameters added by
    // AppIntents, not the original url.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(String mess) {
        if ("refresh_taskinfo".equals(mess)) {
            if (this.url != null && url.contains(AppConfig.turntableUrl)) {
                mWebView.loadUrl(AppIntents.appendUserParams(AppConfig.turntableUrl));
            }
        }
    }


    // Called from the empty-URL path, progress updates, page finish and load errors, so it can run
    // several times for one load. Success hides the dialog (errors ignored) and the failure panel;
    // failure shows the banner and the failure panel.
    public void onLoadFinished() {
        if (bLoadSuccess) {
            try {
                hideDialog();
            } catch (Exception e) {

            }
            if (ll_fail_loading != null)
                ll_fail_loading.setVisibility(View.GONE);
        } else {
            initNotify();
            if (ll_fail_loading != null)
                ll_fail_loading.setVisibility(View.VISIBLE);
        }
    }

    @JavascriptInterface
    public void InstallAPP(String url) {
        // Every bridge method returns at once unless Setting.isServerUrl(pageUrl) is true. Calls
        // can arrive off the main thread, which is why CheckInstall and Browser post their loadUrl
        // onto the web view. This one starts a download that is opened when done, then finishes
        // the activity.
        if (!Setting.isServerUrl(pageUrl)) return;
        Setting.showToast(mContext, mContext.getString(R.string.comm_apk_downloading));
        com.bramenex.Setting.downloadAndOpen(this, url, "");
        ((Activity) mContext).finish();
    }

    /**
     * 判断apk是否安装
     *
     * @param packageName
     */
    @JavascriptInterface
    public void CheckInstall(String packageName) {
        if (!Setting.isServerUrl(pageUrl)) return;
        // The result goes back to the page by calling its CheckInstall_Return function with 1 when
        // installed and 0 when not.
        final boolean istoApp = SystemInfo.isPackageInstalled(mContext, packageName);
        mWebView.post(new Runnable() {
            public void run() {
                StringBuilder builder = new StringBuilder();
                builder.append("javascript:CheckInstall_Return(")
                        .append(istoApp ? "1)" : "0)");
                String string = builder.toString();
                mWebView.loadUrl(string);
            }
        });
    }

    @JavascriptInterface
    public void OpenAPP(String url) {
        if (!Setting.isServerUrl(pageUrl)) return;
        ThemeManager.launchPackage((Context) this, url);
    }


    @JavascriptInterface
    public void Browser(final String url) {
        if (!Setting.isServerUrl(pageUrl) || !URLUtil.isNetworkUrl(url)) {
            return;
        }
        mWebView.post(new Runnable() {
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }


    @JavascriptInterface
    public void GoTask(String url) {
        if (!Setting.isServerUrl(pageUrl)) return;
        AppUtils.GoWebTask(this, url);
    }


    // TaskComponent callbacks for the presenter attached in configViews; both close the dialog
    // with id 0, and showError also shows the network error toast.
    public void complete() {
        dismissDialog(0);
    }

    public void showError() {
        dismissDialog(0);
        ToastUtils.show(getString(R.string.net_error));
    }
}
