/*
 * Hosts a map web page inside a launcher window, with a toolbar of back, forward, menu, address
 * and locate controls above a WebView and a progress bar along the bottom. A Locator writes
 * latitude, longitude, a place title and a region into shared fields. The first fix triggers
 * showMyLocation, which builds a Google or Baidu map URL and sends it through loadPage to the
 * WebView. The public dialog methods build search, route, bus, favourite and shortcut requests
 * from those same fields, while page callbacks keep the favicon, title, progress bar and
 * currentUrl up to date. Long-pressing an image offers to save it or use it as the launcher
 * background through SelectDir and DownloadView overlays, and onLayoutParamsChanged has to repeat
 * the constructor's position chain whenever the window is resized.
 */
package com.bramenex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramenex.control.MenuBar;
import com.bramenex.control.MenuPanel;
import com.bramenex.control.SelectDir;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.DownloadView;
import com.sollanix.control.EventPool;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.control.LabeledEditText;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.ArchiveExtractor;
import com.sollanix.mobiletool.Locator;
import com.sollanix.mobiletool.Setting;

import java.io.File;
import java.util.Locale;

/**
 * Window whose children are placed at absolute coordinates. Each toolbar widget's position is
 * taken from the measured bounds of the widget laid out before it, so the constructor and
 * onLayoutParamsChanged must size the widgets in the same order.
 */
public class MapNavigator extends SuperWindow {

    /**
     * The map page itself. It is created near the end of the constructor; the toolbar click
     * handlers that use it only run on user clicks, after construction has finished.
     */
    private WebView webView = null;
    /**
     * Kept so the page-finished handler can switch network images back on after the first load.
     */
    private WebSettings webSettings = null;
    private ImageButtonEx backButton;
    private ImageButtonEx forwardButton;
    private MyImageView faviconView;
    private MyImageView menuButton;
    private MyImageView midView;
    private LabeledEditText addressInput = null;
    private MyImageView titleBgView;
    private TextView titleView;
    private ProgressBar progressBar;
    /**
     * Its click handler calls showMyLocation, which reloads the map at the last reported position.
     */
    private ImageButtonEx stopButton;
    private MyImageView rightBgView;
    private MenuBar navBar;
    /**
     * One-shot callback. onPageFinished sends it message 0 and then clears the field, so it is
     * notified for a single completed load only.
     */
    private Handler pageHandler = null;
    /**
     * When true, saveWebFile calls reportTag after the user closes the folder picker or answers
     * the saved-file prompt.
     */
    private boolean finishAfterSave = false;
    /**
     * Context kept for the dialog, toast and download methods that run after construction, where
     * the constructor parameter is out of scope.
     */
    private Context context4;
    /**
     * First network URL passed to loadPage. It is set once and not replaced by later loads.
     */
    private String firstUrl = "";
    private Bitmap favicon = null;
    private Locator locator;
    /**
     * False until the first location fix arrives. It guards the automatic showMyLocation call, so
     * later fixes only update the coordinates and the address text.
     */
    private boolean locationReady = false;
    /**
     * Any value other than "GoogleMap" makes showMyLocation use the Baidu marker URL.
     */
    private String mapEngine = "";
    /**
     * Latest coordinates from the locator. Both stay 0 until the first fix, so any map URL built
     * before then points at 0,0.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Place name from the latest fix. It goes into the Baidu marker URL and is the default text of
     * the shortcut and favourite dialogs.
     */
    private String locationTitle = "";
    /**
     * URL of the last page that finished loading. setVisibility, the shortcut dialog and the
     * favourite dialog read it.
     */
    private String currentUrl = "";
    /**
     * Region name from the latest fix, appended to the Baidu search, route and bus queries.
     */
    private String region = "";

    /**
     * Builds the window in one pass. The toolbar widgets are laid out left to right, each from the
     * previous widget's bounds. The navigation bar and title strip go beneath them, the WebView
     * fills the remaining height, and a progress bar covers the bottom edge. The constructor then
     * wires the WebView, key and download callbacks and starts the locator, whose first fix loads
     * the map.
     */
    @SuppressLint("JavascriptInterface")
    public MapNavigator(Context context, final AbsoluteLayout.LayoutParams wLayoutParams) {
        super(context);
        context4 = context;
        setLayoutParams(wLayoutParams);
        // windowSettings holds this window's bounds. The right-aligned widgets and every overlay
        // size read it.
        windowSettings = Setting.getBounds(wLayoutParams);
        // A saved engine choice wins. When none is saved, foreign locales default to Google and
        // all others to Baidu.
        mapEngine = Setting.readSetting(context, "MapEngine", Setting.isForeignLocale ? "GoogleMap" : "BaiduMap");
        Setting.setExclusiveFlag("GoogleMap,BaiduMap", mapEngine);
        backButton = new ImageButtonEx(context, R.drawable.ieback, R.drawable.ieback_over,
                new AbsoluteLayout.LayoutParams(Setting.scaleSmall(31), Setting.scaleSmall(34), 0, 0));
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Hides the soft keyboard before navigating. Errors from the launcher lookup are
                // ignored so that the navigation step still runs.
                try {
                    Launcher appContext = Launcher.getInstance(context);
                    if (appContext != null) {
                        appContext.toggleSoftInput(false);
                    }
                } catch (Exception ex) {
                }
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        addView(backButton);
        // Forward, menu, favicon and the middle strip are all positioned from bounds read after
        // the previous widget is added, so reordering these statements shifts every later widget.
        Setting.LayoutBounds backPosition = Setting.getBounds(backButton);
        forwardButton = new ImageButtonEx(context, R.drawable.iepre, R.drawable.iepre_over,
                new AbsoluteLayout.LayoutParams(Setting.scaleSmall(28), backPosition.height, backPosition.right, backPosition.top));
        forwardButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Same keyboard-hiding step as the back button, followed by a forward step only
                // when history allows one.
                try {
                    Launcher appContext = Launcher.getInstance(context);
                    if (appContext != null) {
                        appContext.toggleSoftInput(false);
                    }
                } catch (Exception ex) {
                }
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        addView(forwardButton);
        Setting.LayoutBounds forwardPosition = Setting.getBounds(forwardButton);
        menuButton = com.bramenex.Setting.addResImageView(context, this, R.drawable.menu, forwardPosition.right, forwardPosition.top, Setting
                .scaleSmall(46), forwardPosition.height);
        Setting.LayoutBounds menuPosition = Setting.getBounds(menuButton);
        // The favicon sits inside the right end of the menu button and is centred vertically. For
        // example, with a row height of 34 and an icon size of 24, its top is (34 - 24) / 2 = 5.
        faviconView = com.bramenex.Setting.addResImageView(context, this, R.drawable.startmenu_findpass, menuPosition.right - Setting.size24, (menuPosition.height - Setting.size24) / 2, Setting.size24, Setting.size24);
        // Thin cap 8 scaled units wide, flush with the window's right border.
        rightBgView = com.bramenex.Setting.addResImageView(context, this, R.drawable.explorer_bg_right, windowSettings.width - Setting.scaleSmall(8), forwardPosition.top, Setting.scaleSmall(8), forwardPosition.height);
        // The locate button fills the last 31 scaled units of the row. The middle strip and the
        // address field stretch up to its left edge.
        stopButton = new ImageButtonEx(context, R.drawable.iestop, R.drawable.iestop,
                new AbsoluteLayout.LayoutParams(Setting.scaleSmall(31), forwardPosition.height, windowSettings.width - Setting.scaleSmall(31), forwardPosition.top));
        addView(stopButton);
        stopButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showMyLocation();
            }
        });
        Setting.LayoutBounds reloadPosition = Setting.getBounds(stopButton);
        // The middle strip's width is the gap between the menu button and the locate button. For
        // example, in a 320-wide window with unscaled sizes, the menu ends at 31 + 28 + 46 = 105
        // and the locate button starts at 320 - 31 = 289, giving a width of 184.
        midView = com.bramenex.Setting.addResImageView(context, this, R.drawable.iemid, menuPosition.right, forwardPosition.top,
                reloadPosition.left - menuPosition.right,
                forwardPosition.height);
        Setting.LayoutBounds midPosition = Setting.getBounds(midView);
        // The address field overlays the middle strip and ends inputMargin before the locate
        // button, so the two never overlap.
        addressInput = Setting.addLabeledControl(context, this, "", "", context.getString(R.string.DataLoadingTips),
                midPosition.left, backPosition.top, reloadPosition.left - midPosition.left - Setting.inputMargin,
                backPosition.height);
        addressInput.getInput().setTextColor(Color.BLACK);
        addressInput.getInput().setTextSize(Setting.scaleMedium(14));
        addressInput.getInput().setGravity(Gravity.CENTER_VERTICAL);
        addressInput.getInput().setPadding(5, 0, 0, 0);
        addressInput.getInput().setSingleLine();
        // Removing the field's own background lets the middle strip image show behind the text.
        addressInput.getInput().setBackgroundDrawable(null);
        // The navigation bar spans the full window width directly under the toolbar row. The title
        // strip is placed from its bottom edge.
        navBar = new MenuBar(context, new AbsoluteLayout.LayoutParams(windowSettings.width, Setting.size40, 0, Setting.getBounds(menuButton).bottom));
        addView(navBar);
        titleBgView = com.bramenex.Setting.addResImageView(context, this, R.drawable.explorer_bg, 0, Setting.getBounds(navBar).bottom, windowSettings.width, Setting.scaleSmall(20));
        Setting.LayoutBounds bgpos = Setting.getBounds(titleBgView);
        titleView = Setting.addFontedTextView(context, this, "", bgpos.left + 5, bgpos.top, bgpos.width, bgpos.height);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setTextSize(Setting.scaleMedium(12));
        titleView.setSingleLine();
        // The title strip starts hidden. onReceivedTitle only changes its text, not its
        // visibility.
        titleView.setVisibility(View.INVISIBLE);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // Occupies the bottom band of the window, Setting.size10 high. It is raised again after
        // the WebView is added, so it draws over the page.
        addView(progressBar, new AbsoluteLayout.LayoutParams(windowSettings.width, Setting.size10, 0, windowSettings.height - Setting.size10));
        progressBar.setVisibility(View.INVISIBLE);
        // Later-added views draw on top, so these widgets are raised above the strip, bar and
        // title views added after them.
        stopButton.bringToFront();
        faviconView.bringToFront();
        addressInput.bringToFront();
        webView = new WebView(context);
        webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        try {
            webSettings.setJavaScriptEnabled(true); // 设置允许 JS 脚本
        } catch (Exception ex) {
        }
        webSettings.setBuiltInZoomControls(true);
        // onPageFinished turns image loading back on, so only the first load runs with network
        // images held back.
        webSettings.setBlockNetworkImage(true);//true表示阻止加载
        // Exposes InJavaScriptLocalObj to page scripts as window.local_obj. The script injected in
        // onPageFinished calls it.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Launcher appContext = Launcher.getInstance(context);
                    if (appContext != null) {
                        appContext.removeMenuPanels();
                    }
                } catch (Exception ex) {
                }
                progressBar.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webSettings.setBlockNetworkImage(false);
                currentUrl = url;
                progressBar.setVisibility(View.INVISIBLE);
                // Runs a script in the page that passes the visible text of the html element to
                // local_obj.showSource.
                view.loadUrl("javascript:window.local_obj.showSource(''+document.getElementsByTagName('html')[0].innerText+'');");
                favicon = webView.getFavicon();
                if (favicon != null) {
                    faviconView.setImageDrawable(new BitmapDrawable(favicon));
                } else {
                    faviconView.setImageBitmap(Setting.getDrawableBitmap(context,R.drawable.startmenu_findpass));
                }
                // The handler is notified at most once. It is cleared right after sending, so the
                // next finished page does not message it again.
                if (pageHandler != null) {
                    pageHandler.sendEmptyMessage(0);
                    pageHandler = null;
                }
                super.onPageFinished(view, url);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.IeConfirmDlg));
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        });
                // Not cancelable, so back presses or outside touches cannot dismiss the dialog
                // without answering the JsResult.
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.IeSelectDlg));
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        });
                builder.setNeutralButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.cancel();
                            }
                        });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                super.onProgressChanged(view, progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Prefixes the page title with the IeTitle string; the strip holding this text
                // stays hidden as set in the constructor.
                titleView.setText(context.getString(R.string.IeTitle) + title);
                super.onReceivedTitle(view, title);
            }

        });
        webView.setLongClickable(true);
        webView.setClickable(false);
        webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = webView.getHitTestResult();
                if (result.getType() == android.webkit.WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    final String extra = result.getExtra();
                    if (extra.toLowerCase(Locale.getDefault()).endsWith(".png") || extra.toLowerCase(Locale.getDefault()).endsWith(".jpg")) {
                        // The listener below compares the event parameter with the names after the
                        // colon in these entries.
                        Object[] menuInfo = new Object[]{
                                context.getString(R.string.SaveWebFile) + "..-:SaveWebFile",
                                context.getString(R.string.SetAsVerticalBg) + "..:SetAsVerticalBg",
                                context.getString(R.string.SetAsHorezonBg) + "..-:SetAsHorezonBg",
                                context.getString(R.string.CancelMenu) + ":CancelMenu",
                        };
                        MenuPanel winMenu = new MenuPanel(context, menuInfo);
                        winMenu.setTag("MenuPanel_1");
                        winMenu.setListener(new EventPool().new NoOpListener() {
                            @Override
                            public void onOperate(EventPool.OperateEvent e) {
                                String eventName = e.getPara().toString();
                                if (eventName.equals("SaveWebFile")) {
                                    // Both saving and background setting receive the image URL
                                    // captured at long-press time, not the current page URL.
                                    saveWebFile(extra);
                                } else if (eventName.equals("SetAsVerticalBg")) {
                                    setAsBackground(extra, true);
                                } else if (eventName.equals("SetAsHorezonBg")) {
                                    setAsBackground(extra, false);
                                } else if (eventName.equals("CancelMenu")) {
                                    Launcher appContext = Launcher.getInstance(context);
                                    if (appContext != null) {
                                        appContext.handleDesktopClick();
                                    }
                                }
                            }
                        });
                        Launcher appContext = Launcher.getInstance(context);
                        if (appContext != null) {
                            // The menu is added to the launcher's desktop layout, not to this
                            // window.
                            appContext.desktopLayout.addView(winMenu);
                        }
                    }
                } else if (result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                    Launcher appContext = Launcher.getInstance(context);
                    if (appContext != null) {
                        appContext.handleDesktopClick();
                    }
                }
                return true;
            }
        });
        webView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    Launcher appContext = Launcher.getInstance(context);
                    if (appContext != null) {
                        appContext.handleDesktopClick();
                    }
                } catch (Exception ex) {
                }
            }
        });
        webView.requestFocus();
        // The WebView fills the window from the bottom of the title strip downward. For example, a
        // window 480 high whose strip ends at 94 gives a view 386 high.
        addView(webView, new AbsoluteLayout.LayoutParams(wLayoutParams.width, wLayoutParams.height - Setting.getBounds(titleBgView).bottom, 0, Setting.getBounds(titleBgView).bottom));
        // Raised again because the WebView, added after it, would otherwise cover the progress
        // bar.
        progressBar.bringToFront();
        setOnKeyListener(new OnKeyListener() {
            // Consumes Enter key-down events that reach this window. Every other key passes
            // through because the listener returns false.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                        webView.goBack();
                    }
                    return true;
                } else {
                    return false;
                }
            }

        });
        // Any download the page starts goes through the same folder picker and download overlay as
        // saving a long-pressed image.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        final long contentLength) {
                saveWebFile(url);
            }
        });
        addressInput.setOnKeyListener(
                new OnKeyListener() {
                    // On Enter, the address field loads its own text. loadPage rejects anything
                    // that is not an http or https URL and shows a toast instead.
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            loadPage(((LabeledEditText) v).getText());
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
        locator = new Locator();
        locator.init(context, true);
        locator.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent pe) {
                String eventName = pe.getPara().toString();
                if (eventName.contains(":")) {
                    latitude = Double.parseDouble(eventName.split(":")[0]);
                    longitude = Double.parseDouble(eventName.split(":")[1]);
                    locationTitle = eventName.split(":")[2];
                    region = eventName.split(":")[3];
                    addressInput.setText(context.getString(R.string.LocationTips) + locationTitle);
                    if (!locationReady) {
                        locationReady = true;
                        showMyLocation();
                    }
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (Exception e) {
        }
    }


    /**
     * Script bridge registered as local_obj. Its showSource method is annotated with
     * JavascriptInterface, which makes it callable from page scripts, and onPageFinished invokes
     * it with the document text.
     */
    public final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
        }
    }

    /**
     * Asks for a search term and loads a Baidu place search around the last fix with radius=500,
     * limited to the stored region. The confirm handler closes the dialog itself after starting
     * the load.
     */
    public void showSearchDialog() {
        final EditText etxtView = new EditText(context4);
        etxtView.setText("");
        CommonDialog inputDlg = new CommonDialog(context4);
        inputDlg.setIconId(R.drawable.icon_alert);
        inputDlg.setDialogTitle(context4.getString(R.string.InputTips));
        inputDlg.setMessageText(context4.getString(R.string.InputAddress));
        inputDlg.setConfirmButton(context4.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                String ss = etxtView.getText().toString().trim();
                String strUrl = "http://api.map.baidu.com/place/bg_search?query=" + ss + "&Location=" + latitude + "," + longitude + "&radius=500&region=" + region + "&output=html";
                loadPage(strUrl);
                dialog.cancel();
            }
        });
        inputDlg.setCancelButton(context4.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.cancel();
                    }
                });
        inputDlg.setCustomView(etxtView);
        inputDlg.setAutoDismiss(false);
        inputDlg.show();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.INVISIBLE) {
            if (!currentUrl.equals("about:blank")) {
                webView.loadUrl("about:blank");
            }
        } else if (visibility == View.VISIBLE) {
            if (currentUrl.equals("about:blank") && webView.canGoBack()) {
                webView.goBack();
            }
        }
    }

    public void showShortcutDialog() {
        // Creates a launcher shortcut to the current page, named by the user and defaulting to the
        // place title. The page favicon becomes the icon when one exists.
        final EditText etxtView = new EditText(context4);
        etxtView.setText(locationTitle);
        CommonDialog inputDlg = new CommonDialog(context4);
        inputDlg.setIconId(R.drawable.icon_alert);
        inputDlg.setDialogTitle(context4.getString(R.string.InputTips));
        inputDlg.setMessageText(context4.getString(R.string.CreateIEShortcutTips));
        inputDlg.setConfirmButton(context4.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                String ss = etxtView.getText().toString().trim();
                // An empty name shows a toast and returns before dialog.cancel, so the dialog
                // stays open for another try.
                if (ss.equals("")) {
                    Setting.showToast(context4, context4.getString(R.string.IEShortcutFailure));
                    return;
                }
                try {
                    BitmapDrawable favicon = null;
                    Bitmap ico = webView.getFavicon();
                    if (ico != null) {
                        favicon = new BitmapDrawable(ico);
                    }
                    currentUrl = currentUrl.replace("http://", "map://");
                    Launcher appContext = Launcher.getInstance(context4);
                    // Success needs both a running launcher and addFileFolderShortcut returning
                    // true. If either fails, the failure toast is shown.
                    if (appContext != null && appContext.addFileFolderShortcut(ss, currentUrl, favicon)) {
                        Setting.showToast(context4, context4.getString(R.string.CreateShutCutSuccess));
                        reportTag();
                    } else {
                        Setting.showToast(context4, context4.getString(R.string.MenuCreateShutCutFailure));
                    }
                } catch (Exception ex) {
                }

                dialog.cancel();
            }
        });
        inputDlg.setCancelButton(context4.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.cancel();
                    }
                });
        inputDlg.setCustomView(etxtView);
        inputDlg.setAutoDismiss(false);
        inputDlg.show();
    }

    /**
     * Loads the last reported position in the chosen engine. Google gets an ll query with a 0.1
     * span; any other engine gets a Baidu marker titled with the MyLocation string and the place
     * name. The locate button, the first location fix and setMapEngine all call this method.
     */
    public void showMyLocation() {
        if (mapEngine.equals("GoogleMap")) {
            loadPage("http://maps.google.com/maps?ll=" + latitude + "," + longitude + "&spn=0.1,0.1&t=t&hl=" + (Setting.isForeignLocale ? "en" : "zn"));
        } else {
            String strUrl = "http://api.map.baidu.com/marker?Location=" + latitude + "," + longitude + "&title=" + context4.getString(R.string.MyLocation) + "&content=" + locationTitle + "&output=html";
            loadPage(strUrl);
        }
    }

    /**
     * Only http or https URLs reach the WebView; any other input shows the wrong-URL toast. The
     * first URL accepted is remembered in firstUrl. Exceptions from loading are swallowed.
     */
    private void loadPage(String strUrl) {
        try {
            if (URLUtil.isNetworkUrl(strUrl)) {
                if (firstUrl.equals("")) {
                    firstUrl = strUrl;
                }
                webView.loadUrl(strUrl);
            } else {
                Setting.showToast(context4, context4.getString(R.string.UrlIsWrong));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Saves the current page as a favourite under a user-supplied title, defaulting to the place
     * title. The list is stored as one string under the MapFavorate setting.
     */
    public void showFavoriteDialog() {
        final EditText etxtView = new EditText(context4);
        etxtView.setText(locationTitle);
        CommonDialog inputDlg = new CommonDialog(context4);
        inputDlg.setIconId(R.drawable.icon_alert);
        inputDlg.setDialogTitle(context4.getString(R.string.InputTips));
        inputDlg.setMessageText(context4.getString(R.string.InputFavoTitleTips));
        inputDlg.setConfirmButton(context4.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                String ss = etxtView.getText().toString().trim();
                if (ss.equals("")) {
                    Setting.showToast(context4, context4.getString(R.string.InputWebTitleNull));
                    return;
                }
                // Each entry is the title, an inner separator token and then the URL. If an
                // identical entry is already stored, the handler returns with the dialog still
                // open and saves nothing.
                ss += "tesudefengefu" + currentUrl;
                String urlList = Setting.readSetting(context4, "MapFavorate", "");
                if (urlList.contains(ss)) {
                    return;
                }
                // The new entry is placed before the stored list and the result is split on the
                // list separator. For example, a new entry E and stored "A<sep>B<sep>" give
                // "E<sep>A<sep>B<sep>", which splits into E, A, B (the trailing empty piece is
                // dropped). The list is then saved as "E<sep>A<sep>B<sep>", newest first.
                ss += "tesufengefu" + urlList;
                String[] oo = ss.split("tesufengefu");
                ss = "";
                int count = 0;
                for (String o : oo) {
                    // Keeps at most 10 non-empty entries, each followed by the list separator. Any
                    // older entries beyond the tenth are dropped.
                    if (count < 10) {
                        o = o.trim();
                        if (!o.equals("")) {
                            ss += o + "tesufengefu";
                            count++;
                        }
                    }
                }
                Setting.saveSetting(context4, "MapFavorate", ss);
                Setting.showToast(context4, context4.getString(R.string.SaveFavorateSuccess));
                dialog.cancel();
            }
        });
        inputDlg.setCancelButton(context4.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.cancel();
                    }
                });
        inputDlg.setCustomView(etxtView);
        inputDlg.setAutoDismiss(false);
        inputDlg.show();
    }

    /**
     * Asks for a destination and loads a Baidu driving route that starts at the last fix, labelled
     * with the MyLocation string, within the stored region.
     */
    public void showRouteDialog() {
        final EditText etxtView = new EditText(context4);
        etxtView.setText("");
        CommonDialog inputDlg = new CommonDialog(context4);
        inputDlg.setIconId(R.drawable.icon_alert);
        inputDlg.setDialogTitle(context4.getString(R.string.InputTips));
        inputDlg.setMessageText(context4.getString(R.string.InputDesAddress));
        inputDlg.setConfirmButton(context4.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                String ss = etxtView.getText().toString().trim();
                String strUrl = "http://api.map.baidu.com/direction?origin=latlng:" + latitude + "," + longitude + "|name:" + context4.getString(R.string.MyLocation) + "&destination=" + ss + "&mode=driving&region=" + region + "&output=html";
                loadPage(strUrl);
                dialog.cancel();
            }
        });
        inputDlg.setCancelButton(context4.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.cancel();
                    }
                });
        inputDlg.setCustomView(etxtView);
        inputDlg.setAutoDismiss(false);
        inputDlg.show();
    }

    /**
     * Both history methods step only when the WebView reports history in that direction; otherwise
     * they do nothing.
     */
    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void goForward() {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    public void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Lets the user pick a folder and file name, with a random six-digit default, and then renders
     * the whole page into a bitmap and saves it there. On success, a dialog offers to open the
     * saved file.
     */
    public void captureScreenshot() {
        final SelectDir dirSelForWrite = new SelectDir(context4, "SetPhotoDir", context4.getString(R.string.SaveWebFileTips),
                "WebShot" + Setting.randomDigits(6) + ".jpg", SelectDir.SelectMode.DirFile,
                new AbsoluteLayout.LayoutParams(Setting.screenWidth, windowSettings.height, 0, 0));
        dirSelForWrite.bringToFront();
        dirSelForWrite.setTag("SelectDir");
        dirSelForWrite.setListener2(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent e) {
                final String path = e.getPara().toString();
                // The picker is removed before its result is handled, both on close and when a
                // path is chosen.
                removeTaggedView("SelectDir");
                if (path.equals("CloseEvent")) {
                    return;
                }
                try {
                    Picture picture = webView.capturePicture();
                    // The bitmap matches the full picture size, which can be larger than the
                    // visible view. RGB_565 uses two bytes per pixel, so for example a 1080x4000
                    // page needs about 8.6 MB. Any failure, including running out of memory as an
                    // exception, shows the failure toast.
                    Bitmap b = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.RGB_565);
                    Canvas c = new Canvas(b);
                    picture.draw(c);
                    Setting.saveBitmapPng(b, path);
                    CommonDialog showFileLocation = new CommonDialog(context4);
                    showFileLocation.setDialogTitle(context4.getString(R.string.Tips));
                    showFileLocation.setMessageText(String.format(context4.getString(R.string.CaptureWebSuccess), path));
                    showFileLocation.setIconId(R.drawable.icon_question);
                    showFileLocation.setConfirmButton(context4.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            try {
                                // Errors while opening the saved file are ignored.
                                AppIntents.openFile(context4, path);
                            } catch (Exception e) {
                            }
                        }
                    });
                    showFileLocation.setCancelButton(context4.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.cancel();
                        }
                    });
                    showFileLocation.show();
                } catch (Exception ex) {
                    Setting.showToast(context4, context4.getString(R.string.CaptureWebFailure));
                }
            }
        });
        addView(dirSelForWrite);
        dirSelForWrite.bringToFront();
    }

    /**
     * Asks for a bus line name and loads the Baidu line page for it within the stored region.
     */
    public void showBusLineDialog() {
        final EditText etxtView = new EditText(context4);
        etxtView.setText("");
        CommonDialog inputDlg = new CommonDialog(context4);
        inputDlg.setIconId(R.drawable.icon_alert);
        inputDlg.setDialogTitle(context4.getString(R.string.InputTips));
        inputDlg.setMessageText(context4.getString(R.string.ex_map_bus));
        inputDlg.setConfirmButton(context4.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                String busLine = etxtView.getText().toString().trim();
                String strUrl = "http://api.map.baidu.com/line?region=" + region + "&name=" + busLine + "&output=html ";
                loadPage(strUrl);
                dialog.cancel();
            }
        });
        inputDlg.setCancelButton(context4.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.cancel();
                    }
                });
        inputDlg.setCustomView(etxtView);
        inputDlg.setAutoDismiss(false);
        inputDlg.show();
    }

    /**
     * Downloads a URL to a user-chosen path in two overlay steps: a SelectDir picker, which
     * defaults to the file name from the URL, and then a DownloadView progress overlay. Used both
     * by the image long-press menu and by the WebView download listener.
     */
    private void saveWebFile(final String url) {
        final SelectDir dirSelForWrite = new SelectDir(context4, "SetPhotoDir", context4.getString(R.string.SaveWebFileTips),
                Setting.fileNameOf(url), SelectDir.SelectMode.DirFile,
                new AbsoluteLayout.LayoutParams(Setting.screenWidth, windowSettings.height, 0, 0));
        dirSelForWrite.bringToFront();
        dirSelForWrite.setTag("SelectDir");
        dirSelForWrite.setListener2(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent e) {
                final String path = e.getPara().toString();
                removeTaggedView("SelectDir");
                if (path.equals("CloseEvent")) {
                    // Closing the picker skips the download. It calls reportTag only when
                    // finishAfterSave is set.
                    if (finishAfterSave) {
                        reportTag();
                    }
                    return;
                }
                // The download overlay covers the whole window. Its listener treats "CloseEvent"
                // as a dismissal and any other event as a finished download.
                DownloadView processBar = new DownloadView(context4, url, path, new AbsoluteLayout.LayoutParams(windowSettings.width, windowSettings.height, 0, 0));
                processBar.setTag("DownloadProcessBar");
                processBar.setListener(new EventPool().new NoOpListener() {
                    @Override
                    public void onOperate(EventPool.OperateEvent e) {
                        String eventName = e.getPara().toString();
                        removeTaggedView("DownloadProcessBar");
                        if (eventName.equals("CloseEvent")) {
                            return;
                        }
                        // URLs under /Tools/sound/ are unzipped into the storage directory and
                        // confirmed with a toast. Unzip failures are silent. All other files get a
                        // dialog offering to open them.
                        if (url.contains("/Tools/sound/")) {
                            try {
                                ArchiveExtractor.unzip(path, Setting.storageDir);
                                Setting.showToast(context4, context4.getString(R.string.WebAlarmSetSuccess));
                            } catch (Exception e1) {
                            }
                        } else {
                            CommonDialog showFileLocation = new CommonDialog(context4);
                            showFileLocation.setDialogTitle(context4.getString(R.string.Tips));
                            showFileLocation.setMessageText(String.format(context4.getString(R.string.FileSavedSuccess), path));
                            showFileLocation.setIconId(R.drawable.icon_question);
                            showFileLocation.setConfirmButton(context4.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int arg1) {
                                    try {
                                        AppIntents.openFile(context4, path);
                                        if (finishAfterSave) {
                                            reportTag();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            showFileLocation.setCancelButton(context4.getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int arg1) {
                                    dialog.cancel();
                                    if (finishAfterSave) {
                                        reportTag();
                                    }
                                }
                            });
                            showFileLocation.show();
                        }
                    }
                });
                addView(processBar);
                processBar.bringToFront();
            }
        });
        addView(dirSelForWrite);
        dirSelForWrite.bringToFront();
    }

    @Override
    public void onShown() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            reportTag();
        }
    }

    /**
     * Public entry for loading a URL from outside the window. It applies the same network-URL
     * check as the address field.
     */
    public void openUrl(String url) {
        loadPage(url);
    }

    @Override
    public void onRemoved() {
        // Loads a blank page and stops the location updates so the map stops its activity once
        // the window is removed.
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
        locator.stop();
    }

    /**
     * Switches the engine and saves it under MapEngine, so the constructor picks it up next time.
     * It then reloads the current position in the new engine.
     */
    public void setMapEngine(String engine) {
        mapEngine = engine;
        Setting.setExclusiveFlag("GoogleMap,BaiduMap", mapEngine);
        Setting.saveSetting(context4, "MapEngine", mapEngine);
        showMyLocation();
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        windowSettings = Setting.getBounds(layoutParams);
        backButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(31), Setting.scaleSmall(34), 0, 0));
        Setting.LayoutBounds backPosition = Setting.getBounds(backButton);
        forwardButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(28), backPosition.height, backPosition.right, backPosition.top));
        Setting.LayoutBounds forwardPosition = Setting.getBounds(forwardButton);
        menuButton.setLayoutParams(Setting.makeLayoutParams(forwardPosition.right, forwardPosition.top, Setting.scaleSmall(46), forwardPosition.height));
        Setting.LayoutBounds menuPosition = Setting.getBounds(menuButton);
        faviconView.setLayoutParams(Setting.makeLayoutParams(menuPosition.right - Setting.size24, (menuPosition.height - Setting.size24) / 2, Setting.size24, Setting.size24));
        rightBgView.setLayoutParams(Setting.makeLayoutParams(windowSettings.width - Setting.scaleSmall(8), forwardPosition.top, Setting.scaleSmall(8), forwardPosition.height));
        stopButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(31), forwardPosition.height, windowSettings.width - Setting.scaleSmall(31), forwardPosition.top));
        Setting.LayoutBounds reloadPosition = Setting.getBounds(stopButton);
        midView.setLayoutParams(Setting.makeLayoutParams(menuPosition.right, forwardPosition.top,reloadPosition.left - menuPosition.right,forwardPosition.height));
        Setting.LayoutBounds midPosition = Setting.getBounds(midView);
        addressInput.setLayoutParams(Setting.makeLayoutParams(midPosition.left, backPosition.top, reloadPosition.left - midPosition.left - Setting.inputMargin, backPosition.height));
        navBar.updateLayout(new AbsoluteLayout.LayoutParams(windowSettings.width, Setting.size40, 0, Setting.getBounds(menuButton).bottom));
        Setting.LayoutBounds titlePosition = Setting.getBounds(navBar);
        titleBgView.setLayoutParams(Setting.makeLayoutParams(0, titlePosition.bottom, windowSettings.width, Setting.scaleSmall(20)));
        Setting.LayoutBounds bgpos = Setting.getBounds(titleBgView);
        titleView.setLayoutParams(Setting.makeLayoutParams(bgpos.left + 5, bgpos.top, bgpos.width, bgpos.height));
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(windowSettings.width, Setting.size10, 0, windowSettings.height - Setting.size10));
        webView.setLayoutParams(new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height - Setting.getBounds(titleBgView).bottom, 0, Setting.getBounds(titleBgView).bottom));
        progressBar.bringToFront();
        stopButton.bringToFront();
        faviconView.bringToFront();
        addressInput.bringToFront();
        // Open folder pickers are resized to the new window size and kept on top. Any child whose
        // tag starts with "SelectDir" is cast to SelectDir.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() != null && getChildAt(i).getTag().toString().startsWith("SelectDir")) {
                ((SelectDir) getChildAt(i)).onLayoutParamsChanged(new AbsoluteLayout.LayoutParams(windowSettings.width, windowSettings.height, 0, 0));
                ((SelectDir) getChildAt(i)).bringToFront();
            }
        }
    }

    /**
     * Downloads a long-pressed image into a per-day folder and applies it as the launcher
     * background. When the image's proportions do not match the screen, the user is asked before
     * it is applied.
     */
    final private void setAsBackground(String url, final boolean isVertical) {
        // The save folder is a per-day subfolder of the download directory, created on demand. If
        // it still does not exist afterwards, nothing is downloaded.
        String saveName = com.bramenex.Setting.windowsDownloadDir + Setting.todayString() + "/";
        if (!new File(saveName).exists()) {
            new File(saveName).mkdirs();
        }
        if (new File(saveName).exists()) {
            // The file name is six random digits followed by whatever fileExtension returns for
            // the URL.
            saveName += Setting.randomDigits(6) + Setting.fileExtension(url);
            final String filePath = saveName;
            DownloadView processBar = new DownloadView(context4, url, saveName, new AbsoluteLayout.LayoutParams(windowSettings.width, windowSettings.height, 0, 0));
            processBar.setTag("DownloadProcessBar");
            processBar.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent e) {
                    String eventName = e.getPara().toString();
                    removeTaggedView("DownloadProcessBar");
                    if (eventName.equals("CloseEvent")) {
                        return;
                    }
                    Bitmap bm = null;
                    try {
                        // A null result from decoding means the file is not a readable image, so
                        // nothing is applied.
                        bm = BitmapFactory.decodeFile(filePath);
                    } catch (Exception ex) {
                        return;
                    }
                    // the downloaded file could not be decoded as an image
                    if (bm == null) {
                        return;
                    }
                    boolean reSizeNeeded = false;
                    if (isVertical) {
                        // Compares integer quotients, so fractions are dropped. For a 720x1280
                        // screen, a vertical 1440x2560 image gives 2 and 2, so it is applied
                        // directly. A 720x1000 image gives 1 and 0, so the size dialog appears
                        // instead. Horizontal mode swaps the screen sides in the two divisions.
                        reSizeNeeded = bm.getWidth() / Setting.screenWidth == bm.getHeight() / Setting.screenHeight;
                    } else {
                        reSizeNeeded = bm.getWidth() / Setting.screenHeight == bm.getHeight() / Setting.screenWidth;
                    }
                    if (reSizeNeeded) {
                        try {
                            Launcher appContext = Launcher.getInstance(context4);
                            if (appContext != null) {
                                appContext.setBackgroundImage(filePath);
                            }
                        } catch (Exception ex) {
                        }
                    } else {
                        CommonDialog confirmDlg = new CommonDialog(context4);
                        confirmDlg.setDialogTitle(context4.getString(R.string.Tips));
                        // The message is formatted with the screen width and height, and choosing
                        // yes applies the image anyway.
                        confirmDlg.setMessageText(String.format(context4.getString(R.string.PictureSizeError), Setting.screenWidth, Setting.screenHeight));
                        confirmDlg.setIconId(R.drawable.icon_question);
                        confirmDlg.setConfirmButton(context4.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                                try {
                                    Launcher appContext = Launcher.getInstance(context4);
                                    if (appContext != null) {
                                        appContext.setBackgroundImage(filePath);
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        });
                        confirmDlg.setCancelButton(context4.getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.cancel();
                            }
                        });
                        confirmDlg.show();
                    }
                }
            });
            addView(processBar);
            processBar.bringToFront();
        }
    }

    @Override
    public void removeTaggedView(String viewTag) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getTag() != null && getChildAt(i).getTag().toString().equals(viewTag)) {
                try {
                    removeViewAt(i);
                } catch (Exception ex) {
                }
            }
        }
    }

}
