/*
 * Shows a window with a three-column grid of video wallpapers. The grid is filled either page by
 * page from a server list, with a category, a purchase filter and an optional search keyword, or
 * from local files and the device media store. Server pages are built by buildVideoListUrl,
 * fetched in fetchVideoList, and merged on the UI thread by parseVideos into the videos list given
 * to the grid adapter; the first page is also cached and replayed while a progress dialog shows.
 * loadMode decides whether the refresh listener loads from the server at all. A search box at the
 * top right opens a dropdown of server hot keys plus a tab-separated search history kept in
 * settings, and reportTag releases the views and clears the UI handler.
 */
package com.bramenex.mobilecircle;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.google.gson.Gson;
import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.adapter.VideoListAdapter;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.topmenubar.MineTopMenuBar;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.mobiletool.VideoWallpaperHelper;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.TaskExecutors;
import com.ixvaria.ConfigCache;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.FontedEditText;
import com.sollanix.data.UserInfo;
import com.sollanix.data.VideoInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.Setting.LayoutBounds;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class VideoWallpaperView extends SuperWindow {

    /**
     * Cell width is a third of the window width and the height is width times 80/45, both set in
     * initGridView; for a 900-pixel window the width is 300 and the height is 300*80/45 = 533 with
     * integer division.
     */
    public int gridItemWidth;
    public int gridItemHeight;
    public Resources resources;
    /**
     * Last parsed result. It is written on worker threads by the loaders and parseVideos, then
     * read by the Runnable they post to uiHandler.
     */
    VideoInfo videoInfo;
    PullToRefreshGridView pullToRefreshGrid;
    VideoListAdapter gridAdapter;
    /**
     * List handed to the grid adapter at construction. It is filled only inside Runnables posted
     * to uiHandler, and cleared directly in reportTag.
     */
    ArrayList<VideoInfo.VideoBean> videos = new ArrayList<>();
    private Context viewContext;
    private FontedEditText searchEdit;
    private ImageView searchIcon;
    private AbsoluteLayout.LayoutParams windowParams;
    /**
     * Grid content inflated in initGridView; getRootView returns it and onLayoutParamsChanged
     * resizes it.
     */
    private View contentView;
    private View searchBar;
    private LoadingDialog loadingDialog;
    /**
     * Created on the thread that builds this view, so posted Runnables run there. Only Runnables
     * are posted to it and no messages are sent, which is why handleMessage is empty.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * When true, onLayoutParamsChanged gives the top menu bar zero height, so the grid starts at
     * the top of the window.
     */
    private boolean topMenuHidden = false;
    private MineTopMenuBar topMenuBar;
    private AbsoluteLayout.LayoutParams gridLayoutParams;


    /**
     * Index of the next server page. refreshVideos resets it to 0 and parseVideos advances it
     * after a network page; it is also mixed into the fingerprint.
     */
    int page = 0;
    /**
     * Sent as the isbuy parameter; at 1, an empty result shows the purchased-empty toast.
     */
    int filterType = 0;
    /**
     * Search text sent as the key parameter; null leaves the parameter out of the URL.
     */
    String keyword;
    String category;
    String channel;
    /**
     * Recomputed from the user name and page each time a URL is built.
     */
    String fingerPrint;
    /**
     * Built on the first non-empty hot-key reply and added as the topmost child; null until then.
     */
    private ListView suggestionList;
    /**
     * Set while a finger is on the suggestion list or a delete icon, so the ACTION_UP seen first
     * by dispatchTouchEvent does not hide the list the touch is inside.
     */
    private boolean keepSuggestionsOpen;
    /**
     * Created together with suggestionList; submitSearch adds rows to it only once it exists.
     */
    private SearchSuggestionAdapter suggestionAdapter;
    /**
     * True while the hot-key request is pending.
     */
    private boolean suggestionsLoading = false;
    /**
     * 0 means server paging. The reload methods set it to 1, and in that mode the refresh listener
     * loads nothing; applyFilter and an empty search set it back to 0.
     */
    private int loadMode = 0;

    /**
     * windowParams is stored before initViews because initGridView reads its width to size the
     * cells.
     */
    public VideoWallpaperView(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.viewContext = context;

        windowParams = layoutParams;

        initViews(context, layoutParams);
    }

    /**
     * Runs on a worker thread from reloadLocalVideos. The result always has a non-null list, which
     * is empty when the context is missing, the directory is absent or unreadable (listFiles gives
     * null) or holds no files. Files whose name contains ".tmp" or that have zero length are
     * skipped: "a.mp4.tmp" is left out, while a 5 MB "a.mp4" is kept.
     */
    private VideoInfo loadLocalVideos() {
        final VideoInfo videos = new VideoInfo();
        videos.data = new ArrayList<>();
        if (viewContext != null) {
            File videoDir = new File(Setting.wallpaperVideoDir);
            if (videoDir.exists() && videoDir.isDirectory()) {
                File[] allVideoFiles = videoDir.listFiles();
                VideoInfo.VideoBean vb;
                if (allVideoFiles != null && allVideoFiles.length > 0) {
                    for (File videoFile : allVideoFiles) {
                        vb = new VideoInfo.VideoBean();
                        vb.setVideo(videoFile.getAbsolutePath());
                        if (!videoFile.getName().contains(".tmp") && videoFile.length() > 0 && !TextUtils.isEmpty(vb.getVideo())) {
                            videos.data.add(vb);
                        }
                    }
                }
            }
        }

        return videos;
    }

    /**
     * Runs on a worker thread from reloadMediaVideos and reads every column of the external video
     * table. A row is kept only if its size and duration are positive and its path is non-empty.
     * The size is narrowed to int for the bean, and getColumnIndexOrThrow throws if a column is
     * absent.
     */
    private VideoInfo queryMediaStoreVideos() {
        VideoInfo videos = new VideoInfo();
        videos.data = new ArrayList<>();
        if (viewContext != null) {
            ContentResolver contentResolver = viewContext.getContentResolver();
            Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                    VideoInfo.VideoBean vb = new VideoInfo.VideoBean();
                    vb.setVideo(path);
                    vb.setSize((int) size);
                    if (size > 0 && !TextUtils.isEmpty(path) && duration > 0) {
                        videos.data.add(vb);
                    }
                }
                cursor.close();
            }
        }

        return videos;
    }

    /**
     * Rebuilds the fingerprint for the current page, so page must be set before the call;
     * refreshVideos zeroes it first. The fingerprint input is the user name with the page
     * appended: user "amy" on page 2 gives "amy2". pagesize=21 matches the 21-item threshold in
     * parseVideos, and only the keyword is URL-encoded.
     */
    private String buildVideoListUrl() {
        fingerPrint = UserInfo.getFingerPrint(Setting.loadUserInfo(viewContext).getUserName() + page);
        return Setting.defaultServerUrl + "API/GetVideoList.aspx?page=" + page + "&pagesize=21&category=" + category + "&username=" + Setting.loadUserInfo(viewContext).getUserName() + "&isbuy=" + filterType + "&FingerPrint=" + fingerPrint + "&channel=" + channel + (keyword != null ? ("&key=" + Setting.urlEncode(keyword)) : "");
    }

    /**
     * Called after a search is chosen. It reloads only when a keyword is set, so an empty keyword
     * just drops focus.
     */
    private void resetSearchFocus() {
        searchEdit.clearFocus();

        if (!TextUtils.isEmpty(keyword)) {
            refreshVideos(false);
        }
    }

    /**
     * Runs before the children see the event. On ACTION_UP the suggestions hide unless
     * keepSuggestionsOpen was set by the list's own earlier DOWN or MOVE events, so a tap outside
     * the list closes it and a tap inside does not.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            hideSuggestions();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns the inflated grid content rather than the top of the view tree; it is null after
     * reportTag.
     */
    @Override
    public View getRootView() {
        return contentView;
    }

    public void showSearchSuggestions() {
        // The hot keys are requested at most once at a time. suggestionsLoading blocks repeat
        // requests while one is pending, and it is cleared when the reply arrives or fails so the
        // next touch retries. Once the list exists, later touches only re-show it.
        if (suggestionList == null && !suggestionsLoading) {
            suggestionsLoading = true;
            NetworkUtils.request(viewContext, Setting.defaultServerUrl + "tools/GetKeywordList.aspx?keytype=1&pagesize=5", null, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>() {

                @Override
                public void onRequestSent(String url) {

                }

                @Override
                public void onSuccess(XmlDom response, String url) {
                    suggestionsLoading = false;
                    if (response != null) {
                        ArrayList<SearchItem> suggestions = null;
                        try {
                            // Expects a list element whose keyword children each carry a title.
                            // Without a list element, suggestions stays null and
                            // showSuggestionList hides the dropdown instead of building it.
                            XmlDom listNode = response.tag("list");
                            if (listNode != null) {
                                suggestions = new ArrayList<>();
                                List<XmlDom> keywords = listNode.tags("keyword");
                                if (keywords != null && keywords.size() > 0) {
                                    SearchItem item;
                                    for (XmlDom keywordNode : keywords) {
                                        item = new SearchItem();
                                        item.text = BooleanUtils.safeString(keywordNode.text("title"));
                                        // Type 0 marks a hot key, drawn with the hot icon by
                                        // getHotKeyView.
                                        item.type = 0;
                                        suggestions.add(item);
                                    }
                                }
                            }

                            // On the first call, showSuggestionList adds the header and the stored
                            // history to this same ArrayList and keeps it as the dropdown's data.
                            showSuggestionList(suggestions);
                        } catch (Exception ex) {
                            suggestionsLoading = false;
                        }
                    }
                }

                @Override
                public void onFailure(NetworkUtils.NetworkFialEnum fialEnum, String url, String errMsg) {
                    suggestionsLoading = false;
                }

                @Override
                public void onResponse(String url) {
                }
            });
        } else if (suggestionList != null) {
            // Fades in from transparent over 200 ms; bringToFront moves it after the grid and
            // search bar so it draws above them.
            suggestionList.setVisibility(View.VISIBLE);
            ViewCompat.setAlpha(suggestionList, 0.0f);
            ViewCompat.animate(suggestionList).alpha(1.0f).setDuration(200).start();
            suggestionList.bringToFront();
        }
    }

    /**
     * Leaves the list open once if a touch inside it set keepSuggestionsOpen. The flag is always
     * reset, so the next tap outside closes the list.
     */
    public void hideSuggestions() {
        if (suggestionList != null && !keepSuggestionsOpen) {
            suggestionList.setVisibility(View.GONE);
        }
        keepSuggestionsOpen = false;
    }


    /**
     * Called from initViews before the search bar exists. It builds contentView, the adapter over
     * videos and both listeners, and windowParams must already be set.
     */
    public void initGridView() {
        resources = viewContext.getResources();
        gridItemWidth = (windowParams.width) / 3;
        gridItemHeight = gridItemWidth * 80 / 45;
        contentView = FrameLayout.inflate(viewContext, R.layout.fos_decor_theme_item, null);
        bindQuery(contentView);
        pullToRefreshGrid = (PullToRefreshGridView) contentView.findViewById(R.id.gridbase);
        // Three columns, matching the third-of-width cell size.
        pullToRefreshGrid.j().setNumColumns(3);
        pullToRefreshGrid.j().setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridAdapter = new VideoListAdapter(viewContext, videos, gridItemWidth, gridItemHeight);
        pullToRefreshGrid.a(gridAdapter);

        pullToRefreshGrid.j().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoInfo.VideoBean vb = videos.get(position);
                // An entry with a preview opens the detail window; one without is applied directly
                // from its video path.
                if (!TextUtils.isEmpty(vb.getPreview())) {
                    WindowLauncher.showVideoWallpaperDetail(viewContext, vb);
                } else {
                    //设置视频壁纸
                    VideoWallpaperHelper.applyVideoWallpaper(viewContext, vb.getVideo());
                }
            }
        });

        pullToRefreshGrid.a(new PullToRefreshBase.f<GridView>() {

            @Override
            public void a(PullToRefreshBase<GridView> refreshView) { // 下拉刷新
                // In server mode this reloads from page 0 and checks the network; in local or
                // media mode nothing is loaded.
                if (loadMode == 0) {
                    refreshVideos(false);
                    Setting.checkNetworkError(viewContext);
                } else {
                    pullToRefreshGrid.t();
                }
            }

            @Override
            public void b(PullToRefreshBase<GridView> pull) { // 上拉加载更多
                // In server mode this fetches at the current page index, which parseVideos
                // advanced after the last full network result.
                if (loadMode == 0) {
                    loadNextPage(false);
                    Setting.checkNetworkError(viewContext);
                } else {
                    pullToRefreshGrid.t();
                }
            }
        });
    }

    /**
     * Appends the trimmed search text to the tab-separated history unless it is already there.
     * Each entry ends with a tab, and a tab is put in front of the stored string before the check
     * so the first entry matches too. With "cat\tdog\t", searching "dog" finds "\tdog\t" and
     * stores nothing, while "bird" gives "cat\tdog\tbird\t".
     */
    public void saveSearchKeyword() {
        if (searchEdit.getText() != null) {
            String keyword = searchEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                String previousKeyword = Setting.readSetting(viewContext, "vediowallpapertopmenu_searchkey", "");
                if (!("\t" + previousKeyword).contains("\t" + keyword + "\t")) {
                    if (!TextUtils.isEmpty(previousKeyword)) {
                        previousKeyword = previousKeyword + keyword + "\t";
                    } else {
                        previousKeyword = keyword + "\t";
                    }
                    Setting.saveSetting(viewContext, "vediowallpapertopmenu_searchkey", previousKeyword);
                }
            }
        }
    }

    /**
     * Switches to local mode, clears the search, and lists the wallpaper directory on a worker
     * thread. The grid is updated by a Runnable on uiHandler, which is skipped if reportTag has
     * already cleared the handler.
     */
    public void reloadLocalVideos() {
        loadMode = 1;
        keyword = null;
        searchEdit.setText("");
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                VideoWallpaperView.this.videoInfo = loadLocalVideos();
                // Reads the field once into a local, so the null check and the post use the same
                // handler.
                Handler handler = uiHandler;
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoWallpaperView.this.videos.clear();
                        if (videoInfo != null && videoInfo.data != null) {
                            VideoWallpaperView.this.videos.addAll(videoInfo.data);
                        }
                        VideoWallpaperView.this.gridAdapter.setItemSize(gridItemWidth, gridItemHeight);
                    }
                });
            }
        });
    }

    /**
     * Users whose MemberType is below 4 get a dialog and nothing is loaded or switched. Otherwise
     * it works like reloadLocalVideos, but over the media store and with square cells, width by
     * width.
     */
    public void reloadMediaVideos() {
        if (Setting.loadUserInfo(viewContext).MemberType < 4) {
            CommonDialog dialog = new CommonDialog(viewContext);
            dialog.setDialogTitle(viewContext.getString(R.string.Alarm));
            dialog.setMessageText(viewContext.getString(R.string.notuser_tips));
            dialog.setIconId(com.bramenex.R.drawable.icon_question);
            String yes = viewContext.getString(R.string.yes);

            dialog.setConfirmButton(yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Launcher.getInstance(viewContext).toggleTopMenu(true, "");
                    MobclickAgent.onEvent(viewContext, "Buying_Members_need");
                }
            });
            String no = viewContext.getString(R.string.no);
            dialog.setCancelButton(no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
            return;
        }

        loadMode = 1;
        keyword = null;
        searchEdit.setText("");
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                VideoWallpaperView.this.videoInfo = queryMediaStoreVideos();
                Handler handler = uiHandler;
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoWallpaperView.this.videos.clear();
                        if (videoInfo != null && videoInfo.data != null) {
                            VideoWallpaperView.this.videos.addAll(videoInfo.data);
                        }
                        VideoWallpaperView.this.gridAdapter.setItemSize(gridItemWidth, gridItemWidth);
                    }
                });
            }
        });
    }

    /**
     * Returns to server mode with a new isbuy filter and drops any keyword. It then reloads from
     * page 0 with the progress dialog, which also replays the cached first page.
     */
    public void applyFilter(int filterType) {
        loadMode = 0;
        this.filterType = filterType;
        this.keyword = null;
        searchEdit.setText("");
        refreshVideos(true);
    }

    /**
     * Uses the page that parseVideos left, so it requests the page after the last full one.
     */
    public void loadNextPage(boolean showProgress) {
        fetchVideoList(buildVideoListUrl(), showProgress);
    }

    /**
     * Resets page before building the URL, so the page parameter and the fingerprint both use 0.
     */
    public void refreshVideos(boolean showProgress) {
        page = 0;
        this.pullToRefreshGrid.a(PullToRefreshBase.Mode.BOTH);
        fetchVideoList(buildVideoListUrl(), showProgress);
    }

    /**
     * Runs on worker threads. triggerPageen is true for the cached first page replayed by
     * fetchVideoList and false for a network reply, and Gson parses into the shared videoInfo
     * field. Only page 0 is cached, under a key made from the category. On page 0 the posted
     * Runnable clears videos before adding, so the cache replay and the network reply each replace
     * the list, and whichever is posted last is shown.
     */
    private void parseVideos(String result, final boolean triggerPageen) {
        try {
            if (!TextUtils.isEmpty(result)) {
                videoInfo = new Gson().fromJson(result, VideoInfo.class);

                // 第一页：缓存结果
                final boolean firstPage = page == 0;
                // A cache replay parsed after the network's first page has already moved the page
                // on would be appended to it as a later page; it is dropped instead.
                if (triggerPageen && !firstPage) {
                    return;
                }
                if (firstPage) {
                    ConfigCache.putString(viewContext, "vediowallpaper_" + category, result);
                }

                // The 21 check counts the whole accumulated list, not this reply. A network reply
                // advances page only when that total reaches 21, so a first page of 21 items moves
                // page to 1, while a first page of 8 leaves it at 0. Cache replays never advance
                // page.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (firstPage) {
                            videos.clear();
                        }
                        if (videoInfo != null && videoInfo.data != null) {
                            videos.addAll(videoInfo.data);
                        }
                        if (videos.size() < 21) {
                            pullToRefreshGrid.a(PullToRefreshBase.Mode.BOTH);
                        } else if (!triggerPageen) {
                            page++;
                        }
                        // Both empty-result toasts can show, one for the purchased filter and one
                        // for a search with no matches.
                        if (filterType == 1 && videos.size() == 0) {
                            ToastUtils.show(viewContext, viewContext.getString(R.string.vedio_wallpaper_buy_empty_tips));
                        }
                        if (!TextUtils.isEmpty(keyword) && videos.size() == 0) {
                            ToastUtils.show(viewContext, viewContext.getString(R.string.video_search_empty));
                        }
                        if (gridAdapter != null) {
                            gridAdapter.setItemSize(gridItemWidth, gridItemHeight);
                        }
                    }
                });

            }
        } catch (Exception ex) {
            // A malformed reply is printed here and leaves videos and page unchanged, because
            // fromJson throws before anything is assigned.
            ex.printStackTrace();
        }
    }

    /**
     * Tears down the window: clears the launcher's active window, drops the views and the adapter,
     * and dismisses the loading dialog. Every queued Runnable is removed before uiHandler is
     * nulled, so none runs against the nulled views; reload tasks still running check uiHandler
     * for null before posting.
     */
    @Override
    public void reportTag() {
        super.reportTag();
        Launcher.getInstance(viewContext).setActiveWindow(null);

        if (gridAdapter != null) {
            gridAdapter = null;
        }
        if (videos != null) {
            videos.clear();
        }
        pullToRefreshGrid = null;
        contentView = null;
        topMenuBar = null;
        gridLayoutParams = null;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;
    }

    /**
     * Builds the window in a fixed order: the grid content first, then the top menu bar, then the
     * grid placed below that bar, then the search bar. The grid's height is the window height
     * minus the bar height, and its y is the bar's bottom.
     */
    private void initViews(final Context context, AbsoluteLayout.LayoutParams layoutParams) {
        channel = Setting.getChannel(context);
        setLayoutParams(layoutParams);// 窗口位置、大小属性
        setCancelable(true);

        initGridView();

        topMenuBar = new MineTopMenuBar(context, new AbsoluteLayout.LayoutParams(windowSettings.width, Setting.size40, 0, 0), this);
        addView(topMenuBar);

        LayoutBounds contentBounds = Setting.getBounds(topMenuBar);
        gridLayoutParams = new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height - contentBounds.height, 0, contentBounds.bottom);
        addView(contentView, gridLayoutParams);

        searchBar = View.inflate(context, R.layout.layout_edit_search, null);
        searchIcon = (ImageView) searchBar.findViewById(R.id.iv_search);
        searchEdit = (FontedEditText) searchBar.findViewById(R.id.et_search);
        searchEdit.setTextColor(Color.BLACK);
        searchEdit.setHintTextColor(0xFF999999);
        searchEdit.setTextColor(Color.DKGRAY);
        searchEdit.setTextSize(Setting.scaleMedium(10));
        searchEdit.setHint(R.string.search_vediowallpaper);
        searchEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        searchEdit.clearFocus();
        searchEdit.setBackgroundResource(R.drawable.bg_comm_search);
        searchEdit.setPadding(Setting.size5, 0, Setting.size5, 0);
        // Returns false so the edit text still handles the touch and takes focus; the touch only
        // adds showSearchSuggestions.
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
                submitSearch(context);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    // Editor actions that arrive with a null event do not submit.
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        submitSearch(context);
                    }
                } catch (Exception ex) {
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Right-aligns the search bar with a margin: if size150 is 150 and size10 is 10, a window
        // 900 wide puts it at x = 900 - 150 - 10 = 740.
        searchBar.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.size150, Setting.size32, layoutParams.width - Setting.size150 - Setting.size10, Setting.size4));
        ViewGroup.LayoutParams editParams = searchEdit.getLayoutParams();
        editParams.width = Setting.searchEditWidth;
        editParams.height = Setting.size32;
        searchEdit.setLayoutParams(editParams);

        ViewGroup.LayoutParams searchIconParams = searchIcon.getLayoutParams();
        searchIconParams.height = searchIconParams.width = Setting.size30;
        searchIcon.setLayoutParams(searchIconParams);
        addView(searchBar);
    }

    /**
     * Removes one entry with the same leading-tab trick as saveSearchKeyword. "cat\tdog\tbird\t"
     * becomes "\tcat\tdog\tbird\t", "\tdog\t" is replaced by "\t", and substring(1) drops the
     * added tab, giving "cat\tbird\t". A keyword that is not stored leaves the setting untouched.
     */
    public void removeSearchHistory(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            String previousKeyword = Setting.readSetting(viewContext, "vediowallpapertopmenu_searchkey", "");
            String wrappedKeyword = "\t" + previousKeyword;
            if (wrappedKeyword.contains("\t" + keyword + "\t")) {
                previousKeyword = wrappedKeyword.replace("\t" + keyword + "\t", "\t").substring(1);
                Setting.saveSetting(viewContext, "vediowallpapertopmenu_searchkey", previousKeyword);
            }
        }
    }

    /**
     * Sets the keyword and reloads from page 0 without the progress dialog, so no cached page is
     * replayed; loadMode is left as it is.
     */
    public void searchKeyword(String text) {
        keyword = text;
        refreshVideos(false);
    }

    /**
     * Starts at 1 to skip the hot-key header at index 0, so any later type-2 row can only be the
     * history header. suggestionAdapter must be non-null.
     */
    private boolean hasHistoryHeader() {
        ArrayList<SearchItem> items = suggestionAdapter.getItems();
        for (int i = 1; i < items.size(); i++) {
            if (items.get(i).type == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * A non-empty search adds the text to the dropdown if it has been built, reloads through
     * resetSearchFocus and stores the text in the history. An empty or missing text returns to
     * server mode and reloads everything with the progress dialog.
     */
    private void submitSearch(Context context) {
        if (searchEdit.getText() != null) {
            keyword = searchEdit.getText().toString();
            if (!TextUtils.isEmpty(keyword)) {

                if (suggestionAdapter != null) {
                    // The hot-key header sits at index 0.
                    // A history header is added before the first history entry when none follows
                    // the hot keys yet.
                    if (!hasHistoryHeader()) {
                        SearchItem historyItem = new SearchItem();
                        historyItem.text = context.getString(R.string.search_history);
                        historyItem.type = 2;
                        suggestionAdapter.getItems().add(historyItem);
                    }
                    SearchItem item = new SearchItem();
                    item.text = keyword;
                    item.type = 1;
                    suggestionAdapter.getItems().add(item);
                    suggestionAdapter.notifyDataSetChanged();

                    int listWidth, listHeight;
                    // Lists of 13 rows or more get a fixed height so they scroll, and shorter
                    // lists wrap their content, the same rule as showSuggestionList.
                    if (suggestionAdapter.getItems().size() >= 13) {
                        listHeight = Setting.scaleDp(460, false);
                    } else {
                        listHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    listWidth = Setting.size150;
                    // suggestionList is non-null here, because the adapter is only created
                    // together with it.
                    suggestionList.setLayoutParams(new AbsoluteLayout.LayoutParams(listWidth, listHeight, windowParams.width - listWidth - Setting.size10, Setting.size40 + Setting.size2));
                }
                resetSearchFocus();

                saveSearchKeyword();
            } else {
                loadMode = 0;
                keyword = null;
                refreshVideos(true);
            }
        } else {
            loadMode = 0;
            keyword = null;
            refreshVideos(true);
        }
    }

    /**
     * Repeats the layout from initViews for new window params. The top menu bar gets zero height
     * when topMenuHidden, the grid starts at its bottom and fills the rest, and the search bar is
     * re-anchored to the new right edge. windowParams is updated first because the suggestion list
     * placement reads its width.
     */
    @Override
    public void onLayoutParamsChanged(android.widget.AbsoluteLayout.LayoutParams params) {
        windowParams = params;
        setLayoutParams(params);
        windowSettings = Setting.getBounds(params);
        topMenuBar.applyLayoutParams(new AbsoluteLayout.LayoutParams(windowSettings.width, this.topMenuHidden ? 0 : Setting.size40, 0, 0));
        LayoutBounds topMenuBounds = Setting.getBounds(topMenuBar);
        contentView.setLayoutParams(Setting.makeLayoutParams(0, topMenuBounds.bottom, params.width, params.height - topMenuBounds.height));
        searchBar.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.size150, Setting.size32, params.width - Setting.size150 - Setting.size10, Setting.size4));
        ViewGroup.LayoutParams editParams = searchEdit.getLayoutParams();
        editParams.width = Setting.searchEditWidth;
        editParams.height = Setting.size32;
        searchEdit.setLayoutParams(editParams);

        ViewGroup.LayoutParams searchIconParams = searchIcon.getLayoutParams();
        searchIconParams.height = searchIconParams.width = Setting.size30;
        searchIcon.setLayoutParams(searchIconParams);
    }

    /**
     * With showProgress, a loading dialog is shown and, on page 0, the cached first page is
     * replayed on a worker thread while the network request runs, so the grid can fill before the
     * reply. The reply is also parsed on a worker thread. onResponse dismisses the dialog and,
     * while the grid still exists, stamps the refresh time.
     */
    public void fetchVideoList(String url, final boolean showProgress) {
        // 只记录地址部分，不记录带用户名和签名的参数
        Log.d("jdoe", "url =" + (url != null && url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url));
        if (showProgress) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog();
            }
            loadingDialog.show(viewContext, true);

            if (page == 0) {
                TaskExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String result = ConfigCache.getString(viewContext, "vediowallpaper_" + category);
                        // Only a non-empty cached string is replayed; with no cache, the grid
                        // stays as it is until the network reply.
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                parseVideos(result, true);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        NetworkUtils.request(viewContext, url, null, String.class, !showProgress, true, new NetworkUtils.NetworkCallback<String>() {

            @Override
            public void onRequestSent(String url) {
            }

            @Override
            public void onSuccess(final String result, String url) {
                try {
                    // Parsing runs on a worker thread, and parseVideos posts the list change back
                    // to uiHandler.
                    TaskExecutors.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            parseVideos(result, false);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum fialEnum, String url, String errMsg) {
                // A failure only shows a toast; videos and page stay as they were.
                ToastUtils.show(viewContext, viewContext.getString(R.string.net_error));
            }

            @Override
            public void onResponse(String url) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                // pullToRefreshGrid is null after reportTag, so a reply that arrives after
                // teardown skips the label.
                if (pullToRefreshGrid != null) {
                    updateLastRefreshTime(true);
                }
            }
        });
    }

    /**
     * Formats the current time with abbreviated date and time for the last-update label. Only
     * fetchVideoList calls it, always with true.
     */
    void updateLastRefreshTime(Boolean pullDown) {
        String label = DateUtils.formatDateTime(viewContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

        if (pullDown) {
            // 设置下拉刷新文本
            pullToRefreshGrid.b(true, false).a(resources.getString(R.string.decor_last_update) + " " + label);
        } else {
            // 设置上拉刷新文本
            pullToRefreshGrid.b(false, true).a(resources.getString(R.string.decor_last_update) + " " + label);
        }
        pullToRefreshGrid.t();
    }

    /**
     * The first non-empty result builds the dropdown in the caller's ArrayList: a hot-key header
     * inserted at index 0, the server hot keys, then a history header and each stored keyword. The
     * adapter and the click listener both hold that list. Later calls only show the list again,
     * and a null or empty result hides it.
     */
    public void showSuggestionList(final ArrayList<SearchItem> items) {
        if (items != null && items.size() > 0) {
            if (suggestionList == null) {
                suggestionList = new ListView(viewContext);
                SearchItem item = new SearchItem();
                item.text = viewContext.getString(R.string.hot_key);
                item.type = 2;
                items.add(0, item);

                String previousKeyword = Setting.readSetting(viewContext, "vediowallpapertopmenu_searchkey", "");
                if (!TextUtils.isEmpty(previousKeyword)) {
                    // trim also strips the trailing tab, so split gives no empty last entry:
                    // "cat\tdog\t" yields "cat" and "dog".
                    String keywords[] = previousKeyword.trim().split("\t");
                    if (keywords != null && keywords.length > 0) {
                        SearchItem historyItem = new SearchItem();
                        historyItem.text = viewContext.getString(R.string.search_history);
                        historyItem.type = 2;
                        items.add(historyItem);
                        SearchItem item1;
                        for (String keyword : keywords) {
                            item1 = new SearchItem();
                            item1.text = keyword;
                            item1.type = 1;
                            items.add(item1);
                        }
                    }
                }

                suggestionAdapter = new SearchSuggestionAdapter(items);
                suggestionList.setAdapter(suggestionAdapter);
                suggestionList.setDivider(null);
                suggestionList.setSelector(R.color.translucent);

                int listWidth, listHeight;
                if (items.size() >= 13) {
                    listHeight = Setting.scaleDp(460, false);
                } else {
                    listHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                listWidth = Setting.size150;
                // Placed just below the top bar height (size40 plus size2) and right-aligned like
                // the search bar.
                suggestionList.setLayoutParams(new AbsoluteLayout.LayoutParams(listWidth, listHeight, windowParams.width - listWidth - Setting.size10, Setting.size40 + Setting.size2));
                suggestionList.setPadding(0, 0, 0, Setting.size4);
                suggestionList.setBackgroundResource(R.drawable.bg_comm_search);
                addView(suggestionList);

                suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Header rows are ignored. A hot key or history row fills the box, becomes
                        // the keyword and triggers a page-0 reload through resetSearchFocus.
                        if (items.get(position).type == 2) {
                            return;
                        }
                        searchEdit.setText(items.get(position).text);
                        keyword = items.get(position).text;
                        resetSearchFocus();

                    }
                });
                // Returning false leaves scrolling and item clicks to the ListView; the flag only
                // spans one touch, from DOWN until UP.
                suggestionList.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        keepSuggestionsOpen = true;
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            keepSuggestionsOpen = false;
                        }
                        return false;
                    }
                });
            }
            if (suggestionList != null) {
                suggestionList.setVisibility(View.VISIBLE);
                ViewCompat.setAlpha(suggestionList, 0);
                ViewCompat.animate(suggestionList).alpha(1).setDuration(200).start();
                suggestionList.bringToFront();
            }
        } else {
            hideSuggestions();
        }
    }

    /**
     * One dropdown row. getItemViewType treats type 1 as history and every other type as a plain
     * text row.
     */
    class SearchItem {
        String text;
        int type; // 0热词 1历史 2标题
    }

    /**
     * Type 1 rows use the history layout with a delete icon, and all other rows use a plain text
     * row. This matches the two view types, so the ListView recycles each layout only into its own
     * kind.
     */
    class SearchSuggestionAdapter extends SafeAdapter {
        ArrayList<SearchItem> items;

        public SearchSuggestionAdapter(ArrayList<SearchItem> items2) {
            this.items = items2;
            if (items2 == null) {
                this.items = new ArrayList<>();
            }
            viewContext.getString(R.string.hot_key);
            viewContext.getString(R.string.search_history);
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns, which is 0 or 1 for non-null items.
            return 2;
        }

        public ArrayList<SearchItem> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            SearchItem item = items.get(position);
            if (item != null) {
                if (item.type == 1) {
                    return 1;
                } else {
                    return 0;
                }
            }
            return super.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            if (type == 1) {
                return getHistoryView(position, convertView);
            } else {
                return getHotKeyView(position, convertView);
            }
        }

        @NonNull
        private View getHistoryView(final int position, View convertView) {
            final View view;
            SearchHistoryHolder holder;
            if (convertView == null) {
                holder = new SearchHistoryHolder();
                view = RelativeLayout.inflate(viewContext, R.layout.search_history_item, null);
                holder.contentText = (TextView) view.findViewById(R.id.tv_search_content);
                holder.deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);

                Resources resources = viewContext.getResources();
                Drawable leftIcon = resources.getDrawable(R.drawable.bg_histroy);
                leftIcon.setBounds(0, 0, Setting.size25, Setting.size25);
                holder.contentText.setTextSize(Setting.scaleMedium(12));
                holder.contentText.setCompoundDrawables(leftIcon, null, null, null);
                holder.contentText.setCompoundDrawablePadding(Setting.size5);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.deleteIcon.getLayoutParams();
                layoutParams.height = layoutParams.width = Setting.size25;
                holder.deleteIcon.setLayoutParams(layoutParams);
                view.setPadding(Setting.size7, Setting.size5, Setting.size7, Setting.size5);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (SearchHistoryHolder) view.getTag();
            }
            final SearchItem item = items.get(position);
            if (item != null) {
                holder.contentText.setText(item.text);
                holder.deleteIcon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        keepSuggestionsOpen = true;
                        removeSearchHistory(item.text);
                        int size = items.size();
                        // The size check skips the removal when position is past the end of the
                        // list.
                        if (size > position) {
                            items.remove(position);
                        }
                        // When the history header is left as the last row after a deletion, no
                        // history entries remain under it, so the now-empty header is dropped.
                        if (items.size() > 1 && items.get(items.size() - 1).type == 2) {
                            items.remove(items.size() - 1);
                        }
                        SearchSuggestionAdapter.this.notifyDataSetChanged();
                    }
                });
                holder.deleteIcon.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        keepSuggestionsOpen = true;
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            keepSuggestionsOpen = false;
                        }
                        return false;
                    }
                });
            }
            return view;
        }

        @NonNull
        private View getHotKeyView(int position, View convertView) {
            View view;
            if (convertView == null) {
                view = View.inflate(viewContext, R.layout.textview_list, null);
                ((TextView) view).setTextSize(Setting.scaleMedium(12));
                view.setPadding(Setting.size7, Setting.size5, Setting.size7, Setting.size5);
            } else {
                view = convertView;
            }
            SearchItem item = items.get(position);
            TextView tv = (TextView) view;
            tv.setText(item.text);
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tv.setCompoundDrawablePadding(Setting.size5);
            if (item.type == 2) {
                tv.setCompoundDrawables(null, null, null, null);
                view.setBackgroundResource(R.drawable.bg_comm_search);
            } else if (item.type == 0) {
                view.setBackgroundResource(R.color.translucent);
                tv.setCompoundDrawables(AppIntents.getScaledDrawable(viewContext, R.drawable.hot, Setting.size25, Setting.size10), null, null, null);
            }
            return view;
        }
    }

    /**
     * Holds the history row's views, so getHistoryView looks them up only once per inflated row.
     */
    static class SearchHistoryHolder {
        ImageView deleteIcon;
        TextView contentText;
    }
}
