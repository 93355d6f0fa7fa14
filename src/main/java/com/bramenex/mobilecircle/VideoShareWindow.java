/*
 * Shows a pull-to-refresh, two-column grid of shareable videos below a header panel that tracks a
 * daily "share N videos, then claim a sign-in reward" goal. The constructor builds the views
 * through initView, which makes the first request. loadVideos then pages through the server list
 * using the page counter: page 0 replaces the list and rebinds the sign state, and later pages
 * append to it. Sharing goes through a bottom dialog. Each share callback raises a per-user,
 * per-day counter in ConfigCache, and once it reaches the server's share target a reward request
 * is sent, which reloads from page 0. The playing flag and scrollBaseY are shared between the
 * grid's player listener and the scroll listener.
 */
package com.bramenex.mobilecircle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.MessgaeData;
import com.bramenex.mobilecircle.entity.ShareVideo;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.newmobiletool.AppIntents;
import com.ixvaria.ConfigCache;
import com.bramenex.mobilecircle.view.OtherGridView;
import com.sollanix.data.UserInfo;
import com.sollanix.jcvideoplayer.JCVideoPlayer;
import com.sollanix.jcvideoplayer.JCVideoPlayerStandard;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class VideoShareWindow extends SuperWindow {
    private OtherGridView videoGrid;
    private TextView emptyText;
    private TextView signTipsText;
    private VideoAdapter videoAdapter;
    private GridView signGrid;
    private SignAdapter signAdapter;
    private TextView signButton;
    private LinearLayout headView;

    private PullToRefreshScrollView refreshLayout;
    private View rootView;
    private Context context72;


    /**
     * Latest page-0 response, holding the signed-today flag, the share target and the sign list.
     * It is null until the first page-0 success, and it is read by the share callback and by sign
     * item clicks.
     */
    private ShareVideo shareVideo;

    /**
     * ConfigCache key for today's local share count: user name, a fixed marker, then year,
     * zero-based month and day concatenated. It is computed once, in the constructor.
     */
    private String todayShareKey;

    private LinearLayout contentLayout;

    private AbsoluteLayout.LayoutParams layoutParams;

    /**
     * Set in initView from the window width and used by VideoAdapter to size every player, and by
     * the scroll listener as its distance threshold.
     */
    public int itemWidth;
    public int itemHeight;

    /**
     * Written by the per-row player listener and read by the scroll listener, onHidden and
     * onRemoved.
     */
    boolean playing = false;
    String userName;

    /**
     * 转发回调的bean
     */
    ShareVideo.VideoListBean selectedVideo;

    /**
     * Created lazily on the first showShareDialog and reused afterwards.
     */
    Dialog shareDialog;

    View shareDialogView;

    /**
     * Shared by the initial load and the reward request. Whichever response arrives first
     * dismisses it and nulls it, so the next show creates a new one.
     */
    private LoadingDialog progressHelper;

    /**
     * Index of the next page to request. It rises only when a non-empty page arrives and is reset
     * to 0 by refreshVideos.
     */
    int page = 0;

    /**
     * Accumulated video items. onRemoved sets it to null, which is why the network callbacks check
     * it before use.
     */
    private ArrayList<ShareVideo.VideoListBean> videoList = new ArrayList<>();

    /**
     * -1 means "take the next scroll position as the baseline"; 0 means no baseline is being
     * tracked.
     */
    int scrollBaseY = 0;

    /**
     * initView also starts the first refresh, so rootView exists by the time it is added below.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public VideoShareWindow(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.context72 = context;
        this.layoutParams = layoutParams;
        setCancelable(true);
        setLayoutParams(layoutParams);
        UserInfo userInfo = Setting.loadUserInfo(context);
        userName = userInfo.UserName;
        Calendar calendar = Calendar.getInstance();
        todayShareKey = userName + "TODAYSHARENUMBER" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH) + calendar.get(Calendar.DAY_OF_MONTH);


        initView();

        addView(rootView);


    }


    /**
     * Requests one page. The fingerprint is built from the user name with the page number
     * appended, so page 2 hashes a string ending in "2". The flag argument is true only for the
     * first page.
     */
    private void loadVideos() {
        String fingerPrint = UserInfo.getFingerPrint(userName + page);
        String url = MobileCircleApi.videoShareSignInfoUrl + "?UserName=" + userName + "&Page="
                + page
                + "&FingerPrint=" + fingerPrint;
        NetworkUtils.request(context72, url, null, String.class, page == 0, true, new NetworkUtils.NetworkCallback<String>() {
            @Override
            public void onRequestSent(String requestId) {

            }

            @Override
            public void onResponse(String requestId) {
                // Runs for the initial load as well as for refreshes and next pages, so the dialog
                // shown by initView is cleared here.
                if (progressHelper != null) {
                    progressHelper.dismiss();
                    progressHelper = null;
                }
                // 通知刷新结束
                refreshLayout.t();
            }

            @Override
            public void onSuccess(String data, String message) {
                // Empty data or a removed window skips parsing, but the empty-text check below
                // still runs.
                if (!TextUtils.isEmpty(data) && videoList != null) {
                    ShareVideo shareVideo = AppIntents.parseJson(ShareVideo.class, data);
                    // Later pages append. Example: 10 items on page 0 leave page at 1; a 10-item
                    // page 1 makes page 2 and the list 20; an empty page 2 leaves page at 2 and
                    // sets Mode.PULL_FROM_START.
                    if (page != 0) {
                        if (shareVideo != null) {
                            List<ShareVideo.VideoListBean> list = shareVideo.getVideoList();
                            if (list != null && list.size() > 0) {
                                page++;
                                videoList.addAll(list);
                                videoAdapter.setData(videoList);
                            } else {
                                //没有更多数据，不再加载
                                refreshLayout.a(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }
                    } else {
                        // Page 0 stores the response and rebinds the header before replacing the
                        // grid items. It sets Mode.BOTH only when items came back.
                        if (shareVideo != null) {
                            VideoShareWindow.this.shareVideo = shareVideo;
                            bindSignState();
                            List<ShareVideo.VideoListBean> list = shareVideo.getVideoList();
                            if (list != null && list.size() > 0) {
                                page++;
                                videoList.clear();
                                videoList.addAll(list);
                                videoAdapter.setData(videoList);
                                refreshLayout.a(PullToRefreshBase.Mode.BOTH);
                            } else {
                                //没有更多数据，不再加载
                                refreshLayout.a(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }
                    }
                }
                // Computed from the accumulated list, so a failed or empty later page does not
                // hide items already shown.
                if (emptyText != null) {
                    if (videoList == null || videoList.size() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum error, String errmsg, String requestId) {
                // Can only show the empty text, never hide it; items already loaded stay in place.
                if (emptyText != null) {
                    if (videoList == null || videoList.size() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * When signed today, the server's HTML tips are shown with a grey button. Otherwise remaining
     * = share target minus the local count: target 3 with count 1 shows share_video_tips with 2,
     * and count 3 shows share_video_tips3.
     */
    private void bindSignState() {
        if (shareVideo.getIsSignToday() == 1) {
            signTipsText.setText(Html.fromHtml(shareVideo.getStatusTips()));
            signButton.setText(Html.fromHtml(shareVideo.getNextdayTips()));
            signButton.setBackgroundResource(R.drawable.bg_sign_grey);
        } else {
            signButton.setText("分享视频");
            signButton.setBackgroundResource(R.drawable.bg_sign);
            Long count = ConfigCache.getLongOrDefault(context72, todayShareKey, 0L);
            int sharecount = (int) (shareVideo.getShareCount() - count);
            signTipsText.setText(sharecount <= 0 ? context72.getString(R.string.share_video_tips3)
                    : String.format(context72.getString(R.string.share_video_tips), sharecount));
        }
        // The sign list reaches the adapter only here, after shareVideo has been set, so sign item
        // clicks always find it present.
        if (shareVideo != null && shareVideo.getSignList() != null) {
            signAdapter.setData(shareVideo.getSignList());
        }
    }


    /**
     * Claims the day's reward once the local share count has reached the target. It is called from
     * the share callback and from sign item clicks.
     */
    private void requestSignReward() {
        if (progressHelper == null) {
            progressHelper = new LoadingDialog();
        }
        progressHelper.show(context72, true);

        // Unlike loadVideos, the fingerprint covers only the user name.
        String fingerPrint = UserInfo.getFingerPrint(userName);
        String url = MobileCircleApi.videoShareSignUrl + "?UserName=" + userName + "&FingerPrint=" + fingerPrint;
        NetworkUtils.request(context72, url, null, String.class, page == 0, true, new NetworkUtils.NetworkCallback<String>() {
            @Override
            public void onRequestSent(String requestId) {

            }

            @Override
            public void onResponse(String requestId) {
                if (progressHelper != null) {
                    progressHelper.dismiss();
                    progressHelper = null;
                }
            }

            @Override
            public void onSuccess(String data, String message) {
                if (!TextUtils.isEmpty(data)) {
                    MessgaeData messgaeData = AppIntents.parseJson(MessgaeData.class, data);
                    if (messgaeData != null) {
                        ToastUtils.show(messgaeData.getMessage());
                    }
                    // Reloading from page 0 pulls fresh sign state, so the header switches to the
                    // signed-today display if the server now reports it.
                    refreshVideos();
                }
            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum error, String errmsg, String requestId) {
                // Only a toast on failure; the local share count is kept, so a sign item click can
                // retry the claim.
                ToastUtils.show(context72.getString(R.string.network_error));
            }
        });
    }


    /**
     * Does not change page itself; it relies on page already pointing past the last non-empty
     * page.
     */
    public void loadNextPage() {
        loadVideos();
    }

    public void refreshVideos() {
        page = 0;
        loadVideos();
    }


    /**
     * The null guard keeps repeated calls from inflating a second header.
     */
    public void initHeadView() {
        if (headView == null) {
            headView = (LinearLayout) View.inflate(context72, R.layout.view_share_voide_head, null);
            signGrid = (GridView) headView.findViewById(R.id.gv_sign);
            TextView leftText = (TextView) headView.findViewById(R.id.tv_top_tips);
            TextView rightText = (TextView) headView.findViewById(R.id.tv_sign_rule);
            int radius = context72.getResources().getDimensionPixelSize(R.dimen.indicator_corner_radius);
            // Both side images are scaled to a square the size of the indicator corner radius.
            leftText.setCompoundDrawables(AppIntents.getScaledDrawable(context72, R.drawable.bg_sign_left, radius, radius), null, null, null);
            rightText.setCompoundDrawables(AppIntents.getScaledDrawable(context72, R.drawable.bg_sign_right, radius, radius), null, null, null);
            signButton = (TextView) headView.findViewById(R.id.tv_sign);
            signTipsText = (TextView) headView.findViewById(R.id.tv_sign_tips);


            signButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picks a random loaded video to share, and does nothing until at least one
                    // item is loaded.
                    if (videoList != null && videoList.size() > 0) {
                        selectedVideo = videoList.get(new Random().nextInt(videoList.size()));
                        showShareDialog();
                    }
                }
            });

            rightText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppIntents.openUrl(context72, Setting.defaultServerUrl + "Activity/videoshare/signrule.html");
                }
            });

            signAdapter = new SignAdapter(context72);
            signGrid.setAdapter(signAdapter);
        }
    }


    /**
     * The header must exist before it is inserted at index 0 of contentLayout, which places it
     * above the grid.
     */
    public void initView() {
        initHeadView();
        rootView = FrameLayout.inflate(context72, R.layout.view_grid, null);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll);
        refreshLayout = (PullToRefreshScrollView) rootView.findViewById(R.id.scrollView);
        videoGrid = (OtherGridView) rootView.findViewById(R.id.gv);
        emptyText = (TextView) rootView.findViewById(R.id.text_nodata);
        emptyText.setText("暂无数据");
        contentLayout.addView(headView, 0);
        videoGrid.setNumColumns(2);
        videoGrid.setHorizontalSpacing(context72.getResources().getDimensionPixelSize(R.dimen.padding_4));
        videoGrid.setVerticalSpacing(context72.getResources().getDimensionPixelSize(R.dimen.padding_4));
        // Two columns with three padding widths removed. Example: width 720 with a padding of 8
        // gives (720-24)/2 = 348, and height 348*16/9 = 618 after integer division, a 9:16
        // portrait cell.
        itemWidth = (layoutParams.width - context72.getResources().getDimensionPixelSize(R.dimen.padding_4) * 3) / 2;
        itemHeight = itemWidth * 16 / 9;


        videoAdapter = new VideoAdapter(context72);
        videoGrid.setAdapter(videoAdapter);


        bindQuery(rootView);

        // Callback a restarts from page 0 and callback b requests the page held in page; both
        // first call Setting.checkNetworkError.
        refreshLayout.a(new PullToRefreshBase.f<ScrollView>() {
            @Override
            public void a(PullToRefreshBase<ScrollView> refreshView) {
                Setting.checkNetworkError(context72);
                refreshVideos();
            }

            @Override
            public void b(PullToRefreshBase<ScrollView> refreshView) {
                Setting.checkNetworkError(context72);
                loadNextPage();
            }
        });

//android 6.0 及以上，播放中滚动超过一个条目高度时停止视频播放
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ScrollView sv = refreshLayout.j();
            // setOnScrollChangeListener exists on View only from API 23. Example with itemHeight
            // 618: the first event after play records 1000, and scrollY 1619 differs by 619, so
            // the flags are reset and JCVideoPlayer.r() is called.
            sv.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (playing) {
                        if (scrollBaseY == -1) {
                            scrollBaseY = scrollY;
                        } else {
                            if (Math.abs(scrollY - scrollBaseY) > itemHeight) {
                                scrollBaseY = 0;
                                playing = false;
                                JCVideoPlayer.r();
                            }
                        }
                    }
                }
            });
        }

        // Shown before the first request; onResponse of loadVideos dismisses it.
        if (progressHelper == null) {
            progressHelper = new LoadingDialog();
        }
        progressHelper.show(context72, true);

        refreshVideos();
    }


    public void showShareDialog() {
        // Ignores taps while the dialog is already open, so only one dialog is shown.
        if (shareDialog != null && shareDialog.isShowing()) {
            return;
        }
        if (shareDialog == null) {
            shareDialog = new Dialog(context72);
            shareDialogView = LayoutInflater.from(context72).inflate(R.layout.view_share_platform, null);
            shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            shareDialog.setContentView(shareDialogView);
            shareDialog.setCancelable(true);
        }

        // Window attributes are reapplied on every call: full width, content height, docked to the
        // bottom, with 0.3 dim.
        Window windowInstance = shareDialog.getWindow();
        WindowManager.LayoutParams lp = windowInstance.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = 1;
        windowInstance.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.3f;
        windowInstance.setAttributes(lp);
        windowInstance.setWindowAnimations(R.style.dialog_anim);


        TextView weChatMoment = (TextView) shareDialogView.findViewById(R.id.tv_wechatmoments);
        TextView qqZone = (TextView) shareDialogView.findViewById(R.id.tv_qzone);
        TextView sinaWeibo = (TextView) shareDialogView.findViewById(R.id.tv_sinaweibo);

        // Each button starts the share for its platform, then closes the dialog. The listeners are
        // set again on every call.
        weChatMoment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTo(WechatMoments.NAME);
                shareDialog.dismiss();
            }
        });

        qqZone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTo(QZone.NAME);
                shareDialog.dismiss();
            }
        });

        sinaWeibo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTo(SinaWeibo.NAME);
                shareDialog.dismiss();
            }
        });
        shareDialog.show();
    }

    /**
     * Weibo gets the video URL prepended to the shared text; the other platforms get the text
     * unchanged.
     */
    private void shareTo(String platform) {
        String shareText = context72.getString(R.string.share_video_text);
        if (platform == SinaWeibo.NAME) {
            shareText = selectedVideo.getShareUrl() + shareText;
        }
        MobileToolUtils.shareWithImage(context72, selectedVideo.getShareUrl(), selectedVideo.getTitle(),
                shareText, platform, new ResultCallback() {
                    @Override
                    public void onResult(Object arg0) {
                        // The callback's argument is not inspected, and nothing is counted once
                        // the server reports today as signed. Example with target 3: prior count 2
                        // becomes 3, remaining 0, tips3 is shown and the reward request is sent;
                        // prior count 0 becomes 1, remaining 2, and share_video_tips2 is shown as
                        // a toast.
                        if (shareVideo.getIsSignToday() != 1) {
                            Long count = ConfigCache.getLongOrDefault(context72, todayShareKey, 0L);
                            count++;
                            ConfigCache.putLong(context72, todayShareKey, count);
                            int sharecount = (int) (shareVideo.getShareCount() - count);
                            if (sharecount <= 0) {
                                signTipsText.setText(context72.getString(R.string.share_video_tips3));
                            } else {
                                signTipsText.setText(String.format(context72.getString(R.string.share_video_tips), sharecount));
                            }
                            if (count >= shareVideo.getShareCount()) {
                                //今日分享次数已满，请求接口领取奖励
                                requestSignReward();
                            } else {
                                ToastUtils.show(String.format(context72.getString(R.string.share_video_tips2), sharecount));
                            }
                        }
                    }
                }, selectedVideo.getCoverUrl());
    }

    /**
     * Nulling videoList makes late network callbacks skip parsing, and the media manager instance
     * is released if one exists.
     */
    @Override
    public void onRemoved() {
        super.onRemoved();
        if (videoList != null) {
            videoList.clear();
            videoList = null;
        }
        rootView = null;

        if (progressHelper != null) {
            progressHelper.dismiss();
            progressHelper = null;
        }
        if (playing) {
            playing = false;
            JCVideoPlayer.r();
        }
        if (com.sollanix.jcvideoplayer.JCMediaManager.instance() != null) {
            com.sollanix.jcvideoplayer.JCMediaManager.instance().release();
        }
        this.removeAllViews();
    }

    /**
     * Calls JCVideoPlayer.r() only if a row reported playback, and clears the flag.
     */
    @Override
    public void onHidden() {
        if (playing) {
            playing = false;
            JCVideoPlayer.r();
        }
    }

    /**
     * Applies the new bounds to this window, recomputes windowSettings and resizes the root view
     * to match. itemWidth is not recomputed here.
     */
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        this.windowSettings = Setting.getBounds(layoutParams);
        rootView.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutParams.width,
                layoutParams.height));
    }

    /**
     * When animating is false, a toast is shown and the flag set to true; every later call goes to
     * reportTag.
     */
    @Override
    public void onShown() {
        if (animating) {
            reportTag();
        } else {
            ToastUtils.show(R.string.wnd_back_again);
            animating = true;
        }
    }

    /**
     * Binds video items to grid cells, each with an embedded player sized by itemWidth and
     * itemHeight.
     */
    public class VideoAdapter extends BaseAdapter {


        private List<ShareVideo.VideoListBean> list = new ArrayList<>();

        private Context context;

        public VideoAdapter(Context context) {
            this.context = context;
        }

        /**
         * Copies the items into the adapter's own list, so later changes to the caller's list show
         * only after the next setData.
         */
        public void setData(List<ShareVideo.VideoListBean> list) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            VideoViewHolder holder;
            // View-holder reuse: the layout is inflated and the player sized only for a new cell;
            // recycled cells reuse the tagged holder.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.view_listitem_share_video, null);
                holder = new VideoViewHolder();
                holder.player = (JCVideoPlayerStandard) view.findViewById(R.id.videoplayer);
                holder.player.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
                holder.bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom);
                holder.viewCountText = (TextView) view.findViewById(R.id.tv_viewcount);
                holder.shareText = (TextView) view.findViewById(R.id.tv_share);

                view.setTag(holder);
            } else {
                holder = (VideoViewHolder) view.getTag();
            }
            final ShareVideo.VideoListBean bean = list.get(i);
            holder.viewCountText.setText("分享" + bean.getViewCount() + "次");
            // The adapter's context is cast to Activity, so it must be an Activity.
            GlideUtil.loadImage((Activity) context, bean.getCoverUrl(), holder.player.f0);
            holder.player.a(bean.getVideoUrl(), bean.getTitle());

            final VideoViewHolder holderRef = holder;
            // A new listener is passed on every bind. Callbacks a, b and onPause clear playing and
            // the baseline and show the bottom bar. Callbacks c and onPrepare set playing, ask the
            // scroll listener for a new baseline and hide the bar.
            holder.player.a(new JCVideoPlayer.f() {
                @Override
                public void a() {
                    scrollBaseY = 0;
                    playing = false;
                    holderRef.bottomLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void b() {
                    scrollBaseY = 0;
                    playing = false;
                    holderRef.bottomLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void c() {
                    playing = true;
                    // 下次滚动时记录起始位置
                    scrollBaseY = -1;
                    holderRef.bottomLayout.setVisibility(View.GONE);
                }

                @Override
                public void onPause() {
                    scrollBaseY = 0;
                    playing = false;
                    holderRef.bottomLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPrepare() {
                    playing = true;
                    scrollBaseY = -1;
                    holderRef.bottomLayout.setVisibility(View.GONE);
                }
            });

            // The bean is captured per bind, so a recycled cell shares whichever item it currently
            // shows.
            holder.shareText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedVideo = bean;
                    showShareDialog();
                }
            });

            return view;
        }

        private class VideoViewHolder {
            JCVideoPlayerStandard player;

            RelativeLayout bottomLayout;

            TextView viewCountText;

            TextView shareText;
        }
    }

    /**
     * Binds the sign list into the header grid, marking days already claimed.
     */
    public class SignAdapter extends BaseAdapter {

        private List<ShareVideo.SignListBean> list = new ArrayList<>();

        private Context context;

        public SignAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SignViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_item_sign, null);
                holder = new SignViewHolder();
                holder.coinsText = (TextView) view.findViewById(R.id.tv_coins);
                holder.dayText = (TextView) view.findViewById(R.id.tv_day);
                holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
                holder.background = view.findViewById(R.id.ll_bg);
                view.setTag(holder);
            } else {
                holder = (SignViewHolder) view.getTag();
            }

            ShareVideo.SignListBean bean = (ShareVideo.SignListBean) getItem(i);
            // IsSign 0 shows the day, the prize and the icon on the normal background. Any other
            // value shows "shared", "claimed" plus the prize, and a grey background.
            if (bean.getIsSign() == 0) {
                holder.dayText.setText(bean.getDay());
                holder.coinsText.setText(bean.getPrize());
                holder.iconView.setVisibility(View.VISIBLE);
                holder.background.setBackgroundResource(R.drawable.bg_sign_item);

            } else {
                holder.dayText.setText("已分享");
                holder.coinsText.setText("已领\n" + bean.getPrize());
                holder.iconView.setVisibility(View.GONE);
                holder.background.setBackgroundResource(R.drawable.bg_sign_item_grey);
            }
            // Every cell, claimed or not, sends the reward request when the local count has
            // reached the target; below the target a tap does nothing.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Long count = ConfigCache.getLongOrDefault(context, todayShareKey, 0L);
                    if (count >= shareVideo.getShareCount()) {
                        requestSignReward();
                    }
                }
            });


            return view;
        }

        /**
         * Keeps the given list reference rather than copying it, unlike VideoAdapter.
         */
        public void setData(List<ShareVideo.SignListBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        private class SignViewHolder {
            private TextView dayText;
            private TextView coinsText;

            public View background;

            public ImageView iconView;
        }

    }
}
