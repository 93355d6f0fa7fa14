/*
 * Shows a paged, pull-to-refresh feed of articles inside a sub-window, with a header view and an
 * adapter that binds several row layouts. onCreate creates a main-thread Handler; the first
 * onResume builds the list, header and adapter and asks for page 0; loadArticles results come back
 * as message 1994, which merges them into the shared `articles` list and rebinds the adapter.
 * Paging state (pageIndex, hasMore, loadState) is shared by the scroll listener, the refresh
 * listener and the request callbacks. Row actions such as reply, praise, follow, delete, pinning
 * and sharing call MobileCircleApi, then patch the in-memory entity and refresh the adapter.
 * onDestroy removes pending messages and nulls the handler, header, banner, lists and views.
 */
package com.bramenex.mobilecircle;

import com.ixvaria.theme.ThemeManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.twitter.Twitter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramenex.QQUserInfo;
import com.bramenex.R;
import com.bramenex.ad.NativeFeedAdView;
import com.bramenex.SafeAdapter;
import com.bramenex.control.MenuPanel;
import com.bramenex.control.SoundPlayer;
import com.bramenex.download.DownLoadService;
import com.bramenex.download.DownloadUtils;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.chatface.ChatFaceRelativeLayout;
import com.bramenex.mobilecircle.entity.Article2FileEntity;
import com.bramenex.mobilecircle.entity.Article2ReplyEntity;
import com.bramenex.mobilecircle.entity.Article2praisedEntity;
import com.bramenex.mobilecircle.entity.ArticleEntity;
import com.bramenex.mobilecircle.entity.HtmlAdInfo;
import com.bramenex.mobilecircle.entity.Range;
import com.bramenex.mobilecircle.entity.WebsiteInfo;
import com.bramenex.mobilecircle.tool.ClickSpan;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.NoUnderlineSpan;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.mobilecircle.view.LinkSpan;
import com.bramenex.mobilecircle.view.MyEditTextEx;
import com.bramenex.mobilecircle.view.MyTextViewEx;
import com.bramenex.mobilecircle.view.LinkTouchMovementMethod;
import com.bramenex.mobiletool.VideoWallpaperHelper;
import com.bramenex.newmobiletool.AppIntents;
import com.ixvaria.CjkLengthFilter;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.data.UserInfo;
import com.sollanix.jcvideoplayer.JCVideoPlayer;
import com.sollanix.jcvideoplayer.JCVideoPlayerStandard;
import com.sollanix.jcvideoplayer.JCMediaManager;
import com.sollanix.mobiletool.SystemInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * The SubWindow host drives it through getView, onCreate, onResume, onPause, dismiss, updateLayout
 * and onDestroy. onCreate must run before the first onResume, because the handler and the reply
 * paddings are set up there. The view building in onResume only happens while refreshLayout is
 * null, so it runs once per instance.
 */
public class ArticleListView2 implements SubWindow {
    /**
     * 标记好友资料，评论，动态列表
     */
    private int listType;
    /**
     * Several paths cast this to Activity (video cover loading, sharing) or to Launcher (opening
     * windows, layout params), so the context passed in must be the launcher activity.
     */
    Context context;
    /**
     * Width source for row sizing: bindImages, the video player height, the banner height and the
     * novel picture size are all computed from layoutParams.width. updateLayout replaces it.
     */
    private AbsoluteLayout.LayoutParams layoutParams;
    private FrameLayout contentView;
    /**
     * Header control chosen in onResume from listType. Its view becomes the ListView header, it is
     * dismissed on pull-to-refresh for types 2 and 3, and it is destroyed in onDestroy.
     */
    public SubWindow listControl;
    /**
     * Created only for listType 1 on the first onResume. The first successful or cancelled load
     * dismisses it and sets it back to null, so it is shown at most once.
     */
    private LoadingDialog loadingHelper;
    private TextView emptyView;
    /**
     * 图片间隔
     */
    private int imagePadding;
    /**
     * Read in onCreate together with imagePadding. bindReplies uses both as the reply block's
     * padding, so a reply bound before onCreate would get zero padding.
     */
    private int padding;
    /**
     * 个人动态列表的加载状态：0未加载，1加载中，2已加载
     */
    public int loadState = 0;
    /**
     * The reply input parts below are inflated once by showReplyInput and then reused for every
     * reply dialog.
     */
    private MyEditTextEx replyEditText;
    private Button sendButton;
    private ChatFaceRelativeLayout chatFaceLayout;
    /**
     * Created in onCreate and set to null in onDestroy. The load callbacks check it for null
     * before posting, so a response that arrives after teardown is dropped.
     */
    private Handler messageHandler;
    /**
     * The backing list for the adapter. setItems stores this same reference, so removing or
     * reordering entries here shows up after notifyDataSetChanged without calling setItems again.
     */
    private List<ArticleEntity> articles = new ArrayList<ArticleEntity>();
    /**
     * 文章评论
     */
    private ArticleEntity replyTarget;

    /**
     * Built on the first openReplyDialog and kept, with chatFaceLayout as its content, for later
     * replies.
     */
    private Dialog replyDialog;
    /**
     * Adapter position (not list position) of the row whose video is active, or -1. It is written
     * by the player listener in bindArticle and checked by the scroll listener, which calls
     * JCVideoPlayer.r() once the row leaves the screen.
     */
    int playingPosition = -1;
    boolean videoPlaying = false;
    /**
     * Only read. When it is null or empty, an empty first page makes emptyView visible.
     */
    private List<ArticleEntity> cachedArticles;
    /**
     * Set by each successful load: true only when the page came back with exactly pageSize items.
     * The scroll listener asks for the next page only while it is true.
     */
    boolean hasMore = false;

    /**
     * 动态列表
     */
    public ArticleListView2(Context context, int listType,
                            String targetUserName, AbsoluteLayout.LayoutParams layoutParams) {
        super();
        new Matrix();
        new Matrix();
        new PointF();
        new PointF();
        // The constructor stores its arguments and inflates the frame layout. No child views are
        // looked up until onResume.
        this.context = context;
        this.listType = listType;
        this.targetUserName = targetUserName;
        this.layoutParams = layoutParams;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the host attaches contentView itself through getView.
        contentView = (FrameLayout) inflater.inflate(R.layout.new_view_list, null);

    }


    @Override
    public View getView() {
        // Returns the root frame. After onDestroy this is null.
        return contentView;
    }

    @Override
    public void onCreate() {
        // The pixel sizes are read here and not in the constructor. bindReplies later uses them as
        // horizontal (padding) and vertical (imagePadding) padding.
        padding = context.getResources().getDimensionPixelSize(R.dimen.padding_10);
        imagePadding = context.getResources().getDimensionPixelSize(R.dimen.mobile_circle_imageview_padding_13);
        if (messageHandler == null) {
            // The no-argument Handler binds to the looper of the thread that runs onCreate.
            // Network callbacks post here so that `articles` and the adapter are only changed on
            // that thread.
            messageHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Merges a loaded page. msg.obj is the page's list, which may be empty.
                        // When pageIndex is 0 the old items are cleared first, so a refresh
                        // replaces the feed and later pages append to it.
                        case 1994:
                            if (articles == null) {
                                articles = new ArrayList<ArticleEntity>();
                            }
                            // The check reads the current pageIndex field, not the index of the
                            // request that produced this message.
                            if (pageIndex == 0 && articles.size() > 0) {
                                articles.clear();
                            }
                            // For non-golden members a placeholder entity with info type "12" is
                            // appended before each page's items, and the adapter renders it
                            // through buildAdView. For example, page 0 with 20 items gives
                            // [placeholder, a1..a20]; page 1 then appends [placeholder, b1..b20].
                            if (!Setting.loadUserInfo(context).isGoldenMember()) {
                                ArticleEntity tipEntity = new ArticleEntity();
                                tipEntity.setmInfoType("12");
                                articles.add(tipEntity);
                            }
                            if (msg.obj != null) {
                                articles.addAll((List<ArticleEntity>) msg.obj);
                            }
                            // Only listType 7 mixes in circle ads, and only for non-golden
                            // members. It takes one ad per page from the global list, rotating
                            // through it with a global counter.
                            if (listType == 7) {
                                if (!Setting.loadUserInfo(context).isGoldenMember()) {
                                    if (com.bramenex.Setting.circleAdArticles != null && com.bramenex.Setting.circleAdArticles.size() > 0) {
                                        // Modulo keeps the global index inside the list. For
                                        // example, with 3 ads and circleAdIndex 4, item 1 is used
                                        // and the counter becomes 5, so the next page shows item
                                        // 2.
                                        ArticleEntity ad = com.bramenex.Setting.circleAdArticles.get(com.bramenex.Setting.circleAdIndex % com.bramenex.Setting.circleAdArticles.size());
                                        articles.add(ad);
                                        com.bramenex.Setting.circleAdIndex++;
                                    }
                                }
                            }

                            // Makes the adapter and refresh listener if they are missing, but only
                            // when onResume has already found the list and refresh views.
                            if (adapter == null) {
                                if (refreshLayout != null && listView != null) {
                                    adapter = new ArticleAdapter(context);
                                    listView.setAdapter(adapter);
                                    refreshLayout.setOnRefreshListener(new ArticleRefreshListener());
                                }
                            }
                            if (adapter != null) {
                                // Hands over the same `articles` reference; setItems also calls
                                // notifyDataSetChanged.
                                adapter.setItems(articles);
                            }
                            // Stops the pull-to-refresh spinner once the data is in place, whether
                            // the page was full, partial or empty.
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                            break;
                        // One frame of the voice-play animation. msg.obj is the icon view posted
                        // by scheduleIconAnim.
                        case 1995:
                            if (msg != null && msg.obj != null&&voiceIcons!=null) {
                                MyTextViewEx voiceIcon = (MyTextViewEx) msg.obj;
                                // animFrame is shared by every icon and cycles 0, 1, 2, 0, ...
                                // across the three drawables in voiceIcons. Each message advances
                                // it by exactly one frame.
                                voiceIcon.setBackgroundResource(voiceIcons[animFrame]);
                                animFrame++;
                                if (animFrame > 2) {
                                    animFrame = 0;
                                }
                            }
                            break;
                        // Resets the emoji panel of the reply input, if the input has been built.
                        case 1993:
                            if (chatFaceLayout != null) {
                                chatFaceLayout.resetFacePanel();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    @Override
    public void onDestroy() {
        // Pending animation frames are removed first, so none of them runs against views that are
        // being released.
        cancelPlayMessages();
        // Media and dialog cleanup is wrapped so that an exception there does not stop the
        // handler, header, banner and view teardown below.
        try {
            if (videoPlaying) {
                playingPosition = -1;
                videoPlaying = false;
                JCVideoPlayer.r();
            }
            // The player step runs only when this list started a video; the media manager and
            // SoundPlayer are released in every case.
            if(JCMediaManager.instance()!=null)
            {
                JCMediaManager.instance().release();
            }
            SoundPlayer.release();
            if (replyDialog != null && replyDialog.isShowing()) {
                replyDialog.dismiss();
            }
        } catch (Exception ex) {
        }
        // All pending messages are removed, including any page still waiting to merge, before the
        // handler is set to null.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        // The header control gets its own onDestroy and is then dropped, and the banner controller
        // below is treated the same way.
        if (listControl != null) {
            listControl.onDestroy();
            listControl = null;
        }
        if (adController != null) {
            adController.onDestroy();
            adController = null;
        }
        refreshLayout = null;
        // The article list is cleared and set to null, so the adapter's shared reference is empty
        // too.
        if (articles != null) {
            articles.clear();
            articles = null;
        }
        if (refreshLayout != null) {
            refreshLayout.removeAllViews();
            refreshLayout = null;
        }
        if (adapter != null) {
            if (adapter.getItems() != null) {
                adapter.getItems().clear();
            }
            adapter = null;
        }
        // Detaches every child of the root. getView returns null from here on.
        if (contentView != null) {
            contentView.removeAllViews();
            contentView = null;
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen clears the video state and calls JCVideoPlayer.r(), the same steps
        // the scroll listener takes.
        if (videoPlaying) {
            playingPosition = -1;
            videoPlaying = false;
            JCVideoPlayer.r();
        }
        if (adController != null) {
            adController.onResume();
        }
    }

    @Override
    public void onResume() {
        if (adController != null) {
            adController.onPause();
        }
        // Everything below runs only on the first resume, while refreshLayout is still null. It
        // picks the header, wires the list and issues the first load.
        if (refreshLayout == null) {
            // Header per listType: 2 gets MylHeadViewControl, 3 gets FriendHeadView for
            // targetUserName, and 7 gets HomeHeaderView. Other types get no header.
            if (listType == 2) {
                listControl = new MylHeadViewControl(context);
                listControl.onCreate();
            } else if (listType == 3) {
                listControl = new FriendHeadView(context, targetUserName);
                listControl.onCreate();
            } else if (listType == 7) {
                listControl = new HomeHeaderView(context, layoutParams);
                listControl.onCreate();
                // For type 7 the sale banner is created when the user is not a member, or when
                // MoBi minus GameMoBi is below 500. For example, MoBi 800 and GameMoBi 400 leave
                // 400, which is under 500, so the banner is shown.
                if (com.bramenex.Setting.isNotMember(context) || Setting.getCurrentUser().MoBi - Setting.getCurrentUser().GameMoBi < 500) {
                    adController = new GroupSaleBanner(context, ((HomeHeaderView) listControl).getSaleLayout());
                }
            }
            // The refresh layout, list and empty text come from the layout inflated in the
            // constructor.
            refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_layout);
            refreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
            listView = (ListView) contentView.findViewById(R.id.listview);
            emptyView = (TextView) contentView.findViewById(R.id.text_nodata);
            // The header is added before setAdapter, an order that older ListView versions require
            // for header views.
            if (listControl != null) {
                headerView = listControl.getView();
                listView.addHeaderView(headerView);
            }
            listView.setSelector(R.color.transparent);
            // The divider drawable follows the global home-theme flag, and the divider height
            // depends on listType.
            if (com.bramenex.Setting.homeTheme) {
                listView.setDivider(context.getResources().getDrawable(R.drawable.line_backgroud_home_theme));
            } else {
                listView.setDivider(context.getResources().getDrawable(R.drawable.line_backgroud_home));
            }
            if (listType == 7) {
                listView.setDividerHeight(context.getResources().getDimensionPixelSize(R.dimen.dp_1));
                //设置listview item间隔
            } else {
                listView.setDividerHeight(context.getResources().getDimensionPixelSize(R.dimen.decor_padding));
                //设置listview item间隔
            }
            // The adapter starts with an empty list. The first 1994 message fills it.
            adapter = new ArticleAdapter(context);
            listView.setAdapter(adapter);

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // getCount includes the header, so the last index is compared with count - 1.
                    // For example, a header plus 21 rows gives count 22, and the next page loads
                    // when the idle list shows position 21.
                    int lastItemIndex = view.getLastVisiblePosition();
                    int totalItemCount = view.getCount();
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == totalItemCount - 1) {
                        // 滑动到底部时加载下一页
                        if (hasMore) {
                            // The page index moves forward before the request. onFailure moves it
                            // back, so the next scroll to the bottom asks for the same page again.
                            pageIndex++;
                            loadArticles(pageIndex, false);
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // List positions minus header rows give adapter positions, which is the
                    // numbering playingPosition uses.
                    int firstVisibleIndex = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
                    int lastVisibleIndex = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
                    // The video is stopped when its row is more than one row above the first
                    // visible row or below the last one. For example, with one header and first
                    // list position 6, firstVisibleIndex is 5, and a video at position 3 (below 4)
                    // is stopped.
                    if (playingPosition < (firstVisibleIndex - 1) || playingPosition > lastVisibleIndex) {
                        if (videoPlaying) {
                            playingPosition = -1;
                            videoPlaying = false;
                            JCVideoPlayer.r();
                        }
                    }
                }
            });
            refreshLayout.setOnRefreshListener(new ArticleRefreshListener());
            // Without an explicit target user, the feed is for the logged-in user's name.
            if (TextUtils.isEmpty(targetUserName)) {
                targetUserName = Setting.loadUserInfo(context).UserName;
            }
            // Only listType 1 shows the blocking loading dialog on the first load.
            if (listType == 1 && loadingHelper == null) {
                loadingHelper = new LoadingDialog();
                loadingHelper.show(context, true);
            }
            // First load: types 3 and 4 load page 0 with no request dialog. Every other type
            // except 2 loads it with the dialog.
            if (listType == 3 || listType == 4) {
                loadArticles(pageIndex, false);
            } else if (listType != 2) {
                loadArticles(pageIndex, true);
            }
            // Type 2 is first loaded only here, gated by loadState, which its request callbacks
            // move through 0, 1 and 2.
            if (loadState == 0) {
                if (listType == 2 || listType == 8) {
                    loadArticles(pageIndex, true);
                }
            }
        }
    }

    /**
     * Created in onResume (or by the 1994 message) and set to null in onDestroy. Row actions call
     * it directly.
     */
    ArticleAdapter adapter;
    private ListView listView;
    /**
     * User whose feed is requested. It is also compared with row authors so that tapping one's own
     * name does not open a home page for the user already shown.
     */
    private String targetUserName = "";
    /**
     * Recipient of a reply-to-reply, set by openReplyDialog. It stays empty for a top-level
     * comment and is sent with the reply request.
     */
    private String toUserName = "";
    private String toUserNick = "";
    /**
     * Zero-based page number sent to the server. The refresh listener and dismiss reset it to 0,
     * and scrolling to the bottom increments it.
     */
    private int pageIndex = 0;
    /**
     * Page size sent with each request, and the length a page must reach for hasMore to become
     * true.
     */
    private int pageSize = 20;
    private SwipeRefreshLayout refreshLayout;

    /**
     * 自定义RefreshListener
     */
    class ArticleRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        /**
         * A pull resets paging to page 0 and reloads without the request dialog, because the swipe
         * spinner already shows progress.
         */
        @Override
        public void onRefresh() {
            // Types 3 and 2 also dismiss their header control on refresh.
            if (listControl != null) {
                if (listType == 3) {
                    listControl.dismiss();
                }
                if (listType == 2) {
                    ((MylHeadViewControl) listControl).dismiss();
                }
            }
            pageIndex = 0;
            loadArticles(pageIndex, false);
            // The sale banner, which exists only for type 7, reloads its data along with the feed.
            if (adController != null) {
                adController.loadGroupSales();
            }
        }
    }

    boolean pendingRefresh = false;

    /**
     * Does nothing until onResume has built the views. After that it dismisses the header and
     * reloads page 0.
     */
    @Override
    public void dismiss() {
        if (refreshLayout != null) {
            if (listControl != null) {
                listControl.dismiss();
            }
            pageIndex = 0;
            loadArticles(0, false);
            if (TextUtils.isEmpty(targetUserName)) {
                targetUserName = Setting.loadUserInfo(context).UserName;
            }
        }
    }

    /**
     * Requires refreshLayout, so it is only valid after onResume has run. The argument is not
     * read.
     */
    void stopRefresh(Boolean isRefresh) {
        refreshLayout.setRefreshing(false);
    }

    /**
     * 数据请求
     */
    private void loadArticles(final int index, boolean showDialog) {
        // Maps listType to the request kind: 1 gives 0, 2 and 8 give 1, 3 and 5 give 2, and 4
        // gives 3. Any other type, such as 7, keeps the default 0.
        int kind = 0;
        if (listType == 1) {
            kind = 0;
        } else if (listType == 2 || listType == 8) {
            kind = 1;
        } else if (listType == 3 || listType == 5) {
            kind = 2;
        } else if (listType == 4) {
            kind = 3;
        }
        // The request carries the target user, kind, page, pageSize and the dialog flag. Results
        // come back through the callback below.
        MobileCircleApi.getArticleList(context, targetUserName, kind,
                index, pageSize, showDialog, "",
                new MobileCircleApi.ResultCallback() {

                    @Override
                    public void onFailure(String result) {
                        // Rolls back the increment made by the scroll listener. For example, a
                        // failed request for page 2 leaves pageIndex at 1, so the next bottom
                        // scroll tries page 2 again. It reads the field, not `index`.
                        if (pageIndex > 0) {
                            pageIndex--;
                        }
                        // A failed first page for type 2 returns loadState to "not loaded".
                        if (pageIndex == 0 && listType == 2) {
                            loadState = 0;
                        }
                    }

                    @Override
                    public void onCancel(String result) {
                        // Cancelling the request closes the loading dialog and stops the spinner.
                        if (loadingHelper != null) {
                            loadingHelper.dismiss();
                            loadingHelper = null;
                        }
                        stopRefresh(true);
                    }

                    @Override
                    public void onStart(String result) {
                        if (listType == 2) {
                            loadState = 1;
                        }
                    }

                    @Override
                    public void onSuccess(Object object) {
                        if (listType == 2) {
                            loadState = 2;
                        }
                        // The page is cast to a list of ArticleEntity. A null list is handled the
                        // same as an empty one.
                        List<ArticleEntity> list = (List<ArticleEntity>) object;
                        // An empty page ends paging. On page 0 the "no data" text is shown, except
                        // for type 2.
                        if (list == null || list.size() == 0) {
                            hasMore = false;
                            if (index == 0 && (cachedArticles == null || cachedArticles.size() == 0)
                                    && listType != 2) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            // A refresh that comes back empty still posts the empty list when rows
                            // are already on screen, so the handler clears them (pageIndex is 0)
                            // instead of leaving the old feed.
                            if (index == 0 && messageHandler != null && articles.size() > 0) {
                                messageHandler.sendMessage(messageHandler.obtainMessage(1994, list));
                            }
                        } else {
                            // Only a full page means more may follow. For example, 20 items give
                            // hasMore true, while 13 items give false and stop further page
                            // requests.
                            if (list.size() == pageSize) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }
                            // The list is handed to the handler instead of being merged here, so
                            // `articles` and the adapter change only on the handler's thread.
                            if (messageHandler != null) {
                                Message msg = messageHandler.obtainMessage(
                                        1994, list);
                                messageHandler.sendMessage(msg);
                            }
                            emptyView.setVisibility(View.GONE);
                        }
                        // The first finished load closes the one-time loading dialog.
                        if (loadingHelper != null) {
                            loadingHelper.dismiss();
                            loadingHelper = null;
                        }

                    }
                });
    }

    /**
     * Sale banner under the type 7 header. It is created in onResume, reloaded on refresh and
     * destroyed in onDestroy.
     */
    private GroupSaleBanner adController;
    private View headerView;


    /**
     * Builds the input panel once, but sets the send button's listener on every call so that it
     * targets the reply text view of the row now being answered.
     */
    private void showReplyInput(final MyTextViewEx replyListText) {
        if (chatFaceLayout == null) {
            chatFaceLayout = (ChatFaceRelativeLayout) LayoutInflater.from(context).inflate(
                    R.layout.mobilecircle_chat_custom_facerelativelayout, null);
            replyEditText = chatFaceLayout.findViewById(R.id.et_sendmessage);
            sendButton = chatFaceLayout.findViewById(R.id.btn_send);

            // Opening the emoji panel hides the soft keyboard, so the two do not cover the screen
            // at the same time.
            chatFaceLayout.setOnFacePanelListener(new ChatFaceRelativeLayout.OnFacePanelListener() {

                @Override
                public void onFacePanelShow() {
                    InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (mInputMethodManager != null) {
                        mInputMethodManager.hideSoftInputFromWindow(
                                replyEditText.getWindowToken(), 0);
                    }
                }

                @Override
                public void onFacePanelHide() {
                }
            });
        }
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendReply(replyListText);

            }
        });
    }

    int animFrame = 0;
    int[] voiceIcons = {R.drawable.voice1, R.drawable.voice2, R.drawable.voice3};

    /**
     * 弹出评论框
     */
    void openReplyDialog(final ArticleEntity target,
                                 final MyTextViewEx replyListText, String touserName, String toNickName) {
        if (!Setting.isUserNameSet()) {
            MobileToolUtils.showLogin(context);
            return;
        }
        // sendReply's success callback reads these fields when the response arrives, not when the
        // request is sent.
        replyTarget = target;
        toUserName = touserName;
        toUserNick = toNickName;
        showReplyInput(replyListText);
        // The emoji panel is reset each time, so the dialog opens showing the text input.
        chatFaceLayout.resetFacePanel();
        // 获取焦点
        replyEditText.setFocusable(true);
        replyEditText.setFocusableInTouchMode(true);
        replyEditText.setText("");
        // CjkLengthFilter(400) limits the reply length; the filters are replaced on each open, not
        // added up.
        replyEditText.setFilters(new InputFilter[]{new CjkLengthFilter(400)});
        replyEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // The keyboard's send action goes through the same sendReply as the send button and
        // consumes the event. Other actions fall through to the default handling.
        replyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendReply(replyListText);
                    return true;
                }
                return false;
            }
        });
        // When a reply is addressed to someone, the hint reads as the reply label, a colon and
        // that user's nick; otherwise the hint is empty.
        if (!TextUtils.isEmpty(touserName)) {
            replyEditText.setHint(context.getString(R.string.reply) + ":"
                    + toNickName);
        } else {
            replyEditText.setHint("");
        }
        // The dialog is created once. Back can cancel it, but a touch outside does not.
        if (replyDialog == null) {
            replyDialog = new Dialog(context,
                    R.style.dialog);
            replyDialog.setCancelable(true);
            replyDialog.setCanceledOnTouchOutside(false);
            replyDialog.closeOptionsMenu();
            replyEditText
                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // Whenever focus changes, the dialog window is told to keep the soft
                            // keyboard visible.
                            replyDialog
                                    .getWindow()
                                    .setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    });
            // Focus is requested before the dialog is first shown, so the keyboard rule above
            // applies at once.
            replyEditText.requestFocus();
            replyDialog.setContentView(chatFaceLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Full width, wrapped height, pinned to the bottom-left, so the input sits along the
            // bottom edge.
            replyDialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            replyDialog.getWindow().setGravity(
                    Gravity.LEFT | Gravity.BOTTOM);
        }
        if (!replyDialog.isShowing()) {
            replyDialog.show();
        }
    }

    /**
     * 处理动态回复
     */
    private void sendReply(final MyTextViewEx replyList) {
        String username = Setting.loadUserInfo(context).UserName;
        // The text is trimmed, so whitespace-only input counts as empty and only shows a toast.
        final String contentText = replyEditText.getText().toString().trim();
        if (TextUtils.isEmpty(contentText)) {
            ToastUtils.show(context.getString(R.string.publish_content_null));
            return;
        }
        // Operation 2 posts the reply for replyTarget, addressed to toUserName (empty for a
        // top-level comment).
        MobileCircleApi.operateArticle(context, username,
                replyTarget.getmID(),
                2, toUserName, contentText,
                new MobileCircleApi.ResultCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        // A non-null string result is used as the new reply's id; a null result
                        // leaves the list unchanged.
                        String result = (String) object;
                        if (result == null) {
                            return;
                        }
                        // 添加回复
                        List<Article2ReplyEntity> replies = replyTarget
                                .getmReplyList();
                        Article2ReplyEntity newReply = new Article2ReplyEntity();
                        UserInfo info = Setting.loadUserInfo(context);
                        newReply.setmContent(contentText);
                        newReply.setmID(result);
                        newReply.setmUserName(info.UserName);
                        newReply.setmUserNick(info.NickName);
                        newReply.setToUserName(toUserName);
                        newReply.setToUserNick(toUserNick);
                        // The new reply goes to the front of the article's list, and the cached
                        // reply text is cleared so buildReplyText rebuilds it with the new line.
                        replies.add(0, newReply);
                        replyTarget.setStrReply("");
                        // The same text view passed to sendReply is redrawn. The flag is true when
                        // the article has praises, which removes the top padding.
                        adapter.bindReplies(replyList, replyTarget,
                                (replyTarget.getmPraisedList() != null && replyTarget.getmPraisedList().size() > 0));
                    }

                    @Override
                    public void onStart(String result) {

                    }

                    @Override
                    public void onFailure(String result) {

                    }

                    @Override
                    public void onCancel(String result) {

                    }

                });

        // The dialog closes as soon as the request is sent, without waiting for the response.
        if (replyDialog.isShowing()) {
            replyDialog.dismiss();
        }
    }

    private void showArticleMenu(final ArticleEntity article) {
        // MenuPanel gets a single array of five "label:key" strings. The text after the colon
        // matches the keys the listener compares in onOperate, and entries that do not apply are
        // left as empty strings.
        Object[] menuItems = new Object[1];
        Object[] no = new Object[5];
        // Relationships "4" and "2" offer "attention" (follow); every other value offers "cancel
        // attention".
        no[0] = ((!article.getmRelationship().equals("4") && !article.getmRelationship().equals("2")) ?
                context.getString(R.string.cancle_attention) : context.getString(R.string.attention)) + ":Attention";
        no[1] = context.getString(R.string.send_message) + ":Message";
        no[2] = ((Setting.loadUserInfo(context).UserName.equals("")) ?
                context.getString(R.string.MenuDeleteFile) + ":DeleteArticle" : "");
        // The cancel-top entry also needs a public article whose expiry time is still in the
        // future.
        no[3] = (Setting.loadUserInfo(context).UserName.equals("") &&
                ("1".equals(article.getIsPublic())) && AppIntents.isFutureDate(article.getExpireTime())) ?
                context.getString(R.string.cancel_top) + ":CANCELTOP" : "";
        // The wallpaper entry appears only for info types 3 and 6, the video rows.
        no[4] = (BooleanUtils.toInt(article.getmInfoType()) == 3 || BooleanUtils.toInt(article.getmInfoType()) == 6) ?
                context.getString(R.string.wallpaper_instructions) + ":wallpaper_instructions" : "";
        menuItems[0] = no;
        // Any exception while building or adding the menu is swallowed, so the tap just shows no
        // menu.
        try {
            final MenuPanel replyMenuPanel = new MenuPanel(context, (Object[]) menuItems[0]);
            replyMenuPanel.setTag("MenuPanel_1");
            // A fresh EventPool is created only to build its inner NoOpListener; the menu reports
            // the chosen key through onOperate.
            replyMenuPanel.setListener(Objects.requireNonNull(new EventPool()).new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent event) {
                    String para = event.getPara().toString();
                    if (para.equals("DeleteArticle")) {
                        confirmDeleteArticle(article);
                    } else if (para.equals("Attention")) {
                        // Relationships 4 and 2 follow the author right away; 3 and 1 ask for
                        // confirmation before unfollowing. Other values do nothing.
                        if (article.getmRelationship().equals("4") || article.getmRelationship().equals("2")) {
                            followUser(article);
                        } else if (article.getmRelationship().equals("3") || article.getmRelationship().equals("1")) {
                            confirmUnfollow(article);
                        }
                    } else if (para.equals("Message")) {
                        // Messaging needs a non-empty author who is not the logged-in user. It
                        // builds the author's name, nick and icon and opens a chat window through
                        // the Launcher.
                        if (!TextUtils.isEmpty(article
                                .getmUserName())
                                && !Setting.loadUserInfo(context).UserName
                                .equals(article.getmUserName())) {
                            QQUserInfo userInfo = new QQUserInfo();
                            userInfo.setUserName(article
                                    .getmUserName());
                            if (!TextUtils.isEmpty(article
                                    .getmUserName())) {
                                userInfo.setNickName(article
                                        .getmNickName());
                            }
                            userInfo.setIcon(article
                                    .getmHeadImg());
                            if (context != null
                                    && Launcher
                                    .getInstance(context) != null) {
                                Launcher
                                        .getInstance(context)
                                        .openQQChatWindowFor(
                                                Setting.userName,
                                                userInfo);
                            }
                        }
                    } else if (para.equals("CANCELTOP")) {
                        setArticleRange(article, 7);
                    } else if (para.equals("wallpaper_instructions")) {
                        // A MemberType below 4 gets a membership prompt instead. "Yes" opens the
                        // top menu and records an analytics event.
                        if (Setting.loadUserInfo(context).MemberType < 4) {
                            //不是会员
                            CommonDialog dialog = new CommonDialog(context);
                            dialog.setDialogTitle(context.getString(R.string.Alarm));
                            dialog.setMessageText(context.getString(R.string.notuser_tips));
                            dialog.setIconId(R.drawable.icon_question);
                            dialog.setConfirmButton(context.getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Launcher.getInstance(context).toggleTopMenu(true, "");
                                            MobclickAgent.onEvent(context, "Buying_Members_need");
                                        }
                                    });
                            dialog.setCancelButton(context.getString(R.string.no),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                            dialog.show();
                            return;
                        }
                        // Needs at least two files. File 1's URL is the default, and file 0's URL
                        // is used when it contains ".mp4".
                        List<Article2FileEntity> files = article.getmFileList();
                        String posterUrl = files.get(0).getmUrl();
                        String url = files.get(1).getmUrl();
                        if (posterUrl != null && posterUrl.contains(".mp4")) {
                            url = posterUrl;
                        }
                        // A URL already queued in DownLoadService only shows a "downloading"
                        // toast.
                        boolean isDownloading = DownLoadService.isUrlQueued(url);
                        if (isDownloading) {
                            ToastUtils.show(context, context.getString(R.string.comm_downloading));
                            return;
                        }
                        // A logged-in user gets the video applied or downloaded by playVideo;
                        // others are sent to login.
                        if (Setting.isUserNameSet()) {
                            playVideo(url);
                        } else {
                            MobileToolUtils.showLogin(context);
                        }
                    }
                }
            });
            // The panel is shown by adding it to the Launcher's desktop layout; without a Launcher
            // instance nothing appears.
            if (Launcher
                    .getInstance(context) != null) {
                Launcher
                        .getInstance(context).desktopLayout.addView(replyMenuPanel);
            }
        } catch (Exception ex) {
        }
    }

    private void confirmDeleteArticle(final ArticleEntity article) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setDialogTitle(context.getString(R.string.Alarm));
        dialog.setMessageText(context.getString(R.string.delete_msg_tips));
        dialog.setIconId(R.drawable.icon_question);
        dialog.setConfirmButton(context.getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Operation 3 deletes the article on the server. Only after success is the
                        // same entity removed from `articles` and the adapter refreshed.
                        MobileCircleApi.operateArticle(context,
                                Setting.loadUserInfo(context).UserName,
                                article.getmID(), 3, "", "",
                                new MobileCircleApi.ResultCallback() {

                                    @Override
                                    public void onSuccess(Object object) {
                                        articles.remove(article);
                                        adapter.notifyDataSetChanged();
                                        ToastUtils.show(R.string.delete_success);
                                    }

                                    @Override
                                    public void onStart(String result) {
                                    }

                                    @Override
                                    public void onFailure(String result) {
                                    }

                                    @Override
                                    public void onCancel(String result) {

                                    }
                                });
                    }
                });
        dialog.setCancelButton(context.getString(R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        dialog.show();
    }

    /**
     * 删除与给定动态ID相同的条目
     */
    public void removeArticle(ArticleEntity voiceId) {
        // Finds the first entry whose id equals the given entity's id. Entries must have non-null
        // ids, because equals is called on each one.
        ArticleEntity old = null;
        if (articles != null) {
            for (int i = 0; i < articles.size(); i++) {
                ArticleEntity item = articles.get(i);
                String oId = item.getmID();
                if (oId.equals(voiceId.getmID())) {
                    old = item;
                    break;
                }
            }
            // Only a matching entry is removed, and setItems then refreshes the list.
            if (old != null) {
                articles.remove(old);
                adapter.setItems(articles);
            }
        }
    }

    /**
     * Removes any pending voice-animation frame, which stops the icon cycling.
     */
    public void cancelPlayMessages() {
        if (messageHandler != null) {
            messageHandler.removeMessages(1995);
        }
    }


    /**
     * 所有项的内容,动态+评论+回复
     */
    class ArticleAdapter extends SafeAdapter {
        /** The list view that owns this adapter; the voice listeners reach its playback state through it. */
        final ArticleListView2 owner = ArticleListView2.this;
        /**
         * After the first setItems this is the same list object as the outer `articles`.
         */
        private List<ArticleEntity> items;
        LayoutInflater inflater;

        /**
         * The inflater comes from the context given here; the constructor starts with an empty
         * list.
         */
        public ArticleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            if (items == null) {
                items = new ArrayList<ArticleEntity>();
            }
        }

        /**
         * Stores the given reference as it is and refreshes. Passing null leaves `items` null, and
         * getCount then reports 0.
         */
        public void setItems(List<ArticleEntity> list) {
            items = list;
            if (list == null) {
                new ArrayList<ArticleEntity>();
            }
            notifyDataSetChanged();
        }

        public List<ArticleEntity> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return (items == null) ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Info types are used directly as view types 0 to 12, so every type value must stay below
         * 13, as ListView requires for getItemViewType.
         */
        @Override
        public int getViewTypeCount() {
            return 13;
        }

        /**
         * 整理出不同类型的信息type标记
         */
        @Override
        public int getItemViewType(int position) {
            // The view type is the entity's info-type string converted by BooleanUtils.toInt.
            return (items == null) ? 0 : BooleanUtils.toInt(items.get(position).getmInfoType());
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Picks the row builder by type: 5 is text, 1 and 2 images, 3 and 6 video, 4 voice,
            // then 7 to 12 go to the novel, banner, app list, app detail, download-ad and ad
            // builders. Any other type returns convertView unchanged.
            if (getItemViewType(position) == 5) {
                ArticleHolder holder;
                // ListView recycles only views of the same type, so the holder stored in the tag
                // always matches the cast used here.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.view_listitem_article_word, null);
                    holder = new ArticleHolder();
                    initHolder(getItemViewType(position), holder, convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ArticleHolder) convertView.getTag();
                }
                bindArticle(holder, position);
            } else if (getItemViewType(position) == 1 ||
                    getItemViewType(position) == 2) {
                ImageHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.view_listitem_article_img, null);
                    holder = new ImageHolder();
                    initHolder(getItemViewType(position), holder, convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ImageHolder) convertView.getTag();
                }
                bindArticle(holder, position);
            } else if (getItemViewType(position) == 3 ||
                    getItemViewType(position) == 6) {
                VideoHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.view_listitem_article_video, null);
                    holder = new VideoHolder();
                    initHolder(getItemViewType(position), holder, convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (VideoHolder) convertView.getTag();
                }
                bindArticle(holder, position);
            } else if (getItemViewType(position) == 4) {
                VoiceHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.view_listitem_article_voice, null);
                    holder = new VoiceHolder();
                    initHolder(getItemViewType(position), holder, convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (VoiceHolder) convertView.getTag();
                }
                bindArticle(holder, position);
            } else if (getItemViewType(position) == 7) {
                return buildNovelView(convertView, items.get(position));
            } else if (getItemViewType(position) == 8) {
                return buildBannerView(convertView, items.get(position));
            } else if (getItemViewType(position) == 9) {
                return buildAppListView(convertView, items.get(position));
            } else if (getItemViewType(position) == 10) {
                return buildDetailView(convertView, items.get(position));
            } else if (getItemViewType(position) == 11) {
                return buildDownloadAdView(convertView, items.get(position));
            } else if (getItemViewType(position) == 12) {
                return buildAdView(convertView, items.get(position));
            }
            return convertView;
        }

        /**
         * Ad row for info type 12. The first time, it inflates the download-ad layout and styles
         * its views; the holder is stored in the tag.
         */
        private View buildAdView(View convertView, ArticleEntity article) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_download_ad, null);
                DownloadAdHolder detailHolder = new DownloadAdHolder();
                detailHolder.headImage = convertView.findViewById(R.id.iv_head);
                detailHolder.iconImage = convertView.findViewById(R.id.iv_icon);
                detailHolder.titleText = convertView.findViewById(R.id.tv_title);
                detailHolder.downloadButton = convertView.findViewById(R.id.btn_download);
                detailHolder.downloadImage = convertView.findViewById(R.id.iv_download);

                MobileCircleWindow2.styleView(detailHolder.headImage, 0, 50, 50, new int[0], new int[0]);
                MobileCircleWindow2.styleView(detailHolder.titleText, 14, 0, 0, new int[0], new int[0]);
                MobileCircleWindow2.styleView(detailHolder.downloadButton, 10, 0, 0, new int[0], new int[0]);
                MobileCircleWindow2.styleView(detailHolder.downloadImage, 0, 0, 0, new int[0], new int[0]);
                convertView.setTag(detailHolder);
            } else {
                // A recycled row has its child with id rl_view removed before a new ad view is
                // appended below.
                DownloadAdHolder holder = (DownloadAdHolder) convertView.getTag();
                ((ViewGroup) convertView).removeView(convertView.findViewById(R.id.rl_view));
            }
            // Each bind creates a new NativeFeedAdView and appends its view to the row, when it
            // has one.
            NativeFeedAdView adView = new NativeFeedAdView(context, "");

            View view = adView.getView();
            if (convertView != null && view != null) {
                ((ViewGroup) convertView).addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return convertView;
        }


        /**
         * Download-ad row for info type 11. It shows either a native feed ad or the entity's
         * website entry, choosing at random on every bind.
         */
        private View buildDownloadAdView(View convertView, ArticleEntity article) {
            DownloadAdHolder detailHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_download_ad, null);
                detailHolder = new DownloadAdHolder();
                detailHolder.headImage = convertView.findViewById(R.id.iv_head);
                detailHolder.iconImage = convertView.findViewById(R.id.iv_icon);
                detailHolder.titleText = convertView.findViewById(R.id.tv_title);
                detailHolder.downloadButton = convertView.findViewById(R.id.btn_download);
                detailHolder.downloadImage = convertView.findViewById(R.id.iv_download);

                MobileCircleWindow2.styleView(detailHolder.headImage, 0, 50, 50, new int[0], new int[0]);
                MobileCircleWindow2.styleView(detailHolder.titleText, 14, 0, 0, new int[0], new int[0]);
                MobileCircleWindow2.styleView(detailHolder.downloadButton, 10, 0, 0, new int[0], new int[0]);
                MobileCircleWindow2.styleView(detailHolder.downloadImage, 0, 0, 0, new int[0], new int[0]);
                convertView.setTag(detailHolder);
            } else {
                // As in buildAdView, the child with id rl_view is removed from a recycled row
                // before the row is filled again.
                detailHolder = (DownloadAdHolder) convertView.getTag();
                ((ViewGroup) convertView).removeView(convertView.findViewById(R.id.rl_view));
            }
            // A random number from randomBetween(10, 10000) picks the website entry when it is
            // divisible by 5. For example, 35 shows the entry and 36 shows a native ad.
            boolean isRand = Setting.randomBetween(10, 10000) % 5 == 0;
            if (!isRand) {
                NativeFeedAdView adView = new NativeFeedAdView(context, "");

                View view = adView.getView();
                if (convertView != null && view != null) {
                    ((ViewGroup) convertView).addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                return convertView;
            }
            // If the global download-ad list is empty, the row falls back to a native ad.
            if (com.bramenex.Setting.downloadAdArticles == null || com.bramenex.Setting.downloadAdArticles.size() <= 0) {
                NativeFeedAdView adView = new NativeFeedAdView(context, "");

                View view = adView.getView();
                if (convertView != null && view != null) {
                    ((ViewGroup) convertView).addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                return convertView;
            }
            WebsiteInfo websiteInfo = article.getWebsiteInfo();
            // An entity whose package is already installed is removed from the global list, and
            // the row is returned without being filled.
            if (!TextUtils.isEmpty(websiteInfo.getPkg())) {
                if (SystemInfo.isPackageInstalled(context, websiteInfo.getPkg())) {
                    //已安装则移除
                    com.bramenex.Setting.downloadAdArticles.remove(article);
                    return convertView;
                }
            }
            // The rounded head image and the wide banner image both load from the website entry.
            GlideUtil.loadRoundedImage(context, websiteInfo.getImageUrl(), R.color.bg_line, detailHolder.headImage);


            GlideUtil.loadImage(context, websiteInfo.getBanner(), detailHolder.iconImage);
            String tips = websiteInfo.getTips();
            // Tips longer than 40 characters are cut to 40 and followed by "...". For example, a
            // 50-character tip shows its first 40 characters.
            if (tips != null && tips.length() > 40) {
                tips = tips.substring(0, 40) + "...";
            }
            // Without a download image, a text button is shown: "+coins" plus the gold-coin label
            // when coins are non-zero, otherwise the "to see" label.
            if (TextUtils.isEmpty(websiteInfo.getDownloadImgUrl())) {
                detailHolder.downloadButton.setVisibility(View.VISIBLE);
                if (BooleanUtils.toInt(websiteInfo.getCoins()) != 0) {
                    detailHolder.downloadButton.setText("+" + websiteInfo.getCoins() + context.getString(R.string.gold_coin));
                } else {
                    detailHolder.downloadButton.setText(context.getString(R.string.to_see));
                }
                detailHolder.downloadImage.setVisibility(View.GONE);
            } else {
                detailHolder.downloadButton.setVisibility(View.GONE);
                detailHolder.downloadImage.setVisibility(View.VISIBLE);


                // A .gif download image loads as an animated GIF with Glide, caching the source on
                // disk. Other images go through GlideUtil.
                if (websiteInfo.getDownloadImgUrl().endsWith(".gif")) {
                    //gif按动图加载
                    Glide.with(context).load(websiteInfo.getDownloadImgUrl()).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(detailHolder.downloadImage);
                } else {
                    //不是gif，则直接显示
                    GlideUtil.loadImage(context, websiteInfo.getDownloadImgUrl(), detailHolder.downloadImage);
                }

            }
            // Title and tips are split by a newline. The grey colour and the size span start at
            // the end of the title, so they cover the newline and the tips.
            String content = websiteInfo.getTitle() + "\n" + tips;
            SpannableString spannableString = new SpannableString(content);

            if (content.length() >= websiteInfo.getTitle().length() && websiteInfo.getTitle().length() >= 0) {
                spannableString.setSpan(new NoUnderlineSpan(0xFF999999), websiteInfo.getTitle().length(), content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (content.length() >= websiteInfo.getTitle().length() && websiteInfo.getTitle().length() >= 0) {
                spannableString.setSpan(new AbsoluteSizeSpan(Setting.scaleMedium(26)), websiteInfo.getTitle().length(), content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            detailHolder.titleText.setText(spannableString);
            // The banner image spans the screen width minus two paddings, with height screenWidth
            // * 22 / 72. For example, a 1080-pixel screen gives a height of 330.
            ViewGroup.LayoutParams layoutParams = detailHolder.iconImage.getLayoutParams();
            layoutParams.width = Setting.screenWidth - context.getResources().getDimensionPixelSize(R.dimen.padding_10) * 2;
            layoutParams.height = Setting.screenWidth * 22 / 72;
            detailHolder.iconImage.setLayoutParams(layoutParams);
            // The button, the banner and the download image share one rule: a URL ending in ".apk"
            // (checked in lower case) opens the download dialog, and any other URL opens the
            // browser without a bar.
            detailHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (websiteInfo.getUrl().toLowerCase().endsWith(".apk")) {
                        DownloadUtils.showWebDownloadDialog(websiteInfo.getUrl(), context);
                    } else {
                        AppIntents.openBrowser(context, websiteInfo.getUrl(), "nobar");
                    }
                }
            });
            detailHolder.iconImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (websiteInfo.getUrl().toLowerCase().endsWith(".apk")) {
                        DownloadUtils.showWebDownloadDialog(websiteInfo.getUrl(), context);
                    } else {
                        AppIntents.openBrowser(context, websiteInfo.getUrl(), "nobar");
                    }
                }
            });
            detailHolder.downloadImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The download image acts on ACTION_DOWN and returns true for every event, so
                    // it consumes the whole touch sequence.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (websiteInfo.getUrl().toLowerCase().endsWith(".apk")) {
                            DownloadUtils.showWebDownloadDialog(websiteInfo.getUrl(), context);
                        } else {
                            AppIntents.openBrowser(context, websiteInfo.getUrl(), "nobar");
                        }
                    }
                    return true;
                }
            });
            return convertView;
        }


        /**
         * App-detail row for info type 10. It skips binding when the article, its holder or its
         * website entry is null.
         */
        private View buildDetailView(View convertView, ArticleEntity article) {
            AppDetailHolder detailHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_appdetail_item, null, false);
                detailHolder = new AppDetailHolder();
                detailHolder.itemView = convertView;
                detailHolder.titleText = convertView.findViewById(R.id.tv_topic);
                detailHolder.downloadText = convertView.findViewById(R.id.tv_download);
                detailHolder.iconView = convertView.findViewById(R.id.iv);


                MobileCircleWindow2.styleView(detailHolder.titleText, 12, 0, 0, new int[0], new int[0]);
                MobileCircleWindow2.styleView(detailHolder.downloadText, 12, 0, 0, new int[0], new int[0]);
                MobileCircleWindow2.styleView(detailHolder.iconView, 0, 60, 60, new int[0], new int[0]);
                convertView.setTag(detailHolder);
            } else {
                detailHolder = (AppDetailHolder) convertView.getTag();
            }
            if (article == null || detailHolder == null) {
                return convertView;
            }
            final WebsiteInfo info = article.getWebsiteInfo();
            if (info == null) {
                return convertView;
            }
            // The download text opens the package URL with its package name; tapping the rest of
            // the row opens the detail page with no package.
            detailHolder.downloadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(info.getUrl(), info.getPkg());
                }
            });
            detailHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(info.getDetail(), "");
                }
            });
            // Three lines: title, then download count and size, then tips.
            String content = info.getTitle() + "\n" + info.getDowncount() + "   " + info.getSize() + "\n" + info.getTips();
            SpannableString spannableString = new SpannableString(content);
            int textSize = Setting.scaleMedium(32);
            // Everything after "title\n" is drawn grey at scaleMedium(32), with no click listener.
            if (content.length() >= (info.getTitle() + "\n").length() && (info.getTitle() + "\n").length() >= 0) {
                applySpan(spannableString, null, (info.getTitle() + "\n").length(), content.length(), 0xFF999999, textSize);
            }
            detailHolder.titleText.setText(spannableString);
            // Install status 0 shows "download", or "+coins" when the bean value is non-zero; 1
            // shows "install and run"; any other value shows "install".
            if (info.getInstallStatus() == 0) {
                if (BooleanUtils.toInt(info.getBean()) == 0) {
                    detailHolder.downloadText.setText(context.getString(R.string.download));
                } else {
                    detailHolder.downloadText.setText("+" + info.getCoins() + context.getString(R.string.gold_coin));
                }
            } else if (info.getInstallStatus() == 1) {
                detailHolder.downloadText.setText(R.string.com_install_run);
            } else {
                detailHolder.downloadText.setText(R.string.com_install);
            }

            String iconUrl = info.getImageUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                GlideUtil.loadWithError(context, iconUrl, R.color.bg_line, R.drawable.icon_picture_fail, detailHolder.iconView);
            }
            convertView.setVisibility(View.VISIBLE);
            return convertView;
        }

        /**
         * App-list row for info type 9. It shows up to four app columns from the entity's website
         * list.
         */
        private View buildAppListView(View convertView, ArticleEntity article) {
            AppListHolder listHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_applistl_item, null, false);
                listHolder = new AppListHolder();
                listHolder.column1 = convertView.findViewById(R.id.layout_1);
                listHolder.column2 = convertView.findViewById(R.id.layout_2);
                listHolder.column3 = convertView.findViewById(R.id.layout_3);
                listHolder.column4 = convertView.findViewById(R.id.layout_4);

                listHolder.icon1 = listHolder.column1.findViewById(R.id.iv);
                listHolder.icon2 = listHolder.column2.findViewById(R.id.iv);
                listHolder.icon3 = listHolder.column3.findViewById(R.id.iv);
                listHolder.icon4 = listHolder.column4.findViewById(R.id.iv);

                // Icons are styled at 50×50 and the texts at 12 and 16, once, when the row is
                // first inflated.
                MobileCircleWindow2.applyStyle(listHolder.icon1, 0, 50, 50, new int[0], new int[0]);
                MobileCircleWindow2.applyStyle(listHolder.icon2, 0, 50, 50, new int[0], new int[0]);
                MobileCircleWindow2.applyStyle(listHolder.icon3, 0, 50, 50, new int[0], new int[0]);
                MobileCircleWindow2.applyStyle(listHolder.icon4, 0, 50, 50, new int[0], new int[0]);

                listHolder.downloadText1 = listHolder.column1.findViewById(R.id.tv_download);
                listHolder.downloadText2 = listHolder.column2.findViewById(R.id.tv_download);
                listHolder.downloadText3 = listHolder.column3.findViewById(R.id.tv_download);
                listHolder.downloadText4 = listHolder.column4.findViewById(R.id.tv_download);

                MobileCircleWindow2.applyStyle(listHolder.downloadText1, 12, 0, 0, new int[0], new int[0]);
                MobileCircleWindow2.applyStyle(listHolder.downloadText2, 12, 0, 0, new int[0], new int[0]);
                MobileCircleWindow2.applyStyle(listHolder.downloadText3, 12, 0, 0, new int[0], new int[0]);
                MobileCircleWindow2.applyStyle(listHolder.downloadText4, 12, 0, 0, new int[0], new int[0]);

                listHolder.topicText1 = listHolder.column1.findViewById(R.id.tv_topic);
                listHolder.topicText2 = listHolder.column2.findViewById(R.id.tv_topic);
                listHolder.topicText3 = listHolder.column3.findViewById(R.id.tv_topic);
                listHolder.topicText4 = listHolder.column4.findViewById(R.id.tv_topic);

                MobileCircleWindow2.applyStyle(listHolder.topicText1, 16, 0, 0, new int[0], new int[0]);
                MobileCircleWindow2.applyStyle(listHolder.topicText2, 16, 0, 0, new int[0], new int[0]);
                MobileCircleWindow2.applyStyle(listHolder.topicText3, 16, 0, 0, new int[0], new int[0]);
                MobileCircleWindow2.applyStyle(listHolder.topicText4, 16, 0, 0, new int[0], new int[0]);
                convertView.setTag(listHolder);
            } else {
                listHolder = (AppListHolder) convertView.getTag();
            }
            if (article == null || listHolder == null) {
                return convertView;
            }
            List<WebsiteInfo> websites = article.getWebsiteInfos();
            // Column visibility follows the list size. For example, one app shows column 1 and the
            // next branch hides 2 to 4, while three apps show 1 to 3 and hide 4.
            if (websites != null && websites.size() > 0) {
                listHolder.column1.setVisibility(View.VISIBLE);
                WebsiteInfo info = websites.get(0);
                bindAppItem(listHolder.icon1, listHolder.topicText1, listHolder.downloadText1, info);
            }
            if (websites != null && websites.size() > 1) {
                listHolder.column2.setVisibility(View.VISIBLE);
                WebsiteInfo info = websites.get(1);
                bindAppItem(listHolder.icon2, listHolder.topicText2, listHolder.downloadText2, info);
            } else {
                listHolder.column2.setVisibility(View.GONE);
                listHolder.column3.setVisibility(View.GONE);
                listHolder.column4.setVisibility(View.GONE);
            }
            if (websites != null && websites.size() > 2) {
                listHolder.column3.setVisibility(View.VISIBLE);
                WebsiteInfo info = websites.get(2);
                bindAppItem(listHolder.icon3, listHolder.topicText3, listHolder.downloadText3, info);
            } else {
                listHolder.column3.setVisibility(View.GONE);
                listHolder.column4.setVisibility(View.GONE);
            }
            if (websites != null && websites.size() > 3) {
                listHolder.column4.setVisibility(View.VISIBLE);
                WebsiteInfo info = websites.get(3);
                bindAppItem(listHolder.icon4, listHolder.topicText4, listHolder.downloadText4, info);
            } else {
                listHolder.column4.setVisibility(View.GONE);
            }
            convertView.setVisibility(View.VISIBLE);
            return convertView;
        }

        /**
         * Banner row for info type 8. It is built in code as a LinearLayout holding one ImageView,
         * not inflated.
         */
        private View buildBannerView(View convertView, ArticleEntity article) {
            AppDetailHolder listHolder;
            if (convertView == null) {
                listHolder = new AppDetailHolder();
                LinearLayout container = new LinearLayout(context);
                listHolder.iconView = new ImageView(context);
                container.addView(listHolder.iconView);
                // The banner keeps a 353:115 shape at the window width. For example, a width of
                // 706 gives a height of 230.
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(layoutParams.width, (int) (layoutParams.width * 115.0F / 353.0F));
                layoutParams1.gravity = Gravity.CENTER;
                listHolder.iconView.setLayoutParams(layoutParams1);
                listHolder.itemView = convertView;
                // The new container becomes the row, and its tag holds the holder for later
                // recycling.
                convertView = container;
                convertView.setTag(listHolder);
            } else {
                listHolder = (AppDetailHolder) convertView.getTag();
            }
            final WebsiteInfo info = article.getWebsiteInfo();
            String iconUrl = info.getBanner();
            if (!TextUtils.isEmpty(iconUrl)) {
                GlideUtil.loadWithError(context, iconUrl, R.color.bg_line, R.drawable.icon_picture_fail, listHolder.iconView);
            }
            // Tapping anywhere on the banner opens the entry's detail link with its package name.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(info.getDetail(), info.getPkg());
                }
            });
            return convertView;
        }

        /**
         * Fills one app column: the icon, title and install-state label, and three tap targets.
         * The download label opens the package URL; the icon and the title open the detail page.
         */
        private void bindAppItem(ImageView iconView, TextView topicText, TextView downloadText, final WebsiteInfo info) {
            if (!TextUtils.isEmpty(info.getImageUrl())) {
                GlideUtil.loadWithError(context, info.getImageUrl(), R.color.bg_line, R.drawable.icon_picture_fail, iconView);
            }
            topicText.setText(info.getTitle());
            if (info.getInstallStatus() == 0) {
                if (BooleanUtils.toInt(info.getBean()) == 0) {
                    downloadText.setText(context.getString(R.string.download));
                } else {
                    downloadText.setText("+" + info.getCoins() + context.getString(R.string.gold_coin));
                }
            } else if (info.getInstallStatus() == 1) {
                downloadText.setText(R.string.com_install_run);
            } else {
                downloadText.setText(R.string.com_install);
            }
            downloadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(info.getUrl(), info.getPkg());
                }
            });
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(info.getDetail(), null);
                }
            });
            topicText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(info.getDetail(), null);
                }
            });
        }

        /**
         * First gives MobileToolUtils.handleInternalLink a chance to handle the link. An ".apk"
         * link launches the app when its package is installed and opens the download dialog when
         * it is not. Any other link opens in the browser.
         */
        private void openLink(String detail, String pkg) {
            if (MobileToolUtils.handleInternalLink(context, detail)) {
                return;
            }
            // The ".apk" check here is case-sensitive, unlike the lower-cased check in
            // buildDownloadAdView.
            if (detail != null && detail.endsWith(".apk")) {
                if (pkg != null && SystemInfo.isPackageInstalled(context, pkg)) {
                    ThemeManager.launchPackage(context, pkg);
                    return;
                }
                DownloadUtils.showWebDownloadDialog(detail, context);
            } else {
                AppIntents.openBrowser(context, detail, "nobar");
            }
        }

        /**
         * Styles the range [start, end). With a listener the text is clickable with the title-bar
         * colour and no underline; without one it only gets the given colour. The size span is
         * added in both cases, and each span needs end >= start >= 0.
         */
        private void applySpan(SpannableString spannableString, View.OnClickListener listener, int start, int end, int color, int textSize) {
            if (listener != null) {
                if (end >= start && start >= 0) {
                    spannableString.setSpan(new ClickSpan(listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (end >= start && start >= 0) {
                    spannableString.setSpan(new NoUnderlineSpan(context.getResources().getColor(R.color.bg_titlebar)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                if (end >= start && start >= 0) {
                    spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            if (end >= start && start >= 0) {
                spannableString.setSpan(new AbsoluteSizeSpan(textSize), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        /**
         * Novel/H5 row for info type 7. Its picture and type label open the ad's link and category
         * URL, each after a toast naming the info type.
         */
        private View buildNovelView(View convertView, final ArticleEntity article) {
            NovelHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_listitem_novel, null);
                holder = new NovelHolder();

                holder.pictureView = convertView.findViewById(R.id.iv_picture);
                MobileCircleWindow2.styleView(holder.pictureView, 0, 100, 146, new int[0], new int[0]);

                holder.topicText = convertView.findViewById(R.id.tv_topic);
                MobileCircleWindow2.styleView(holder.topicText, 12, 0, 0, new int[0], new int[0]);
                holder.typeText = convertView.findViewById(R.id.tv_type);

                MobileCircleWindow2.styleView(holder.topicText, 12, 0, 0, new int[0], new int[0]);
                convertView.setTag(holder);
            } else {
                holder = (NovelHolder) convertView.getTag();
            }
            final HtmlAdInfo info = article.getHtmlAdInfo();
            holder.typeText.setText(info.getInfotype());
            MobileToolUtils.bindArticleInfo(context, holder.topicText, info);
            ViewGroup.LayoutParams layoutParams1 = holder.pictureView.getLayoutParams();

            // The picture is a quarter of the window width, with its height scaled by the image's
            // aspect ratio in integer steps. For example, width 720 gives 180, and a 300×400 image
            // gives 180 × 400 / 300 = 240. An image width of 0 throws ArithmeticException.
            layoutParams1.width = layoutParams.width / 4;
            layoutParams1.height = layoutParams.width / 4 * (info.getImageheight()) / (info.getImagewidth());
            holder.pictureView.setLayoutParams(layoutParams1);
            GlideUtil.loadWithError(context, info.getImgurl(), R.color.bg_line, R.drawable.icon_picture_fail, holder.pictureView);
            holder.pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show(String.format(context.getString(R.string.clikc_h5_tip), article.getHtmlAdInfo().getInfotype()));
                    AppIntents.openBrowser(context, article.getHtmlAdInfo().getLink(), "nobar");
                }
            });
            holder.typeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show(String.format(context.getString(R.string.clikc_h5_tip), article.getHtmlAdInfo().getInfotype()));

                    AppIntents.openBrowser(context, article.getHtmlAdInfo().getCategoryurl(), "nobar");
                }
            });
            return convertView;
        }

        /**
         * The holders only cache findViewById results for each row layout, so recycled rows skip
         * the lookups.
         */
        class NovelHolder {
            public ImageView pictureView;
            public TextView topicText;
            public TextView typeText;
        }

        class AppListHolder {
            public ImageView icon1;
            public ImageView icon2;
            public ImageView icon3;
            public ImageView icon4;

            public TextView topicText1;
            public TextView topicText2;
            public TextView topicText3;
            public TextView topicText4;

            public TextView downloadText1;
            public TextView downloadText2;
            public TextView downloadText3;
            public TextView downloadText4;

            public View column1;
            public View column2;
            public View column3;
            public View column4;
        }

        class AppDetailHolder {
            public View itemView;
            public ImageView iconView;
            public TextView titleText;
            public TextView downloadText;
        }


        /**
         * Type 3 lists hide the attention button; all other list types show it.
         */
        private void bindAttention(ArticleHolder holder, ArticleEntity article) {
            switch (listType) {
                case 3:
                    holder.attentionView.setVisibility(View.GONE);
                    break;
                default:
                    holder.attentionView.setVisibility(View.VISIBLE);

            }
        }

        /**
         * 图片显示统一接口
         */
        private void bindImages(RelativeLayout imageLayout, List<Article2FileEntity> imageList, int type) {
            // Lays out up to nine thumbnails in a three-column grid inside a RelativeLayout,
            // reusing its existing ImageView children. A null list counts as zero images.
            int imagesNum = 0;
            imagesNum = (imageList == null) ? 0 : imageList.size();
            int imageScreenMargin = context.getResources().getDimensionPixelSize(R.dimen.mobile_circle_imageview_padding);
            // Thumbnail width is a third of the window minus margins. For example, width 720 and
            // margin 15 give 240 − 15 − 3 = 222.
            int normalImageWidth = layoutParams.width / 3 - imageScreenMargin - imageScreenMargin / 5;
            int normalImageHeight = normalImageWidth;
            if (type == 1) {
                // Info type 1 gets taller tiles: 720 / 3 × 1.7 + 0.5 = 408.5, which truncates to
                // 408.
                normalImageHeight = (int) (layoutParams.width / 3 * 1.7 + 0.5);
            }
            int viewRealCount = imageLayout.getChildCount();
            // Adjusts the child count to the image count. Missing ImageViews are added at the end,
            // and extra ones are removed from the start.
            int viewNeedCount = viewRealCount - imagesNum;
            if (viewNeedCount < 0) {
                for (int it = 0; it < Math.abs(viewNeedCount); it++) {
                    imageLayout.addView(new ImageView(context));
                }
            } else if (viewNeedCount > 0) {
                imageLayout.removeViews(0, viewNeedCount);
            }
            for (int i = 1; i <= imageLayout.getChildCount(); i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(normalImageWidth, normalImageHeight);
                ImageView image = (ImageView) imageLayout.getChildAt(i - 1);
                // Ids 1 to n are what the BELOW rules point at and what the type 2 click handler
                // turns back into list indexes (id − 1).
                image.setId(i);
                // Positions 1 to 3 form the first row (left, centre, right). Positions 4 to 9 sit
                // below the id three lower, with half a margin on top. Positions past 9 get no
                // rule.
                switch (i) {
                    case 1:
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                        break;
                    case 2:
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                        break;
                    case 3:
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        break;
                    case 4:
                        params.addRule(RelativeLayout.BELOW, 1);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params.topMargin = imageScreenMargin / 2;

                        break;
                    case 5:
                        params.addRule(RelativeLayout.BELOW, 2);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        params.topMargin = imageScreenMargin / 2;

                        break;
                    case 6:
                        params.addRule(RelativeLayout.BELOW, 3);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.topMargin = imageScreenMargin / 2;

                        break;
                    case 7:
                        params.addRule(RelativeLayout.BELOW, 4);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params.topMargin = imageScreenMargin / 2;

                        break;
                    case 8:
                        params.addRule(RelativeLayout.BELOW, 5);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        params.topMargin = imageScreenMargin / 2;

                        break;
                    case 9:
                        params.addRule(RelativeLayout.BELOW, 6);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.topMargin = imageScreenMargin / 2;

                        break;

                }
                image.setLayoutParams(params);

                // The small URL of the matching file loads into each tile, with a placeholder
                // colour and an error drawable.
                GlideUtil.loadWithError(context, imageList.get(i - 1).getmSmallUrl(), R.color.bg_line, R.drawable.icon_picture_fail, image);
            }
        }

        /**
         * Views shared by every post row. The subclasses add what is specific to image, video and
         * voice rows.
         */
        class ArticleHolder {
            protected ImageView avatar;
            protected TextView nameText;
            protected TextView timeText;
            protected TextView attentionView;
            protected MyTextViewEx contentText;
            protected TextView visitCountText;
            protected ImageView shareButton;
            protected ImageView replyButton;
            protected ImageView goodButton;
            protected TextView praisedText;
            protected MyTextViewEx replyListText;
            protected ImageView rangeIcon;
            protected TextView locationText;
        }

        private class ImageHolder extends ArticleHolder {
            /**
             * 具体条目模块的内容
             */
            protected RelativeLayout imageLayout;
        }

        private class VideoHolder extends ArticleHolder {
            JCVideoPlayerStandard videoPlayer;
        }

        class VoiceHolder extends ArticleHolder {
            LinearLayout voiceLayout;
            TextView recorderAnim;
            TextView voiceTime;
        }

        /**
         * Looks up and styles the shared post views, then the extra views for the row type. Type 7
         * only gets the avatar and name lookups.
         */
        private void initHolder(int itemType, ArticleHolder holder, View itemView) {
            if (itemType == 7) {
                holder.avatar = itemView.findViewById(R.id.iv_picture);
                holder.nameText = itemView.findViewById(R.id.tv_topic);
            } else {
                holder.avatar = itemView.findViewById(R.id.iv_icon);
                MobileCircleWindow2 .styleView(holder.avatar, 0, 60, 60, new int[0], new int[0]);
                holder.nameText = itemView.findViewById(R.id.tv_name);
                MobileCircleWindow2 .styleView(holder.nameText, 16, 0, 0, new int[0], new int[0]);
                holder.timeText = itemView.findViewById(R.id.tv_name2);
                MobileCircleWindow2 .styleView(holder.timeText, 12, 0, 0, new int[0], new int[0]);
                holder.rangeIcon = itemView.findViewById(R.id.iv_range);
                MobileCircleWindow2 .styleView(holder.rangeIcon, 0, 30, 30, new int[0], new int[0]);
                holder.visitCountText = itemView.findViewById(R.id.tv_visitcount);
                MobileCircleWindow2 .applyStyle(holder.visitCountText, 14, 0, 0, new int[0], new int[0]);
                holder.attentionView = itemView.findViewById(R.id.tv_attention);
                MobileCircleWindow2 .styleView(holder.attentionView, 0, 0, 0, new int[0], new int[0]);
                holder.contentText = itemView.findViewById(R.id.tv_content);
                MobileCircleWindow2 .applyStyle(holder.contentText, 16, 0, 0, new int[0], new int[0]);
                holder.shareButton = itemView.findViewById(R.id.iv_share);
                MobileCircleWindow2 .applyStyle(holder.shareButton, 0, 32, 32, new int[0], new int[0]);
                holder.replyButton = itemView.findViewById(R.id.iv_reply);
                MobileCircleWindow2 .applyStyle(holder.replyButton, 0, 32, 32, new int[0], new int[0]);
                holder.goodButton = itemView.findViewById(R.id.iv_good);
                MobileCircleWindow2 .applyStyle(holder.goodButton, 0, 32, 32, new int[0], new int[0]);
                holder.praisedText = itemView.findViewById(R.id.tv_click_likers);
                MobileCircleWindow2 .applyStyle(holder.praisedText, 13, 0, 0, new int[0], new int[0]);
                holder.replyListText = itemView.findViewById(R.id.ll_reply);
                MobileCircleWindow2 .applyStyle(holder.replyListText, 13, 0, 0, new int[0], new int[0]);
                holder.locationText = itemView.findViewById(R.id.tv_location);
                MobileCircleWindow2 .applyStyle(holder.locationText, 12, 0, 0, new int[0], new int[0]);
                // The "package_special" channel hides the share button.
                if (Launcher.getInstance(context).getPackageChannel().equals("package_special")) {
                    //特别版去掉分享
                    holder.shareButton.setVisibility(View.GONE);
                }
                switch (itemType) {
                    case 1:
                    case 2:
                        ((ImageHolder) holder).imageLayout = itemView.findViewById(R.id.rl_imageviews);
                        break;
                    case 3:
                    case 6:
                        VideoHolder videoHolder = ((VideoHolder) holder);
                        videoHolder.videoPlayer = itemView.findViewById(R.id.videoplayer);
                            // The video player fills the window width at 16:9. For example, 720
                            // gives a height of 405.
                            int width=layoutParams.width;
                            int height=layoutParams.width * 9 / 16;
                            LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(width,height);
                        videoHolder.videoPlayer.setLayoutParams(layoutParams1);
                        break;
                    case 4:
                        VoiceHolder voiceHolder = ((VoiceHolder) holder);
                        voiceHolder.voiceLayout = itemView.findViewById(R.id.ll_voice);
                        voiceHolder.recorderAnim = itemView.findViewById(R.id.recorder_anim);
                        voiceHolder.voiceTime = itemView.findViewById(R.id.tv_voice_time);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Binds one post row: header, location, member badge, content, praises, the part specific
         * to the type, replies and every click handler. Rows are recycled, so every branch sets
         * visibility in both directions.
         */
        private void bindArticle(final ArticleHolder holder, final int postion) {
            int itemType = getItemViewType(postion);
            final ArticleEntity article = items.get(postion);
            // The range label shows only on public posts: rangeType "2" gets the top label, "1"
            // the hot label, and anything else hides it.
            if ("1".equals(article.getIsPublic())) {
                if ("2".equals(article.getRangeType())) {
                    holder.rangeIcon.setVisibility(View.VISIBLE);
                    holder.rangeIcon.setImageResource(R.drawable.label_top);
                } else if ("1".equals(article.getRangeType())) {
                    holder.rangeIcon.setVisibility(View.VISIBLE);
                    holder.rangeIcon.setImageResource(R.drawable.label_hot);
                } else {
                    holder.rangeIcon.setVisibility(View.GONE);
                }
            } else {
                holder.rangeIcon.setVisibility(View.GONE);
            }
            String url = article.getmHeadImg();
            if (!TextUtils.isEmpty(url)) {
                GlideUtil.loadCircleImage(context, url, R.drawable.icon, holder.avatar);
            } else {
                GlideUtil.loadResourceFit(context, R.drawable.icon, holder.avatar);
            }
            // Prefers the nick and falls back to the user name. A name longer than 20 characters
            // is cut to its first 19; for example, a 25-character nick shows 19.
            String name = "";
            if (!BooleanUtils.isEmpty(article.getmNickName())) {
                name = article.getmNickName();
            } else {
                name = article.getmUserName();
            }
            if (name.length() > 20) {
                name = name.substring(0, 19);
            }
            // The location is shown only when latitude, longitude and location text are all
            // present, and the text does not contain "nullnull".
            if (!TextUtils.isEmpty(article.getLatitude()) && !TextUtils.isEmpty(article.getLongitude())
                    && !TextUtils.isEmpty(article.getLocation())
                    && !article.getLocation().contains("nullnull")) {
                holder.locationText.setVisibility(View.VISIBLE);
                holder.locationText.setText(article.getLocation());
                holder.locationText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The location tap opens a map marker page in the browser. The name and
                        // address are URI-encoded into the query.
                        AppIntents
                                .openBrowser(
                                        context,
                                        "http://apis.map.qq.com/tools/poimarker?type=0&marker=coord:"
                                                + article.getLatitude()
                                                + ","
                                                + article.getLongitude()
                                                + ";title:"
                                                + Uri.encode(TextUtils
                                                .isEmpty(article.getmNickName()) ? article
                                                .getmUserName() : article
                                                .getmNickName()) + ";addr:"
                                                + Uri.encode(article.getLocation())
                                                + "", "nobar");
                    }
                });
            } else {
                holder.locationText.setVisibility(View.GONE);
            }
            // Member type "4" gets orange text and a gold icon, "5" red text and a diamond icon,
            // and any other value blue text with no icon. getmMemberType must not return null.
            String memberType = article.getmMemberType();
            holder.nameText.setText(name);
            holder.timeText.setText(article.getmPublishTime());
            Drawable drawable;
            if (memberType.equals("4")) {
                holder.nameText.setTextColor(Color.parseColor("#FF9900"));
                drawable = context.getResources().getDrawable(R.drawable.gold);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            } else if (memberType.equals("5")) {
                holder.nameText.setTextColor(Color.parseColor("#FF3333"));
                drawable = context.getResources().getDrawable(R.drawable.diamonds);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            } else {
                holder.nameText.setTextColor(Color.parseColor("#576B95"));
                drawable = null;
            }
            holder.nameText.setCompoundDrawables(null, null, drawable, null);
            bindAttention(holder, article);

            // An empty or "0" praise flag shows the normal thumb; any other value shows the
            // pressed one.
            if (TextUtils.isEmpty(article.getmIsPraised()) || "0".equals(article.getmIsPraised())) {
                holder.goodButton.setImageResource(R.drawable.good_normal);
            } else {
                holder.goodButton.setImageResource(R.drawable.good_pressed);
            }
            if (TextUtils.isEmpty(article.getmContent())) {
                holder.contentText.setVisibility(View.GONE);
            } else {
                bindContent(holder.contentText, article);
                holder.contentText.setVisibility(View.VISIBLE);

            }
            // The visit count is formatted into the visit_count string resource.
            holder.visitCountText.setText(String.format(context.getResources().getString(R.string.visit_count), article.getmVisitCount()));
            List<Article2FileEntity> fileList;
            showPraisedList(holder.praisedText, article);
            switch (itemType) {
                case 1:
                    fileList = article.getmFileList();
                    ImageHolder imageHolder = (ImageHolder) holder;
                    bindImages(imageHolder.imageLayout, fileList, BooleanUtils.toInt(article.getmInfoType()));
                    // Type 1 opens a ThemeDetailWindow for the article's info id when the image
                    // block is tapped. It needs the context to be the Launcher.
                    imageHolder.imageLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (article.getmInfoID() != null) {
                                Intent i = new Intent();
                                i.putExtra("DECORDETAIL_ID", article.getmInfoID());
                                i.putExtra("DECORDETAIL_BACKCENTER", false);
                                ((Launcher) context).openWindow(new ThemeDetailWindow(context, ((Launcher) context).createWindowLayoutParams(), i), "MobileDecorThemeDetail", context.getString(R.string.publish_dynamic), "");
                            }
                        }
                    });
                    break;
                case 2:
                    fileList = article.getmFileList();
                    ImageHolder holder2 = (ImageHolder) holder;
                    bindImages(holder2.imageLayout, fileList, BooleanUtils.toInt(article.getmInfoType()));
                    // Type 2 gives each thumbnail its own tap, which opens the picture viewer at
                    // that tile's index (id − 1).
                    for (int j = 0; j < holder2.imageLayout.getChildCount();
                         j++) {
                        final List list = fileList;
                        final ImageView image = (ImageView) holder2.imageLayout.getChildAt(j);
                        image.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Launcher.getInstance(context).showPictures(list,
                                        image.getId() - 1);
                            }
                        });
                    }
                    break;
                case 3:
                case 6:
                    fileList = article.getmFileList();
                    // A video row needs at least two files. Without them the player keeps whatever
                    // the recycled view last had.
                    if (fileList != null && fileList.size() > 1) {
                        String url1 = fileList.get(0).getmUrl();
                        String url2 = fileList.get(1).getmUrl();
                        // The cover is file 0 when it contains ".jpg" (case-sensitive) or ".jpeg"
                        // (any case), otherwise file 1. The video is file 0 when it contains
                        // ".mp4", otherwise file 1.
                        String imageURL = url1 != null && (url1.contains(".jpg") || url1.toLowerCase().contains(".jpeg")) ? url1 : url2;
                        String videoURL = url1 == null || !url1.contains(".mp4") ? url2 : url1;
                        //封面图片
                        Activity a = (Activity) context;
                        VideoHolder videoHolder = (VideoHolder) holder;
                        GlideUtil.loadActivityImage(a, imageURL, videoHolder.videoPlayer.f0);
                        videoHolder.videoPlayer.a(videoURL, "");
                        // The player listener keeps the outer playingPosition and videoPlaying up
                        // to date. onPrepare and c() record this row, while onPause, a() and b()
                        // clear it.
                        videoHolder.videoPlayer.a(new JCVideoPlayer.f() {
                            @Override
                            public void onPause() {
                                playingPosition = -1;
                                videoPlaying = false;
                            }

                            @Override
                            public void onPrepare() {
                                playingPosition = postion;
                                videoPlaying = true;
                            }

                            @Override
                            public void c() {
                                playingPosition = postion;
                                videoPlaying = true;
                            }

                            @Override
                            public void a() {
                                playingPosition = -1;
                                videoPlaying = false;
                            }

                            @Override
                            public void b() {
                                playingPosition = -1;
                                videoPlaying = false;
                            }
                        });
                    }

                    break;
                case 4:
                    fileList = article.getmFileList();
                    if (fileList != null && fileList.size() > 0) {
                        VoiceHolder voiceHolder = ((VoiceHolder) holder);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) voiceHolder.voiceLayout.getLayoutParams();
                        Article2FileEntity fileItem = fileList.get(0);
                        // The voice length comes from the file's ext field parsed as a float and
                        // is shown truncated. For example, "7.8" shows 7, and text that is not a
                        // number throws NumberFormatException.
                        float len = Float.valueOf(fileItem.getmExt());
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        voiceHolder.voiceLayout.setLayoutParams(lp);
                        voiceHolder.voiceLayout.setPadding(Setting.size20, 0, 0, 0);
                        voiceHolder.voiceTime.setText(context.getString(R.string.qq_play_audio) + " " + (int) len + "");
                        // Playback is handled by VoiceClickListener, which gets this adapter, the
                        // article, the file and the holder.
                        voiceHolder.voiceLayout.setOnClickListener(new VoiceClickListener(this, article, fileItem, holder));
                    }
                    break;
                default:
                    break;
            }
            // Replies show only when the list is non-empty. The flag tells bindReplies whether
            // praises sit above it.
            List<Article2ReplyEntity> replyList = article.getmReplyList();
            if (replyList != null && replyList.size() > 0) {
                bindReplies(holder.replyListText, article, (article.getmPraisedList() != null && article.getmPraisedList().size() != 0));
            } else {
                holder.replyListText.setVisibility(View.GONE);
            }
            // Tapping the name or avatar opens the author's home page, unless the author is the
            // user this feed already shows.
            holder.nameText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!targetUserName.equals(article.getmUserName())) {
                        Launcher.getInstance(context).openWindow(
                                new HostWindow(context, article.getmUserName(), ((Launcher) context)
                                        .createWindowLayoutParams()),
                                "FriendViewControl", context.getString(R.string.personal_homepage),
                                "");
                    }
                }
            });
            holder.avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!targetUserName.equals(article.getmUserName())) {
                        Launcher.getInstance(context).openWindow(
                                new HostWindow(context, article.getmUserName(), ((Launcher) context)
                                        .createWindowLayoutParams()),
                                "FriendViewControl", context.getString(R.string.personal_homepage),
                                "");
                    }
                }
            });
            // Logged-in users get the author menu on someone else's post and the range menu on
            // their own. recordMenuPosition runs first so the panel appears under the tapped view.
            holder.attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Setting.isUserNameSet()) {
                        if (!Setting.loadUserInfo(context).UserName.equals(article.getmUserName())) {
                            recordMenuPosition(v);
                            showArticleMenu(article);
                        } else {
                            recordMenuPosition(v);
                            showRangeMenu(article);
                        }
                    } else {
                        MobileToolUtils.showLogin(context);
                    }
                }
            });
            holder.shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareArticle((Activity) context, article);
                }
            });
            holder.replyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    openReplyDialog(article, holder.replyListText, "", "");
                }
            });
            holder.goodButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Praising is applied locally first and then sent. It needs a logged-in user
                    // and a non-null praised list.
                    if (Setting.isUserNameSet() && article.getmPraisedList() != null) {
                        UserInfo info = Setting.loadUserInfo(context);
                        Article2praisedEntity praised = new Article2praisedEntity();
                        praised.setmUserName(info.UserName);
                        praised.setmUserNick(info.NickName);
                        // An empty or "0" flag means this tap adds a praise: the user is appended,
                        // the flag set to "1" and the count increased. Otherwise the flag is
                        // cleared, the count lowered and the user's entry removed.
                        boolean isCommand = TextUtils.isEmpty(article.getmIsPraised()) || "0".equals(article.getmIsPraised());
                        String curIsPraised = "";
                        if (isCommand) {
                            article.getmPraisedList().add(praised);
                            article.setmIsPraised("1");
                            holder.goodButton.setImageResource(R.drawable.good_pressed);
                            article.setPraisedCount(article.getPraisedCount() + 1);
                        } else {
                            article.setmIsPraised("0");
                            article.setPraisedCount(article.getPraisedCount() - 1);
                            holder.goodButton.setImageResource(R.drawable.good_normal);
                            for (Article2praisedEntity praise : article.getmPraisedList()) {
                                if (praise.getmUserName().equals(info.UserName)) {
                                    article.getmPraisedList().remove(praise);
                                    // The break right after remove stops the for-each before it
                                    // touches the changed list again.
                                    break;
                                }
                            }
                        }
                        // The cached praise text is cleared so showPraisedList rebuilds it from
                        // the changed list. The line is hidden when no praises are left.
                        article.setStrPraised("");
                        if (article.getmPraisedList() != null && article.getmPraisedList().size() != 0) {
                            showPraisedList(holder.praisedText, article);
                        } else {
                            holder.praisedText.setVisibility(View.GONE);
                        }
                        // Operation 1 tells the server about the toggle. The response is not used,
                        // so the local state stays as it is.
                        String loginUserName = Setting.loadUserInfo(context).UserName;
                        MobileCircleApi.operateArticle(context,
                                loginUserName, article.getmID(),
                                1, curIsPraised, "",
                                new MobileCircleApi.ResultCallback() {
                                    @Override
                                    public void onStart(String result) {
                                    }

                                    @Override
                                    public void onFailure(String result) {
                                    }

                                    @Override
                                    public void onCancel(String result) {
                                    }


                                    @Override
                                    public void onSuccess(Object object) {
                                    }
                                });
                    } else {
                        MobileToolUtils.showLogin(context);
                    }
                }
            });

        }

        /**
         * Plain content gets links through setTextWithLinks. When the article has an ad string,
         * its title is appended to the content as a clickable range.
         */
        public void bindContent(MyTextViewEx infoTextView, final ArticleEntity article) {
            String htmlString = article.getAdStr();
            if (TextUtils.isEmpty(htmlString)) {
                infoTextView.setTextWithLinks(article.getmContent());
            } else {
                // The ad string is split on a literal '|'. For example, "A|B" gives title A and
                // link B, while "A" alone gives title A and an empty link.
                String[] strs = htmlString.split("\\|");
                String title = htmlString;
                if (strs.length > 0) {
                    title = strs[0];
                }
                final String link = strs.length > 1 ? strs[1] : "";
                String content = article.getmContent() + title;
                // parseFaces turns the combined text into a SpannableString, and the ad title span
                // is then applied to it.
                SpannableString out = infoTextView.parseFaces(article.getmContent() + title);
                // The title occupies [content length, total length). For example, content "hi"
                // plus title "Go" gives the range [2, 4).
                int start = article.getmContent().length();
                int end = content.length();
                if ((start >= 0) && (end >= 0) && end <= content.length()) {
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is set before the link runs because the text view's own
                            // click listener fires for the same tap; that listener sees the flag,
                            // clears it and skips opening the reply detail.
                            MobileToolUtils.h5ClickFlag = true;
                            // A link ending in "MobileCricleVideoList" opens a PageHostWindow in
                            // the launcher; any other link goes to AppIntents.openUrl.
                            if (link != null && link.endsWith("MobileCricleVideoList")) {
                                Launcher.getInstance(context).openWindow(new PageHostWindow(context,
                                                Setting.loadUserInfo(context).UserName,
                                                ((Launcher) context).createWindowLayoutParams()),
                                        "MobileCricleVideoList",
                                        context.getString(R.string.recreation_center),
                                        "");
                            } else {
                                AppIntents.openUrl(context, link);
                            }
                        }
                    };
                    { 
                        if ((end >= start) && (start >= 0) )
                      {
                          out.setSpan(new ClickSpan(listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                      }
                    }
                    {
                        if ((end >= start) && (start >= 0) )       
                        {
                            out.setSpan(new NoUnderlineSpan(context.getResources().getColor(R.color.text_color_username)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);                        }
                    }
                }
                // A LinkMovementMethod is needed for the ClickSpan to receive taps.
                infoTextView.setMovementMethod(LinkMovementMethod.getInstance());
                infoTextView.setClickable(true);
                infoTextView.setText(out);

                // 为动态内容中的网址设置链接
                try {
                    // Adds links with the custom scheme prefix to matches of this pattern. Any
                    // exception is ignored, so the ad text stays as set.
                    Pattern urls = Pattern.compile("[http|https]+[://]+[0-9A-Za-z:/[-]_#[?][=][.][&][%]]*");
                    Linkify.addLinks(infoTextView, urls, String.format("%s/?%s=", "com.bramenex.content://message_private_url", "uid"));
                } catch (Exception ex) {

                }
            }
            // A long press copies the raw content to the clipboard, without the ad title.
            infoTextView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager clip = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(article.getmContent());
                    ToastUtils.show(R.string.copy_tips);
                    return true;
                }
            });
            infoTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap that already went to a span consumes the flag and stops here; any
                    // other tap opens the reply detail.
                    if (MobileToolUtils.h5ClickFlag) {
                        MobileToolUtils.h5ClickFlag = false;
                        return;
                    }
                    Launcher.getInstance(context).showCircleReplyDetail(article);
                }
            });
        }

        /**
         * Draws the reply block from the text buildReplyText returns, then attaches spans. Offsets
         * are worked out again by rebuilding the same text in parallel, so the layout here must
         * match buildReplyText exactly.
         */
        public void bindReplies(final MyTextViewEx replyViewTv, final ArticleEntity article, final boolean isNoShadow) {
            List<Article2ReplyEntity> list = article.getmReplyList();
            String replyContent = buildReplyText(article, list);
            // No replies and no cached text means nothing is drawn and the view keeps its current
            // state.
            if (TextUtils.isEmpty(replyContent)) {
                return;
            }
            final SpannableString spannableString = replyViewTv.parseFaces(replyContent);
            if (list != null && list.size() > 0) {
                String content = "";
                int index = 0;
                // Each entry is either "nick: text" or "nick" + reply label + "toNick: text", with
                // a newline between entries. For example, "Ann: hi" gives the name range [0, 3)
                // and the text range [3, 7).
                for (final Article2ReplyEntity entity : list) {
                    index++;
                    String nick = entity.getmUserNick();
                    String toNick = entity.getToUserNick();
                    String replyString = entity.getmContent();
                    String replyString2 = context.getString(R.string.reply);
                    int start = 0, end = 0, start2 = 0, end2 = 0;
                    if (TextUtils.isEmpty(toNick)) {
                        start = (content + nick).length() - nick.length();
                        end = (content + nick).length();
                        content = content + nick + ": " + replyString;
                        start2 = -1;
                        end2 = -1;
                    } else {
                        // For a reply-to-reply both names get spans: the author's at [content,
                        // content + nick) and the addressee's as the last toNick-length characters
                        // before the colon.
                        start = content.length();
                        end = (content + nick).length();
                        start2 = (content + nick + replyString2 + toNick).length() - toNick.length();
                        end2 = (content + nick + replyString2 + toNick).length();
                        content = content + nick + replyString2 + toNick + ": " + replyString;
                    }
                    if (index < list.size()) {
                        content += "\n";
                    }
                    // The text range is measured back from the current end, so it covers ": " plus
                    // the reply body.
                    int end4 = content.length();
                    int start4 = end4 - (": " + replyString).length();

                    //评论用户名
                    if ((start >= 0) && (end >= 0) && end <= replyContent.length()) {
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!targetUserName.equals(entity.getmUserName())) {
                                    Launcher.getInstance(context).openWindow(
                                            new HostWindow(context, entity.getmUserName(), ((Launcher) context)
                                                    .createWindowLayoutParams()),
                                            "FriendViewControl", context.getString(R.string.personal_homepage),
                                            "");
                                }
                            }
                        };
                        {
                            if ((end >= start) && (start >= 0) )        {
                                spannableString.setSpan(new ClickSpan(listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);                 }
                        }
                        {
                            if ((end >= start) && (start >= 0) )     {
                                spannableString.setSpan(new NoUnderlineSpan(context.getResources().getColor(R.color.text_color_username)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                    }

                    // Each span is set only when its end fits inside replyContent, which can be a
                    // cached string of a different length.
                    if ((start2 >= 0) && (end2 >= 0) && end2 <= replyContent.length()) {
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!targetUserName.equals(entity.getToUserName())) {
                                    Launcher.getInstance(context).openWindow(
                                            new HostWindow(context, entity.getToUserName(), ((Launcher) context)
                                                    .createWindowLayoutParams()),
                                            "FriendViewControl", context.getString(R.string.personal_homepage),
                                            "");
                                }
                            }
                        };
                        {
                            if ((end2 >= start2) && (start2 >= 0) )        {
                                spannableString.setSpan(new ClickSpan(listener), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        {
                            if ((end2 >= start2) && (start2 >= 0) )      {
                                spannableString.setSpan(new NoUnderlineSpan(context.getResources().getColor(R.color.text_color_username)), start2, end2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                    }
                    //评论内容
                    if ((start4 >= 0) && (end4 >= 0) && end4 <= replyContent.length()) {
                        final String finalNick1 = nick;
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(entity.getmUserName())) {
                                    openReplyDialog(article, replyViewTv, entity.getmUserName(), finalNick1);
                                }
                            }
                        };
                        {
                            // The reply text gets a ReplySpan: a tap opens a reply to that
                            // commenter, and a long press may open the reply menu.
                            if ((end4 >= start4) && (start4 >= 0) )        {
                                spannableString.setSpan(new ReplySpan(replyViewTv, article, entity, isNoShadow), start4, end4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        {
                            if ((end4 >= start4) && (start4 >= 0) )    {
                                spannableString.setSpan(new NoUnderlineSpan(context.getResources().getColor(R.color.text_color_666)), start4, end4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                    }
                }
            }
            if (replyContent != null) {
                // When fewer replies are loaded than the reply count, the last "more>>>"
                // characters link to the full reply detail.
                if (list != null && list.size() < article.getReplyCount()) {
                    String lastText = "" + context.getString(R.string.more) + ">>>";
                    int start3 = replyContent.length() - (lastText).length();
                    int end5 = replyContent.length();
                    if ((start3 >= 0) && (end5 >= 0) && end5 <= replyContent.length()) {
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Launcher.getInstance(context).showCircleReplyDetail(article);
                            }
                        };
                        {
                            if ((end5 >= start3) && (start3 >= 0) )        {
                                spannableString.setSpan(new ClickSpan(listener), start3, end5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }

                        {
                            if ((end5 >= start3) && (start3 >= 0) )     {
                                spannableString.setSpan(new NoUnderlineSpan(context.getResources().getColor(R.color.text_color_username)), start3, end5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                    }
                }

                // LinkTouchMovementMethod handles taps and long presses on the spans.
                replyViewTv.setMovementMethod(new LinkTouchMovementMethod());
                replyViewTv.setClickable(true);
                replyViewTv.setText(spannableString);

                // With praises above (isNoShadow true), the top padding is 0 so the two blocks
                // join. Otherwise both vertical paddings are imagePadding.
                if (!isNoShadow) {
                    replyViewTv.setPadding(padding, imagePadding, padding, imagePadding);
                } else {
                    replyViewTv.setPadding(padding, 0, padding, imagePadding);
                }
                replyViewTv.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returns the cached reply string when there is one. Otherwise it builds the string from
         * the list; the result is returned, not stored.
         */
        private String buildReplyText(ArticleEntity article, List<Article2ReplyEntity> list) {
            String replyContent = article.getStrReply();
            if (TextUtils.isEmpty(replyContent)) {
                if (list != null && list.size() > 0) {
                    int index = 0;
                    for (final Article2ReplyEntity entity : list) {
                        index++;
                        String nick = entity.getmUserNick();
                        String toNick = entity.getToUserNick();
                        String replyString = entity.getmContent();
                        String replyString2 = context.getString(R.string.reply);

                        String rstr = "";
                        if (TextUtils.isEmpty(toNick)) {
                            rstr = nick + ": " + replyString;
                        } else {
                            rstr = nick + replyString2 + toNick + ": " + replyString;
                        }
                        // The newline goes only between entries, so the last line has none.
                        if (index < list.size()) {
                            rstr += "\n";
                        }
                        replyContent = replyContent + rstr;
                    }
                    // For example, two loaded replies with a reply count of 5 add "\n" plus the
                    // "more" label and ">>>".
                    if (list.size() < article.getReplyCount()) {
                        String lastText = "" + context.getString(R.string.more) + ">>>";
                        replyContent = replyContent + "\n" + lastText;
                    }
                }
            }
            return replyContent;
        }

        class DownloadAdHolder {
            ImageView headImage;
            ImageView iconImage;
            TextView titleText;
            Button downloadButton;
            ImageView downloadImage;
        }
    }

    /**
     * Draws the "liked by" line. The nicks are joined with no separator and cached in strPraised.
     * The line is hidden when the list is empty, and nothing happens when it is null.
     */
    public void showPraisedList(TextView praisedText, final ArticleEntity article) {
        List<Article2praisedEntity> list = article.getmPraisedList();
        if (list == null) {
            return;
        }
        String praiseContent = article.getStrPraised();
        if (TextUtils.isEmpty(praiseContent)) {
            for (Article2praisedEntity entity : list) {
                if (!TextUtils.isEmpty(praiseContent)) {
                    praiseContent = praiseContent + "" + entity.getmUserNick();
                } else {
                    praiseContent = entity.getmUserNick();
                }
            }
            article.setStrPraised(praiseContent);
        }
        // The text starts with "? ". When the server count is above the number of loaded names,
        // the formatted count tip follows; for example, names A and B with a count of 7 give "?
        // AB" plus the tip with 7.
        if (article.getPraisedCount() > list.size()) {
            praiseContent = "? " + praiseContent + String.format(context.getString(R.string.praised_count_tips), "" + article.getPraisedCount());
        } else {
            praiseContent = "? " + praiseContent;
        }
        final SpannableString spannableString = new SpannableString(praiseContent);
        String content = "";
        for (Article2praisedEntity entity : list) {
            if (TextUtils.isEmpty(content) || "? ".equals(content)) {
                content = content + entity.getmUserNick();
            } else {
                content = content + "" + entity.getmUserNick();
                int start = content.length() - entity.getmUserNick().length();
            }
        }
        if (article.getmPraisedList() == null
                || article.getmPraisedList().size() == 0) {
            praisedText.setVisibility(View.GONE);
        } else {
            praisedText.setText(spannableString);
            praisedText.setMovementMethod(LinkMovementMethod.getInstance());
            praisedText.setClickable(true);
            praisedText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Stores the new window size and rebinds the rows. bindImages and the novel row read it on
     * every bind; the video and banner sizes are set only when a row is first built.
     */
    @Override
    public void updateLayout(AbsoluteLayout.LayoutParams layoutParams2) {
        layoutParams = layoutParams2;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Follows the author through AppIntents.postWithCallback. Once the callback reports a result,
     * the local relationship becomes "1".
     */
    public void followUser(final ArticleEntity article) {
        AppIntents.postWithCallback(context, article.getmUserName(), new ResultCallback() {

            @Override
            public void onResult(Object t) {
                article.setmRelationship("1");
            }
        });
    }

    /**
     * The confirmation names the author by nick, falling back to user name and then to an empty
     * string.
     */
    protected void confirmUnfollow(final ArticleEntity article) {
        String s = article.getmNickName();
        if (TextUtils.isEmpty(s)) {
            s = article.getmUserName();
            if (TextUtils.isEmpty(s)) {
                s = "";
            }
        }
        String tip = BooleanUtils.formatString(context, R.string.cancle_attention_ensure, s);
        CommonDialog dialog = new CommonDialog(context);
        dialog.setDialogTitle(context.getString(R.string.Tips));
        dialog.setMessageText(tip);
        dialog.setConfirmButton(context.getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelFollow(article);
                    }
                });
        dialog.setCancelButton(context.getString(R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        dialog.show();
    }

    /**
     * manageFriend with operation 4 cancels the follow. A success value of "1" moves relationship
     * 3 to 2 and 1 to 4, then refreshes the friend and fan data.
     */
    private void cancelFollow(final ArticleEntity article) {
        MobileCircleApi.manageFriend(context, Setting.loadUserInfo(context).UserName, article.getmUserName(), 4, new MobileCircleApi.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                String result = String.valueOf(((com.bramenex.mobilecircle.entity.AttentationResultEntity) object).getSuccess());
                if ("1".equals(result)) {
                    ToastUtils.show(context, context.getString(R.string.cancle_attention_success));
                    if (article.getmRelationship().equals("3")) {
                        article.setmRelationship("2");//取消关注
                    } else if (article.getmRelationship().equals("1")) {
                        article.setmRelationship("4");//取消关注
                    }
                    MobileToolUtils.refreshFriendsAndFans(context);
                }
            }

            @Override
            public void onStart(String result) {

            }


            @Override
            public void onFailure(String result) {

            }

            @Override
            public void onCancel(String result) {

            }
        });
    }

    /**
     * Opens the share panel for one article unless MobileToolUtils says the feature is
     * unavailable. The text and image depend on the info type.
     */
    public void shareArticle(final Activity activity, ArticleEntity article) {
        if (MobileToolUtils.isFeatureUnavailable(context)) {
            return;
        }
        String imageUrl = "";
        // The share link is the server base URL plus the share page with this article's id.
        final String url = Setting.serverBaseUrl + "api/shareArticle.aspx?id=" + article.getmID() + "&isFromThemeCenter=false";
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle(activity.getString(R.string.share_app));

        oks.setTitleUrl(url);
        String content = "";
        int type = BooleanUtils.toInt(article.getmInfoType());
        switch (type) {
            case 2:

                // Image posts put the content into image_share_content and cut the result to 100
                // characters.
                content = activity.getString(R.string.image_share_content, article.getmContent());
                if (content.length() > 100) {
                    content = content.substring(0, 100);
                }
                // Types 2 and 1 use the first file's URL as the image, so their file list must not
                // be empty.
                imageUrl = article.getmFileList().get(0).getmUrl();
                break;
            case 1:
                content = activity.getString(R.string.theme_share_content);
                imageUrl = article.getmFileList().get(0).getmUrl();
                break;
            case 3:
            case 6:

                content = activity.getString(R.string.video_share_content, article.getmNickName());
                List<Article2FileEntity> files = article.getmFileList();
                // Video posts pick the cover with the same .jpg/.jpeg rule as bindArticle, and
                // only when two files exist.
                if (files != null && files.size() > 1) {
                    String url1 = files.get(0).getmUrl();
                    String url2 = files.get(1).getmUrl();
                    imageUrl = null;
                    if (url1 != null && (url1.contains(".jpg") || url1.toLowerCase().contains(".jpeg"))) {
                        imageUrl = url1;
                    } else {
                        imageUrl = url2;
                    }
                }
                break;
            case 4:
                content = activity.getString(R.string.voice_share_content, article.getmNickName());
                break;
            default:
                content = article.getmNickName() + ":" + article.getmContent();
                break;
        }
        oks.setText(content);
        // With no image URL, the app icon is copied to shareDir/shareicon.png under the sdcard
        // root and shared as a local file.
        if (TextUtils.isEmpty(imageUrl)) {
            String filePath = Setting.sdcardRoot + "shareDir/";
            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String savePath = filePath + "shareicon.png";
            com.bramenex.Setting.copyRawResource(context, Integer.valueOf(R.drawable.icon), savePath);
            oks.setImagePath(filePath + "shareicon.png");
        } else {
            oks.setImageUrl(imageUrl);
        }

        oks.setUrl(url);
        oks.setComment(content);
        oks.setSite(activity.getString(R.string.share_app));

        // The "package_eng" channel sets the platform from Twitter.NAME.
        if (Launcher.getInstance(context).getPackageChannel().equals("package_eng")) {
            //英文版加入twitter
            oks.setPlatform(Twitter.NAME);
        }
        oks.setSiteUrl(url);
        final String finalContent = content;
        // Adjusts each platform's title and text. Every URL gets "&type=" plus the platform name,
        // so the share page can tell where it was opened from.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("WechatMoments".equals(platform.getName())) {
                    paramsToShare.setTitle(finalContent);
                } else if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setText(finalContent + url);
                    paramsToShare.setTitle(activity.getString(R.string.share));
                } else {
                    paramsToShare.setTitle(activity.getString(R.string.share));
                }
                paramsToShare.setUrl(url + "&type=" + platform.getName());
                paramsToShare.setSiteUrl(url + "&type=" + platform.getName());
                paramsToShare.setTitleUrl(url + "&type=" + platform.getName());
            }
        });
        oks.show(activity);
    }

    /**
     * Shows a two-entry menu, "Delete" and "Reply", for a reply. ReplyOperateListener receives the
     * choice together with the article, reply, text view and padding flag.
     */
    public void showReplyMenu(final MyTextViewEx replyViewTv, final ArticleEntity article, final Article2ReplyEntity reply, final boolean isNoShadow) {
        Object[] menuItems = new Object[1];
        Object[] no = new Object[2];
        no[0] = context.getString(R.string.delete_reply) + ":Delete";
        no[1] = context.getString(R.string.reply_reply) + ":Reply";

        menuItems[0] = no;
        try {
            final MenuPanel replyMenuPanel = new MenuPanel(context, (Object[]) menuItems[0]);
            replyMenuPanel.setTag("MenuPanel_1");
            replyMenuPanel.setListener(
                    new ReplyOperateListener(ArticleListView2.this, Objects.requireNonNull(new EventPool()), article, reply, replyViewTv, isNoShadow));
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).desktopLayout.addView(replyMenuPanel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Span over a reply's text. A tap starts a reply to that commenter, and a long press can open
     * the reply menu.
     */
    public class ReplySpan extends LinkSpan {
        private MyTextViewEx replyViewTv;
        private ArticleEntity article;
        private Article2ReplyEntity reply;
        private boolean isNoShadow;

        public ReplySpan(MyTextViewEx replyViewTv, ArticleEntity article, Article2ReplyEntity reply, boolean isNoShadow) {
            super();
            this.replyViewTv = replyViewTv;
            this.article = article;
            this.reply = reply;
            this.isNoShadow = isNoShadow;
        }

        @Override
        public void onReplyLongPress(View v) {
            String loginUserName = Setting.loadUserInfo(context).UserName;
            // The menu opens only when one of these name checks on the logged-in user passes, such
            // as being the reply's or the article's author.
            if (loginUserName.equals(reply.getmUserName()) || loginUserName.equals(article.getmUserName()) || loginUserName.equals("")) {
                showReplyMenu(replyViewTv, article, reply, isNoShadow);
            }
        }

        @Override
        public void onClick(View widget) {

            // The reply is addressed to the commenter and shown with their nick in the hint.
            if (!TextUtils.isEmpty(reply.getmUserName())) {
                // 评论的评论
                openReplyDialog(article, replyViewTv, reply.getmUserName(), reply.getmUserNick());
            }
            // A tag left on the widget is cleared after the click is handled.
            if (widget.getTag() != null) {
                widget.setTag(null);
                return;
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
        }
    }


    /**
     * Posts one animation frame 500 ms later. Each frame advances the icon once, so the caller
     * must keep scheduling to animate, and cancelPlayMessages removes any frame still pending.
     */
    public void scheduleIconAnim(final TextView voiceIcon) {
        if (messageHandler != null) {
            Message msg = new Message();
            msg.obj = voiceIcon;
            msg.what = 1995;
            messageHandler.sendMessageDelayed(msg, 500);
        }
    }

    private void playVideo(String wallUrl) {
        // The file name comes from DownloadUtils for the "wall_vedio" category. An existing file
        // is applied as a video wallpaper at once; otherwise the download starts.
        String savePath = DownloadUtils.buildSavePath(context, wallUrl, "wall_vedio");
        File file = new File(savePath);
        if (file.exists()) {
            VideoWallpaperHelper.applyVideoWallpaper(context, file.getAbsolutePath());
        } else {
            DownloadUtils.startDownload(wallUrl, "wall_vedio", true, context);
        }

    }

    private void recordMenuPosition(View view) {
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        // The popup anchor is the view's screen left plus size4, and its bottom (top + height)
        // plus size8.
        Setting.popupX = position[0] + Setting.size4;
        Setting.popupY = position[1] + view.getHeight() + Setting.size8;

    }

    /**
     * Builds the range menu for one's own post from the global rangeList, and does nothing while
     * that list is null. The three layouts depend on whether the post is public and still pinned.
     */
    private void showRangeMenu(final ArticleEntity article) {
        if (com.bramenex.Setting.rangeList == null) {
            return;
        }
        Object[] menuItems = new Object[1];
        Object[] no;
        // A non-public post gets delete in slot 0 and ranges 1 onward in the next slots. For
        // example, 4 ranges give delete plus ranges 1, 2 and 3.
        if (!"1".equals(article.getIsPublic())) {
            no = new Object[com.bramenex.Setting.rangeList.size()];
            no[0] = context.getString(R.string.MenuDeleteFile) + ":DeleteArticle";
            if (com.bramenex.Setting.rangeList != null && com.bramenex.Setting.rangeList.size() > 0) {
                for (int i = 1; i < com.bramenex.Setting.rangeList.size(); i++) {
                    Range range = com.bramenex.Setting.rangeList.get(i);
                    no[i] = range.getRangeContent() + "(" + range.getBeanNumber() + context.getString(R.string.magicbean) + "):SetRange" + range.getRangeType();
                }
            }
        } else {
            // A public post with a future expiry offers only delete and cancel-top.
            if (AppIntents.isFutureDate(article.getExpireTime())) {
                no = new Object[2];
                no[0] = context.getString(R.string.MenuDeleteFile) + ":DeleteArticle";
                no[1] = context.getString(R.string.cancel_top) + ":CANCELTOP";
            } else {
                // An expired public post gets delete plus ranges 2 onward. For example, 4 ranges
                // give [delete, r2, r3].
                no = new Object[com.bramenex.Setting.rangeList.size() - 1];
                no[0] = context.getString(R.string.MenuDeleteFile) + ":DeleteArticle";
                if (com.bramenex.Setting.rangeList != null && com.bramenex.Setting.rangeList.size() > 0) {
                    for (int i = 2; i < com.bramenex.Setting.rangeList.size(); i++) {
                        Range range = com.bramenex.Setting.rangeList.get(i);
                        no[i - 1] = range.getRangeContent() + "(" + range.getBeanNumber() + context.getString(R.string.magicbean) + "):SetRange" + range.getRangeType();
                    }
                }
            }
        }
        menuItems[0] = no;
        try {
            final MenuPanel replyMenuPanel = new MenuPanel(context, (Object[]) menuItems[0]);
            replyMenuPanel.setTag("MenuPanel_1");
            replyMenuPanel.setListener(Objects.requireNonNull(new EventPool()).new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent event) {
                    String para = event.getPara().toString();
                    if (para.equals("DeleteArticle")) {
                        confirmDeleteArticle(article);
                    } else if (para.equals("CANCELTOP")) {
                        setArticleRange(article, 7);
                    } else if (para.startsWith("SetRange")) {
                        // "SetRange" plus the range type is turned back into an int and used as
                        // the range.
                        setArticleRange(article, BooleanUtils.toInt(para.replace("SetRange", "")));
                    }
                }
            });
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).desktopLayout.addView(replyMenuPanel);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 设置动态的发布范围，7为取消置顶
     */
    private void setArticleRange(final ArticleEntity article, final int range) {
        // Range 7 sends operation 5 with an empty parameter to unpin. Any other range sends
        // operation 4 with the range number.
        final UserInfo info = Setting.loadUserInfo(context);
        String param = "" + range;
        int operate = 4;
        if (range == 7) {
            operate = 5;
            param = "";
        } else {
            // The range value indexes rangeList directly, so range types must match list
            // positions. If the cost is above the user's MoBi, the recharge dialog opens and no
            // request is sent.
            if (com.bramenex.Setting.rangeList.get(range).getBeanNumber() > Setting.loadUserInfo(context).MoBi) {
                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context).showRechargeDialog();
                }
                return;
            }
        }
        MobileCircleApi.operateArticle(context, info.UserName,
                article.getmID(),
                operate, param, "",
                new MobileCircleApi.ResultCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        ToastUtils.show(R.string.operation_success);
                        // On success, unpinning marks the post not public. A range above 2 moves
                        // the post to the top of the list and takes its cost off the loaded MoBi;
                        // for example, a cost of 50 turns 120 into 70.
                        if (range == 7) {
                            //普通发布
                            article.setIsPublic("0");
                            adapter.notifyDataSetChanged();
                        } else {
                            if (range > 2) {
                                articles.remove(article);
                                articles.add(0, article);
                                adapter.notifyDataSetChanged();
                                info.MoBi -= com.bramenex.Setting.rangeList.get(range).getBeanNumber();
                                MobileToolUtils.refreshMobileCircle(context);
                            }
                        }
                    }

                    @Override
                    public void onStart(String result) {
                    }

                    @Override
                    public void onFailure(String result) {
                        ToastUtils.show(R.string.operation_fail);
                    }

                    @Override
                    public void onCancel(String result) {

                    }
                });
    }

}
