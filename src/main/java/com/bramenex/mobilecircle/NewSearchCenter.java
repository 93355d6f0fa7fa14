/*
 * Builds a search window that matches installed apps and cached local files against the typed
 * query, fetches suggested keywords, and otherwise shows hot keywords, hot news, an ad card and
 * the stored search history. Each edit updates currentKeyword and hands a SearchTask to the thread
 * pool. searchApps fills appResults, then posts a DelayedSearchTask that runs searchLocalFiles to
 * fill six per-category lists. Background stages send codes 0 to 3 to uiHandler, which rebuilds
 * displayEntries through showSearchResults, showKeywordPicker or refreshHistoryList, and each
 * stage stops once its keyword no longer equals currentKeyword. Submitting a query opens a server
 * URL and saves it to a history string in ConfigCache; onRemoved stops the handler and drops all
 * state.
 */
package com.bramenex.mobilecircle;

import com.ixvaria.theme.ThemeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramenex.PinyinHelper;
import com.bramenex.R;
import com.bramenex.ad.AdHelper;
import com.bramenex.ad.NativeFeedAdView;
import com.bramenex.control.SuperWindow;
import com.bramenex.download.DownloadUtils;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.adapter.SearchResultAdapter;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.api.XmlResponseParser;
import com.bramenex.mobilecircle.entity.ArticleEntity;
import com.bramenex.mobilecircle.entity.SearchContentEntity;
import com.bramenex.mobilecircle.entity.WebsiteInfo;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.NoUnderlineSpan;
import com.bramenex.mobilecircle.tool.RelatedKeywordLoader;
import com.bramenex.mobilecircle.view.FlowLayout;
import com.bramenex.mobilecircle.view.HorizontalPickerView;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.TaskExecutors;
import com.ixvaria.ConfigCache;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.FontedTextView;
import com.sollanix.mobiletool.BooleanUtils;
import com.bramenex.mobilecircle.tool.StringUtils;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;
import com.sollanix.mobiletool.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The window lives from the constructor until onRemoved, which nulls most fields; network
 * callbacks and pool tasks that may finish afterwards therefore check rootView or uiHandler for
 * null before acting.
 */
public class NewSearchCenter extends SuperWindow {
    /**
     * Created lazily by searchApps and reused; its pending post is removed before each new post,
     * so only the latest keyword's local-file search stays queued.
     */
    DelayedSearchTask delayedSearchTask;
    private HorizontalPickerView keywordPicker;
    private FlowLayout hotKeywordLayout;
    private LinearLayout hotNewsLayout;
    private TextView newsTitle1;
    private TextView newsTitle2;
    private TextView newsTitle3;
    private TextView newsTitle4;
    private View rootView;
    private View topSearchLayout;
    private View topSearchContent;
    private View downloadAdView;
    private TextView searchButton;
    private EditText searchInput;
    private TextView hotNewsTitle;
    private RelativeLayout hotNewsTitleLayout;
    private RelativeLayout hotKeyTitleLayout;
    private TextView hotKeyTitle;
    private ListView resultList;
    /**
     * Fetched on the first searchApps call and reused for every later query; searchApps reads it
     * by index.
     */
    private NoSortHashtable installedApps;
    private ArrayAdapter<String> keywordAdapter;
    /**
     * This same list object backs keywordAdapter, so it is cleared and refilled in place rather
     * than replaced; loadRelatedKeywords caps it at 20 entries.
     */
    private List<String> relatedKeywords = new ArrayList<>();
    /**
     * Set true by searchLocalFiles and reset by searchApps; together with searchFinished it
     * decides whether showSearchResults draws the file sections or offers the search-local-files
     * row.
     */
    private boolean localSearchStarted = false;
    /**
     * These pending, started and ready flags are read by showSearchResults to choose between the
     * no-file header and the progress row.
     */
    private boolean imageSearchPending = false;
    private boolean apkSearchPending = false;
    private boolean videoSearchPending = false;
    private boolean searchReady = false;
    private boolean archiveSearchPending = false;
    private boolean apkSearchStarted = false;
    private boolean searchFinished = false;
    /**
     * Latest trimmed query. Every search stage compares its own keyword with this value and
     * abandons work when they differ; the empty string is treated as no query, so callbacks show
     * the default sections.
     */
    private String currentKeyword = "";
    /**
     * A single instance reused on every keystroke: loadRelatedKeywords cancels it on the pool,
     * sets the new keyword and submits it again.
     */
    private SearchTask searchTask = new SearchTask();

    /**
     * Per-category local file matches, filled on a pool thread by filterEntries and read on the
     * handler's thread by showSearchResults.
     */
    private List<SearchContentEntity> apkResults;
    private List<SearchContentEntity> musicResults;
    private List<SearchContentEntity> videoResults;
    private List<SearchContentEntity> pictureResults;
    private List<SearchContentEntity> documentResults;
    private List<SearchContentEntity> archiveResults;
    /**
     * Rows bound to resultAdapter. refreshHistoryList and showSearchResults rebuild it in place so
     * the adapter keeps the same list reference.
     */
    private List<SearchContentEntity> displayEntries;
    /**
     * Holds history rows of type 1, at most 100, loaded from ConfigCache by loadSearchHistory.
     */
    private List<SearchContentEntity> historyEntries;  //搜索历史

    private PinyinHelper fileSearcher;
    private SearchResultAdapter resultAdapter;
    private EventPool.NoOpListener searchListener;
    /**
     * Each element is a pair {title, url}; the four news title views read positions 0 to 3.
     */
    private List<String[]> hotNewsItems;

    private Context context;
    private TextView changeNewsView;//更换热门新闻点击
    private TextView changeHotKeyView;//更换热门关键字点击
    /**
     * Installed-app matches for the current query. Access is wrapped in synchronized blocks on the
     * list itself because searchApps fills it on a pool thread while showSearchResults copies it
     * on the handler's thread.
     */
    ArrayList<SearchContentEntity> appResults;
    private List<SearchContentEntity> otherResults;
    /**
     * Static, so the rotation through ad articles carries on across window instances; showNewsAd
     * increments it before each use.
     */
    private static int adIndex;
    private TaskExecutors.TaskExecutor threadPool;
    private Handler uiHandler;

    /**
     * Requires context to be a Launcher, because the focus runnable below casts it to reach the
     * input method service.
     */
    public NewSearchCenter(final Context context, AbsoluteLayout.LayoutParams params) {
        super(context);
        this.context = context;
        // The six category lists are wrapped with Collections.synchronizedList because
        // filterEntries fills them on pool threads while the handler's thread reads them.
        if (apkResults == null) {
            apkResults = Collections.synchronizedList(new ArrayList<SearchContentEntity>());
        }
        if (musicResults == null) {
            musicResults = Collections.synchronizedList(new ArrayList<SearchContentEntity>());
        }
        if (videoResults == null) {
            videoResults = Collections.synchronizedList(new ArrayList<SearchContentEntity>());
        }
        if (pictureResults == null) {
            pictureResults = Collections.synchronizedList(new ArrayList<SearchContentEntity>());
        }
        if (documentResults == null) {
            documentResults = Collections.synchronizedList(new ArrayList<SearchContentEntity>());
        }
        if (archiveResults == null) {
            archiveResults = Collections.synchronizedList(new ArrayList<SearchContentEntity>());
        }
        if (displayEntries == null) {
            displayEntries = new ArrayList<>();
        }
        if (historyEntries == null) {
            historyEntries = new ArrayList<>();
        }
        if (appResults == null) {
            appResults = new ArrayList<>();
        }
        if (otherResults == null) {
            otherResults = new ArrayList<>();
        }
        if (hotNewsItems == null) {
            hotNewsItems = new ArrayList<>();
        }
        threadPool = TaskExecutors.getInstance();
        // The handler is bound to the looper of the constructing thread, so codes sent from pool
        // threads are handled there: 0 and 1 rebuild the result list, 2 shows suggested keywords,
        // 3 redraws the history.
        uiHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        showSearchResults(false);
                        break;
                    case 0:
                        showSearchResults(false);
                        //显示类别列表
                        break;
                    case 2:
                        showKeywordPicker();
                        //显示关键词联想
                        break;
                    case 3:
                        refreshHistoryList();
                        //显示刷新列表数据
                        break;
                }
            }
        };
        this.setLayoutParams(params);
        this.setCancelable(true);
        // initViews must run first, because loadInitialData and bindListeners dereference the
        // views it looks up.
        initViews();
        loadInitialData();
        bindListeners();

        this.addView(rootView);
        // Posting delays focusing and the soft keyboard toggle until the input view has been
        // attached and laid out.
        searchInput.post(new Runnable() {
            @Override
            public void run() {
                if (searchInput != null) {
                    searchInput.setFocusable(true);
                    searchInput.setFocusableInTouchMode(true);
                    searchInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) ((Launcher) context).getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }

    /**
     * Runs on a pool thread through SearchTask. A null keyword only clears the file categories,
     * refreshes the list and loads the app table; a non-null keyword must still equal
     * currentKeyword, or the call does nothing.
     */
    private void searchApps(String keyword) {
        try {
            if (keyword != null && !keyword.equals(currentKeyword)) {
                return;
            }
            // Clearing the file categories and sending code 0 first makes the list drop the
            // previous query's file results at once, before any new matching is done.
            apkResults.clear();
            musicResults.clear();
            videoResults.clear();
            pictureResults.clear();
            documentResults.clear();
            archiveResults.clear();
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(0);
            }
            if (installedApps == null) {
                installedApps = SystemInfo.getAppTable(context);
            }

            // A null keyword stops here, after the app table has been loaded for later queries.
            if (keyword == null)
                return;
            // 搜索应用
            if (appResults != null) {
                synchronized (appResults) {
                    appResults.clear();
                }
            }
            if (otherResults != null) {
                otherResults.clear();
            }
            // Resetting the flag makes showSearchResults offer the search-local-files row until
            // searchLocalFiles sets it again.
            localSearchStarted = false;
            if (installedApps != null) {
                synchronized (appResults) {
                    appResults.clear();
                }
                // Matching uses pinyin: the query and each trimmed app name are converted with
                // fileSearcher.toPinyin and compared by substring, and a plain substring test on
                // the raw name is tried as well.
                String condition = fileSearcher.toPinyin(keyword);
                for (int j = 0; j < installedApps.size(); j++) {
                    // Checked for every app, so a new keystroke stops the scan partway; the
                    // matches already added stay in appResults until the next call clears them.
                    if (keyword != null && !keyword.equals(currentKeyword)) {
                        return;
                    }
                    if (installedApps.getByIndex(j) != null) {
                        SystemInfo.PInfo appinfo = (SystemInfo.PInfo) installedApps.getByIndex(j);
                        if (appinfo != null && appinfo.appname != null)
                            if (fileSearcher.toPinyin(appinfo.appname.toString().trim()).contains(condition) || appinfo.appname.contains(keyword)) {
                                SearchContentEntity entry2 = new SearchContentEntity();
                                entry2.setType(2);
                                entry2.setAppInfo(appinfo);
                                // Each match's icon is loaded here on the pool thread, so the
                                // adapter can use the drawable directly.
                                entry2.setDrawable(new BitmapDrawable(SystemInfo.getAppIcon(context, appinfo)));
                                synchronized (appResults) {
                                    appResults.add(entry2);
                                }
                            }
                    }
                }
                if (keyword != null && keyword.equals(currentKeyword) && uiHandler != null) {
                    uiHandler.sendEmptyMessage(1);
                }
            }
            if (delayedSearchTask == null) {
                delayedSearchTask = new DelayedSearchTask();
            }
            // Any queued DelayedSearchTask is removed before the length check, so a shorter or
            // stale query also cancels a file search that was waiting to run.
            if (uiHandler != null) {
                uiHandler.removeCallbacks(delayedSearchTask);
            }
            // The local file search needs at least two characters: for "a" the method ends here,
            // while for "ab" the file search is posted to run 50 ms later.
            if (keyword == null || !keyword.equals(currentKeyword) || keyword.length() <= 1) {
                return;
            }
            delayedSearchTask.setKeyword(keyword);
            if (uiHandler != null) {
                uiHandler.postDelayed(delayedSearchTask, 50);
            }
        } catch (Exception e) {
        }
    }

    //延迟在线程池中搜索本地文件
    class DelayedSearchTask implements Runnable {
        private String keyword;

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        /**
         * The keyword is checked twice, once when the post fires on the handler's thread and again
         * on the pool thread just before searching, since the query can change between the two.
         * Exceptions from the file search are swallowed.
         */
        public void run() {
            if (keyword == null || !keyword.equals(currentKeyword))
                return;
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (keyword == null || !keyword.equals(currentKeyword))
                            return;
                        searchLocalFiles(keyword);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    /**
     * 重置主界面页面
     */
    private void restoreDefaultViews() {
        // Existing keyword chips are only shown again; a fetch happens only when the layout has no
        // chips. News works the same way: it is fetched only when no items are held, otherwise the
        // held news and the ad card are shown again.
        if (hotKeywordLayout != null && hotKeywordLayout.getChildCount() > 0) {
            hotKeywordLayout.setVisibility(View.VISIBLE);
            hotKeyTitleLayout.setVisibility(View.VISIBLE);
        } else {
            loadHotKeywords();
        }
        if (hotNewsItems == null || hotNewsItems.size() == 0) {
            loadHotNews();
        } else {
            if (hotNewsTitleLayout != null) {
                hotNewsTitleLayout.setVisibility(View.VISIBLE);
            }
            if (hotNewsLayout != null) {
                hotNewsLayout.setVisibility(View.VISIBLE);
            }
            if (downloadAdView != null) {
                downloadAdView.setVisibility(View.VISIBLE);
            }
        }
        if (keywordPicker != null) {
            keywordPicker.setVisibility(View.GONE);
        }
        // Clearing displayEntries before refreshHistoryList leaves only the history rows; with no
        // history the list is left empty.
        if (displayEntries != null) {
            displayEntries.clear();
        }
        refreshHistoryList();
    }

    /**
     * 热门关键字
     */
    private void loadHotKeywords() {
        // Requests 10 hot keywords; a successful result replaces every chip in hotKeywordLayout.
        MobileCircleApi.searchKeywords(
                context,
                "10",
                new MobileCircleApi.ResultCallback() {
                    @Override
                    public void onStart(String url) {
                    }

                    @Override
                    public void onFailure(String reason) {
                    }

                    @Override
                    public void onSuccess(Object object) {
                        List<String> keywords = (List<String>) object;
                        // rootView is null after onRemoved, so a late response is ignored; an
                        // empty result keeps the current chips.
                        if (rootView == null || keywords == null
                                || keywords.size() == 0) {
                            return;
                        }
                        // If the user typed while the request was in flight, the chips are rebuilt
                        // but kept hidden, and the picker is shown only when suggestions exist.
                        if (TextUtils.isEmpty(NewSearchCenter.this.currentKeyword)) {
                            hotKeywordLayout.setVisibility(View.VISIBLE);
                            hotKeyTitleLayout.setVisibility(View.VISIBLE);
                            keywordPicker.setVisibility(View.GONE);
                        } else {
                            hotKeywordLayout.setVisibility(View.GONE);
                            hotKeyTitleLayout.setVisibility(View.GONE);
                            if (relatedKeywords == null || relatedKeywords.size() <= 0) {
                                keywordPicker.setVisibility(View.GONE);
                            } else {
                                keywordPicker.setVisibility(View.VISIBLE);
                            }
                        }

                        hotKeywordLayout.removeAllViews();
                        for (int i = 0; i < keywords.size(); i++) {
                            TextView view = new FontedTextView(context);
                            view.setGravity(Gravity.CENTER);
                            view.setBackgroundResource(R.drawable.search_keyword_shape);
                            view.setTextSize(Setting.scaleMedium(12));
                            view.setTextColor(Color.parseColor("#333333"));
                            final String keyword = keywords.get(i);
                            view.setText(keyword);
                            view.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // startSearch already saves the keyword; because
                                    // saveSearchHistory moves an existing entry to the front
                                    // instead of adding a copy, the second save leaves the stored
                                    // string unchanged.
                                    startSearch(keyword, true);
                                    saveSearchHistory(keyword);
                                }
                            });
                            hotKeywordLayout.addView(view);
                        }
                    }

                    @Override
                    public void onCancel(String reason) {
                        // The ad banner is loaded only from this cancel callback, and only for
                        // users whose MemberType is below 4.
                        if (Setting.loadUserInfo(context).MemberType < 4) {
                            loadAdBanner();
                        }
                    }
                });
    }

    /*
     * 加载热点新闻
     */
    private void loadHotNews() {
        // Requests 4 hot news items for Setting.channelId and expects an XML string of keyword
        // tags, each carrying the title as text and an optional url attribute.
        MobileCircleApi.getHotNews(context, Setting.channelId, "4",
                new MobileCircleApi.ResultCallback() {
                    @Override
                    public void onStart(String url) {
                    }

                    @Override
                    public void onFailure(String reason) {
                    }

                    @Override
                    public void onSuccess(Object object) {

                        if (hotNewsItems == null) {
                            hotNewsItems = new ArrayList<>();
                        }
                        try {
                            String result = (String) object;
                            XmlDom xml = new XmlDom(result);
                            List<XmlDom> keys = xml.tags("keyword");
                            // Held items are replaced only when at least four tags arrive, so a
                            // short or unparsable response keeps the previous items; a missing url
                            // becomes an empty string, which the click handlers skip as blank.
                            if (keys != null && keys.size() >= 4) {
                                hotNewsItems.clear();
                                for (int i = 0; i < keys.size(); i++) {
                                    String url;
                                    if (keys.get(i).attr("url") != null) {
                                        url = keys.get(i).attr("url").toString();
                                    } else {
                                        url = "";
                                    }
                                    String hot = keys.get(i).text();
                                    hot = BooleanUtils.safeString(hot);
                                    hotNewsItems.add(new String[]{hot, url});
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // With fewer than four items there is nothing complete to show, because
                        // the loop below reads exactly positions 0 to 3.
                        if (rootView == null || hotNewsItems == null || hotNewsItems.size() < 4) {
                            return;
                        }
                        if (TextUtils.isEmpty(NewSearchCenter.this.currentKeyword)) {
                            hotNewsTitleLayout.setVisibility(View.VISIBLE);
                            hotNewsLayout.setVisibility(View.VISIBLE);
                            keywordPicker.setVisibility(View.GONE);
                        } else {
                            hotNewsTitleLayout.setVisibility(View.GONE);
                            hotNewsLayout.setVisibility(View.GONE);
                            if (relatedKeywords == null || relatedKeywords.size() <= 0) {
                                keywordPicker.setVisibility(View.GONE);
                            } else {
                                keywordPicker.setVisibility(View.VISIBLE);
                            }
                        }

                        for (int i = 0; i < 4; i++) {
                            if (i == 0) {
                                newsTitle1.setText(hotNewsItems.get(i)[0]);
                            }
                            if (i == 1) {
                                newsTitle2.setText(hotNewsItems.get(i)[0]);
                            }
                            if (i == 2) {
                                newsTitle3.setText(hotNewsItems.get(i)[0]);
                            }
                            if (i == 3) {
                                newsTitle4.setText(hotNewsItems.get(i)[0]);
                            }

                        }
                    }

                    @Override
                    public void onCancel(String reason) {
                    }
                });
    }

    /**
     * 加载历史搜索记录
     */
    private void loadSearchHistory() {
        // Runs on the pool at start-up and synchronously after each save or removal. History is
        // one string joined by "^-*"; the regex escapes ^ and * to split on that literal
        // separator, so "b^-*a^-*c" yields b, a and c.
        String historyStr = ConfigCache.getString(context, "search_history");
        if (historyEntries != null) {
            historyEntries.clear();
        } else {
            historyEntries = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(historyStr)) {
            String[] histories = historyStr.split("\\^-\\*");
            // At most the first 100 entries are loaded, and empty pieces are skipped so a stray
            // separator never produces a blank row.
            int size = 100;
            if (histories.length <= size) {
                size = histories.length;
            }
            for (int i = 0; i < size; i++) {
                if (!TextUtils.isEmpty(histories[i])) {
                    SearchContentEntity entry = new SearchContentEntity();
                    entry.setType(1);
                    entry.setName(histories[i]);
                    historyEntries.add(entry);
                }
            }
        }
        // Drawing goes through message 3, so refreshHistoryList runs on the handler's thread even
        // when this method was called from the pool.
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(3);
        }
    }

    /**
     * 加载初始数据
     */
    private void loadInitialData() {
        // Both network requests start at once, while the history is read off the main thread and
        // drawn later through the handler.
        loadHotKeywords();
        loadHotNews();
        threadPool.execute(new Runnable() {

            @Override
            public void run() {
                loadSearchHistory();
            }
        });
    }

    /**
     * 搜索一下的图片加载
     */
    private void loadAdBanner() {
        // Chooses between two ad sources: when the value from Setting.randomBetween(10, 10000) is
        // divisible by 5, the custom ad list is requested and showNewsAd draws an article card on
        // success or failure; otherwise a native feed ad view is placed into the stub.
        boolean useOldAd = Setting.randomBetween(10, 10000) % 5 == 0;
        if (useOldAd) {
            MobileCircleApi.getCustomAdList(context,
                    new MobileCircleApi.ResultCallback() {
                        @Override
                        public void onStart(String url) {
                        }

                        @Override
                        public void onFailure(String reason) {
                            if (rootView != null) {
                                showNewsAd();
                            }
                        }

                        @Override
                        public void onSuccess(Object object) {
                            if (rootView != null) {
                                showNewsAd();
                            }
                        }

                        @Override
                        public void onCancel(String reason) {
                        }
                    });
        } else {

            // A ViewStub can be inflated only once; after inflation it leaves the hierarchy, so
            // findViewById returns null and no second ad is added.
            ViewStub adViewStub = (ViewStub) rootView
                    .findViewById(R.id.vs_download_ad);
            if (adViewStub != null) {
                View adView = new NativeFeedAdView(context,
                        "YOUR_AD_SLOT_ID").getView();
                // The stub is inflated only when the feed ad produced a view, so an empty ad
                // leaves the stub in place for a later attempt.
                if (adView != null) {
                    downloadAdView = adViewStub.inflate();
                    downloadAdView.setVisibility(View.VISIBLE);
                    ((ViewGroup) downloadAdView).addView(adView,
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    }

    /**
     * 搜索一下广告数据
     */
    private void showNewsAd() {
        // Reads the shared article list; users with a MemberType of 4 or more get no card.
        List<ArticleEntity> items = com.bramenex.Setting.adArticles;
        if (items != null && items.size() > 0 && Setting.loadUserInfo(context).MemberType < 4) {
            // The static index is advanced before it is read: with three articles and adIndex at
            // 0, successive calls show positions 1, 2 and then 0.
            adIndex++;
            ArticleEntity site = items.get(adIndex % items.size());
            final WebsiteInfo item = site.getWebsiteInfo();
            // An article whose package is already installed is removed from the shared list and
            // the method retries with the next one; the retries end once the list is empty or an
            // article whose package is not installed is found.
            if (!TextUtils.isEmpty(item.getPkg()) && SystemInfo.isPackageInstalled(context, item.getPkg())) {

                com.bramenex.Setting.adArticles.remove(site);
                showNewsAd();
                return;
            }
            if (rootView == null)
                return;
            ViewStub adViewStub = (ViewStub) rootView
                    .findViewById(R.id.vs_download_ad);
            if (adViewStub == null)
                return;

            // Inflating replaces the stub, so this method can fill a card only once per window;
            // later calls stop at the null stub check above.
            downloadAdView = adViewStub.inflate();
            ImageView iv_head = (ImageView) downloadAdView
                    .findViewById(R.id.iv_head);
            ImageView iv_icon = (ImageView) downloadAdView
                    .findViewById(R.id.iv_icon);
            TextView tv_title = (TextView) downloadAdView
                    .findViewById(R.id.tv_title);
            Button btn_dowload = (Button) downloadAdView.findViewById(R.id.btn_download);
            ImageView iv_download = (ImageView) downloadAdView.findViewById(R.id.iv_download);
            btn_dowload.setPadding(Setting.buttonPaddingHorizontal, Setting.buttonPaddingVertical,
                    Setting.buttonPaddingHorizontal, Setting.buttonPaddingVertical);
            btn_dowload.setTextSize(Setting.scaleMedium(10));
            tv_title.setTextSize(Setting.scaleMedium(14));
            GlideUtil.loadFitImage(context, item.getImageUrl(), R.color.bg_line,
                    iv_head);
            GlideUtil.loadImage(context, item.getBanner(), iv_icon);
            String tip = item.getTips();
            // Tips longer than 40 characters are cut to 40 characters plus "...", so a
            // 55-character tip becomes 43 characters.
            if (tip != null && tip.length() > 40) {
                tip = tip.substring(0, 40) + "...";
            }
            // Only one download control is shown: an image URL selects the image view, and
            // otherwise the text button is used. A URL ending in ".gif" is loaded as an animated
            // GIF with the source data cached on disk.
            if (TextUtils.isEmpty(item.getDownloadImgUrl())) {
                btn_dowload.setVisibility(View.VISIBLE);
                iv_download.setVisibility(View.GONE);
            } else {
                btn_dowload.setVisibility(View.GONE);
                iv_download.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(item.getDownloadImgUrl()) && item.getDownloadImgUrl().endsWith(".gif")) {
                Glide.with(context).load(item.getDownloadImgUrl()).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_download);
            } else if (!TextUtils.isEmpty(item.getDownloadImgUrl())) {
                GlideUtil.loadImage(context, item.getDownloadImgUrl(), iv_download);
            }

            // Title and tip share one TextView; both spans start right after the title, so the
            // newline and the tip are drawn gray at the text_10 size while the title keeps
            // tv_title's size.
            String tips = item.getTitle() + "\n" + tip;
            SpannableString msp = new SpannableString(tips);
            if (tips.length() >= item.getTitle().length()) {
                msp.setSpan(new NoUnderlineSpan(0xFF999999), item.getTitle().length(), tips.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (tips.length() >= item.getTitle().length()) {
                msp.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.text_10)), item.getTitle().length(), tips.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            tv_title.setText(msp);
            ViewGroup.LayoutParams ivParam = iv_icon.getLayoutParams();
            // The banner spans the screen width minus padding_10 on each side, with a height of
            // 22/72 of the screen width; for a screenWidth of 720 the height is 220.
            ivParam.width = Setting.screenWidth - context.getResources().getDimensionPixelSize(R.dimen.padding_10) * 2;
            ivParam.height = Setting.screenWidth * 22 / 72;
            iv_icon.setLayoutParams(ivParam);
            // All three click targets route the same way: a URL ending in ".apk", compared
            // case-insensitively, opens the download dialog, and anything else opens in the
            // browser with the "nobar" option.
            btn_dowload.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getUrl().toLowerCase().endsWith(".apk")) {
                        DownloadUtils.showWebDownloadDialog(item.getUrl(), context);
                    } else {
                        AppIntents.openBrowser(context, item.getUrl(), "nobar");
                    }
                }
            });
            iv_icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getUrl().toLowerCase().endsWith(".apk")) {
                        DownloadUtils.showWebDownloadDialog(item.getUrl(), context);
                    } else {
                        AppIntents.openBrowser(context, item.getUrl(), "nobar");
                    }
                }
            });

            // Acts on ACTION_DOWN and returns true for every event, so this view consumes the
            // whole gesture and no ordinary click listener would fire.
            iv_download.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (item.getUrl().toLowerCase().endsWith(".apk")) {
                            DownloadUtils.showWebDownloadDialog(item.getUrl(), context);
                        } else {
                            AppIntents.openBrowser(context, item.getUrl(), "nobar");
                        }
                    }
                    return true;
                }
            });
            // The card stays hidden if a query was typed while it loaded; the text watcher and
            // restoreDefaultViews change its visibility afterwards.
            if (TextUtils.isEmpty(currentKeyword)) {
                downloadAdView.setVisibility(View.VISIBLE);
            } else {
                downloadAdView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定事件监听
     */
    private void bindListeners() {
        //点击切换热门关键字
        changeHotKeyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes only while the section is visible, which means no query is typed.
                if (hotKeywordLayout.getVisibility() == View.VISIBLE) {
                    loadHotKeywords();
                }
            }
        });
        //点击切换热门新闻
        changeNewsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hotNewsLayout.getVisibility() == View.VISIBLE) {
                    loadHotNews();
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The keyboard's search key. Returning true consumes it, even when the box is
                // empty.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // currentKeyword is set to the trimmed text before searching, the same value
                    // the text watcher keeps.
                    String keyword = searchInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        currentKeyword = keyword;
                        startSearch(keyword, true);
                    } else {
                        ToastUtils.show(
                                context.getString(R.string.search_key_cannot_empty));
                    }
                    return true;
                }
                return false;
            }
        });
        //点击新闻打开连接
        newsTitle1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each news title opens the URL at its own position; a blank URL, such as one from
                // a tag without a url attribute, is ignored.
                if (hotNewsItems == null)
                    return;
                if (!StringUtils.isBlank(hotNewsItems.get(0)[1]))
                    AppIntents.openUrl(context, hotNewsItems
                            .get(0)[1]);
            }
        });
        newsTitle2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hotNewsItems == null)
                    return;
                if (!StringUtils.isBlank(hotNewsItems.get(1)[1]))
                    AppIntents.openUrl(context, hotNewsItems
                            .get(1)[1]);
            }
        });
        newsTitle3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hotNewsItems == null)
                    return;
                if (!StringUtils.isBlank(hotNewsItems.get(2)[1]))
                    AppIntents.openUrl(context, hotNewsItems
                            .get(2)[1]);
            }
        });
        newsTitle4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hotNewsItems == null)
                    return;
                if (!StringUtils.isBlank(hotNewsItems.get(3)[1]))
                    AppIntents.openUrl(context, hotNewsItems
                            .get(3)[1]);
            }
        });
        searchInput.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The touch handler returns false, so after the keyboard is toggled on
                    // ACTION_DOWN the EditText still handles the touch itself, for example to
                    // place the cursor.
                    AppIntents.toggleKeyboard(context);
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (searchInput != null && searchInput.getText() != null) {
                    // Runs on every edit, so currentKeyword mirrors the trimmed box text; this is
                    // what lets running searches see that they have become stale.
                    currentKeyword = searchInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(s.toString().trim())) {
                        // 搜索前把热门新闻和关键字隐藏
                        if (hotKeyTitleLayout != null) {
                            hotKeyTitleLayout.setVisibility(View.GONE);
                        }
                        if (hotKeywordLayout != null) {
                            hotKeywordLayout.setVisibility(View.GONE);
                        }
                        if (hotNewsTitleLayout != null) {
                            hotNewsTitleLayout.setVisibility(View.GONE);
                        }
                        if (hotNewsLayout != null) {
                            hotNewsLayout.setVisibility(View.GONE);
                        }
                        if (downloadAdView != null) {
                            downloadAdView.setVisibility(View.GONE);
                        }
                        loadRelatedKeywords(s.toString().trim());
                    } else {
                        // Empty or whitespace-only text brings back the default sections and the
                        // history list.
                        restoreDefaultViews();
                    }
                } else {
                    restoreDefaultViews();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //搜索具体点击方法
        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String keyword = searchInput.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    currentKeyword = keyword;
                    startSearch(keyword, true);
                } else {
                    ToastUtils.show(context.getString(R.string.search_key_cannot_empty));
                }
            }
        });
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // Behaviour follows the entity type set where displayEntries is built: 1 history,
                // 2 app, 3 file, 5 clear-history button, 6 web search, 7 search local files.
                // Headers (0), more rows (4) and the progress row (8) do nothing here.
                if (displayEntries == null
                        || displayEntries.get(position) == null)
                    return;
                final SearchContentEntity entry = displayEntries
                        .get(position);
                switch (entry.getType()) {
                    case 1:
                        // 历史记录
                        if (TextUtils.isEmpty(entry.getName()))
                            break;
                        final String keyword = entry.getName();
                        // Setting the text fires the text watcher, which updates currentKeyword
                        // and starts a new app and suggestion search instead of opening the web
                        // search.
                        searchInput.setText(keyword);
                        break;
                    case 2:
                        // 应用
                        saveSearchHistory(currentKeyword);
                        if (entry.getAppInfo() == null
                                || TextUtils.isEmpty(entry.getAppInfo().pname))
                            break;
                        ThemeManager.launchPackage(context, entry.getAppInfo().pname);
                        break;
                    case 3:
                        // 所有非应用
                        if (entry.getFileInfo() != null && !TextUtils.isEmpty(entry.getFileInfo().path)) {
                            AppIntents.openFile(context, entry.getFileInfo().path);
                        }
                        saveSearchHistory(currentKeyword);
                        break;
                    case 5:
                        final CommonDialog dialog = new CommonDialog(context);
                        dialog.setDialogTitle(context.getString(R.string.Tips));
                        dialog.setMessageText(context.getString(R.string.clear_history_tip));
                        dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface,
                                                int paramInt) {
                                // With clearAll true the item argument is ignored and the whole
                                // stored history is wiped.
                                removeHistoryItem(true, "");
                            }
                        });
                        dialog.setCancelButton(context.getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface paramDialogInterface,
                                            int paramInt) {
                                        paramDialogInterface.cancel();
                                    }
                                });
                        dialog.show();
                        break;
                    case 6:
                        startSearch(currentKeyword, true);
                        break;
                    case 7:
                        // 搜索本地文件
                        showSearchResults(true);
                        saveSearchHistory(currentKeyword);
                        break;
                }
            }
        });
    }

    //---------------布局实现----------------
    private void initViews() {
        // Inflated detached from any parent; the constructor adds rootView to the window after the
        // listeners are bound.
        rootView = View.inflate(context, R.layout.new_search_center,
                null);
        //顶部搜索栏
        topSearchLayout = rootView.findViewById(R.id.rl_top_search);
        //顶部搜索框容器
        topSearchContent = rootView.findViewById(R.id.rl_top_search_content);
        //搜索按钮
        searchButton = (TextView) rootView.findViewById(R.id.tv_search);
        //EditText
        searchInput = (EditText) rootView.findViewById(R.id.et_search_input);
        //关键字显示的horizontal
        keywordPicker = (HorizontalPickerView) rootView
                .findViewById(R.id.scroll_picker);
        //热门关键字容器
        hotKeywordLayout = (FlowLayout) rootView
                .findViewById(R.id.fl_hotkey);
        //结果列表
        resultList = (ListView) rootView.findViewById(R.id.lv_content);
        //hot news title
        hotNewsTitleLayout = (RelativeLayout) rootView
                .findViewById(R.id.rl_hot_news_title);
        //更换新闻按钮
        changeNewsView = (TextView) rootView.findViewById(R.id.tv_change_news);
        //热门新闻容器
        hotNewsLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_hot_news);
        //hot key title
        hotKeyTitle = (TextView) rootView.findViewById(R.id.tv_hot_key);
        //热点新闻的标题
        hotNewsTitle = (TextView) rootView.findViewById(R.id.tv_hot_title);

        newsTitle1 = (TextView) rootView.findViewById(R.id.tv_news1);
        newsTitle2 = (TextView) rootView.findViewById(R.id.tv_news2);
        newsTitle3 = (TextView) rootView.findViewById(R.id.tv_news3);
        newsTitle4 = (TextView) rootView.findViewById(R.id.tv_news4);

        // The layout params are cast to the parent types used in new_search_center: the top bar
        // sits in a LinearLayout and the input container in a RelativeLayout, so changing those
        // parents in the layout would make these casts throw.
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) topSearchLayout
                .getLayoutParams();
        llp.height = Setting.topBarHeight;
        topSearchLayout.setLayoutParams(llp);
        //搜索框容器的高度
        RelativeLayout.LayoutParams rrp = (RelativeLayout.LayoutParams) topSearchContent
                .getLayoutParams();
        rrp.height = Setting.searchBoxHeight;
        topSearchContent.setLayoutParams(rrp);

        // The search icon is sized to searchIconSize, and the same value is used as the gap
        // between the icon and the text.
        Drawable img = context.getResources().getDrawable(R.drawable.bg_search);
        img.setBounds(0, 0, Setting.searchIconSize, Setting.searchIconSize);
        searchInput.setCompoundDrawables(img, null, null, null);
        searchInput.setCompoundDrawablePadding(Setting.searchIconSize);
        hotNewsTitleLayout.setPadding(Setting.titlePadding, Setting.titlePadding,
                Setting.titlePadding, Setting.titlePadding);
        hotNewsTitle.setTextSize(Setting.scaleMedium(14));
        hotKeyTitle.setTextSize(Setting.scaleMedium(14));
        searchButton.setTextSize(Setting.scaleMedium(13));
        searchInput.setTextSize(Setting.scaleMedium(12));
        changeNewsView.setTextSize(Setting.scaleMedium(12));
        newsTitle1.setTextSize(Setting.scaleMedium(14));
        newsTitle2.setTextSize(Setting.scaleMedium(14));
        newsTitle3.setTextSize(Setting.scaleMedium(14));
        newsTitle4.setTextSize(Setting.scaleMedium(14));
        //热门关键字模块
        hotKeyTitleLayout = (RelativeLayout) rootView
                .findViewById(R.id.tv_hot_key_title);
        changeHotKeyView = (TextView) rootView.findViewById(R.id.tv_change);
        changeHotKeyView.setTextSize(Setting.scaleMedium(12));

        // All suggestion and hot sections start hidden; the network callbacks reveal them once
        // data arrives and no query is typed.
        keywordPicker.setVisibility(View.GONE);
        hotNewsTitleLayout.setVisibility(View.GONE);
        hotNewsLayout.setVisibility(View.GONE);
        hotKeyTitleLayout.setVisibility(View.GONE);
        hotKeywordLayout.setVisibility(View.GONE);
        fileSearcher = PinyinHelper.getInstance();
    }

    //    刷新搜索历史记录时刷新列表数据
    private void refreshHistoryList() {
        // With history present the rows become a header (type 0), the history entries and a clear
        // button (type 5). Without history displayEntries is left as it is, so callers clear it
        // first when they want an empty list.
        if (historyEntries != null && historyEntries.size() != 0) {
            resultList.setVisibility(View.VISIBLE);
            displayEntries.clear();
            SearchContentEntity historyHeader = new SearchContentEntity();
            historyHeader.setType(0);
            historyHeader
                    .setName(context.getString(R.string.search_history));
            displayEntries.add(historyHeader);
            displayEntries.addAll(historyEntries);
            SearchContentEntity clearButton = new SearchContentEntity();
            clearButton.setType(5);
            displayEntries.add(clearButton);
        }

        // The adapter is created once over displayEntries and afterwards only notified, which
        // depends on displayEntries being changed in place.
        if (resultList != null && resultAdapter == null) {
            resultAdapter = new SearchResultAdapter(this,
                    context, displayEntries);
            resultList.setAdapter(resultAdapter);
        } else if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
    }

    private void clearCacheIfExpired() {
        // The stored time defaults to now, so a missing value counts as no time elapsed.
        String lastClearTimeStr = Setting.readSetting(context, "SearchHistroyLastTime", System.currentTimeMillis() + "");
        long lastClearTime = BooleanUtils.toLong(lastClearTimeStr);
        // When at least 86,400,000 ms (24 hours) have passed, the cache is rebuilt from
        // /mnt/sdcard/ on the pool; otherwise the in-memory caches are cleared. For example, a
        // time stored 25 hours ago leads to the rebuild.
        if (System.currentTimeMillis() - lastClearTime >= 24 * 60 * 60 * 1000) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (context == null) {
                        return;
                    }
                    SearchCache.refreshCache(context, new File("/mnt/sdcard/"));
                }
            });
        } else {
            SearchCache.clearCaches();
        }
    }

    /**
     * Once this is set, showSearchResults skips the file sections and progress row and falls back
     * to offering the search-local-files row; a refresh is queued through code 0.
     */
    public void markSearchFinished() {
        searchFinished = true;
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(0);
        }
    }

    protected void showKeywordPicker() {
        // Runs from message 2; without suggestions the current sections stay as they are.
        if (relatedKeywords == null || relatedKeywords.size() <= 0) {
            return;
        }
        if (keywordPicker != null) {
            keywordPicker.setVisibility(View.VISIBLE);
        }
        if (hotKeywordLayout != null) {
            hotKeywordLayout.setVisibility(View.GONE);
        }
        if (hotKeyTitleLayout != null) {
            hotKeyTitleLayout.setVisibility(View.GONE);
        }
        if (hotNewsTitleLayout != null) {
            hotNewsTitleLayout.setVisibility(View.GONE);
        }
        if (hotNewsLayout != null) {
            hotNewsLayout.setVisibility(View.GONE);
        }
        // The adapter wraps relatedKeywords directly, so later calls only notify it. Resource id 0
        // is passed because getView inflates search_layout_keyword itself.
        if (keywordAdapter == null) {
            keywordAdapter = new ArrayAdapter<String>(context, 0,
                    relatedKeywords) {
                @Override
                public View getView(final int position, View convertView,
                                    ViewGroup parent) {
                    if (convertView == null) {
                        convertView = View.inflate(
                                context,
                                R.layout.search_layout_keyword,
                                null);
                    }
                    TextView text = (TextView) convertView
                            .findViewById(R.id.tv_key_word_net);
                    text.setText(relatedKeywords.get(position));
                    // A suggestion click publishes the keyword, opens the web search and saves
                    // history directly, without the task reward that startSearch grants.
                    text.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String keyword = relatedKeywords.get(position);
                            EventPool pool = new EventPool();
                            EventPool.EventDispatcher bus = pool.new EventDispatcher();
                            bus.addListener(searchListener);
                            bus.publish(keyword);
                            AppIntents.openUrl(context, SearchUrlBuilder.buildUrl(keyword));
                            saveSearchHistory(keyword);
                        }
                    });
                    return convertView;
                }
            };
            if (keywordPicker != null) {
                keywordPicker.setAdapter(keywordAdapter);
            }
        } else {
            keywordAdapter.notifyDataSetChanged();
        }
    }

    private String trimSpaces(String path) {
        if (path != null) {
            path.replace(" ", "");
            // The regex removes every whitespace character, so "my song .mp3" becomes
            // "mysong.mp3"; null is returned as it is.
            path = path.replaceAll("\\s*", "");
        }
        return path;
    }

    //        构建搜索结果地址
    public static class SearchUrlBuilder {
        /**
         * The keyword goes URL-encoded into the w parameter of tools/geturl.aspx under
         * Setting.serverBaseUrl.
         */
        public static String buildUrl(String keyword) {
            return Setting.serverBaseUrl + "tools/geturl.aspx?w="
                    + Setting.urlEncode(keyword);
        }

    }

    //搜索本地文件
    private void searchLocalFiles(String keyword) {
        // Runs on a pool thread. Categories are filtered in the order apk, music, video, picture,
        // document, archive, each with its own category code for filterEntries; a category whose
        // cached list is null keeps whatever its result list already holds.
        localSearchStarted = true;
        // loadCaches fills the static SearchCache lists that the filters below read.
        SearchCache.loadCaches(context);
        if (SearchCache.apkList != null) {
            filterEntries(0, keyword, SearchCache.apkList, apkResults);
        }
        apkSearchStarted = false;
        if (SearchCache.musicList != null) {
            filterEntries(4, keyword, SearchCache.musicList, musicResults);
        }
        if (SearchCache.videoList != null) {
            filterEntries(3, keyword, SearchCache.videoList, videoResults);
        }
        if (SearchCache.picList != null) {
            filterEntries(1, keyword, SearchCache.picList, pictureResults);
        }
        if (SearchCache.docList != null) {
            filterEntries(2, keyword, SearchCache.docList, documentResults);
        }
        if (SearchCache.zipList != null) {
            filterEntries(5, keyword, SearchCache.zipList, archiveResults);
        }
        // The list is refreshed only if the query is still current; a stale run leaves its partial
        // results for the next search to clear.
        if (keyword == null || !keyword.equals(currentKeyword)) {
            return;
        }
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(0);
        }
    }

    /**
     * The new keyword goes first, followed by the old entries without any copy of it and without
     * empty pieces. For example, with "a^-*b^-*c" stored, saving "b" gives "b^-*a^-*c". The stored
     * string has no cap, but loading reads at most 100 entries.
     */
    private void saveSearchHistory(String keyword) {
        String oldHistory = ConfigCache.getString(context, "search_history");
        StringBuffer newHistory = new StringBuffer();
        newHistory.append(keyword);
        if (!TextUtils.isEmpty(oldHistory)) {
            String[] histories = oldHistory.split("\\^-\\*");
            for (int i = 0; i < histories.length; i++) {
                if (histories[i].equals(keyword))
                    continue;
                if (TextUtils.isEmpty(histories[i]))
                    continue;
                newHistory.append("^-*");
                newHistory.append(histories[i]);
            }
        }

        ConfigCache.putString(context,
                "search_history", newHistory.toString());
        // Reloading at once means the history list reflects the save through message 3.
        loadSearchHistory();
    }

    /**
     * Called for each non-empty edit: it restarts the app search on the pool and requests
     * suggestions for the query with all whitespace removed.
     */
    private void loadRelatedKeywords(final String keyword) {
        try {
            // The single reusable task is cancelled before it is given the new keyword and
            // submitted again.
            if (searchTask != null) {
                threadPool.cancel(searchTask);
            } else {
                searchTask = new SearchTask();
            }
            searchTask.setKeyword(keyword);
            threadPool.execute(searchTask);


            RelatedKeywordLoader.load(context, trimSpaces(keyword),
                    new MobileCircleApi.ResultCallback() {
                        @Override
                        public void onStart(String url) {
                        }

                        @Override
                        public void onFailure(String reason) {
                        }

                        @Override
                        public void onSuccess(Object object) {
                            // Responses for an older query are dropped.
                            if (!keyword.equals(currentKeyword)) {
                                return;
                            }
                            List<String> keywords = (List<String>) object;
                            if (keywords == null || keywords.size() <= 0) {
                                return;
                            }
                            relatedKeywords.clear();
                            // At most 20 suggestions are kept; if 35 come back, only the first 20
                            // are used.
                            if (keywords.size() > 20) {
                                for (int i = 0; i < 20; i++) {
                                    relatedKeywords.add(keywords.get(i));//20个搜索结果
                                }
                            } else {
                                relatedKeywords.addAll(keywords);
                            }
                            if (keyword != null
                                    && keyword.equals(currentKeyword) && uiHandler != null) {
                                uiHandler.sendEmptyMessage(2);//显示联想关键词
                            }
                        }

                        @Override
                        public void onCancel(String reason) {
                        }
                    });
        } catch (Exception ignored) {
        }
    }

    class SearchTask implements Runnable {
        private String keyword;

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void run() {

            // The keyword field is read once here and passed on, so a later setKeyword does not
            // change a call already under way.
            searchApps(keyword);
        }
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // All pending messages and the delayed file search are removed first, so no queued rebuild
        // runs against the lists nulled below.
        uiHandler.removeCallbacksAndMessages(null);
        if (apkResults != null) {
            // Drawables are dropped before clearing because the file entries are the same objects
            // held in the SearchCache lists, and they would otherwise keep their bitmaps.
            clearEntryDrawables(apkResults);
            apkResults.clear();
        }
        if (musicResults != null) {
            clearEntryDrawables(musicResults);
            musicResults.clear();
        }
        if (videoResults != null) {
            clearEntryDrawables(videoResults);
            videoResults.clear();
        }
        if (pictureResults != null) {
            clearEntryDrawables(pictureResults);
            pictureResults.clear();
        }
        if (documentResults != null) {
            clearEntryDrawables(documentResults);
            documentResults.clear();
        }
        if (archiveResults != null) {
            clearEntryDrawables(archiveResults);
            archiveResults.clear();
        }
        if (displayEntries != null) {
            clearEntryDrawables(displayEntries);
            displayEntries.clear();
        }
        if (historyEntries != null) {
            historyEntries.clear();
        }
        if (appResults != null) {
            appResults.clear();
        }
        if (otherResults != null) {
            otherResults.clear();
        }
        if (hotNewsItems != null) {
            hotNewsItems.clear();
        }
        XmlResponseParser.clearAds();
        hotNewsItems = null;
        apkResults = null;
        musicResults = null;
        videoResults = null;
        pictureResults = null;
        documentResults = null;
        archiveResults = null;
        displayEntries = null;
        historyEntries = null;
        appResults = null;
        otherResults = null;
        fileSearcher = null;
        rootView = null;
        keywordAdapter = null;
        searchTask = null;
        uiHandler = null;
        Glide.get(context).clearMemory();
        // clearCacheIfExpired still uses threadPool, so threadPool is nulled only after this call.
        clearCacheIfExpired();
        threadPool = null;
    }

    /**
     * Releases icon and drawable references from each entry; a null or empty list is skipped.
     */
    private void clearEntryDrawables(List<SearchContentEntity> entries) {
        if (entries == null || entries.size() <= 0) {
            return;
        }
        for (SearchContentEntity entry : entries) {
            entry.setDrawable(null);
            entry.setIcon(null);
        }
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams newParams) {
        // Resizes the window and makes rootView fill the new bounds from the origin; rootView must
        // still exist, so this applies only before onRemoved.
        this.setLayoutParams(newParams);//更改屏幕大小
        windowSettings = Setting.getBounds(newParams);
        rootView.setLayoutParams(Setting.makeLayoutParams(0, 0, newParams.width, newParams.height));
    }

    private void startSearch(String keyword, boolean saveToHistory) {
        // Grants the day_search task reward, publishes the keyword to searchListener through a
        // fresh dispatcher and then opens the web search; every caller in this class passes
        // saveToHistory as true.
        AdHelper.grantTaskReward(context, "day_search");

        EventPool pool = new EventPool();
        EventPool.EventDispatcher bus = pool.new EventDispatcher();
        bus.addListener(searchListener);
        bus.publish(keyword);
        //打开搜索结果
        AppIntents.openUrl(context, SearchUrlBuilder.buildUrl(keyword));
        if (saveToHistory) {
            saveSearchHistory(keyword);
        }
    }

    private void filterEntries(int type, String path,
                               List<SearchContentEntity> entries, List<SearchContentEntity> results) {
        // Category codes used by searchLocalFiles are 0 apk, 1 picture, 2 document, 3 video, 4
        // music and 5 archive. A null query, null or empty cache list or null result list leaves
        // the results untouched.
        if (path == null || entries == null || entries.size() == 0
                || results == null) {
            return;
        }
        // Each matching pass starts from an empty result list.
        results.clear();
        String condition = fileSearcher.toPinyin(path);
        for (int j = 0; j < entries.size(); j++) {
            SearchContentEntity entry = entries.get(j);
            String temp = entry.getFileInfo().showName;
            // An entry matches when the pinyin of its whitespace-free showName contains the pinyin
            // of the query, or when its raw showName contains the query; music entries also match
            // on their file path.
            temp = fileSearcher.toPinyin(trimSpaces(temp));
            // A changed query ends the loop at once and keeps the results collected so far.
            if (path != null && !path.equals(currentKeyword)) {
                return;
            }
            if (type == 4) {
                if (temp.contains(condition)
                        || entry.getFileInfo().showName.contains(path)
                        || entry.getFileInfo().path.contains(path)) {
                    Bitmap icon = Setting.getFileThumbnail(context,
                            new File(entry.getFileInfo().path));
                    entry.setDrawable(icon == null ? null : new BitmapDrawable(icon));
                    results.add(entry);
                } else {
                    entry.setIcon(null);
                    entry.setDrawable(null);
                }
            } else {
                if (temp.contains(condition)
                        || entry.getFileInfo().showName.contains(path)) {
                    // Apk, document, video and archive matches get a thumbnail drawable loaded
                    // now; picture matches store only their path as the icon for the adapter to
                    // load.
                    if (type == 0 || type == 2 || type == 3 || type == 5) {
                        Bitmap icon = Setting.getFileThumbnail(context,
                                new File(entry.getFileInfo().path));
                        entry.setDrawable(icon == null ? null : new BitmapDrawable(icon));
                    } else {
                        entry.setIcon(entry.getFileInfo().path);
                    }
                    results.add(entry);
                } else {
                    // Non-matching entries lose any icon from an earlier query, which frees the
                    // image held on the shared cache entry.
                    entry.setIcon(null);
                    entry.setDrawable(null);
                }
            }
            // Each category stops at 50 matches.
            if (results.size() >= 50) {
                break;
            }
        }
    }

    //    组装应用和本地文件的搜索结果列表
    protected void showSearchResults(boolean searchOnly) {
        // Rebuilds displayEntries from the current results: the app section first, then either the
        // file sections or a status row, then the search-local-files row when allowed, and finally
        // a web-search row (type 6) in every case. Each non-empty section is a type 0 header, its
        // entries and a type 4 more row.
        if (displayEntries != null) {
            displayEntries.clear();
        } else {
            displayEntries = new ArrayList<SearchContentEntity>();
        }
        //【更多】
        SearchContentEntity moreEntry = new SearchContentEntity();
        // This one more row object is added after every section, so the same instance can appear
        // several times in the list.
        moreEntry.setType(4);

        SearchContentEntity progressEntry = new SearchContentEntity();
        progressEntry.setType(8);
        progressEntry.setName(context.getString(R.string.searching_local_file));

        if (appResults != null && appResults.size() != 0) {
            SearchContentEntity typeEntry = new SearchContentEntity();
            typeEntry.setType(0);
            typeEntry
                    .setName(context.getString(R.string.local_app));
            displayEntries.add(typeEntry);
            synchronized (appResults) {
                displayEntries.addAll(appResults);
            }
            displayEntries.add(moreEntry);
        } else if (appResults != null && appResults.size() == 0) {
            // With no app matches searchOnly is forced to true, so the search-local-files row is
            // not offered.
            searchOnly = true;
        }
        // The file block is used only after searchLocalFiles has begun and before
        // markSearchFinished. When every category is empty and no flag reports pending work, a
        // header naming the query in the no-file message is shown instead.
        if (localSearchStarted && !searchFinished) {
            if ((apkResults == null || apkResults.size() == 0)
                    && (documentResults == null || documentResults.size() == 0)
                    && (pictureResults == null || pictureResults.size() == 0)
                    && (videoResults == null || videoResults.size() == 0)
                    && (archiveResults == null || archiveResults.size() == 0)
                    && (musicResults == null || musicResults.size() == 0)
                    && !imageSearchPending && !apkSearchStarted
                    && !apkSearchPending && searchReady && !videoSearchPending
                    && !archiveSearchPending) {
                SearchContentEntity typeEntry = new SearchContentEntity();
                typeEntry.setType(0);
                typeEntry.setName(String.format(context.getString(R.string.search_local_no_file), currentKeyword));
                displayEntries.add(typeEntry);
            } else {
                if (apkSearchStarted || imageSearchPending || apkSearchPending
                        || searchReady || videoSearchPending
                        || archiveSearchPending) {
                    displayEntries.add(progressEntry);
                }
                // Sections appear in the order apk, document, archive, picture, music, video,
                // which differs from the order in which they are searched.
                if (apkResults != null && apkResults.size() != 0) {
                    SearchContentEntity typeEntry = new SearchContentEntity();
                    typeEntry.setType(0);
                    typeEntry.setName(context.getString(R.string.apk));
                    displayEntries.add(typeEntry);
                    displayEntries.addAll(apkResults);
                    displayEntries.add(moreEntry);
                }
                if (documentResults != null && documentResults.size() != 0) {
                    SearchContentEntity typeEntry = new SearchContentEntity();
                    typeEntry.setType(0);
                    typeEntry.setName(context.getString(R.string.document));
                    displayEntries.add(typeEntry);
                    displayEntries.addAll(documentResults);
                    displayEntries.add(moreEntry);
                }
                if (archiveResults != null && archiveResults.size() != 0) {
                    SearchContentEntity typeEntry = new SearchContentEntity();
                    typeEntry.setType(0);
                    typeEntry.setName(context.getString(R.string.CompressionPackage));
                    displayEntries.add(typeEntry);
                    displayEntries.addAll(archiveResults);
                    displayEntries.add(moreEntry);
                }
                if (pictureResults != null && pictureResults.size() != 0) {
                    SearchContentEntity typeEntry = new SearchContentEntity();
                    typeEntry.setType(0);
                    typeEntry.setName(context.getString(R.string.picture));
                    displayEntries.add(typeEntry);
                    displayEntries.addAll(pictureResults);
                    displayEntries.add(moreEntry);
                }
                if (musicResults != null && musicResults.size() != 0) {
                    SearchContentEntity typeEntry = new SearchContentEntity();
                    typeEntry.setType(0);
                    typeEntry.setName(context.getString(R.string.music));
                    displayEntries.add(typeEntry);
                    displayEntries.addAll(musicResults);
                    displayEntries.add(moreEntry);
                }
                if (videoResults != null && videoResults.size() != 0) {
                    SearchContentEntity typeEntry = new SearchContentEntity();
                    typeEntry.setType(0);
                    typeEntry.setName(context.getString(R.string.video));
                    displayEntries.add(typeEntry);
                    displayEntries.addAll(videoResults);
                    displayEntries.add(moreEntry);
                }
            }
        } else if (!searchOnly) {
            // Shown only when no local search has begun for this query (or markSearchFinished was
            // called) and searchOnly is false; tapping it comes back here with searchOnly true.
            SearchContentEntity searchMore = new SearchContentEntity();
            searchMore.setType(7);
            searchMore
                    .setName(context.getString(R.string.search_local_file));
            displayEntries.add(searchMore);
        }
        SearchContentEntity searchSome = new SearchContentEntity();
        searchSome.setType(6);
        displayEntries.add(searchSome);
        // The adapter is created only once; later rebuilds notify it, relying on displayEntries
        // keeping the same reference.
        if (resultAdapter == null) {
            resultAdapter = new SearchResultAdapter(this,
                    context, displayEntries);
            resultList.setAdapter(resultAdapter);
        } else {
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * showName is what the searches match against; path locates the file for thumbnails, music
     * matching and opening.
     */
    public static class FileInfo implements Serializable {
        public String path;
        public String showName;

    }

    private void removeHistoryItem(boolean clearAll, String item) {
        // clearAll wipes both the stored string and the shown rows; otherwise the history is
        // rebuilt without item, writing the separator only between kept entries, so "a^-*b^-*c"
        // minus "b" becomes "a^-*c".
        if (clearAll) {
            if (displayEntries != null) {
                displayEntries.clear();
            }
            ConfigCache.putString(context, "search_history", "");
        } else {
            String oldHistory = ConfigCache.getString(context, "search_history");
            StringBuffer newHistory = new StringBuffer();
            if (!TextUtils.isEmpty(oldHistory)) {
                String[] histories = oldHistory.split("\\^-\\*");
                for (int i = 0; i < histories.length; i++) {
                    if (item.equals(histories[i]))
                        continue;
                    if (TextUtils.isEmpty(histories[i]))
                        continue;
                    if (newHistory.length() != 0) {
                        newHistory.append("^-*");
                    }
                    newHistory.append(histories[i]);
                }
            }
            ConfigCache.putString(context, "search_history", newHistory.toString());
        }
        // Reloading redraws the list; after a full clear the history is empty and displayEntries
        // stays empty.
        loadSearchHistory();
    }
}
