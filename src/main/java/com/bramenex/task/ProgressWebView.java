/*
 * A linear layout that shows a web page under a progress bar and gives the page's script a few app
 * actions under the name "android". A call to loadUrl records the start address and runs
 * initWebview. That method creates the reward-video loader, configures the view, loads the page,
 * and installs handlers for navigation, script dialogs, progress, titles and the back key. The
 * page-start handler updates pageUrl, and isOwnPage reads it before each script-facing method
 * acts. A verified reward video sends the logged-in user's name and fingerprint to the server,
 * then shows a coin dialog or a failure dialog.
 */
package com.bramenex.task;

import com.ixvaria.theme.ThemeManager;
import com.sollanix.mobiletool.SystemInfo;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.app.AlertDialog;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bramenex.R;
import com.bramenex.ad.RewardMoneyDialog;
import com.bramenex.ad.RewardVideoLoader;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.AppUtils;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressWebView extends LinearLayout{
    private Context mContext; // 当前上下文
    /**
     * Created in initView and added into the bound webView container; ButterKnife does not bind
     * it.
     */
    X5WebView mWebView; // WebView组件变量
    @BindView (R.id.progress_bar)
    ProgressBar mProgressBar; // 进度条组件变量
    @BindView(R.id.web_view)
    LinearLayout webView;
    /**
     * Start address given to loadUrl or setUrl; its host is the second host that isOwnPage
     * accepts.
     */
    private String url;
    // 正在显示的网页; JS 接口只应答本站 (服务器地址) 或应用自己打开的网站 (url) 上的网页
    private String pageUrl;

    /**
     * Set through setTitleCallBack and called from onReceivedTitle, after the title has been
     * posted on EventBus.
     */
    public interface TitleCallback{
        /**
         * 收到网页标题之后回调
         */
        void onTitleReceived(String title);
    }

    /**
     * Both shorter constructors chain to the three-argument one, so initView runs however the view
     * is built.
     */
    public ProgressWebView(final Context context) {
        this(context, null);
    }

    public ProgressWebView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    // 构造方法
    public ProgressWebView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The views are built here so the bound views and mWebView exist before any loadUrl call.
        initView(context);
    }

    /**
     * Replaced by a new loader each time initWebview runs; only its reward callback has behaviour
     * here.
     */
    private RewardVideoLoader adVideoManager;

    private void createAd() {
        // 创建广告；
        adVideoManager = new RewardVideoLoader(mContext, new RewardVideoLoader.RewardCallback() {
            @Override
            public void onAdClose() {

            }

            @Override
            public void onRewardVideoLoaded(TTRewardVideoAd ad, boolean isCached) {

            }

            @Override
            public void onRewardVideoError(int code, String message, boolean isCached) {

            }

            /**
             * 广告完成回调；
             */
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                // A reward is claimed only when the ad reports a verified view and a user is
                // logged in; otherwise it is dropped without any message.
                if (!rewardVerify || !Setting.isLoggedInState(mContext)) {
                    return;
                }
                String userName = Setting.getCurrentUser().getUserName();
                Map<String, String> params = new HashMap<String, String>();
                params.put("UserName", userName);
                params.put("FingerPrint", UserInfo.getFingerPrint(userName));

                // Only onSuccess acts, so a failed request shows no dialog.
                NetworkUtils.request(mContext, MobileCircleApi.receiveVideoAwardUrl, params, String.class, false, new NetworkUtils.NetworkCallback<String>() {
                    @Override
                    public void onRequestSent(String requestId) {

                    }

                    @Override
                    public void onResponse(String requestId) {

                    }

                    @Override
                    public void onSuccess(String response, String requestId) {

                        try {
                            // A null response, a result other than 1 (a missing "result" reads as
                            // 0 through optInt) or unparsable JSON all show VideoFailedTips; for
                            // example, result 1 with Coins 50 shows "+50金币奖励" in red.
                            if (response != null) {

                                JSONObject jo = new JSONObject(response);
                                int resultInt = jo.optInt("result");
                                int coins = jo.optInt("Coins");
                                jo.optString("Tips");
                                if (resultInt == 1) {
                                    String msg = "您获得<font color= '#D5434E'>+" + coins + "金币奖励</font>";
                                    RewardMoneyDialog dialog = new RewardMoneyDialog(mContext);
                                    dialog.setDialogTitle("温馨提示");
                                    dialog.setDesc(msg);
                                    dialog.show();
                                } else {
                                    RewardMoneyDialog dialog = new RewardMoneyDialog(mContext);
                                    dialog.setDialogTitle("温馨提示");
                                    dialog.setDesc(mContext.getString(R.string.VideoFailedTips));
                                    dialog.show();
                                }

                            } else {
                                RewardMoneyDialog dialog = new RewardMoneyDialog(mContext);
                                dialog.setDialogTitle("温馨提示");
                                dialog.setDesc(mContext.getString(R.string.VideoFailedTips));
                                dialog.show();
                            }

                        } catch (JSONException e) {
                            RewardMoneyDialog dialog = new RewardMoneyDialog(mContext);
                            dialog.setDialogTitle("");
                            dialog.setDesc(mContext.getString(R.string.VideoFailedTips));
                            dialog.show();
                        }


                    }

                    @Override
                    public void onFailure(NetworkUtils.NetworkFialEnum networkFialEnum, String s, String requestId) {

                    }
                });

            }
        });

    }

    // 初始化WebView
    private void initView(final Context context) {
        // The layout is inflated and bound first, because addView below needs the bound webView
        // container.
        View.inflate(context, R.layout.layout_web_progress, this);
        ButterKnife.bind(this);
        mWebView = new X5WebView(context);
        webView.addView(mWebView);
    }
    TitleCallback returnTitle ;

    public void setTitleCallBack(final TitleCallback returnTitle){
        this.returnTitle = returnTitle;
    }


    /**
     * Casts mContext to Activity, so this works only when the view was created with an Activity
     * context.
     */
    @JavascriptInterface
    public void GoTask(String myurl){
        if (!isOwnPage()) return;
        //任务中心

        AppUtils.GoWebTask((Activity) mContext,myurl);
    }

    /**
     * @param packageName packageName
     * 给H5提供下载应用市场应用接口；
     *
     */
    @JavascriptInterface
    public void InstallAPP(String packageName){
        if (!isOwnPage()) return;

        // Uses the Launcher instance as context rather than mContext.
        com.bramenex.Setting.downloadApp(Launcher.getInstance(), packageName, "");
    }

    /**
     * @param packageName package name
     * 给H5提供打开应用接口；
     *
     */
    @JavascriptInterface
    public void OpenAPP(String packageName){
        if (!isOwnPage()) return;
        ThemeManager.launchPackage(mContext, packageName);
    }

    private void initWebview(String myurl){
        createAd();
        WebSettings setting = mWebView.getSettings();
        // Registers this object, so page script can reach every @JavascriptInterface method here,
        // each of which first checks isOwnPage.
        mWebView.addJavascriptInterface(this, "android");//添加js监听 这样html就能调用客户端
        setting.setJavaScriptEnabled(true);//设置js功能
        setting.setAllowFileAccess(true);//设置可以访问文件
        setting.setSupportZoom(true);//设置支持缩放
        setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // 设置内置缩放控件
        setting.setBuiltInZoomControls(false);
        setting.setDefaultFontSize(16);
        // 加载页面
        mWebView.loadUrl(myurl);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                // Progress bar visibility follows page loads: shown on each page start and hidden
                // on each page finish.
                mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(webView, s);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                mProgressBar.setVisibility(View.VISIBLE);
                // Updated on every page start, including in-view navigation, so isOwnPage judges
                // the page actually shown rather than the first address.
                pageUrl = s;
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {

                // Every branch returns true, so the view never follows a link by itself; addresses
                // are matched case-insensitively, and null is blocked.
                if (s == null)
                    return true;
                else if (s.toLowerCase().contains("tasks/money_hall.aspx")) {
                    // 在本页面内打开
                    webView.loadUrl(s);
                    return true;
                } else if (s.toLowerCase().contains("tasks/invite_friend.aspx"))
                {

                    // Invite-friend pages leave this view and open through goLandActivity.
                    AppUtils.goLandActivity(mContext, s, true);

                    return true;
                } else {
                    // Any other link opens outside with browsetype=nobar appended: "page?id=1"
                    // becomes "page?id=1&browsetype=nobar", and "page" becomes
                    // "page?browsetype=nobar".
                    AppIntents.openUrl(mContext, s + (s.contains("?") ? "&" : "?") + "browsetype=nobar");
                    return true;
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, final JsResult result) {

                try {
                    // Shows the script's alert message with confirm and cancel buttons that settle
                    // the JsResult; returning true marks the alert as handled by the app.
                    new AlertDialog.Builder(getContext())
                            .setTitle("提示信息")
                            .setMessage(s1)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.confirm();
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.cancel();
                                        }
                                    }).create().show();
                } catch (Exception err) {

                }

                return true;

            }

            @Override
            public boolean onJsConfirm(WebView webView, String s, String s1, final JsResult result) {

                try {
                    // Same dialog pattern as onJsAlert, titled for a choice; the page gets true on
                    // confirm and false on cancel.
                    new AlertDialog.Builder(getContext())
                            .setTitle("请选择")
                            .setMessage(s1)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.confirm();
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.cancel();
                                        }
                                    }).create().show();
                } catch (Exception err) {

                }

                return true;
            }

            @Override
            public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsPromptResult) {
                // Prompts keep the default behaviour.
                return super.onJsPrompt(webView, s, s1, s2, jsPromptResult);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Progress from 0 to 100 drives the bar.
                mProgressBar.setProgress(i);
                super.onProgressChanged(webView, i);
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // Broadcasts the title with a "webTitle:" prefix, for example "webTitle:Home",
                // before calling the optional callback.
                EventBus.getDefault().post("webTitle:"+s);
                if(returnTitle!=null) {
                    returnTitle.onTitleReceived(s);
                }
            }
        });

        // WebView监听返回键

        mWebView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a back key-down is consumed, and only when there is history; returning
                // false lets the host handle back.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // 如果WebView能后退，就后退
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
                return false;


            }
        });

    }

    /**
     * 判断程序是否安装
     * @param packageName 包名
     */
    @JavascriptInterface
    public void CheckInstall(String packageName){
        if (!isOwnPage()) return;
        // The installed check runs on the calling thread; the reply is posted to the view so the
        // script call goes through the view's own thread.
        final boolean installed = SystemInfo.isPackageInstalled(mContext, packageName);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // Calls the page function CheckInstall_Return with 1 if installed and 0 if not.
                String js = "javascript:CheckInstall_Return(";
                if (installed)
                    js += "1)";
                else
                    js += "0)";

                mWebView.loadUrl(js);
            }
        });
    }


    /**
     * Sets pageUrl too, so isOwnPage has the start address before the first page-start event; each
     * call repeats the whole setup, including a new ad loader.
     */
    public void loadUrl(String url) {
        this.url = url;
        pageUrl = url;
        initWebview(this.url);

    }

    /**
     * Returns false after stepping back in history, and true only when there is no history,
     * meaning the caller may close the screen.
     */
    public boolean canBack(){
        if(mWebView.canGoBack()){
            mWebView.goBack();
            return false;
        }else {
            return true;
        }
    }

    @JavascriptInterface
    public void Browser(final String myurl){
        // Only network addresses are accepted; the page then loads inside this view on the view's
        // thread.
        if (!isOwnPage() || !URLUtil.isNetworkUrl(myurl)) {
            return;
        }
        mWebView.post(new Runnable() {
            public void run() {
                mWebView.loadUrl(myurl);
            }
        });
    }



    /**
     * True when the shown page is a server address, or when both addresses are set and share a
     * host; for example, two pages on the same host give true. Two addresses without hosts also
     * match, because TextUtils.equals treats two nulls as equal.
     */
    private boolean isOwnPage() {
        return Setting.isServerUrl(pageUrl) || pageUrl != null && url != null
                && TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(url).getHost());
    }

    public String getUrl() {
        return url;
    }

    /**
     * Changes only the accepted host for isOwnPage; nothing is loaded.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
