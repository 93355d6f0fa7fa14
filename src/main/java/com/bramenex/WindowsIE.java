/*
 * Runs an in-app browser window: a toolbar row of back, forward, menu and refresh controls around
 * a URL field, a menu strip, and a WebPanel whose web view shows pages. Typed text, history picks
 * and dialogs all funnel into navigate, which turns the text into an http(s) or search URL, stores
 * it in two saved lists and loads it. The web view callbacks then write the final URL, title and
 * favicon back to the toolbar, the parent BaseWindow and the Launcher. Page scripts reach Java
 * through two JavaScript bridges. classifyUrl's page type decides when visits are counted by a
 * delayed timer and when daily news or search tasks are reported, partly at removal in onRemoved.
 */
package com.bramenex;

import com.sollanix.mobiletool.SystemInfo;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.control.AlbumTile;
import com.bramenex.control.BaseWindow;
import com.bramenex.control.MenuPanel;
import com.bramenex.control.SelectDir;
import com.bramenex.control.SuperWindow;
import com.bramenex.control.WebPanel;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.InviteWindow;
import com.bramenex.mobilecircle.NewSearchCenter;
import com.bramenex.mobilecircle.adapter.BrowsCacheAdapter;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.GameDateList;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.ObjectCache;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.AppUtils;
import com.bramenex.newmobiletool.TaskExecutors;
import com.bramenex.task.AppConfig;
import com.bramenex.widget.CircleProgressBar;
import com.ixvaria.ConfigCache;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.FileDownloader;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.control.LabeledEditText;
import com.sollanix.control.MyImageView;
import com.sollanix.control.MyWebView;
import com.sollanix.mobiletool.FileCopier;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WindowsIE extends SuperWindow {
    /**
     * Static, so initX5Environment schedules its setup at most once per process, however many
     * browser windows are created.
     */
    private static boolean x5Initialized = false;

    private com.sollanix.control.LabeledEditText urlInput = null;
    private ImageButtonEx backButton;
    private ImageButtonEx forwardButton;
    private MyImageView menuButton;
    private MyImageView rightBg;
    private ImageButtonEx refreshButton;
    private MyImageView midBg;
    private MyImageView ieLogo;
    private WebPanel webPanel;
    private com.bramenex.control.IEMenuLayout shareMenu;

    /**
     * Current layout params of the window. onLayoutParamsChanged replaces them, and they size the
     * web panel, the progress circle and the panel's return from full screen.
     */
    private AbsoluteLayout.LayoutParams baseParams;
    /**
     * Bounds of the menu strip. Its bottom edge is where the web panel starts, so the panel height
     * is the window height minus this bottom.
     */
    private Setting.LayoutBounds webBounds;
    private Context context10;
    /**
     * Holds the first network URL that navigate loads. It is written only while still empty.
     */
    private String firstUrl = "";
    /**
     * URL of the page most recently started, finished or navigated to. The URL field falls back to
     * it when it loses focus, and the script bridge checks it before acting.
     */
    private String lastPageUrl = "";
    private Bitmap favicon = null;
    private String pageTitle = "";
    /**
     * Set by loadPageUrl when the URL asks for no bar. onLayoutParamsChanged then gives the
     * toolbar row, logo and menu strip zero height.
     */
    private boolean noBarMode = false;
    /**
     * Mirrors the URL field's focus. It keeps page callbacks from overwriting text being typed,
     * and showHistoryPopup does nothing while it is false.
     */
    private boolean urlFocused = false;
    /**
     * searchHistory clears and refills this one list and returns the list itself, so each search
     * replaces the previous result.
     */
    private ArrayList<String> matchedHistory = new ArrayList<>();
    /**
     * URLs already counted by recordUrlTask, kept for the life of this window.
     */
    private ArrayList<String> visitedUrls = new ArrayList<>();
    /**
     * Raised once per newly counted URL. onRemoved only tests whether it is above zero.
     */
    private int pendingRecordCount = 0;
    /**
     * True while the web panel is hosted on the launcher's desktop layout instead of this window.
     * toggleFullscreen flips it.
     */
    private boolean fullscreen = false;
    private LinearLayout toolbarLayout;
    private int toolbarHeight;
    /**
     * Visible text of the last finished page, delivered by the showSource script call.
     */
    private String pageSource;
    /**
     * URL that navigate, loadPageUrl or a finished home page last set. recordUrlTask and the
     * EventBus message handler both compare against it.
     */
    private String currentUrl;
    private CircleProgressBar circleBar;
    /**
     * Rotation target of the progress circle, advanced in steps of 90 by vertical swipes on the
     * page and reset to 0 after a completed news task.
     */
    private int rotation = 0;
    /**
     * Set while a news-task completion request is in flight, so reaching full progress again
     * cannot send a second request.
     */
    private boolean newsLoading = false;
    // Counts a page URL once it has stayed open long enough, skipping URLs already counted.
    Runnable recordUrlTask = new Runnable() {
        public void run() {
            // An empty currentUrl skips the duplicate scan below. A URL already in visitedUrls
            // returns without changing the count.
            if (!TextUtils.isEmpty(currentUrl)) {
                for (int i = 0; i < visitedUrls.size(); i++) {
                    String cached = visitedUrls.get(i);
                    if (cached != null && cached.equals(currentUrl)) {
                        return;
                    }
                }
            }

            pendingRecordCount++;
            visitedUrls.add(currentUrl);
        }
    };

    /**
     * Page kind set by classifyUrl: 0 for the home page, 1 for a search result, 2 for anything
     * else. onRemoved also sets it to 2 once a task has been handled.
     */
    private int pageType = 0;
    /**
     * Becomes true 8 seconds after a search page finishes loading. onRemoved reports the search
     * task only when it is set.
     */
    private boolean searchPending = false;
    /**
     * Guards showInputUrlDialog against opening a second dialog while one is already showing.
     */
    private boolean addingUrl = false;
    private View historyPopup;
    private BrowsCacheAdapter historyAdapter;
    /**
     * Set by touches on the URL field or the history list, so that dispatchTouchEvent does not
     * hide the popup on the ACTION_UP of that same gesture.
     */
    private boolean suppressHistoryPopup = false;

    /**
     * Lays out the toolbar row from left to right, placing each control from the bounds of the one
     * before it. It then builds the menu strip and the web panel below the row and wires every
     * listener. The panel must exist before the listeners, since they all reach into
     * webPanel.webView.
     */
    public WindowsIE(final Context context, AbsoluteLayout.LayoutParams params) {
        super(context);
        // Registration lets message receive EventBus posts on the main thread. onRemoved
        // unregisters.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        this.context10 = context;
        // Inherited flag that onShown uses as "back was pressed once already". Starting false
        // means the first back press with no history only shows a toast.
        animating = false;
        setLayoutParams(params);
        this.baseParams = params;
        this.windowSettings = Setting.getBounds(params);

        // The back button's bounds (41 by 45, scaled, at the origin) set the top and height that
        // every later control in the row copies.
        backButton = new ImageButtonEx(context,
                R.drawable.ieback, R.drawable.ieback_over,
                new AbsoluteLayout.LayoutParams(Setting.scaleSmall(41), Setting.scaleSmall(45), 0, 0));
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (Launcher.getInstance(context) != null) {
                    // Hides the soft keyboard before navigating so it does not stay over the page.
                    Launcher.getInstance(context).toggleSoftInput(false);
                }
                if (hasBackHistory()) {
                    WindowsIE.this.webPanel.webView.goBack();
                }
            }
        });

        addView(backButton);
        // The forward button is placed flush to the right of the back button, with the same height
        // and top.
        Setting.LayoutBounds backBounds = Setting.getBounds(this.backButton);
        forwardButton = new ImageButtonEx(context,
                R.drawable.iepre, R.drawable.iepre_over,
                new AbsoluteLayout.LayoutParams(Setting.scaleSmall(37), backBounds.height, backBounds.right, backBounds.top));
        forwardButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context).toggleSoftInput(false);
                }
                // Each null check returns quietly, because onRemoved can null webPanel while this
                // listener still exists.
                if (webPanel == null) return;
                if (webPanel.webView == null) return;
                if (!webPanel.webView.canGoForward()) return;
                WindowsIE.this.webPanel.webView.goForward();
            }
        });
        addView(forwardButton);
        Setting.LayoutBounds forwardBounds = Setting.getBounds(forwardButton);
        menuButton = com.bramenex.Setting.addResImageView(context, this,
                R.drawable.menu,
                forwardBounds.right, forwardBounds.top, Setting.scaleSmall(61), forwardBounds.height);
        Setting.LayoutBounds menuBounds = Setting.getBounds(menuButton);
        // The logo is right-aligned inside the menu button's area and centred vertically. For
        // example, with a row height of 45 and a favicon size of 32, x is menuRight minus 5 minus
        // 32, and y is (45 - 32) / 2 = 6 after integer division.
        int size = Setting.faviconSize;
        ieLogo = com.bramenex.Setting.addResImageView(context, this,
                R.drawable.ie,
                menuBounds.right - Setting.scaleSmall(5) - size, (menuBounds.height - size) / 2, size, size);

        // An 11-pixel (scaled) end cap pinned to the window's right edge. The refresh button is
        // then placed relative to it.
        rightBg = com.bramenex.Setting.addResImageView(context, this,
                R.drawable.explorer_bg_right, this.windowSettings.width - Setting.scaleSmall(11),
                forwardBounds.top,
                Setting.scaleSmall(11), forwardBounds.height);
        Setting.LayoutBounds rightBounds = Setting.getBounds(rightBg);
        // The refresh button sits directly left of the end cap, 34 scaled pixels wide.
        refreshButton = new ImageButtonEx(context,
                R.drawable.ierefresh, R.drawable.ierefresh_over,
                new AbsoluteLayout.LayoutParams(Setting.scaleSmall(34),
                        forwardBounds.height, rightBounds.left - Setting.scaleSmall(34),
                        forwardBounds.top));
        refreshButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context).toggleSoftInput(false);
                }
                if (urlInput != null) {
                    // Refresh navigates to whatever the field holds instead of reloading. Edited
                    // text is therefore loaded, and the URL is recorded in history again.
                    String url = urlInput.getText();
                    if (url != null) {
                        WindowsIE.this.navigate(url);
                    }
                }
            }
        });
        addView(refreshButton);
        Setting.LayoutBounds refreshBounds = Setting.getBounds(refreshButton);
        // The middle background stretches from the menu button's right edge to the refresh
        // button's left edge. The URL field and the history popup reuse its width.
        midBg = com.bramenex.Setting.addResImageView(context, this,
                R.drawable.iemid, menuBounds.right, forwardBounds.top, refreshBounds.left - menuBounds.right, forwardBounds.height);

        Setting.LayoutBounds midBounds = Setting.getBounds(midBg);
        String url = context.getString(R.string.UrlHint);
        // The field starts at the middle background's left edge and stops editMargin short of the
        // refresh button.
        urlInput = Setting.addLabeledControl(context, this, "", "", url, midBounds.left, backBounds.top, (refreshBounds.left - midBounds.left - Setting.editMargin), backBounds.height);
        urlInput.getInput().setTextColor(Color.BLACK);
        urlInput.getInput().setTextSize(Setting.scaleMedium(13));
        urlInput.getInput().setGravity(Gravity.CENTER_VERTICAL);
        urlInput.getInput().setPadding(5, 0, 0, 0);
        urlInput.getInput().setSingleLine();
        urlInput.getInput().setBackgroundDrawable(null);
        urlInput.getInput().clearFocus();
        // With select-all on focus, the first character typed replaces the shown URL.
        urlInput.getInput().setSelectAllOnFocus(true);

        urlInput.getInput().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap shows the saved browsing entries that contain the current field text.
                List<String> list = WindowsIE.this.searchHistory(WindowsIE.this.urlInput.getInput().getText().toString());
                WindowsIE.this.showHistoryPopup(list);
            }
        });
        // A long press empties the field and forces focus. searchHistory("") then matches every
        // non-empty record. Returning false lets the default long-click handling run as well.
        urlInput.getInput().setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                EditText edit = (EditText) v;
                edit.setText("");
                edit.setFocusable(true);
                edit.setFocusableInTouchMode(true);
                edit.requestFocus();
                List<String> list = WindowsIE.this.searchHistory(edit.getText().toString());
                WindowsIE.this.showHistoryPopup(list);
                return false;
            }
        });
        urlInput.getInput().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, the field goes back to lastPageUrl so half-typed text does not
                // stay visible.
                urlFocused = hasFocus;
                if (!hasFocus && lastPageUrl != null) {
                    urlInput.setText(lastPageUrl);
                }
            }
        });
        urlInput.getInput().setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter in the inner edit text navigates and is consumed so no newline is
                // inserted.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    WindowsIE.this.navigate(WindowsIE.this.urlInput.getInput().getText().toString());
                    return true;
                }
                return false;
            }

        });
        urlInput.getInput().addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                // Re-filters the history on every edit. showHistoryPopup returns at once unless
                // the field is focused, so setText calls from page callbacks do not open the
                // popup.
                List<String> list = WindowsIE.this.searchHistory(editable.toString());
                WindowsIE.this.showHistoryPopup(list);
            }
        });
        urlInput.getInput().setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Marks the gesture as the field's own. The flag is cleared again on ACTION_UP,
                // after dispatchTouchEvent has already read it; see dispatchTouchEvent.
                WindowsIE.this.suppressHistoryPopup = true;
                if (event.getAction() == MotionEvent.ACTION_UP)
                    WindowsIE.this.suppressHistoryPopup = false;
                return false;
            }
        });

        // The menu strip spans the full width just below the toolbar row, menuBarHeight tall.
        this.shareMenu = new com.bramenex.control.IEMenuLayout(context, new AbsoluteLayout.LayoutParams(this.windowSettings.width, Setting.menuBarHeight, 0, backBounds.bottom));
        addView(this.shareMenu);
        this.webBounds = Setting.getBounds(this.shareMenu);
        // Views added later draw on top. The refresh button, logo and field are raised above the
        // backgrounds and menu strip they overlap.
        refreshButton.bringToFront();
        ieLogo.bringToFront();
        urlInput.bringToFront();
        // The web panel fills the rest of the window below the menu strip.
        webPanel = new WebPanel(context, new AbsoluteLayout.LayoutParams(params.width, params.height - this.webBounds.bottom, 0, this.webBounds.bottom), "");

        webPanel.webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                lastPageUrl = url;
                super.onPageStarted(webView, url, favicon);
            }

            public void onPageFinished(WebView webView, String url) {
                if (webPanel == null) return;
                // Network images are allowed again after each finished load.
                webPanel.webSettings.setBlockNetworkImage(false);
                // The finished URL replaces the field text only when the user is not typing in it.
                if (!urlFocused) {
                    urlInput.setText(url);
                }
                lastPageUrl = url;
                if (webPanel.progressBar != null) {
                    webPanel.progressBar.setVisibility(View.INVISIBLE);
                }

                // Runs script that passes the page's visible text to the local_obj bridge, whose
                // showSource stores it in pageSource.
                webView.loadUrl("javascript:window.local_obj.showSource(''+document.getElementsByTagName('html')[0].innerText+'');");

                // A page favicon, when present, becomes the logo, the parent window's background
                // and the launcher's icon for this window. Otherwise all three fall back to the
                // default ie drawable.
                WindowsIE.this.favicon = webPanel.webView.getFavicon();
                if (WindowsIE.this.favicon != null) {
                    WindowsIE.this.ieLogo.setImageDrawable(new BitmapDrawable(WindowsIE.this.favicon));
                    ((BaseWindow) WindowsIE.this.getParent()).setWindowBackground(new BitmapDrawable(WindowsIE.this.favicon));
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).updateWindowIcon(WindowsIE.this.getParentTag(), new BitmapDrawable(WindowsIE.this.favicon));
                    }
                } else {
                    WindowsIE.this.ieLogo.setImageBitmap(Setting.getDrawableBitmap(context, R.drawable.ie));
                    ((BaseWindow) WindowsIE.this.getParent()).setWindowBackground(Setting.loadDrawableRes(context, R.drawable.ie));
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).updateWindowIcon(WindowsIE.this.getParentTag(), Setting.loadDrawableRes(context, R.drawable.ie));
                    }
                }
                // After the icons: the news progress circle is updated, and a visit count is
                // scheduled for the home page.
                updateNewsBar();
                scheduleRecordIfNeeded(url);
                // A search page arms searchPending 8 seconds later. A search result closed sooner
                // than that therefore never reaches the search-task report in onRemoved.
                if (pageType == 1 && Launcher.getInstance(context) != null && Launcher.getInstance(context).getHandler() != null) {
                    Launcher.getInstance(context).getHandler().postDelayed(new Runnable() {
                        public void run() {
                            searchPending = true;
                        }
                    }, 8000L);
                }
                super.onPageFinished(webView, url);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Both branches stop the load, clear the view and show the bundled 404 page. The
                // -2 branch goes through webPanel and does nothing once the panel is gone.
                if (-2 == errorCode) {
                    view.stopLoading();
                    view.clearView();
                    if (webPanel != null) {
                        if (webPanel.webView != null) {
                             webPanel.webView.loadUrl("file:///android_asset/404.html");
                        }
                    }
                } else {
                    view.stopLoading();
                    view.clearView();
                    view.loadUrl("file:///android_asset/404.html");
                }
            }

            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Any new navigation cancels the pending visit count, so a page left within 10
                // seconds is not counted.
                cancelRecordTask();
                // Schemes other than http and https are parsed as intent URIs and handed to the
                // system. Returning true keeps the web view from loading them, and parse or launch
                // failures are swallowed.
                if (url != null && !url.toLowerCase().startsWith("http:") && !url.toLowerCase().startsWith("https:")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector, with the BROWSABLE category added,
                        // leaves the system to resolve the intent by its action and data alone.
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        context.startActivity(intent);
                    } catch (Exception localException) {
                    }
                    return true;
                }
                if (webPanel == null) return false;
                try {
                    // For http(s) links, the field and lastPageUrl are updated and the progress
                    // bar is shown. Returning false lets the web view load the link itself.
                    urlInput.setText(url);
                    lastPageUrl = url;
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).removeMenuPanels();
                    }
                } catch (Exception localException1) {
                }
                if (webPanel.progressBar != null) {
                    webPanel.progressBar.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        webPanel.webView.setWebChromeClient(new WebChromeClient() {

            public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
                // Alerts appear as yes/no dialogs. Returning true tells the web view the app
                // handles the dialog, so the page waits for confirm or cancel.
                CommonDialog dlg = new CommonDialog(context);
                dlg.setDialogTitle(context.getString(R.string.IeConfirmDlg));
                dlg.setMessageText(message);
                dlg.setIconId(R.drawable.icon_question);
                dlg.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (result != null)
                            result.confirm();
                    }
                });
                dlg.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (result != null)
                            result.cancel();
                    }
                });
                dlg.setJsResult(result);
                dlg.show();
                return true;
            }

            // Confirms use the same dialog as alerts, with a different title.
            public boolean onJsConfirm(WebView webView, String url, String message, final JsResult result) {
                CommonDialog dlg = new CommonDialog(context);
                dlg.setDialogTitle(context.getString(R.string.IeSelectDlg));
                dlg.setMessageText(message);
                dlg.setIconId(R.drawable.icon_question);
                dlg.setJsResult(result);
                dlg.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (result != null)
                            result.confirm();
                    }
                });
                dlg.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (result != null)
                            result.cancel();
                    }
                });
                dlg.show();
                return true;
            }

            public void onProgressChanged(WebView webView, int newProgress) {
                if (webPanel != null) {
                    if (webPanel.progressBar != null) {
                        webPanel.progressBar.setProgress(newProgress);
                        // Hides the progress bar at 100 as well as in onPageFinished, whichever
                        // comes first.
                        if (newProgress == 100) {
                            webPanel.progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                super.onProgressChanged(webView, newProgress);
            }

            // The title goes into the parent window's title (after a fixed prefix), its tag and
            // the launcher label. pageTitle seeds the favorite and shortcut dialogs.
            public void onReceivedTitle(WebView webView, String title) {
                if (webPanel == null) return;
                ((BaseWindow) WindowsIE.this.getParent()).setTitle(context.getString(R.string.IeTitle) + title);
                ((BaseWindow) WindowsIE.this.getParent()).appendTag(title);
                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context).setAppLabel(WindowsIE.this.getParentTag(), title);
                }
                WindowsIE.this.pageTitle = title;
                super.onReceivedTitle(webView, title);
            }
        });
        webPanel.webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Only long presses on images open the image menu. Other hits fall through to
                // return false.
                WebView.HitTestResult result = webPanel.webView.getHitTestResult();
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || result.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE
                        || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    final String extra = result.getExtra();
                    // Images whose URL does not end in .png, .jpg or .jpeg (case-insensitive) get
                    // no menu, and the press is consumed.
                    if (!extra.toLowerCase(Locale.getDefault()).endsWith(".png") && !extra.toLowerCase(Locale.getDefault()).endsWith(".jpg") && !extra.toLowerCase(Locale.getDefault()).endsWith(".jpeg")) {
                        return true;
                    }

                    // Entries have the form "label:key". The fourth entry is the empty string only
                    // when currentAlbumId equals "", which onRemoved sets. Null or any non-empty
                    // id keeps the frame-photo entry.
                    MenuPanel menu = new MenuPanel(context,new String[]{context.getString(R.string.SaveWebFile) + "..:SaveWebFile", context.getString(R.string.findTwoDCode) +":findTwoDCode", context.getString(R.string.SetAsVerticalBg) + ".." + ":SetWallPaper", (AlbumTile.currentAlbumId == null || (AlbumTile.currentAlbumId != null && !AlbumTile.currentAlbumId.equals(""))) ? (context.getString(R.string.SetAsHorezonBg) + ".." + ":SetFramePhoto") : "",});
                    menu.setTag("MenuPanel_" + 1);
                    menu.setListener(new EventPool().new NoOpListener() {
                        public void onOperate(EventPool.OperateEvent event) {
                            // The event parameter is the key after the colon, which picks the
                            // action.
                            String tag = event.getPara().toString();
                            if (tag.equals("SaveWebFile")) {
                                WindowsIE.this.confirmDownload(extra);
                            } else if (tag.equals("SetWallPaper")) {
                                WindowsIE.this.confirmSetWallpaper(extra);
                            } else if (tag.equals("SetFramePhoto")) {
                                WindowsIE.this.confirmSetFramePhoto(extra);
                            }else if (tag.equals("findTwoDCode")){
                                // For QR lookup the image is downloaded first. The download
                                // event's parameter is a local path, which is decoded on a
                                // background executor.
                                FileDownloader fileDownloader = new FileDownloader(context, extra, "");
                                fileDownloader.setListener(new EventPool().new NoOpListener() {
                                    @Override
                                    public void onOperate(EventPool.OperateEvent event) {
                                        final String tag1 = event.getPara().toString();
                                        TaskExecutors.getInstance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                final String tEx = MobileToolUtils.decodeQrCode(Setting.decodeBitmapPath(tag1));
                                                if (context != null) {

                                                    // The result is posted back to the launcher's main
                                                    // handler. Non-empty text is opened by
                                                    // AppIntents.openBrowser with "nobar"; empty text
                                                    // shows a failure toast.
                                                    Launcher.getInstance(context).getHandler().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (!TextUtils.isEmpty(tEx)){
                                                                AppIntents.openBrowser(context, tEx, "nobar");
                                                                if (Launcher.getInstance(context) != null) {
                                                                    Launcher.getInstance(context).removeMenuPanels();
                                                                }
                                                            }else{
                                                                ToastUtils.show(context.getString(R.string.find_TwoDCode_fail));
                                                            }

                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).desktopLayout.addView(menu);
                    }
                }
                return false;
            }
        });
        webPanel.webView.setToolbarListener(new MyWebView.ToolbarListener() {
            public void onScrollStart() {
            }

            public void onScrollEnd() {
            }

            // Hiding the toolbar passes false, which lays the panel over the whole window from
            // 0,0. Showing it passes true, which puts the panel back below the menu strip.
            public void onHideToolbar() {
                setWebFullscreen(false);
            }

            public void onShowToolbar() {
                setWebFullscreen(true);
            }
        });
        if (webPanel.progressBar != null) {
            webPanel.progressBar.bringToFront();
        }
        // Two bridges: local_obj serves the showSource script and the invite and game calls, and
        // android exposes this window's annotated methods.
        webPanel.webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        webPanel.webView.addJavascriptInterface(WindowsIE.this, "android");
        webPanel.webView.getSettings().setJavaScriptEnabled(true);
        // Restarts web view timers in case they were left paused, for example by onHidden.
        webPanel.webView.resumeTimers();

        addView(webPanel);
        webPanel.bringToFront();
        try {
            // Sends a shift key press to the web view.
            KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
            shiftPressEvent.dispatch(webPanel.webView);
        } catch (Exception localException1) {
        }
        setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter key-downs that reach the window itself are consumed. Every other key
                // is passed on.
                if ((event.getAction() != KeyEvent.ACTION_DOWN) || (keyCode != KeyEvent.KEYCODE_ENTER))
                    return false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!webPanel.webView.canGoBack()) {
                    } else {
                        webPanel.webView.goBack();
                    }
                }
                return true;
            }
        });
        webPanel.webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Every download the page starts goes through a yes/no dialog before ThemeManager
                // is asked to fetch it.
                WindowsIE.this.confirmDownload(url);
            }
        });
        urlInput.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The wrapper control's Enter key-down navigates to its text.
                if ((event.getAction() != KeyEvent.ACTION_DOWN) || (keyCode != KeyEvent.KEYCODE_ENTER))
                    return false;
                WindowsIE.this.navigate(((LabeledEditText) v).getText());
                return true;
            }
        });
        this.shareMenu.bringToFront();
        this.webPanel.webView.setOnTouchListener(new View.OnTouchListener() {
            float startY;

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.startY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A vertical drag of more than 100 pixels on the page, while the circle is
                        // visible, turns it by 90 degrees. rotation moves only if animateTo
                        // accepts the new target.
                        if ((WindowsIE.this.circleBar != null) && (WindowsIE.this.circleBar.getVisibility() == View.VISIBLE) &&
                                (Math.abs(event.getRawY() - this.startY) > 100.0F)) {
                            if (WindowsIE.this.circleBar.animateTo(WindowsIE.this.rotation + 90)) {
                                WindowsIE.this.rotation += 90;
                            }
                        }
                        break;
                }

                // Returning false leaves scrolling and clicks to the web view.
                return false;
            }
        });
        // The circle is kept above the panel that was just added.
        if (this.circleBar != null)
            this.circleBar.bringToFront();
    }

    /**
     * Shows the news progress circle only on the home page (type 0) while the news task is due,
     * and hides it otherwise. It is created once and then only shown or hidden. The circle sits at
     * x = width - 80 (scaled) and two thirds down, so a 1200-pixel-tall window puts it at y = 800.
     */
    private void updateNewsBar() {


        if ((this.pageType == 0) && (MobileCircleApi.isDailyTaskDue(this.context10, "news"))) {

            if (this.circleBar == null) {
                this.circleBar = new CircleProgressBar(this.context10);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    this.circleBar.setElevation(5.0F);
                }
                addView(this.circleBar, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,  AbsoluteLayout.LayoutParams.WRAP_CONTENT, this.baseParams.width - Setting.scaleSmall(80), this.baseParams.height * 2 / 3));
                this.circleBar.bringToFront();
                this.circleBar.setOnTouchListener(new View.OnTouchListener() {
                    float startY;
                    float startX;
                    float originY;
                    float originX;

                    // Dragging moves the circle by translation from where it was at ACTION_DOWN.
                    // Returning true consumes the touches, so the page below does not react.
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                this.startY = event.getRawY();
                                this.startX = event.getRawX();
                                this.originX = ViewCompat.getTranslationX(WindowsIE.this.circleBar);
                                this.originY = ViewCompat.getTranslationY(WindowsIE.this.circleBar);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                float currentY = event.getRawY();
                                float currentX = event.getRawX();
                                float dY = currentY - this.startY;
                                float dX = currentX - this.startX;
                                ViewCompat.setTranslationY(WindowsIE.this.circleBar, this.originY + dY);
                                ViewCompat.setTranslationX(WindowsIE.this.circleBar, this.originX + dX);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // Snaps the bar back to the right edge or over to the left edge.
                                int wfixW = WindowsIE.this.baseParams.width / 2;
                                // Example with a window width of 1080 and scaleSmall(80) taken as
                                // 80, so wfixW is 540. A translation of -300 gives -380 > -540 and
                                // snaps back to 0. A translation of -500 gives -580 and slides to
                                // -(1080 - 80) = -1000, which puts the circle at the left edge.
                                if (ViewCompat.getTranslationX(WindowsIE.this.circleBar) - Setting.scaleSmall(80) > -wfixW) {
                                    ViewCompat.animate(WindowsIE.this.circleBar).translationX(0.0F).setDuration(300L).start();
                                } else {
                                    ViewCompat.animate(WindowsIE.this.circleBar).translationX(-(wfixW + wfixW - Setting.scaleSmall(80))).setDuration(300L).start();
                                }
                                break;
                        }

                        return true;
                    }
                });

                this.circleBar.setCallback(new CircleProgressBar.ProgressCallback() {
                    public void call(Object o) {
                        // Full progress sends the news task once, guarded by newsLoading. Result 0
                        // or 2 hides the circle, and result 1 winds it back to rotation 0.
                        int progress = (int) o;

                        if ((progress == WindowsIE.this.circleBar.getMaxProgress()) && (!WindowsIE.this.newsLoading)) {
                            WindowsIE.this.newsLoading = true;
                            String userName = Setting.loadUserInfo(WindowsIE.this.context10).getUserName();
                            MobileCircleApi.completeTask(WindowsIE.this.context10, userName, "news", 1, new CircleProgressBar.ProgressListener() {
                                public void onProgress(int result) {
                                    WindowsIE.this.newsLoading = false;
                                    if ((result == 2) || (result == 0)) {
                                        WindowsIE.this.circleBar.setVisibility(View.GONE);
                                    } else if (result == 1) {
                                        WindowsIE.this.rotation = 0;
                                        WindowsIE.this.circleBar.animateTo(WindowsIE.this.rotation);
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                this.circleBar.setVisibility(View.VISIBLE);
            }
        } else if (this.circleBar != null) {
            this.circleBar.setVisibility(View.GONE);
        }
    }

    /**
     * False once onRemoved has nulled the panel, so callers can call goBack on the result alone.
     */
    private boolean hasBackHistory() {
        return (webPanel != null) && (webPanel.webView != null) && (webPanel.webView.canGoBack());
    }

    /**
     * Delays setup by 2 seconds on the launcher's handler, which must already exist.
     * initX5Environment runs until its core-init callback has saved initQB_flag. preInit runs
     * whenever QbSdk reports the core not yet initialised.
     */
    public static void initX5Environment(final Context context) {
        if (!x5Initialized) {
            x5Initialized = true;
            Launcher.getInstance(context).getHandler().postDelayed(new Runnable() {
                public void run() {
                    if (!com.sollanix.mobiletool.BooleanUtils.toBoolean(Setting.readSettingText(context, "initQB_flag", false))) {
                        QbSdk.PreInitCallback initCallback = new QbSdk.PreInitCallback() {
                            public void onCoreInitFinished() {
                                Setting.saveBoolSetting(context, "initQB_flag", true);
                            }

                            public void onViewInitFinished(boolean arg0) {
                            }
                        };
                        QbSdk.initX5Environment(context.getApplicationContext(), initCallback);
                    }
                    if (!QbSdk.isTbsCoreInited()) {
                        QbSdk.preInit(context, null);
                    }
                }
            }, 2000L);
        }
    }

    /**
     * Sends the given string to the server. All four callbacks ignore the outcome.
     */
    public static void syncBrowseCache(final Context context, String url) {
        MobileCircleApi.saveIeUrl(context, url, new MobileCircleApi.ResultCallback() {
            public void onSuccess(Object response) {

            }

            public void onStart(String result) {
            }

            public void onFailure(String error) {
            }

            public void onCancel(String result) {
            }
        });

    }

    public void cancelRecordTask() {
        // Removes only recordUrlTask callbacks from the launcher's handler. Other posted work is
        // untouched.
        Launcher.getInstance(this.context10).getHandler().removeCallbacks(this.recordUrlTask);
    }

    // The page script's bridge (the methods below) answers only a page of the app's own server.
    @JavascriptInterface
    public void Browser(final String url) {
        // Bridge calls arrive off the UI thread, so the load is posted to the web view.
        if (!Setting.isServerUrl(lastPageUrl)) return;
        this.webPanel.webView.post(new Runnable() {
            public void run() {
                WindowsIE.this.webPanel.webView.loadUrl(url);
            }
        });
    }

    @JavascriptInterface
    public void CheckInstall(String ext) {
        if (!Setting.isServerUrl(lastPageUrl)) return;
        final boolean result = SystemInfo.isPackageInstalled(this.context10, ext);
        this.webPanel.webView.post(new Runnable() {
            public void run() {
                // Answers the page by calling its CheckInstall_Return function with 1 if the
                // package is installed and 0 if not.
                String cmd = "javascript:CheckInstall_Return(" + (result ? "1)" : "0)");
                WindowsIE.this.webPanel.webView.loadUrl(cmd);
            }
        });
    }

    @JavascriptInterface
    public void GoTask(String ext) {
        if (!Setting.isServerUrl(lastPageUrl)) return;
        // The cast needs this window to have been built with an Activity context.
        AppUtils.GoWebTask((Activity) this.context10, ext);
    }

    @JavascriptInterface
    public void InstallAPP(String ext) {
        if (!Setting.isServerUrl(lastPageUrl)) return;
        confirmDownload(ext);
    }

    @JavascriptInterface
    public void OpenAPP(String ext) {
        if (!Setting.isServerUrl(lastPageUrl)) return;
        ThemeManager.launchPackage(this.context10, ext);
    }

    /**
     * Trace of a tap on the URL field. The child listener sets the suppress flag on DOWN and MOVE,
     * so the flag is still true when this method checks it on UP, and the popup stays open. The
     * same tap elsewhere finds the flag false and hides the popup. The flag is reset here before
     * each dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if ((this.historyPopup != null) && (!suppressHistoryPopup)) {
                this.historyPopup.setVisibility(GONE);
            }
        }
        suppressHistoryPopup = false;
        return super.dispatchTouchEvent(ev);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(String msg) {
        // After a refresh_taskinfo post, the turntable page is reloaded with user parameters, but
        // only while the current URL contains that page.
        if ("refresh_taskinfo".equals(msg))
            if ((this.currentUrl != null) && (this.currentUrl.contains(AppConfig.turntableUrl)))
                this.webPanel.webView.loadUrl(AppIntents.appendUserParams(AppConfig.turntableUrl));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Exceptions from the superclass detach are swallowed so that removing the window does not
        // fail.
        try {
            super.onDetachedFromWindow();
        } catch (Exception localException) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks web history first. Without history, the superclass handles it.
        if ((this.webPanel != null) && (this.webPanel.webView != null)) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webPanel.webView.canGoBack())) {
                this.webPanel.webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public void reloadPage() {
        if ((this.webPanel != null) && (this.webPanel.webView != null))
            this.webPanel.webView.reload();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // A visibility change while in full screen brings the panel back into this window from the
        // desktop layout.
        if (this.fullscreen) {
            toggleFullscreen();
        }
    }

    /**
     * The yes button draws the whole captured page into an RGB_565 bitmap and saves it under
     * storageDir/savepic, named by the current time in milliseconds. A second dialog then offers
     * to open the file. Any exception, such as from a zero-sized capture, shows the failure toast.
     */
    public void showSaveScreenshotDialog() {
        CommonDialog dlg = new CommonDialog(this.context10);
        dlg.setDialogTitle(this.context10.getString(R.string.Tips));
        dlg.setMessageText(this.context10.getString(R.string.ie_savewebpic));
        dlg.setIconId(R.drawable.icon_question);
        dlg.setConfirmButton(this.context10.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String path = Setting.storageDir + "savepic" + File.separator;
                FileCopier fc = new FileCopier();
                if (!new File(path).exists()) {
                    fc.createDir(path);
                }
                final String filePath = path + Calendar.getInstance().getTimeInMillis() + ".jpg";
                try {
                    Picture picture = WindowsIE.this.webPanel.webView.capturePicture();
                    Bitmap b = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.RGB_565);
                    Canvas c = new Canvas(b);

                    picture.draw(c);
                    Setting.saveBitmapPng(b, filePath);
                    CommonDialog dlg = new CommonDialog(WindowsIE.this.context10);
                    dlg.setDialogTitle(WindowsIE.this.context10.getString(R.string.Tips));
                    dlg.setMessageText(String.format(WindowsIE.this.context10.getString(R.string.CaptureWebSuccess), new Object[]{filePath}));
                    dlg.setIconId(R.drawable.icon_question);
                    dlg.setConfirmButton(WindowsIE.this.context10.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                AppIntents.openFile(WindowsIE.this.context10, filePath);
                            } catch (Exception localException) {
                            }
                        }
                    });
                    dlg.setCancelButton(WindowsIE.this.context10.getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dlg.show();
                } catch (Exception localException) {
                    Setting.showToast(WindowsIE.this.context10, WindowsIE.this.context10.getString(R.string.CaptureWebFailure));
                }
            }
        });
        dlg.setCancelButton(this.context10.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dlg.show();
    }


    public void showSetHomeDialog() {
        final EditText input = new EditText(this.context10);
        // Starts from the field's text, which may be the loaded URL or text the user has typed.
        input.setText(this.urlInput.getText());
        CommonDialog dlg = new CommonDialog(this.context10);
        dlg.setIconId(R.drawable.icon_alert);
        dlg.setDialogTitle(this.context10.getString(R.string.InputTips));
        dlg.setMessageText(this.context10.getString(R.string.IeSetHomeTips));
        dlg.setConfirmButton(this.context10.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (input.getText() != null) {
                    if ((webPanel != null) && (webPanel.webView != null)) {
                        String s = input.getText().toString().trim();
                        // Empty input shows a toast and returns. setAutoDismiss(false) keeps the
                        // dialog open so the user can correct it.
                        if (s.equals("")) {
                            Setting.showToast(WindowsIE.this.context10, WindowsIE.this.context10.getString(R.string.IeSetHomeFailure));
                            return;
                        }
                        if (s != null) {
                            if (!s.toLowerCase(Locale.getDefault()).startsWith("http://")
                                    && !s.toLowerCase(Locale.getDefault()).startsWith("https://")) {
                                s = "http://" + s;
                            }
                            Setting.saveSetting(WindowsIE.this.context10, "IeHome", s);
                        }
                        Setting.showToast(WindowsIE.this.context10, WindowsIE.this.context10.getString(R.string.IeSetHomeSuccess));
                        dialog.cancel();
                    }
                }
            }
        });
        dlg.setCancelButton(this.context10.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dlg.setCustomView(input);
        dlg.setAutoDismiss(false);
        dlg.show();
    }

    public void showCreateShortcutDialog() {
        final EditText input = new EditText(this.context10);
        // The shortcut name defaults to the page title cut to 10 characters with "..".
        input.setText(Setting.truncateText(this.pageTitle, 10, ".."));
        CommonDialog dlg = new CommonDialog(this.context10);
        dlg.setIconId(R.drawable.icon_alert);
        dlg.setDialogTitle(this.context10.getString(R.string.InputTips));
        dlg.setMessageText(this.context10.getString(R.string.CreateIEShortcutTips));
        dlg.setConfirmButton(this.context10.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (input.getText() != null) {
                    if ((webPanel != null) && (webPanel.webView != null)) {
                        String s = input.getText().toString().trim();
                        if (s.equals("")) {
                            Setting.showToast(WindowsIE.this.context10, WindowsIE.this.context10.getString(R.string.IEShortcutFailure));
                            return;
                        }
                        try {
                            // The favicon becomes the shortcut icon when present; null is passed
                            // otherwise. reportTag runs only after the launcher confirms the
                            // shortcut was added.
                            Bitmap b = webPanel.webView.getFavicon();
                            BitmapDrawable icon = null;
                            if (b != null) {
                                icon = new BitmapDrawable(b);
                            }
                            if ((Launcher.getInstance(context10) != null) && (Launcher.getInstance(context10).addFileFolderShortcut(s, urlInput.getText(), icon))) {
                                Setting.showToast(context10, context10.getString(R.string.CreateShutCutSuccess));
                                reportTag();
                            } else {
                                Setting.showToast(WindowsIE.this.context10, WindowsIE.this.context10.getString(R.string.MenuCreateShutCutFailure));
                            }
                        } catch (Exception localException) {
                        }
                        dialog.cancel();
                    }
                }
            }
        });
        dlg.setCancelButton(this.context10.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dlg.setCustomView(input);
        dlg.setAutoDismiss(false);
        dlg.show();
    }

    /**
     * Moves the web panel between this window and the launcher's desktop layout. In full screen it
     * covers the whole screen from 0,0; on return it goes back below the menu strip. The circle is
     * raised afterwards so the panel does not cover it.
     */
    public void toggleFullscreen() {
        if (!this.fullscreen) {
            this.fullscreen = true;
            removeView(this.webPanel);
            Launcher.getInstance(this.context10).desktopLayout.addView(this.webPanel);

            this.webPanel.updateLayout(new AbsoluteLayout.LayoutParams(Setting.screenWidth, Setting.screenHeight, 0, 0));
            this.webPanel.bringToFront();
        } else {
            this.fullscreen = false;
            Launcher.getInstance(this.context10).desktopLayout.removeView(this.webPanel);
            addView(this.webPanel);
            this.webPanel.updateLayout(new AbsoluteLayout.LayoutParams(this.baseParams.width, this.baseParams.height - this.webBounds.bottom, 0, this.webBounds.bottom));
        }
        if (this.circleBar != null)
            this.circleBar.bringToFront();
    }

    public String getCurrentUrl() {
        // Returns the field's text, not the web view's URL, so text the user has typed counts too.
        return this.urlInput.getText();
    }

    public String getParentTag() {
        // Assumes the parent is a BaseWindow. Returns null when its tag is unset.
        Object obj = ((BaseWindow) getParent()).getTag();
        if (obj == null) return null;
        return obj.toString();
    }

    public void scheduleRecordTask() {
        // Cancelling first keeps at most one count pending. The count fires 10 seconds after the
        // latest scheduling unless a new navigation cancels it.
        cancelRecordTask();
        Launcher.getInstance(this.context10).getHandler().postDelayed(this.recordUrlTask, 10000L);
    }

    private void scheduleRecordIfNeeded(String url) {
        // Counts are scheduled only for the home page while tasks are enabled.
        if (pageType == 0 && Setting.isTaskEnabled()) {
            currentUrl = url;
            scheduleRecordTask();
        }
    }

    private ArrayList<String> searchHistory(String keyword) {
        // Records are the cache string split on the ╬ character. Non-empty records containing the
        // trimmed keyword are kept in stored order. For example, cache "╬a.test╬b.org" with
        // keyword "org" yields ["b.org"], and the leading empty record is skipped.
        String k = keyword.trim();
        String cache = ConfigCache.getString(context10, "BROWSINGCACHE");
        String[] records = cache.split("╬");
        matchedHistory.clear();
        for (int i = 0; i < records.length; ++i) {
            if (records[i].contains(k)&&!TextUtils.isEmpty(records[i])) {
                matchedHistory.add(records[i]);
            }
        }
        return matchedHistory;
    }

    private void classifyUrl(String url) {
        // Type 0 needs an exact match with the home URL plus user parameters. Any URL containing
        // the bare search URL built from "" is type 1; everything else, null included, is type 2.
        String homeUrl = AppIntents.appendUserParams(Setting.buildFlagUrl(context10, "home.aspx"));
        if (url != null && url.equals(homeUrl)) {
            pageType = 0;
        } else if (url != null && url.contains(NewSearchCenter.SearchUrlBuilder.buildUrl(""))) {
            pageType = 1;
        } else {
            pageType = 2;
        }
    }

    private void saveToBrowseCache(String url) {
        // Appends the trimmed URL after a ╬ unless an equal record exists. The first save into an
        // empty cache produces "╬url", whose empty first record searchHistory skips.
        String u = url.trim();
        String cache = ConfigCache.getString(context10, "BROWSINGCACHE");
        String[] records = cache.split("╬");
        for (int i = 0; i < records.length; ++i) {
            if (records[i].equals(u)) {
                return;
            }
        }
        ConfigCache.putString(context10, "BROWSINGCACHE", cache + "╬" + u);
    }


    public void goHome() {
        // Loads the saved IeHome URL, or home.aspx when none is saved.
        navigate(Setting.readSetting(this.context10, "IeHome", Setting.buildFlagUrl(context10, "home.aspx")));
    }

    public void openHomeExternal() {
        AppIntents.openExternal(this.context10, Setting.buildFlagUrl(context10, "home.aspx"));
    }

    public void showInputUrlDialog() {
        // Returns without doing anything while a dialog from an earlier call is still open.
        if (this.addingUrl)
            return;
        final EditText input = new EditText(this.context10);
        input.setText("http://");
        input.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                input.setText("http://");
                return true;
            }
        });
        this.addingUrl = true;
        CommonDialog dlg = new CommonDialog(this.context10);
        dlg.setIconId(R.drawable.icon_alert);
        dlg.setDialogTitle(this.context10.getString(R.string.InputTips));
        dlg.setMessageText(this.context10.getString(R.string.InputWebTips));
        dlg.setConfirmButton(this.context10.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (input.getText() != null) {
                    if ((WindowsIE.this.webPanel != null) && (WindowsIE.this.webPanel.webView != null)) {
                        String s = input.getText().toString().trim();
                        // Empty input returns with the dialog still open. addingUrl stays true
                        // until confirm succeeds or cancel is pressed.
                        if (s.equals("")) {
                            return;
                        }
                        if (s != null) {
                            if (!s.toLowerCase(Locale.getDefault()).startsWith("http://")
                                    && !s.toLowerCase(Locale.getDefault()).startsWith("https://")) {
                                s = "http://" + s;
                            }
                            WindowsIE.this.saveHistory(s);
                            WindowsIE.this.navigate(s);
                        }
                        WindowsIE.this.addingUrl = false;
                        dialog.cancel();
                    }
                }
            }
        });
        dlg.setCancelButton(this.context10.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                WindowsIE.this.addingUrl = false;
            }
        });
        dlg.setCustomView(input);
        dlg.setAutoDismiss(false);
        dlg.show();
    }

    // Keeps the ten most recent URLs, newest first.
    private void saveHistory(String keyword) {

        // Rebuilds the list with the keyword first. count starts at 1 for that entry and stops at
        // 10, and stored copies equal to the keyword are dropped. For example, stored [b, a, c]
        // with keyword a becomes [a, b, c].
        String history = Setting.readSetting(this.context10, "IEHistory", "");
        String[] strs = history.split("tesufengefu");
        String newKeyword = keyword + "tesufengefu";
        int count = 1;
        for (int i = 0; (i < strs.length) && (count < 10); ++i) {
            String s = strs[i].trim();
            if ((!s.equals("")) && (!s.equals(keyword))) {
                newKeyword = newKeyword + s + "tesufengefu";
                ++count;
            }
        }

        Setting.saveSetting(this.context10, "IEHistory", newKeyword);
    }

    /**
     * Yes sends a download request with an empty type. The wallpaper and frame-photo dialogs below
     * differ only in message text and type: "wall" and "SetPhotoFromWeb".
     */
    private void confirmDownload(final String url) {
        final CommonDialog dlg = new CommonDialog(context10);
        dlg.setDialogTitle(context10.getString(R.string.Tips));
        dlg.setMessageText(String.format(context10.getString(R.string.tip_web_download)));
        dlg.setIconId(R.drawable.icon_question);
        dlg.setConfirmButton(context10.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ThemeManager.sendDownloadRequest(url, "", context10);
            }
        });
        dlg.setCancelButton(context10.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dlg.show();
    }


    private void confirmSetWallpaper(final String url) {
        final CommonDialog dlg = new CommonDialog(context10);
        dlg.setDialogTitle(context10.getString(R.string.Tips));
        dlg.setMessageText(context10.getString(R.string.set_webpic_as_wallpaper));
        dlg.setIconId(R.drawable.icon_question);
        dlg.setConfirmButton(context10.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ThemeManager.sendDownloadRequest(url, "wall", context10);
            }
        });
        dlg.setCancelButton(context10.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dlg.show();
    }


    private void confirmSetFramePhoto(final String url) {
        final CommonDialog dlg = new CommonDialog(context10);
        dlg.setDialogTitle(context10.getString(R.string.Tips));
        dlg.setMessageText(context10.getString(R.string.set_webpic_as_framephoto));
        dlg.setIconId(R.drawable.icon_question);
        dlg.setConfirmButton(context10.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ThemeManager.sendDownloadRequest(url, "SetPhotoFromWeb", context10);
            }
        });
        dlg.setCancelButton(context10.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dlg.show();
    }

    @Override
    public void onShown() {
        // Back order: step back in web history, else leave full screen, else on the second press
        // call reportTag, else show a press-again toast and arm animating. Stepping back clears
        // animating, so leaving again needs two presses.
        if (hasBackHistory()) {
            animating = false;
            this.webPanel.webView.goBack();
        } else if (this.fullscreen) {
            toggleFullscreen();
        } else if (animating) {
            reportTag();
        } else {
            ToastUtils.show(R.string.wnd_back_again);
            animating = true;
        }
    }

    @Override
    public void onShown2() {
        // Timers resume when the window is shown and pause when it is hidden.
        super.onShown2();
        if (this.webPanel != null)
            this.webPanel.webView.resumeTimers();
    }

    @Override
    public void onHidden() {
        super.onHidden();
        if (this.webPanel != null)
            this.webPanel.webView.pauseTimers();
    }

    /**
     * true restores the panel below the menu strip; false spreads it over the whole window from
     * 0,0. The circle is raised afterwards either way.
     */
    private void setWebFullscreen(boolean fullscreen) {
        if (this.webPanel != null) {
            if (fullscreen) {
                this.webPanel.updateLayout(new AbsoluteLayout.LayoutParams(this.baseParams.width, this.baseParams.height - this.webBounds.bottom, 0, this.webBounds.bottom));
            } else {
                this.webPanel.updateLayout(new AbsoluteLayout.LayoutParams(this.baseParams.width, this.baseParams.height, 0, 0));
            }
            this.webPanel.bringToFront();
        }
        if (this.circleBar != null)
            this.circleBar.bringToFront();
    }


    @Override
    public void onRemoved() {
        // Unregistering first stops message from reaching a destroyed web view. The web view is
        // torn down and the view fields are nulled, which is why so many callbacks check webPanel
        // for null.
        AlbumTile.currentAlbumId = "";
        EventBus.getDefault().unregister(this);
        try {
            removeAllViews();
            if ((this.webPanel != null) && (this.webPanel.webView != null)) {
                this.webPanel.webView.removeAllViews();
                this.webPanel.removeAllViews();
                this.webPanel.webView.pauseTimers();
                this.webPanel.webView.destroy();
                this.webPanel = null;
                this.urlInput = null;
                this.backButton = null;
                this.forwardButton = null;
                this.menuButton = null;
                this.rightBg = null;
                this.refreshButton = null;
                this.midBg = null;
                if (this.ieLogo != null)
                    this.ieLogo.setImageBitmap(null);
                this.ieLogo = null;
                this.shareMenu = null;
                this.favicon = null;
            }
            if (this.circleBar != null) {
                this.circleBar.cancelAnimation();
            }
            // Also runs when the panel is already null. Any exception in this teardown is
            // swallowed so the task bookkeeping below still runs.
            cancelRecordTask();
        } catch (Exception localException) {
        }

        // A counted home-page visit only clears the count and marks the page type as 2. A search
        // page held past the 8-second mark reports the Search task with -1 and clears
        // searchPending.
        if ((this.pendingRecordCount > 0) && (pageType == 0) && (Setting.isTaskEnabled()) && (MobileCircleApi.isDailyTaskDue(context10, "news"))) {
            this.pendingRecordCount = 0;
            this.pageType = 2;
        } else if ((this.searchPending) && (pageType == 1) && (Setting.isTaskEnabled()) && (MobileCircleApi.isDailyTaskDue(context10, "Search"))) {

            String userName = Setting.loadUserInfo(this.context10).getUserName();
            MobileCircleApi.completeTask(this.context10, userName, "Search", -1);
            this.pageType = 2;
            this.searchPending = false;
        }
    }

    public void loadPageUrl(String url) {
        // The page type comes from the URL as given, before #BarCode is stripped. navigate may
        // classify it again for search text.
        currentUrl = url;
        classifyUrl(currentUrl);
        if (url.contains("#BarCode"))
            url = url.replace("#BarCode", "");
        // browsetype=nobar, matched case-insensitively, collapses the bars by re-running layout
        // with noBarMode set. browsetype=showsharemenu instead shows the share button.
        if (url.toLowerCase(Locale.getDefault()).contains("browsetype=nobar")) {
            this.noBarMode = true;
            onLayoutParamsChanged(this.baseParams);
        } else if (url.toLowerCase(Locale.getDefault()).contains("browsetype=showsharemenu")) {
            if (this.shareMenu != null)
                this.shareMenu.showShareButton();
        }
        this.urlInput.getInput().setText(url);
        navigate(url);
    }

    public void setBgMusicSetting(String value) {
        // Stores the chosen value and marks it in the exclusive flag group
        // "HaveBgMusicSetting,NoBgMusicSetting".
        Setting.setExclusiveFlag("HaveBgMusicSetting,NoBgMusicSetting", value);
        Setting.saveSetting(this.context10, "BgMusicSetting", value);
    }

    public void setVoiceSpeaker(String speaker) {
        if (this.context10 != null) {
            // Each VoiceEngines entry must hold "label:key". The keys become the flag group, so
            // "A:x,B:y" builds "voice_x,voice_y," and the chosen speaker becomes the one set flag.
            String[] engines = this.context10.getString(R.string.VoiceEngines).split(",");
            String options = "";
            if (engines != null) {
                for (int i = 0; i < engines.length; i++) {
                    options = options + "voice_" + engines[i].split(":")[1] + ",";
                }
            }
            Setting.setExclusiveFlag(options, "voice_" + speaker);
            Setting.saveSetting(this.context10, "VoiceSpeaker", speaker);
        }
    }

    public void showAddFavoriteDialog() {
        final EditText input = new EditText(this.context10);
        input.setText(Setting.truncateText(this.pageTitle, 10, ".."));
        CommonDialog dlg = new CommonDialog(this.context10);
        dlg.setIconId(R.drawable.icon_alert);
        dlg.setDialogTitle(this.context10.getString(R.string.InputTips));
        dlg.setMessageText(this.context10.getString(R.string.InputFavoTitleTips));
        dlg.setConfirmButton(this.context10.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (input.getText() != null) {
                    if ((webPanel != null) && (webPanel.webView != null)) {
                        String s = input.getText().toString().trim();
                        if (s.equals("")) {
                            Setting.showToast(WindowsIE.this.context10, WindowsIE.this.context10.getString(R.string.InputWebTitleNull));
                            return;
                        }
                        // A favorite joins the title and the current field URL with its own inner
                        // separator. The list is rebuilt newest first, with copies of the
                        // identical entry dropped and no length cap. The whole list is then stored
                        // and sent to the server.
                        String entry = s + "tesudefengefu" + WindowsIE.this.urlInput.getText();
                        String[] favorites = Setting.readSetting(WindowsIE.this.context10, "IEFavorate", "").split("tesufengefu");
                        String newFavorites = entry + "tesufengefu";
                        if (favorites != null) {
                            for (int i = 0; i < favorites.length; i++) {
                                String f = favorites[i].trim();
                                if (!f.equals("") && !f.equals(entry)) {
                                    newFavorites = newFavorites + f + "tesufengefu";
                                }
                            }
                        }
                        Setting.saveSetting(WindowsIE.this.context10, "IEFavorate", newFavorites);
                        WindowsIE.syncBrowseCache(WindowsIE.this.context10, newFavorites);
                        Setting.showToast(WindowsIE.this.context10, WindowsIE.this.context10.getString(R.string.SaveFavorateSuccess));
                        dialog.cancel();
                    }
                }
            }
        });
        dlg.setCancelButton(this.context10.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dlg.setCustomView(input);
        dlg.setAutoDismiss(false);
        dlg.show();
    }

    // Opens a URL, or runs a search when the text is not URL-like.
    private void navigate(String url) {
        currentUrl = url;
        if (AppIntents.isUrlLike(url)) {
            if (!url.toLowerCase(Locale.getDefault()).startsWith("http://")
                    && !url.toLowerCase(Locale.getDefault()).startsWith("https://")) {
                url = "http://" + url;
            }
            saveToBrowseCache(url);
        } else {
            saveToBrowseCache(url);
            url = NewSearchCenter.SearchUrlBuilder.buildUrl(url);
            classifyUrl(url);
        }
        try {
            // Only http and https URLs pass. Anything else shows the wrong-URL toast and loads
            // nothing.
            if (URLUtil.isNetworkUrl(url)) {
                if (firstUrl.equals("")) {
                    firstUrl = url;
                }
                // lastPageUrl is set before clearFocus, because the focus listener writes
                // lastPageUrl back into the field when focus leaves.
                lastPageUrl = url;
                urlInput.setText(url);
                urlInput.getInput().clearFocus();
                saveHistory(url);
                if (webPanel != null && webPanel.webView != null) {
                    webPanel.webView.loadUrl(url);
                }
            } else {
                Setting.showToast(context10, context10.getString(R.string.UrlIsWrong));
            }
        } catch (Exception localException) {
        }
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
        // Re-runs the constructor's chain of bounds on the new params. In noBarMode the back
        // button, logo and menu strip get zero height, so the strip's bottom is 0 and the web
        // panel fills the window from the top.
        setLayoutParams(params);
        this.baseParams = params;
        this.windowSettings = Setting.getBounds(params);
        backButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(41), noBarMode ? 0 : Setting.scaleSmall(45), 0, 0));
        Setting.LayoutBounds backBounds = Setting.getBounds(backButton);
        forwardButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(37), backBounds.height, backBounds.right, backBounds.top));
        Setting.LayoutBounds forwardBounds = Setting.getBounds(forwardButton);
        menuButton.setLayoutParams(Setting.makeLayoutParams(forwardBounds.right, forwardBounds.top, Setting.scaleSmall(61), forwardBounds.height));
        Setting.LayoutBounds menuBounds = Setting.getBounds(menuButton);
        int size;
        if (noBarMode) {
            size = 0;
        } else {
            size = Setting.faviconSize;
        }
        ieLogo.setLayoutParams(Setting.makeLayoutParams(menuBounds.right - Setting.scaleSmall(5) - size, (menuBounds.height - size) / 2, size, size));
        rightBg.setLayoutParams(Setting.makeLayoutParams(this.windowSettings.width - Setting.scaleSmall(11), forwardBounds.top, Setting.scaleSmall(11), forwardBounds.height));
        Setting.LayoutBounds rightBounds = Setting.getBounds(rightBg);
        refreshButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(34), forwardBounds.height, rightBounds.left - Setting.scaleSmall(34), forwardBounds.top));
        Setting.LayoutBounds refreshBounds = Setting.getBounds(refreshButton);
        midBg.setLayoutParams(Setting.makeLayoutParams(menuBounds.right, forwardBounds.top, refreshBounds.left - menuBounds.right, forwardBounds.height));
        Setting.LayoutBounds midBounds = Setting.getBounds(midBg);
        urlInput.setLayoutParams(Setting.makeLayoutParams(midBounds.left, backBounds.top, refreshBounds.left - midBounds.left - Setting.editMargin, backBounds.height));
        shareMenu.relayout(new AbsoluteLayout.LayoutParams(this.windowSettings.width, noBarMode ? 0 : Setting.menuBarHeight, 0, menuBounds.bottom));
        this.webBounds = Setting.getBounds(shareMenu);
        webPanel.updateLayout(new AbsoluteLayout.LayoutParams(params.width, params.height - this.webBounds.bottom, 0, this.webBounds.bottom));
        refreshButton.bringToFront();
        ieLogo.bringToFront();
        urlInput.bringToFront();
        for (int i = 0; i < getChildCount(); i++) {
            // Open SelectDir children, found by their tag prefix, are resized to the full window
            // and kept on top.
            if (getChildAt(i).getTag() != null && getChildAt(i).getTag().toString().startsWith("SelectDir")) {
                ((SelectDir) getChildAt(i)).onLayoutParamsChanged(new AbsoluteLayout.LayoutParams(this.windowSettings.width, this.windowSettings.height, 0, 0));
                ((SelectDir) getChildAt(i)).bringToFront();
            }
        }
        if (toolbarLayout != null) {
            // A visible toolbar is 100 scaled pixels tall, pinned to the bottom and stretched left
            // by toolbarOffset. A 1200-pixel window puts its top at 1100. A height of 0 hides it.
            toolbarHeight = Setting.toolbarVisible ? Setting.scaleSmall(100) : 0;
            int offset = Setting.toolbarOffset;
            toolbarLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(this.windowSettings.width + offset, toolbarHeight, 0 - offset, this.windowSettings.height - toolbarHeight));
            toolbarLayout.setVisibility(toolbarHeight == 0 ? GONE : VISIBLE);
            toolbarLayout.bringToFront();
        }
        shareMenu.bringToFront();
        // The circle is reset to its default spot, width minus 80 (scaled) and two thirds down,
        // for the new size.
        if (this.circleBar != null) {
            this.circleBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, params.width - Setting.scaleSmall(80), params.height * 2 / 3));
            this.circleBar.bringToFront();
        }
    }

    public void resetHomePage() {
        // Loads the default home.aspx and saves it as IeHome, discarding any custom home.
        String home = Setting.buildFlagUrl(this.context10, "home.aspx");
        navigate(home);
        Setting.saveSetting(this.context10, "IeHome", home);
        Setting.showToast(this.context10, this.context10.getString(R.string.IeSetHomeSuccess));
    }

    public void goForward() {
        if ((this.webPanel != null) && (this.webPanel.webView != null) && this.webPanel.webView.canGoForward()) {
            this.webPanel.webView.goForward();
        }
    }

    public void loadUrl(String url) {
        navigate(url);
    }

    public void goBack() {
        if (hasBackHistory()) {
            this.webPanel.webView.goBack();
        }
    }

    public void setFontSize(int fontSize) {
        WebSettings ws = this.webPanel.webView.getSettings();
        // 0 leaves the current size, and 1 to 5 go from smallest to largest. Any other value is
        // ignored.
        switch (fontSize) {
            case 0:
                break;
            case 1:
                ws.setTextSize(WebSettings.TextSize.SMALLEST);
                break;
            case 2:
                ws.setTextSize(WebSettings.TextSize.SMALLER);
                break;
            case 3:
                ws.setTextSize(WebSettings.TextSize.NORMAL);
                break;
            case 4:
                ws.setTextSize(WebSettings.TextSize.LARGER);
                break;
            case 5:
                ws.setTextSize(WebSettings.TextSize.LARGEST);
        }
    }

    /**
     * Exposed to pages as local_obj. Unlike the android bridge methods, its calls are not checked
     * against the current page URL.
     */
    public final class InJavaScriptLocalObj {
        public InJavaScriptLocalObj() {
        }

        @JavascriptInterface
        public void showSource(String html) {
            WindowsIE.this.pageSource = html;
        }

        @JavascriptInterface
        public void openInvite() {
            // Runs on the UI thread. Without a user name it opens the login; otherwise it opens an
            // InviteWindow through the Launcher, which the context must be.
            Launcher.getInstance(context10).runOnUiThread(new Runnable() {
                public void run() {
                    if (!Setting.isUserNameSet()) {
                        MobileToolUtils.showLogin(context10);
                    } else {
                        ((Launcher) context10).openWindow(new InviteWindow(context10, ((Launcher) context10).createWindowLayoutParams()), "InvitationApprenticeViewControl", context10.getString(R.string.Invite_apprentice), "");
                    }
                }
            });
        }

        @JavascriptInterface
        public void openOverNight(final int gameId) {
            // Needs a user name, then an upgraded account, before the overnight game opens;
            // otherwise it shows login or a toast.
            Launcher.getInstance(context10).runOnUiThread(new Runnable() {
                public void run() {
                    if (!Setting.isUserNameSet()) {
                        MobileToolUtils.showLogin(context10);
                    } else if (AppUtils.isUpgrade(context10)) {
                        openGameOvernight(gameId);
                    } else {
                        ToastUtils.show(context10.getResources().getString(R.string.not_wangka_vip));
                    }
                }
            });
        }
    }

    public void openGameOvernight(final int gameId) {
        // Fetches page 1 of the game list. If overnight play is on (IsOverNight == 1), the game
        // opens with its high and low prices. Otherwise a toast is shown, the parsed list is
        // posted to EventBus, and reportTag runs. The parsed object, null included, is cached
        // under GameDateList.
        MobileCircleApi.getGameList(this.context10, 1, new MobileCircleApi.ResultCallback() {
            public void onStart(String result) {
            }

            public void onSuccess(Object response) {
                String JSONresult = (String)response;
                GameDateList gameDate = AppIntents.parseJson(GameDateList.class, JSONresult);
                if (gameDate != null) {
                    if (gameDate.getIsOverNight() == 1) {
                        AppUtils.openGameApp(context10, gameId, "2", true,
                                gameDate.getOverNightHighPrice(),
                                gameDate.getOverNightLowPrice());
                    } else {
                        ToastUtils.show(context10.getResources().getString(R.string.over_night_close));
                        EventBus.getDefault().post(gameDate);
                        reportTag();

                    }
                }
                ObjectCache.get(context10).put("GameDateList", gameDate);
            }

            public void onCancel(String result) {
            }

            public void onFailure(String error) {
                ToastUtils.show(context10, context10.getString(R.string.net_error));
            }
        });
    }

    @Override
    public void removeTaggedView(String tag) {
        // Walks from the last child backwards, so removing index i does not shift the children
        // still to visit.
        for (int i = getChildCount() - 1; i >= 0; --i) {
            if (getChildAt(i).getTag() != null && getChildAt(i).getTag().toString().equals(tag)) {
                try {
                    removeViewAt(i);
                } catch (Exception localException) {
                }
            }
        }
    }

    private void showHistoryPopup(final List<String> recordlist) {
        // Nothing happens while the URL field is unfocused. On the first call, the popup, a
        // clear-history footer and the adapter are built and added. Later calls only refresh the
        // items, visibility and bounds.
        if (!urlFocused) {
            return;
        }
        if (historyPopup == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context10);
            historyPopup = inflater.inflate(R.layout.pop_browscache, null);
            View footView = inflater.inflate(R.layout.pop_browscache_item, null);
            TextView footViewTv = (TextView) footView.findViewById(R.id.tv_content);
            footViewTv.setGravity(Gravity.CENTER);
            footViewTv.setText(context10.getString(R.string.clear_history));
            footViewTv.setTextSize(Setting.scaleMedium(10));
            ListView list = (ListView) historyPopup.findViewById(R.id.listview);

            list.addFooterView(footView);

            historyAdapter = new BrowsCacheAdapter(context10);
            list.setAdapter(historyAdapter);
            if (recordlist != null) {
                // A search row goes in at index 0, so clicks at position p map straight onto
                // recordlist.get(p), and a non-null list is never empty here.
                recordlist.add(0, context10.getString(R.string.url_search));
            }
            historyAdapter.setItems(recordlist); // 有信息实时更新
            Setting.LayoutBounds menu = Setting.getBounds(this.menuButton);
            Setting.LayoutBounds mid = Setting.getBounds(this.midBg);
            Setting.LayoutBounds logo = Setting.getBounds(this.ieLogo);
            int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            // More than 8 rows caps the popup height at the middle background's width. The popup
            // sits below the menu button, starting at the logo's right edge.
            if (recordlist.size() > 8) {
                mHeight = mid.width;
            }
            addView(historyPopup, new AbsoluteLayout.LayoutParams(mid.width, mHeight, logo.right, menu.bottom));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The footer sits at index recordlist.size(), so this bound keeps footer
                    // clicks out. Row 0 searches for "search"; the other rows navigate to their
                    // text.
                    if (recordlist.size() > position) {
                        if (position == 0) {
                            navigate(NewSearchCenter.SearchUrlBuilder.buildUrl("search"));
                            classifyUrl(currentUrl);
                        } else {
                            navigate(recordlist.get(position));
                        }
                        historyPopup.setVisibility(GONE);
                        urlInput.getInput().clearFocus();
                    }
                }
            });
            list.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    suppressHistoryPopup = true;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        suppressHistoryPopup = false;
                    }
                    return false;
                }
            });
            footView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historyPopup.setVisibility(GONE);
                    // Clearing history empties the whole browsing cache string, and the popup
                    // hides.
                    ConfigCache.putString(context10, "BROWSINGCACHE", "");
                }
            });
            if (recordlist == null || recordlist.size() == 0)
                historyPopup.setVisibility(GONE);
        } else {
            //有历史信息实时更新
            if (historyAdapter != null) {
                if (recordlist != null) {
                    recordlist.add(0, context10.getString(R.string.url_search));

                }
                historyAdapter.setItems(recordlist);
            }

            // With a non-null list, this branch shows the popup even when only the search row
            // remains.
            if (recordlist == null || recordlist.size() == 0) {
                historyPopup.setVisibility(GONE);
                return;
            }
            historyPopup.setVisibility(VISIBLE);
            Setting.LayoutBounds menu = Setting.getBounds(this.menuButton);
            Setting.LayoutBounds mid = Setting.getBounds(this.midBg);
            Setting.LayoutBounds logo = Setting.getBounds(this.ieLogo);
            int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (recordlist.size() > 8) {
                mHeight = mid.width;
            }
            historyPopup.setLayoutParams(new AbsoluteLayout.LayoutParams(mid.width, mHeight, logo.right, menu.bottom));
        }
    }
}
