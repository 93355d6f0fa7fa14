/*
 * Shows a category's video wallpapers as a three-column pull-to-refresh grid, loaded page by page
 * from the server, with a cached copy of the first page. A load goes from buildListUrl to
 * requestVideos, then to parseVideos on a background task, which posts the list changes to the
 * Launcher's handler. The page counter, the videos list and the ad cursor in VideoWallpaperWindow
 * are shared across those steps. Ads are mixed into the list for lower member types; tapping an
 * item opens an ad, opens a wallpaper detail or applies the wallpaper directly.
 */
package com.bramenex.mobilecircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bramenex.R;
import com.bramenex.download.DownloadUtils;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.adapter.VideoListAdapter;
import com.bramenex.mobilecircle.entity.ADInfo;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.mobiletool.VideoWallpaperHelper;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.TaskExecutors;
import com.ixvaria.ConfigCache;
import com.sollanix.data.UserInfo;
import com.sollanix.data.VideoInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class VideoListPage implements SubWindow {

    private Context context;

    private PullToRefreshGridView gridView;

    /**
     * Accumulates items across pages; this is the list given to the adapter and the one that item
     * clicks index into.
     */
    private ArrayList<VideoInfo.VideoBean> videos = new ArrayList<VideoInfo.VideoBean>();

    private VideoListAdapter adapter;

    private LoadingDialog loader;

    private String category;

    private AbsoluteLayout.LayoutParams layoutParams;

    public int itemWidth, itemHeight;

    private VideoInfo videoInfo;

    private View rootView;

    private String channel;

    /**
     * Zero-based page sent to the server; loadFirstPage resets it, and only parseVideos advances
     * it, after a network reply.
     */
    private int page = 0;

    public VideoListPage(Context context, String category,
                         AbsoluteLayout.LayoutParams layoutParams) {
        this.context = context;
        this.category = category;
        this.layoutParams = layoutParams;
        channel = Setting.getChannel(context);
        initGrid();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        // After onDestroy these fields are null, which is why the network callbacks and the posted
        // update check loader, gridView and adapter before use.
        if (adapter != null) {
            adapter = null;
        }

        if (videos != null) {
            videos.clear();
        }

        gridView = null;

        if (loader != null) {
            loader.dismiss();
            loader = null;
        }
    }

    @Override
    public void dismiss() {

    }

    @Override
    public void onResume() {
        // Only an empty list triggers a load, with the loading dialog, so resuming a filled page
        // does not refetch.
        if (videos == null || videos.size() == 0) {
            loadFirstPage(true);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void updateLayout(AbsoluteLayout.LayoutParams layoutParams) {

    }

    private String buildListUrl() {
        // The fingerprint signs the user name followed by the page number: u1 and page 2 give u12.
        String fingerPrint = UserInfo.getFingerPrint(Setting.loadUserInfo(
                context).getUserName()
                + page);

        // Every request asks for 24 items, and isbuy is always 0 here.
        return Setting.defaultServerUrl + "API/GetVideoList.aspx?page=" + page
                + "&pagesize=24" + "&category=" + category + "&username="
                + Setting.loadUserInfo(context).getUserName() + "&isbuy=0"
                + "&FingerPrint=" + fingerPrint + "&channel=" + channel;

    }

    private void initGrid() {

        // Each item is a third of the page width with an 80:45 height ratio: a 1080-wide page
        // gives 360 by 640.
        itemWidth = layoutParams.width / 3;
        itemHeight = itemWidth * 80 / 45;

        rootView = LayoutInflater.from(context).inflate(
                R.layout.fos_decor_theme_item, null);
        gridView = (PullToRefreshGridView) rootView.findViewById(R.id.gridbase);
        gridView.j().setNumColumns(3);
        gridView.j().setSelector(new ColorDrawable(Color.TRANSPARENT));

        adapter = new VideoListAdapter(context, videos, itemWidth, itemHeight);
        gridView.a(adapter);
        // Ad entries are marked by the sort code ADVERTISEMENT; other entries open the detail view
        // when they have a preview and otherwise apply the video as wallpaper at once.
        gridView.j().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                VideoInfo.VideoBean video = videos.get(position);
                if ("ADVERTISEMENT".equals(video.getSortCode())) {
                    openVideo(video.getVideo());
                } else {
                    if (!TextUtils.isEmpty(video.getPreview())){
                        WindowLauncher.showVideoWallpaperDetail(context, video);
                    }else {
                        VideoWallpaperHelper.applyVideoWallpaper(context, video.getVideo());
                    }
                }

            }
        });
        gridView.a(new PullToRefreshBase.f<GridView>() {

            @Override
            public void a(PullToRefreshBase<GridView> refreshView) {
                // Callback a reloads from page 0 and callback b fetches the current page counter;
                // both also run Setting's network check.
                loadFirstPage(false);
                Setting.checkNetworkError(context);
            }

            @Override
            public void b(PullToRefreshBase<GridView> refreshView) {
                loadNextPage(false);
                Setting.checkNetworkError(context);
            }
        });
    }

    public void loadFirstPage(boolean isShowDialog) {
        // Resetting page before buildListUrl makes both the query and the fingerprint use page 0,
        // and makes parseVideos clear the list when the reply arrives.
        page = 0;
        gridView.a(PullToRefreshBase.Mode.BOTH);
        requestVideos(buildListUrl(), isShowDialog);

    }

    public void loadNextPage(boolean isShowDialog) {
        requestVideos(buildListUrl(), isShowDialog);
    }

    public void requestVideos(String url, boolean isShowDialog) {
        if (isShowDialog) {
            if (loader == null) {
                loader = new LoadingDialog();
            }
            loader.show(context, true);
            // With the dialog shown, a first-page load also parses this category's cached reply on
            // a background task, so the grid can fill before the network answers; cached data
            // never advances page.
            if (page == 0) {
                TaskExecutors.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        String sxml = ConfigCache.getString(context, "vediowallpaper_" + category);
                        if (!TextUtils.isEmpty(sxml)) {
                            try {
                                parseVideos(sxml, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
            }
        }
        // The reply arrives as a raw String, which parseVideos parses as JSON.
        NetworkUtils.request(context, url, null, String.class,
                !isShowDialog, true, new NetworkUtils.NetworkCallback<String>() {

                    @Override
                    public void onFailure(final NetworkUtils.NetworkFialEnum error,
                                          String message, String url) {
                        ToastUtils.show(context, context.getString(R.string.net_error));
                    }

                    @Override
                    public void onResponse(String url) {

                        // onResponse dismisses the loader and stamps the refresh time; the
                        // gridView check covers a reply that arrives after onDestroy.
                        if (loader != null) {
                            loader.dismiss();
                            loader = null;
                        }
                        if (gridView != null) {
                            updateRefreshTime(true);
                        }
                    }

                    @Override
                    public void onRequestSent(String cacheKey) {
                    }

                    @Override
                    public void onSuccess(String response, String cacheKey) {
                        try {
                            // Parsing runs on the task executor; parseVideos then posts its list
                            // changes back through the Launcher's handler.
                            TaskExecutors.getInstance().execute(new Runnable() {

                                @Override
                                public void run() {
                                    parseVideos(response, false);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    void updateRefreshTime(Boolean isTop) {
        // Labels the refresh with the current date and time, abbreviated; isTop picks the argument
        // pair passed to gridView.b before the label is set.
        String timeLabel = DateUtils.formatDateTime(context,
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        if (isTop) {
            gridView.b(true, false).a(
                    context.getString(R.string.decor_last_update) + " "
                            + timeLabel);
        } else {
            gridView.b(false, true).a(
                    context.getString(R.string.decor_last_update) + " "
                            + timeLabel);
        }

        gridView.t();
    }

    private VideoInfo.VideoBean createAdVideo() {
        // Picks ads round-robin through the shared static adCursor: with 3 ads and cursor 4 it
        // returns ad 1 and leaves the cursor at 5.
        ADInfo.DataBean ad = VideoWallpaperWindow.adList.get(VideoWallpaperWindow.adCursor % VideoWallpaperWindow.adList.size());
        VideoWallpaperWindow.adCursor++;
        return new VideoInfo.VideoBean(ad.getPicUrl(), ad.getAppName(), ad.getApkUrl(),
                "ADVERTISEMENT");
    }

    private void parseVideos(String response, boolean isCache) {
        try {
            if (!TextUtils.isEmpty(response)) {
                videoInfo = AppIntents.parseJson(
                        VideoInfo.class, response);

                // firstPage is fixed from page before posting, and only first-page replies are
                // stored under this category's cache key, which requestVideos reads back.
                final boolean firstPage = page == 0;
                if (firstPage) {
                    ConfigCache.putString(context, "vediowallpaper_" + category, response);
                }

                Launcher.getInstance(context).getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (firstPage) {
                            videos.clear();
                        }
                        if (videoInfo != null) {
                            // insert ads for non-premium members
                            if (Setting.loadUserInfo(context).MemberType < 4 && VideoWallpaperWindow.adList != null && VideoWallpaperWindow.adList.size() > 0) {
                                if (videoInfo.data.size() >= 10) {
                                    videoInfo.data.add(9, createAdVideo());
                                }

                                if (videoInfo.data.size() >= 23) {
                                    videoInfo.data.add(20, createAdVideo());
                                }
                            }

                        }
                        if (videoInfo != null && videoInfo.data != null) {
                            for (int i = 0; i < videoInfo.data.size(); i++) {
                                videos.add(videoInfo.data.get(i));
                            }
                        }

                        // The check uses the whole accumulated list, not this reply: under 23
                        // items it sets the grid mode to BOTH, while at 23 or more a network reply
                        // advances page and a cached reply leaves it.
                        if (videos.size() < 23) {
                            if (gridView != null) {
                                gridView.a(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            if (!isCache) {
                                page++;
                            }
                        }
                        if (adapter != null) {
                            adapter.setItemSize(itemWidth, itemHeight);
                        }

                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openVideo(String url) {
        // URLs ending in .apk go to the download dialog; anything else, including null, is passed
        // to the browser helper with the nobar option.
        if (url != null && url.endsWith(".apk")) {
            DownloadUtils.showWebDownloadDialog(url, context);
        } else {
            AppIntents.openBrowser(context, url, "nobar");
        }
    }

}
