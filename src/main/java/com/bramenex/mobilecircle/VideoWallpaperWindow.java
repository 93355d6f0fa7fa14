/*
 * Builds a launcher window for browsing, searching and uploading video wallpapers. The constructor
 * inflates the layout, then fills a ViewPager with one VideoListPage per category, first from a
 * cached category list and then from the server, and fetches an ad list into static fields.
 * Touching the search box fetches hot keywords once and builds a floating suggestion ListView that
 * merges them with search history, which is kept in a tab-separated setting; a search opens a
 * VideoWallpaperView window with the keyword. The upload button leads either to picking a local
 * video or to recording one, and both paths post a message to messageHandler, which opens a
 * VideoPublishWindow. The suppressHide flag links the touch listeners of the list to
 * dispatchTouchEvent, so that taps inside the list do not close it.
 */
package com.bramenex.mobilecircle;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.google.gson.Gson;
import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.control.MenuPanel;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.adapter.MyPagerAdapter;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.ADInfo;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.videoloader.SelectVideoHelper;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.mobiletool.VideoWallpaperHelper;
import com.ixvaria.ConfigCache;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.FontedEditText;
import com.sollanix.data.MainInfo;
import com.sollanix.lib.viewpagerindicator.TabPageIndicator;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Window shown inside the launcher. Most actions open further launcher windows, so the context
 * passed in is cast to Launcher in several places and must be one.
 */
@SuppressLint("ValidFragment")
public class VideoWallpaperWindow extends SuperWindow {
    /**
     * The four top-bar labels. In initViews, menuText opens the menu panel, secondaryText opens
     * the voice dialog, helpText opens the help page and restoreText asks before restoring the
     * wallpaper.
     */
    public TextView menuText;
    public TextView secondaryText;
    public TextView helpText;
    /**
     * Static, so all instances of the window share it. loadAdInfo fills it only with a non-empty
     * list, and reportTag clears it.
     */
    public static List<ADInfo.DataBean> adList;
    public static int adCursor;
    public TextView restoreText;
    /**
     * Read once in the constructor and appended to the category-list URL in loadCategories.
     */
    String channel;
    private MyPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    /**
     * pageViews and pageWindows are parallel lists: index i of each comes from the same
     * VideoListPage, and the pager and its tabs use the same indices. onRemoved sets both to null.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    private ArrayList<SubWindow> pageWindows = new ArrayList<>();
    /**
     * The last search term. performSearch or a suggestion click sets it, and searchVideos reads
     * it.
     */
    String keyword;
    private ImageView searchIcon;
    private FontedEditText searchEdit;
    private ImageView uploadButton;
    /**
     * Built lazily by showHotKeys after the first successful hot-keyword fetch. While it is null,
     * showSearchSuggestions fetches instead of just showing the list.
     */
    private ListView hotKeyList;
    /**
     * The parsed category list, from the cache or the server. refreshCategories builds one page
     * per entry in its data list.
     */
    MainInfo categoryInfo;
    private SearchAdapter searchAdapter;
    /**
     * True while a hot-keyword request is in flight, so that repeated touches on the search box do
     * not start overlapping requests.
     */
    private boolean loading = false;
    private View rootLayout;
    /**
     * Set during touches on the suggestion list or a delete icon. The window's own ACTION_UP check
     * in dispatchTouchEvent runs before the children see the event, so a flag raised on
     * ACTION_DOWN is still true when hideSuggestions runs.
     */
    private boolean suppressHide;
    /**
     * Current window bounds. They are used to create pages and to place the upload button and the
     * suggestion list, and onLayoutParamsChanged replaces them.
     */
    private AbsoluteLayout.LayoutParams layoutParams;
    private Context context;
    /**
     * Handler bound to the looper of the thread that builds the window. Both message codes carry a
     * video path in msg.obj and end in publishVideo.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // 281 is posted by the confirm button of pickLocalVideo and 277 by
                // videoRecordReceiver. Both lead to the same publish step.
                switch (msg.what) {
                    case 281:
                        publishVideo((String) msg.obj);
                        break;
                    case 277:
                        publishVideo((String) msg.obj);
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * initViews must run before loadCategories, because refreshCategories uses viewPager and
     * tabIndicator and can run at once from the cache.
     */
    public VideoWallpaperWindow(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.context = context;
        this.layoutParams = layoutParams;
        channel = Setting.getChannel(context);
        initViews(layoutParams);
        loadCategories();
        loadAdInfo();
    }

    /**
     * Requests the ad list. The response is parsed as ADInfo, and its data list replaces adList
     * only when it has entries, so an empty result keeps the previous value. A failure shows the
     * network-error toast.
     */
    private void loadAdInfo() {
        MobileCircleApi.getAdListData(context, new MobileCircleApi.ResultCallback() {
            @Override
            public void onStart(String method) {
            }

            @Override
            public void onSuccess(Object result) {
                String s = (String) result;
                if (s != null) {
                    ADInfo adInfo = AppIntents.parseJson(ADInfo.class, s);
                    if (adInfo != null) {
                        if (adInfo.getData().size() > 0) {
                            adList = adInfo.getData();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtils.show(R.string.net_error);
            }

            @Override
            public void onCancel(String msg) {
            }
        });
    }

    /**
     * Rebuilds all pages from categoryInfo. loadCategories can call it twice, once from the cache
     * and once from the server, so the old pages are destroyed and removed first and no tabs are
     * duplicated.
     */
    private void refreshCategories() {
        if (pageViews == null) {
            return;
        }
        // Each old page gets onDestroy before the lists are cleared, because afterwards nothing
        // else holds them.
        for (int i = 0; i < pageWindows.size(); i++) {
            pageWindows.get(i).onDestroy();
        }
        pageViews.clear();
        pageWindows.clear();
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        // The pager is emptied before the new adapter is set, so views from the old pages are not
        // left attached.
        viewPager.removeAllViews();

        ArrayList<String> pageTitles = new ArrayList<>();

        // Pages and titles are added in category order. Tab i, pageViews[i] and pageWindows[i]
        // therefore all refer to category i.
        for (int i = 0, j = categoryInfo.data.size(); i < j; i++) {
            VideoListPage page = new VideoListPage(context, categoryInfo.data.get(i).getCode(), layoutParams);
            pageViews.add(page.getView());
            pageWindows.add(page);
            pageTitles.add(categoryInfo.data.get(i).getName());
        }

        // A new adapter is made for every rebuild, and its titles come from the same loop as the
        // pages.
        pagerAdapter = new MyPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setTitles(pageTitles);

        //触发切换时的监听事件  
        pageWindows.get(0).onResume();
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            // Resumes the page at the selected index. Pages that were never selected are never
            // resumed by this window.
            @Override
            public void onPageSelected(int i) {
                pageWindows.get(i).onResume();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Binds the indicator to the pager and starts on tab 0, which matches the page resumed
        // above.
        tabIndicator.setViewPager(viewPager, 0);
    }

    /**
     * Clears focus from the search box and, only for a non-empty keyword, opens a new
     * VideoWallpaperView in the launcher and passes it the keyword.
     */
    private void searchVideos() {
        searchEdit.clearFocus();
        if (!TextUtils.isEmpty(keyword)) {
            // The casts to Launcher require the window's context to be the Launcher activity.
            VideoWallpaperView videoWallPage = new VideoWallpaperView(context, ((Launcher) context).createWindowLayoutParams());
            Launcher.getInstance(context).openWindow(videoWallPage, "MobileVedioWallpaperCenter", context.getString(R.string.wallpaper_vedio), "");
            videoWallPage.searchKeyword(keyword);
        }
    }

    /**
     * The receiver must be registered before capture starts, so that the broadcast sent when
     * recording ends is caught. The receiver unregisters itself after one broadcast.
     */
    private void startRecordVideo() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.video.record");
        try {
            // From Android 13 (TIRAMISU) on, a runtime receiver must say whether it is exported.
            // RECEIVER_NOT_EXPORTED limits it to broadcasts from the app itself and the system.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(videoRecordReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(videoRecordReceiver, filter);
            }
        } catch (Exception e) {
        }
        // The path of the recorded video comes back later through videoRecordReceiver, not from
        // this call.
        Launcher.getInstance(context).startVideoCapture();
    }

    /**
     * Any touch that ends anywhere in the window hides the suggestion list, unless a touch inside
     * the list or on a delete icon has set suppressHide.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_UP is checked, so a drag that starts outside the list hides it only when the
        // finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            hideSuggestions();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns the inflated layout, which reportTag sets to null.
     */
    @Override
    public View getRootView() {
        return rootLayout;
    }

    /**
     * Two-choice dialog. The confirm slot picks a local video and the cancel slot starts
     * recording, so both buttons lead on to publishing.
     */
    public void showVideoSourceDialog() {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setDialogTitle(context.getString(R.string.Alarm));
        dialog.setMessageText(context.getString(R.string.selsect_video));
        dialog.setIconId(R.drawable.icon_question);
        // Local video opens the picker dialog in pickLocalVideo.
        dialog.setConfirmButton(context.getString(R.string.local_video), R.drawable.btn_folder, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                pickLocalVideo();
            }
        });
        // The cancel button is used for the record choice, so pressing it starts recording instead
        // of just closing the dialog.
        dialog.setCancelButton(context.getString(R.string.make_video), R.drawable.btn_image, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startRecordVideo();
            }
        });
        dialog.useCompactButtons();
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Shows cached categories at once when the cache has them, then always asks the server. A
     * server list replaces the tabs and the cache only when it has at least one category.
     */
    public void loadCategories() {
        String cateListCache = ConfigCache.getString(context, "vediowallpaper_catelist");
        // A cache that fails to parse is caught here, and the network request below still runs.
        if (!TextUtils.isEmpty(cateListCache)) {
            try {
                Gson gson = new Gson();
                categoryInfo = gson.fromJson(cateListCache, MainInfo.class);
                refreshCategories();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The channel read in the constructor is appended without encoding.
        String url = Setting.defaultServerUrl + "API/GetCategoryList.aspx?channel=" + channel;
        NetworkUtils.request(context,
                url,
                null, String.class,
                false, true, new NetworkUtils.NetworkCallback<String>() {
                    // Non-empty results are parsed and checked for at least one category. Only
                    // then are they written to the cache and the pages rebuilt, so an empty or
                    // broken answer keeps the current tabs.
                    private void handleResult(String jsonText) {
                        if (!TextUtils.isEmpty(jsonText)) {
                            Gson gson = new Gson();
                            categoryInfo = gson.fromJson(jsonText, MainInfo.class);
                            // For example, when there is no cache and the server returns three
                            // categories, three tabs appear only after this success.
                            if (categoryInfo != null && categoryInfo.data != null && categoryInfo.data.size() > 0) {
                                ConfigCache.putString(context, "vediowallpaper_catelist", jsonText);
                                refreshCategories();
                            }
                        }
                    }

                    @Override
                    public void onResponse(String url) {
                    }

                    @Override
                    public void onSuccess(String result2, String url) {
                        handleResult(result2);
                    }

                    @Override
                    public void onFailure(NetworkUtils.NetworkFialEnum execption, String tag, String url) {
                        ToastUtils.show(R.string.net_error);
                    }

                    @Override
                    public void onRequestSent(String url) {
                    }
                });
    }

    /**
     * The first call fetches hot keywords as XML, and the URL asks for a page size of 5. Later
     * calls only show the existing list again with a 200 ms fade-in.
     */
    public void showSearchSuggestions() {
        // When a fetch fails or finds no keywords, hotKeyList stays null and loading goes back to
        // false, so the next touch tries again.
        if (hotKeyList == null && !loading) {
            loading = true;
            String url = Setting.defaultServerUrl + "tools/GetKeywordList.aspx?keytype=1&pagesize=5";
            NetworkUtils
                    .request(context,
                            url,
                            null, XmlDom.class,
                            false, new NetworkUtils.NetworkCallback<XmlDom>() {
                                @Override
                                public void onResponse(String url) {
                                }

                                @Override
                                public void onFailure(NetworkUtils.NetworkFialEnum execption, String tag, String url) {
                                    loading = false;
                                }

                                @Override
                                public void onSuccess(XmlDom xml, String url) {
                                    loading = false;
                                    if (xml != null) {
                                        ArrayList<SearchItem> hotKeys = null;
                                        try {
                                            // Expects a list element whose keyword children each
                                            // carry a title. Without a list element hotKeys stays
                                            // null, and showHotKeys then hides the suggestions.
                                            XmlDom listDom = xml.tag("list");
                                            if (listDom != null) {
                                                hotKeys = new ArrayList<>();
                                                // An empty list still passes an empty ArrayList to
                                                // showHotKeys, which then hides the suggestions as
                                                // well.
                                                List<XmlDom> keywordList = listDom.tags("keyword");
                                                if (keywordList != null && keywordList.size() > 0) {
                                                    for (XmlDom keyword : keywordList) {
                                                        SearchItem item = new SearchItem();
                                                        item.text = BooleanUtils.safeString(keyword.text("title"));
                                                        item.type = 0;
                                                        hotKeys.add(item);
                                                    }
                                                }
                                            }
                                            // The XML is parsed inside the try, so a parse error
                                            // skips showHotKeys entirely.
                                            showHotKeys(hotKeys);
                                        } catch (Exception e) {
                                            loading = false;
                                        }

                                    }
                                }

                                @Override
                                public void onRequestSent(String url) {
                                }
                            });
        } else {
            // Shows the existing list again: visible, alpha reset to 0, fade to 1 over 200 ms, and
            // brought in front of the pager.
            if (hotKeyList != null) {
                hotKeyList.setVisibility(VISIBLE);
                ViewCompat.setAlpha(hotKeyList, 0);
                ViewCompat.animate(hotKeyList).alpha(1.0f).setDuration(200).start();
                hotKeyList.bringToFront();
            }
        }
    }

    /**
     * The visibility is only changed to GONE, so the list and its adapter stay built for the next
     * showing.
     */
    public void hideSuggestions() {
        if (hotKeyList != null && !suppressHide) {
            hotKeyList.setVisibility(GONE);

        }
        // Reset on every call, so one suppression covers exactly one hide attempt.
        suppressHide = false;
    }

    // Search history is stored as one string of tab-terminated entries
    public void saveSearchKey() {
        // Reads the box text, trims it, and appends it only when it is not stored yet. Wrapping
        // both sides in tabs makes the check match whole entries: with "cat\tdog\t" stored, "dog"
        // is found, but "do" is not and is saved as "cat\tdog\tdo\t".
        if (searchEdit.getText() != null) {
            String key = searchEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(key)) {
                String result = Setting.readSetting(context, "vediowallpapertopmenu_searchkey", "");
                // The leading tab lets the first entry match as well. "cat\tdog\t" becomes
                // "\tcat\tdog\t", which contains "\tcat\t".
                if (!("\t" + result).contains("\t" + key + "\t")) {
                    if (!TextUtils.isEmpty(result)) {
                        // Both branches give the same string, the stored text followed by the key
                        // and a tab.
                        result += key + "\t";
                    } else {
                        result = key + "\t";
                    }
                    Setting.saveSetting(context, "vediowallpapertopmenu_searchkey", result);
                }
            }
        }

    }

    /**
     * Picker dialog built around the view of SelectVideoHelper. With auto-dismiss off, pressing
     * confirm with nothing selected leaves the dialog open.
     */
    public void pickLocalVideo() {
        final SelectVideoHelper selectVideoHelper = new SelectVideoHelper(context);
        CommonDialog dialog = new CommonDialog(context);
        dialog.setIconId(R.drawable.icon_alert);
        dialog.setDialogTitle(context.getString(R.string.shirtcuts_select_video));
        dialog.setMessageText("");
        dialog.setConfirmButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String videoPath = selectVideoHelper.getSelectedVideoPath();
                // Only a selected path posts message 281 and closes the dialog. The path then goes
                // to publishVideo through messageHandler.
                if (videoPath != null && !TextUtils.isEmpty(videoPath)) {
                    Message message = messageHandler.obtainMessage();
                    message.obj = videoPath;
                    message.what = 281;
                    messageHandler.sendMessage(message);
                    dialog.cancel();
                }
            }
        });
        dialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.setView(selectVideoHelper.getView());
        // The buttons must close the dialog themselves, which is why both call cancel().
        dialog.setAutoDismiss(false);
        dialog.setCancelable(true);
        // Integer math: with a screen height of 1920 the dialog is 1920 * 3 / 4 = 1440 pixels
        // high.
        dialog.setHeight(Setting.screenHeight * 3 / 4);
        dialog.show();
    }

    /**
     * Each menu entry is a "label:key" string. The listener matches e.getPara() against the part
     * after the colon, and every choice opens a new VideoWallpaperView window.
     */
    protected void showMenu() {
        // Four fixed entries, in the order buy, download, my uploads, local video.
        Object[] menus = new Object[4];
        menus[0] = context.getString(R.string.menu_buy) + ":" + "menu_buy";
        menus[1] = context.getString(R.string.menu_download) + ":" + "menu_download";
        menus[2] = context.getString(R.string.my_uplode) + ":" + "my_uplode";
        menus[3] = context.getString(R.string.local_video) + ":" + "local_video";

        try {
            MenuPanel menuPanel = new MenuPanel(context, menus);
            menuPanel.setTag("MenuPanel_1");
            menuPanel.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent e) {
                    // Each key leads to a different call on the new window: applyFilter(1) for
                    // buy, reloadLocalVideos for download, reloadMediaVideos for local video, and
                    // applyFilter(2) for my uploads.
                    final String categoryCode = e.getPara().toString();
                    if (categoryCode.equals("menu_buy")) {
                        VideoWallpaperView videoWallPage = new VideoWallpaperView(context, ((Launcher) context).createWindowLayoutParams());
                        Launcher.getInstance(context).openWindow(videoWallPage, "MobileVedioWallpaperCenter", context.getString(R.string.wallpaper_vedio), "");
                        videoWallPage.applyFilter(1);
                    } else if (categoryCode.equals("menu_download")) {
                        VideoWallpaperView videoWallPage = new VideoWallpaperView(context, ((Launcher) context).createWindowLayoutParams());
                        Launcher.getInstance(context).openWindow(videoWallPage, "MobileVedioWallpaperCenter", context.getString(R.string.wallpaper_vedio), "");
                        videoWallPage.reloadLocalVideos();
                    } else if (categoryCode.equals("local_video")) {
                        VideoWallpaperView videoWallPage = new VideoWallpaperView(context, ((Launcher) context).createWindowLayoutParams());
                        Launcher.getInstance(context).openWindow(videoWallPage, "MobileVedioWallpaperCenter", context.getString(R.string.wallpaper_vedio), "");
                        videoWallPage.reloadMediaVideos();
                    } else if (categoryCode.equals("my_uplode")) {
                        VideoWallpaperView videoWallPage = new VideoWallpaperView(context, ((Launcher) context).createWindowLayoutParams());
                        Launcher.getInstance(context).openWindow(videoWallPage, "MobileVedioWallpaperCenter", context.getString(R.string.wallpaper_vedio), "");
                        videoWallPage.applyFilter(2);
                    }
                }
            });
            // The panel is attached to the desktop layout of the launcher, not to this window, and
            // only when a Launcher instance is found.
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).desktopLayout.addView(menuPanel);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes one whole entry from the stored history. With "cat\tdog\t" stored, removing "cat"
     * gives "\tcat\tdog\t", then "\tdog\t" after the replace, then "dog\t" after dropping the
     * first character. Removing the only entry "dog\t" leaves "".
     */
    public void removeSearchKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            String result = Setting.readSetting(context, "vediowallpapertopmenu_searchkey", "");
            if (("\t" + result).contains("\t" + key + "\t")) {
                // The leading tab is added so the first entry can match, and substring(1) removes
                // it again.
                result = ("\t" + result).replace("\t" + key + "\t", "\t").substring(1);
                Setting.saveSetting(context, "vediowallpapertopmenu_searchkey", result);
            }
        }
    }

    /**
     * Tear-down when the window is reported closed. It clears the shared static ad list, clears
     * the launcher's active window, unregisters the record receiver, and drops the root view.
     */
    @Override
    public void reportTag() {
        super.reportTag();
        // adList is static, so clearing it also empties the list for any other instance of this
        // window.
        if (adList != null) {
            adList.clear();
            adList = null;
        }
        Launcher.getInstance(context).setActiveWindow(null);
        try {
            // The receiver may already be unregistered by its own onReceive or never registered,
            // so the call is wrapped.
            context.unregisterReceiver(videoRecordReceiver);
        } catch (Exception e) {
        }
        rootLayout = null;
    }

    /**
     * Inflates the layout, styles the top bar, builds the floating upload button and the search
     * box, and wires every click handler.
     */
    private void initViews(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        setCancelable(true);

        // All child views below are looked up in this inflated tree, which getRootView also
        // returns.
        rootLayout = inflate(context, R.layout.view_videowallpapercenter, null);
        menuText = (TextView) rootLayout.findViewById(R.id.tv_mean1);
        secondaryText = (TextView) rootLayout.findViewById(R.id.tv_mean2);
        helpText = (TextView) rootLayout.findViewById(R.id.tv_mean3);
        restoreText = (TextView) rootLayout.findViewById(R.id.tv_mean4);
        MobileCircleWindow2.applyStyle(menuText, 12, 0, 35, new int[]{10, 0, 5, 0}, new int[]{0, 0, 0, 0});
        MobileCircleWindow2.applyStyle(secondaryText, 12, 0, 35, new int[]{5, 0, 5, 0}, new int[]{0, 0, 0, 0});
        MobileCircleWindow2.applyStyle(helpText, 12, 0, 35, new int[]{5, 0, 5, 0}, new int[]{0, 0, 0, 0});
        MobileCircleWindow2.applyStyle(restoreText, 12, 0, 35, new int[]{5, 0, 5, 0}, new int[]{0, 0, 0, 0});
        this.tabIndicator = (TabPageIndicator) rootLayout.findViewById(R.id.eindicator);
        this.viewPager = (ViewPager) rootLayout.findViewById(R.id.mViewPager);

        // The root is added before the upload button, so the button draws on top of the pager.
        addView(rootLayout);

        // A floating button near the bottom-right corner. onLayoutParamsChanged moves it with the
        // same formula.
        uploadButton = new ImageView(context);
        uploadButton.setImageResource(R.drawable.upload);
        uploadButton.setAlpha(0.9f);
        // The button is placed floatButtonOffset in from the right and bottom edges. For example,
        // a width of 1080 with an offset of 150 puts it at x = 930.
        addView(uploadButton, new AbsoluteLayout.LayoutParams(Setting.floatButtonSize, Setting.floatButtonSize, layoutParams.width - Setting.floatButtonOffset, layoutParams.height - Setting.floatButtonOffset));

        bindQuery(rootLayout);
        searchIcon = (ImageView) rootLayout.findViewById(R.id.iv_search);
        searchEdit = (FontedEditText) rootLayout.findViewById(R.id.et_search);
        searchEdit.setTextColor(Color.BLACK);
        searchEdit.setHintTextColor(0xff999999);
        searchEdit.setTextColor(0xff444444);
        searchEdit.setTextSize(Setting.scaleMedium(10));
        searchEdit.setHint(R.string.search_vediowallpaper);
        searchEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        searchEdit.clearFocus();
        searchEdit.setBackgroundResource(R.drawable.bg_comm_search);
        searchEdit.setPadding(Setting.smallPadding, 0, Setting.smallPadding, 0);
        // Returning false lets the edit box still handle the touch, for focus and the cursor. The
        // listener runs for every touch event, and the loading and null checks in
        // showSearchSuggestions keep this to one fetch.
        searchEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showSearchSuggestions();
                return false;
            }
        });
        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch(context);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    // event is null for a soft-keyboard action that carries only actionId, and
                    // then no search runs. Returning false leaves the default handling in place.
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        performSearch(context);
                    }
                } catch (Exception e) {
                }

                return false;
            }
        });
        // The box size is taken from Setting and does not depend on the window size.
        ViewGroup.LayoutParams searchLayout = searchEdit.getLayoutParams();
        searchLayout.width = Setting.searchBoxWidth;
        searchLayout.height = Setting.searchBoxHeight;
        searchEdit.setLayoutParams(searchLayout);
        // Opens the menu panel built by showMenu.
        menuText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        secondaryText.setOnClickListener(new OnClickListener() {
            public void onClick(View paramAnonymousView) {
                VideoWallpaperHelper.showVoiceDialog(context, null);
            }
        });
        helpText.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                AppIntents.openUrl(context, Setting.defaultServerUrl + "API/help.aspx");
            }
        });
        // Asks for confirmation, then restores the launcher wallpaper with applyWallpaper(true)
        // and shows a result toast.
        restoreText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog dialog = new CommonDialog(context);
                dialog.setDialogTitle(context.getString(R.string.Alarm));
                dialog.setMessageText(context.getString(R.string.restore_wall_tips));
                dialog.setIconId(R.drawable.icon_question);
                dialog.setConfirmButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Launcher.getInstance(context).applyWallpaper(true);
                        ToastUtils.show(R.string.restore_wall_result);
                    }
                });
                dialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
        // Uploading requires a user name to be set. Without one, the login screen opens instead of
        // the source dialog.
        uploadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Setting.isUserNameSet()) {
                    if (Launcher.getInstance(context) != null) {
                        showVideoSourceDialog();
                    }
                } else {
                    MobileToolUtils.showLogin(context);
                }

            }
        });

    }

    /**
     * Called when the window is resized. It stores the new bounds, recomputes windowSettings,
     * stretches the root to the full window and moves the upload button to the new bottom-right
     * corner.
     */
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        setLayoutParams(layoutParams);
        // windowSettings is derived from the new bounds here.
        windowSettings = Setting.getBounds(layoutParams);
        rootLayout.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutParams.width, layoutParams.height));
        uploadButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.floatButtonSize, Setting.floatButtonSize, layoutParams.width - Setting.floatButtonOffset, layoutParams.height - Setting.floatButtonOffset));
    }

    // Index 0 holds the hot header, so the first later header is the history header.
    private int historyHeaderIndex(ArrayList<SearchItem> items) {
        // Returns -1 when no later header exists. This is the case before any history is added and
        // after the last history entry has been deleted.
        for (int i = 1; i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).type == 2) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An empty or null path does nothing. Otherwise a VideoPublishWindow for that file is opened
     * in the launcher.
     */
    private void publishVideo(String videoPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            VideoPublishWindow videoPublishWindow = new VideoPublishWindow(context, ((Launcher) context).createWindowLayoutParams(), videoPath);
            Launcher.getInstance(context).openWindow(videoPublishWindow, "PublishVideoControl", context.getString(R.string.publish_videowall), "");
        }
    }


    /**
     * Uses the raw box text as the keyword. When the suggestion list exists, the keyword is also
     * appended to it as a history row, then the search runs and the keyword is saved.
     */
    private void performSearch(Context context) {
        if (searchEdit.getText() != null) {
            keyword = searchEdit.getText().toString();
            if (!TextUtils.isEmpty(keyword)) {
                // searchAdapter and hotKeyList are created together in showHotKeys, so a non-null
                // adapter means the list exists too.
                if (searchAdapter != null) {
                    // When no history header follows the hot keywords yet, it is added before the
                    // first history entry.
                    if (historyHeaderIndex(searchAdapter.getKeywords()) < 0) {
                        SearchItem item = new SearchItem();
                        item.text = context.getString(R.string.search_history);
                        item.type = 2;
                        searchAdapter.getKeywords().add(item);
                    }
                    // The row is appended even when the same text is already listed. saveSearchKey
                    // below stores it only once, so the row appears only once again after the list
                    // is rebuilt.
                    SearchItem item = new SearchItem();
                    item.text = keyword;
                    item.type = 1;
                    searchAdapter.getKeywords().add(item);
                    searchAdapter.notifyDataSetChanged();
                    // With 13 or more rows the list gets a fixed scaled height of 460, otherwise
                    // it wraps its content. For example, the hot header, 5 hot keywords, the
                    // history header and 6 history rows make 13 rows, which gives the fixed
                    // height.
                    int adapterHeight = (searchAdapter.getKeywords().size() >= 13)
                            ? Setting.scaleDp(460, false) : LayoutParams.WRAP_CONTENT;

                    // Placed at the right edge, just below the title bar. The x value is the
                    // window width minus the list width minus iconSpacing, with the same formula
                    // as in showHotKeys.
                    hotKeyList.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.suggestionListWidth,
                            adapterHeight, layoutParams.width - Setting.suggestionListWidth - Setting.iconSpacing, Setting.titleBarHeight + Setting.topMargin));

                }

                // Runs whether or not the suggestion list exists.
                searchVideos();
                saveSearchKey();
            }
        }
    }

    /**
     * Builds the suggestion list on first use and then shows it. A null or empty items list hides
     * the suggestions instead.
     */
    public void showHotKeys(final ArrayList<SearchItem> items) {
        if (items != null && items.size() > 0) {
            // Built only once. Later calls with new items skip building and only show the list
            // again.
            if (hotKeyList == null) {
                hotKeyList = new ListView(context);
                SearchItem item = new SearchItem();
                item.text = context.getString(R.string.hot_key);
                item.type = 2;
                // The hot header goes first. historyHeaderIndex relies on this and starts its
                // search at index 1.
                items.add(0, item);
                String result = Setting.readSetting(context, "vediowallpapertopmenu_searchkey", "");
                if (!TextUtils.isEmpty(result)) {
                    // The trim removes the trailing tab, so "cat\tdog\t" becomes "cat\tdog" and
                    // splits into two entries, with no empty last entry.
                    String[] resultList = result.trim().split("\t");
                    if (resultList != null && resultList.length > 0) {

                        SearchItem historyItem = new SearchItem();
                        historyItem.text = context.getString(R.string.search_history);
                        historyItem.type = 2;
                        items.add(historyItem);

                        for (String s : resultList) {
                            SearchItem historyItem2 = new SearchItem();
                            historyItem2.text = s;
                            historyItem2.type = 1;
                            items.add(historyItem2);
                        }
                    }

                }
                // The adapter keeps this same list object, so later additions in performSearch and
                // deletions in the adapter are also seen by the click listener below, which reads
                // items.
                searchAdapter = new SearchAdapter(items);
                hotKeyList.setAdapter(searchAdapter);
                hotKeyList.setDivider(null);
                hotKeyList.setSelector(R.color.translucent);
                // Uses the same 13-row threshold as performSearch.
                int adapterHeight = (items.size() >= 13)
                        ? Setting.scaleDp(460, false) : LayoutParams.WRAP_CONTENT;
                hotKeyList.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.suggestionListWidth,
                        adapterHeight, layoutParams.width - Setting.suggestionListWidth - Setting.iconSpacing, Setting.titleBarHeight + Setting.topMargin));
                hotKeyList.setPadding(0, 0, 0, Setting.listBottomPadding);
                hotKeyList.setBackgroundResource(R.drawable.bg_comm_search);
                addView(hotKeyList);
                // Clicking a keyword row copies it into the box, runs the search directly and
                // hides the list. It does not go through performSearch, so the keyword is not
                // saved to history.
                hotKeyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // Header rows (type 2) do nothing when clicked.
                        if (items.get(position).type == 2) {
                            return;
                        }
                        searchEdit.setText(items.get(position).text);
                        keyword = items.get(position).text;
                        searchVideos();
                        hideSuggestions();
                    }
                });
                // Returns false so the list still scrolls and handles clicks. The flag raised on
                // ACTION_DOWN survives until the window's ACTION_UP check has run.
                hotKeyList.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // On ACTION_UP the window's dispatchTouchEvent has already called
                        // hideSuggestions, which saw this flag still true from earlier events.
                        suppressHide = true;
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            suppressHide = false;
                        }
                        return false;
                    }
                });
            }

            // The same fade-in as in showSearchSuggestions. It runs both for a new list and for an
            // existing one.
            if (hotKeyList != null) {
                hotKeyList.setVisibility(VISIBLE);
                ViewCompat.setAlpha(hotKeyList, 0);
                ViewCompat.animate(hotKeyList).alpha(1.0f).setDuration(200).start();
                hotKeyList.bringToFront();
            }
        } else {
            // No keywords: hide whatever is shown, and leave hotKeyList null so the next touch
            // fetches again.
            hideSuggestions();
        }
    }

    /**
     * Single-use receiver for the result of a recording. It reads the "videopath" extra, posts
     * message 277, and then unregisters itself.
     */
    private BroadcastReceiver videoRecordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // A null intent is ignored, and the receiver then stays registered.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals("com.video.record")) {
                String videoPath = intent.getStringExtra("videopath");
                Message message = messageHandler.obtainMessage();
                message.obj = videoPath;
                message.what = 277;
                messageHandler.sendMessage(message);
            }
            // Runs for any non-null intent, so each registration from startRecordVideo handles one
            // broadcast.
            try {
                context.unregisterReceiver(videoRecordReceiver);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Destroys each category page and sets both page lists to null. refreshCategories then returns
     * at once if a late category response arrives.
     */
    @Override
    public void onRemoved() {
        super.onRemoved();
        // onDestroy is called on each page before the list references are dropped.
        if (pageWindows != null && pageWindows.size() > 0) {
            for (int i = 0; i < pageWindows.size(); i++) {
                pageWindows.get(i).onDestroy();
            }
        }
        // pageWindows and pageViews become null here. No code after removal may assume they exist,
        // which refreshCategories checks through pageViews.
        if (pageWindows != null) {
            pageWindows.clear();
            pageWindows = null;
        }
        if (pageViews != null) {
            pageViews.clear();
            pageViews = null;
        }
    }

    /**
     * Adapter for the suggestion list, with two row types. History rows (type 1) use a layout with
     * a delete icon, while headers (type 2) and hot keywords (type 0) share a plain text layout.
     */
    class SearchAdapter extends SafeAdapter {

        ArrayList<SearchItem> keywords;

        /**
         * A null list is replaced by an empty one, so getCount and getItem never see null.
         */
        public SearchAdapter(ArrayList<SearchItem> keywords) {
            super();
            this.keywords = keywords;
            if (keywords == null) {
                this.keywords = new ArrayList<>();
            }
            String hot_key = context.getString(R.string.hot_key);
            String search_history = context.getString(R.string.search_history);
        }

        public ArrayList<SearchItem> getKeywords() {
            return keywords;
        }

        @Override
        public int getCount() {
            return keywords.size();
        }

        @Override
        public Object getItem(int progress) {
            return keywords.get(progress);
        }

        public long getItemId(int progress) {
            return progress;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Maps type 1 to view type 1 and both other types to 0, which matches the view type count
         * of 2. A null item falls back to the default of the superclass.
         */
        @Override
        public int getItemViewType(int position) {
            SearchItem item = keywords.get(position);
            if (item != null) {
                // Because recycling is separated by view type, a convertView passed to
                // buildHistoryView always carries a SearchHistoryHolder tag.
                return item.type == 1 ? 1 : 0;
            }
            return super.getItemViewType(position);
        }

        @Override
        public View getView(final int position, View view, final ViewGroup paramViewGroup) {

            // Picks the builder by row type, so recycled views always come from the matching
            // layout.
            int viewType = getItemViewType(position);
            if (viewType == 1) {
                return buildHistoryView(position, view);
            }
            return buildHotView(position, view);
        }

        /**
         * Headers and hot keywords share recycled views, so each branch sets both the background
         * and the compound drawable. A view that last showed a header therefore does not keep its
         * look.
         */
        @NonNull
        private View buildHotView(final int position, View view) {
            if (view == null) {
                view = inflate(context, R.layout.textview_list, null);
                ((TextView) view).setTextSize(Setting.scaleMedium(12));
                view.setPadding(Setting.mediumPadding, Setting.smallPadding, Setting.mediumPadding, Setting.smallPadding);
            }
            final SearchItem item = this.keywords.get(position);
            ((TextView) view).setText(item.text);
            ((TextView) view).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            ((TextView) view).setCompoundDrawablePadding(Setting.smallPadding);
            // A header has no icon and the search-box background. A hot keyword has a transparent
            // background and a scaled hot icon on the left.
            if (item.type == 2) {
                ((TextView) view).setCompoundDrawables(null, null, null, null);
                view.setBackgroundResource(R.drawable.bg_comm_search);
            } else if (item.type == 0) {
                view.setBackgroundResource(R.color.translucent);
                ((TextView) view).setCompoundDrawables(
                        AppIntents.getScaledDrawable(context, R.drawable.hot, Setting.smallIconSize, Setting.iconSpacing),
                        null, null, null);
            }
            return view;
        }

        /**
         * Binds a history row. The holder is built and the view sized only when the view is first
         * inflated, and recycled views reuse the holder from their tag.
         */
        private View buildHistoryView(final int position, View view) {
            SearchHistoryHolder holder = null;
            // Icon bounds, text size and the layout params of the delete icon are set once here,
            // because a reused view keeps them.
            if (view == null) {
                holder = new SearchHistoryHolder();
                view = View.inflate(context, R.layout.search_history_item, null);
                holder.text = (TextView) view.findViewById(R.id.tv_search_content);
                holder.deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
                Drawable d = context.getResources().getDrawable(R.drawable.bg_histroy);
                d.setBounds(0, 0, Setting.smallIconSize, Setting.smallIconSize);
                holder.text.setTextSize(Setting.scaleMedium(12));
                holder.text.setCompoundDrawables(d, null, null, null);
                holder.text.setCompoundDrawablePadding(Setting.smallPadding);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.deleteIcon.getLayoutParams();
                layoutParams.width = layoutParams.height = Setting.smallIconSize;
                holder.deleteIcon.setLayoutParams(layoutParams);
                view.setPadding(Setting.mediumPadding, Setting.smallPadding, Setting.mediumPadding, Setting.smallPadding);
                AbsListView.LayoutParams historyLayout = new AbsListView.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(historyLayout);
                view.setTag(holder);
            } else {
                // For view type 1 the tag is always the holder set in the branch above.
                holder = (SearchHistoryHolder) view.getTag();
            }
            // The delete listener captures this position. notifyDataSetChanged binds all rows
            // again, so each row gets a new listener with its current position.
            final SearchItem item = this.keywords.get(position);
            if (item != null) {
                holder.text.setText(item.text);
                // Deleting a history row removes it from storage and from the adapter;
                // suppressHide keeps the list open through this tap. When the history header is
                // left as the last row after removal, no history entries are left, so the empty
                // header is removed too.
                holder.deleteIcon.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        suppressHide = true;
                        removeSearchKey(item.text);
                        keywords.remove(position);
                        // For example, in [hot header, hot, history header, "cat"], deleting "cat"
                        // at index 3 leaves the history header at index 2, which is now the last
                        // index, so it is removed as well.
                        int headerIndex = historyHeaderIndex(keywords);
                        if (headerIndex >= 0 && headerIndex == keywords.size() - 1) {
                            keywords.remove(headerIndex);
                        }
                        notifyDataSetChanged();
                    }
                });
                // The same touch handling as the list. It keeps the tap on the icon from closing
                // the suggestions through dispatchTouchEvent.
                holder.deleteIcon.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        suppressHide = true;
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            suppressHide = false;
                        }
                        return false;
                    }
                });
            }
            return view;
        }
    }

    /**
     * One row of the suggestion list. type selects both the layout in SearchAdapter and whether a
     * click runs a search.
     */
    class SearchItem {
        String text;
        int type; // 0 hot key, 1 history entry, 2 section header
    }

    /**
     * Holds the views of a history row so a recycled view does not look them up again.
     */
    static class SearchHistoryHolder {
        TextView text;
        ImageView deleteIcon;
    }
}
