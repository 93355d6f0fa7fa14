package com.bramenex.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.FileDownloader;
import com.sollanix.control.MyWebView;
import com.sollanix.mobiletool.Setting;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Locale;

import org.apache.http.util.EncodingUtils;

/**
 * WebView 面板，带进度条和下载监听
 * 支持页面加载、返回等功能
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class WebPanel extends AbsoluteLayout {

    private Context context;
    public ProgressBar progressBar;
    public MyWebView webView = null;
    public WebSettings webSettings = null;
    private EventPool.NoOpListener commandListener;
    private EventPool.NoOpListener pageListener;

    /**
     * 构造方法
     * @param context 上下文
     * @param layoutParams 控件布局参数
     * @param url 要加载的 URL
     */
    public WebPanel(Context context, AbsoluteLayout.LayoutParams layoutParams, String url) {
        super(context);
        this.context = context;
        setLayoutParams(layoutParams);
        webView = new MyWebView(context);
        /* Set the Web WebSettings */
        webSettings = webView.getSettings();
        /* Enable local storage */
        webSettings.setDomStorageEnabled(true);
        /* Enable accessing to file */
        webSettings.setAllowFileAccess(true);
        /* Enable JavaScript */
        try {
            webSettings.setJavaScriptEnabled(true);
        } catch (Exception e) {
        }
        /* Support zooming */
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
        /* Block network images until the page has finished loading */
        webSettings.setBlockNetworkImage(true);
        /* Enable plugins */
        webSettings.setPluginState(WebSettings.PluginState.ON);
        /* Set Cache Mode to LOAD_NO_CACHE */
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        // 如果不设置WebViewClient，请求会跳转系统浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webSettings.setBlockNetworkImage(false);
                progressBar.setVisibility(View.INVISIBLE);
                // Trigger event
                EventPool events = new EventPool();
                EventPool.EventDispatcher eventDispatcher = events.new EventDispatcher();
                eventDispatcher.addListener(pageListener);
                eventDispatcher.publish(url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (-2 == errorCode) {
                    view.stopLoading();
                    view.clearView();
                    Message message = errorHandler.obtainMessage();
                    message.what = 1;
                    errorHandler.sendMessage(message);
                } else {
                    view.stopLoading();
                    view.clearView();
                    view.loadUrl("file:///android_asset/404.html");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                progressBar.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                try {
                    /* Confirm Dialog */
                    CommonDialog confirmDialog = new CommonDialog(context);
                    confirmDialog.setDialogTitle(context.getString(R.string.IeConfirmDlg));
                    confirmDialog.setJsResult(result);
                    confirmDialog.setMessageText(message);
                    confirmDialog.setIcon(R.drawable.icon_question);
                    confirmDialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
                    confirmDialog.show();
                } catch (Exception e) {
                }
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                try {
                    /* Confirm Dialog */
                    CommonDialog confirmDialog = new CommonDialog(context);
                    confirmDialog.setDialogTitle(context.getString(R.string.IeSelectDlg));
                    confirmDialog.setJsResult(result);
                    confirmDialog.setMessageText(message);
                    confirmDialog.setIcon(R.drawable.icon_question);
                    confirmDialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
                    confirmDialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
                    confirmDialog.show();
                } catch (Exception e) {
                }
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (title == null){
                    title="";
                }
                if (title != null && title.indexOf("cmd:") != -1) {
                    EventPool events = new EventPool();
                    EventPool.EventDispatcher eventDispatcher = events.new EventDispatcher();
                    eventDispatcher.addListener(commandListener);
                    eventDispatcher.publish(title);
                }
                super.onReceivedTitle(view, title);
            }
        });
        webView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if (Launcher.getInstance(context) != null){
                        Launcher.getInstance(context).handleDesktopClick();
                    }
                }catch(Exception e){
                }
            }
        });
        webView.setTouchListener(new MyWebView.TouchListener() {
            @Override
            public void onTouchDown() {}

            @Override
            public void onTouchMove() {}

            @Override
            public void onTouchUp() {}

            @Override
            public void onTouchCancel() {}
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                downloadFile(s);
            }
        });
        webView.requestFocus();
        addView(webView, new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height, 0, 0));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 加载进度条
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        addView(progressBar, new AbsoluteLayout.LayoutParams(layoutParams.width, Setting.progressBarHeight, 0, layoutParams.height - Setting.progressBarHeight));
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.bringToFront();
        loadUrl(url);
    }

    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (webView != null) {
                webView.loadUrl("file:///android_asset/404.html");
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 下载文件
     * @param url 文件下载 URL
     */
    private void downloadFile(String url) {
        FileDownloader downloader = new FileDownloader(context, url, context.getString(R.string.ex_downloading));
        downloader.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent evt) {
                final String filePath = evt.getPara().toString();
                try {
                    if(filePath.toLowerCase(Locale.getDefault()).endsWith(".apk")){
                        AppIntents.openFile(context, filePath);
                    }else{
                        /* Style Confirm Dialog */
                        CommonDialog confirmDialog = new CommonDialog(context);
                        confirmDialog.setDialogTitle(context.getString(R.string.Tips));
                        confirmDialog.setMessageText(String.format(context.getString(R.string.FileSavedSuccess), filePath));
                        confirmDialog.setIcon(R.drawable.icon_question);
                        confirmDialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    AppIntents.openFile(context,filePath);
                                } catch (Exception e) {
                                }
                            }
                        });
                        confirmDialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        confirmDialog.show();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 使用 POST 方式加载 URL（适用于需要传参的场景）
     * @param url 原始 URL（可包含 "?" 后参数）
     */
    private void postUrl(String url) {
        try {
            String datas = "";
            // 如果明确是网络地址
            if(URLUtil.isNetworkUrl(url)){
                if (url.contains("?")){
                    datas = url.substring(url.indexOf("?") + 1);
                    url = url.substring(0, url.indexOf("?"));
                }
                if (webView != null){
                    webView.postUrl(url, EncodingUtils.getBytes(datas, "UTF-8"));
                }
            }else{
                Setting.showToast(context, context.getString(R.string.UrlIsWrong));
            }
        } catch (Exception e) {
        }
    }

    public void updateLayout(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        if (webView != null) {
            webView.setLayoutParams(new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height, 0, 0));
        }
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(layoutParams.width, Setting.progressBarHeight, 0, layoutParams.height - Setting.progressBarHeight));
    }

    public void setCommandListener(EventPool.NoOpListener listener) {
        this.commandListener = listener;
    }

    /**
     * 加载 URL（内部使用 postUrl 的方式来处理参数）
     * @param url 要加载的 URL
     */
    private void loadUrl(String url) {
        if (url.equals("")) {
            return;
        }
        postUrl(url);
    }

    /**
     * 返回浏览器上一页
     */
    void goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }
}
