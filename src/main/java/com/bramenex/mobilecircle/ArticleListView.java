/*
 * Displays one circle article, either loaded by id or passed in ready-made, in a pull-to-refresh
 * list, and lets the user like, reply to, share, pin, delete and follow from it. The inner
 * ArticleAdapter picks a row layout from the article's info type (images, text, video or voice)
 * and binds the header, content, likers and a span-built reply block. Taps on those spans and
 * buttons call back into outer methods that open menus, the reply dialog or other Launcher
 * windows. Network work goes through MobileCircleApi callbacks, which change the shared articles
 * list or the entity and then refresh the adapter, partly through the handler's message codes.
 * Playback state lives in playingPosition, videoPlaying and voiceFrameIndex, and onPause and
 * onDestroy stop playback and clear pending handler messages.
 */
package com.bramenex.mobilecircle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.bramenex.QQUserInfo;
import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.control.MenuPanel;
import com.bramenex.control.SoundPlayer;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.chatface.ChatFaceRelativeLayout;
import com.bramenex.mobilecircle.entity.Article2FileEntity;
import com.bramenex.mobilecircle.entity.Article2ReplyEntity;
import com.bramenex.mobilecircle.entity.Article2praisedEntity;
import com.bramenex.mobilecircle.entity.ArticleEntity;
import com.bramenex.mobilecircle.entity.Range;
import com.bramenex.mobilecircle.tool.ClickSpan;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.NoUnderlineSpan;
import com.bramenex.mobilecircle.view.LinkSpan;
import com.bramenex.mobilecircle.view.LinkTouchMovementMethod;
import com.bramenex.mobilecircle.view.MyEditTextEx;
import com.bramenex.mobilecircle.view.MyTextViewEx;
import com.bramenex.newmobiletool.AppIntents;
import com.ixvaria.CjkLengthFilter;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.FileDownloader;
import com.sollanix.data.UserInfo;
import com.sollanix.jcvideoplayer.JCVideoPlayer;
import com.sollanix.jcvideoplayer.JCVideoPlayerStandard;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Implements SubWindow so a host can call getView, updateLayout and the lifecycle hooks. Both
 * constructors build the list and the adapter before any loading starts.
 */
public class ArticleListView implements SubWindow {
    Context context;
    private ViewGroup rootView;
    private Dialog replyDialog;
    private PullToRefreshListView listView;
    /**
     * Holds 1 while a reply page request is in flight (set in onStart) and 2 otherwise.
     * loadArticles will not start while it is 1, and among the callbacks only onCancel sets it
     * back to 2.
     */
    public int loadState = 2;
    private ChatFaceRelativeLayout chatFaceLayout;
    private MyEditTextEx chatInput;
    private Button sendButton;
    private ArticleEntity replyArticle;
    private ArticleEntity article;
    /**
     * Adapter position of the row whose video is playing, or -1 when none is. The player callbacks
     * in bindArticle set and clear it, and the scroll listener reads it.
     */
    int playingPosition = -1;
    boolean videoPlaying = false;
    /**
     * Target of the reply being written. It is empty for a reply to the article itself, or holds
     * the user name and nickname of the reply being answered. showReplyInput sets these and
     * sendReply sends and records them.
     */
    private String replyToUserName = "", replyToUserNick = "";
    /**
     * pageIndex is the page number passed to getArticleReplies: pull-down sets it to 0 and pull-up
     * increments it. pageSize asks for 50 replies per request.
     */
    private int pageIndex = 1, pageSize = 50;
    ArticleAdapter adapter;
    /**
     * Index into voiceFrameIcons of the frame the next 1995 message shows. It cycles 0, 1, 2, 0.
     */
    int voiceFrameIndex = 0;
    int[] voiceFrameIcons = new int[]{R.drawable.voice1, R.drawable.voice2, R.drawable.voice3};
    /**
     * The adapter is given this same list object through setArticles. Adds and removes here
     * therefore show after notifyDataSetChanged, without calling setArticles again.
     */
    private List<ArticleEntity> articles = new ArrayList<ArticleEntity>();
    /**
     * Its width sizes the video players (16:9) and the image grid cells. updateLayout replaces it.
     */
    private AbsoluteLayout.LayoutParams layoutParams;
    /**
     * Horizontal padding of the reply block, read from a dimension in onCreate and applied in
     * bindReplies.
     */
    private int padding;
    /**
     * Vertical padding of the reply block. bindReplies drops it at the top when a likers line sits
     * above the block.
     */
    private int imagePaddingTop;

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onCreate() {
        // Starts paging from 0, the same page a pull-down asks for.
        pageIndex = 0;
        padding = context.getResources().getDimensionPixelSize(R.dimen.padding_10);
        context.getResources().getDimensionPixelSize(R.dimen.padding_7);
        imagePaddingTop = context.getResources().getDimensionPixelSize(R.dimen.mobile_circle_imageview_padding_13);
    }

    @Override
    public void dismiss() {
    }

    @Override
    public void onDestroy() {
        // Each teardown step inside the try is best-effort. An exception from the dialog or the
        // player is swallowed, so the views below are still removed and the handler still cleared.
        try {
            if (replyDialog != null && replyDialog.isShowing())
                replyDialog.dismiss();
            // Clears the playing-row state before calling JCVideoPlayer.r(). This is the same
            // sequence the scroll listener uses for a row that has left the screen.
            if (videoPlaying) {
                playingPosition = -1;
                videoPlaying = false;
                JCVideoPlayer.r();
            }
            if (com.sollanix.jcvideoplayer.JCMediaManager.instance() != null)
                com.sollanix.jcvideoplayer.JCMediaManager.instance().release();
        } catch (Exception e) {

        }
        rootView.removeAllViews();
        // A null token removes every pending message and callback, including a queued 1995 voice
        // frame and a 1994 refresh. None of them can then run against the views just removed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        // Pausing the window stops an inline video the same way, and resets the tracking fields so
        // the scroll listener has nothing left to stop.
        if (videoPlaying) {
            playingPosition = -1;
            videoPlaying = false;
            JCVideoPlayer.r();
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void updateLayout(AbsoluteLayout.LayoutParams lp) {
        // Stores the new size and rebinds the visible rows, so bindImages recomputes the grid
        // cells from the new width. Video player sizes are set in bindHolderViews, which runs only
        // when a row is inflated, so they follow the new width only for rows inflated later.
        layoutParams = lp;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void stopVoiceAnimation() {
        // Drops any queued voice frame. It is called before each new animation start and when
        // playback completes.
        handler.removeMessages(1995);
    }

    /**
     * Fills the likers line from the entity's praised list and shows the line only when that list
     * has entries.
     */
    public void showPraisedList(TextView likersView, ArticleEntity entity) {
        List<Article2praisedEntity> praisedList = entity.getmPraisedList();
        String likerNames = entity.getStrPraised();

        // The joined nickname text is cached on the entity through setStrPraised. It is rebuilt
        // only when that cache is empty, and the like button clears the cache to force a rebuild.
        if (TextUtils.isEmpty(likerNames)) {
            // Nicknames are joined with an empty separator, so nicks A and B give AB.
            for (Article2praisedEntity praisedEntity : praisedList) {
                if (!TextUtils.isEmpty(likerNames)) {
                    likerNames = likerNames + "" + praisedEntity.getmUserNick();
                } else {
                    likerNames = praisedEntity.getmUserNick();
                }

            }

            entity.setStrPraised(likerNames);
        }

        String finalLikerText = "";
        // When the server's total exceeds the number of names carried, praised_count_tips is
        // formatted with that total and appended. For example, three names with PraisedCount 10
        // give the names followed by the tip filled with 10.
        if (entity.getPraisedCount() > praisedList.size()) {
            finalLikerText = finalLikerText + likerNames + String.format(context.getString(R.string.praised_count_tips), ("" + entity.getPraisedCount()));
        } else {
            finalLikerText = finalLikerText + likerNames;
        }

        SpannableString strSpan = new SpannableString(finalLikerText);

        String likers = "";
        for (Article2praisedEntity praisedEntity : praisedList) {
            if (!TextUtils.isEmpty(likers) && !"".equals(likers)) {
                likers = likers + "" + praisedEntity.getmUserNick();
                int end = likers.length() + praisedEntity.getmUserNick().length();
                end = likers.length();
            } else {
                likers = likers + praisedEntity.getmUserNick();
                int end = likers.length();
            }
        }

        // The line is hidden when the praised list is empty. Otherwise it gets LinkMovementMethod
        // and is made clickable.
        if (entity.getmPraisedList() != null && entity.getmPraisedList().size() != 0) {
            likersView.setText(strSpan);
            likersView.setMovementMethod(LinkMovementMethod.getInstance());
            likersView.setClickable(true);
            likersView.setVisibility(View.VISIBLE);
        } else
            likersView.setVisibility(View.GONE);
    }

    /**
     * Asks for confirmation before unfollowing the article's author. Confirm calls
     * cancelAttention; cancel only closes the dialog.
     */
    protected void confirmCancelAttention(final ArticleEntity a) {
        // The name shown falls back from nickname to user name, then to an empty string, before
        // being formatted into cancle_attention_ensure.
        String userName = a.getmNickName();
        if (TextUtils.isEmpty(userName)) {
            userName = a.getmUserName();
            if (TextUtils.isEmpty(userName))
                userName = "";
        }
        userName = BooleanUtils.formatString(context, R.string.cancle_attention_ensure, userName);
        CommonDialog dialog = new CommonDialog(context);
        dialog.setDialogTitle(context.getString(R.string.Tips));
        dialog.setMessageText(userName);

        dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelAttention(a);

            }
        });
        dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Opens an article by id. The list starts empty and is filled when loadSingleArticle's request
     * returns.
     */
    public ArticleListView(Context context, String articleId, AbsoluteLayout.LayoutParams layoutParams) {
        this.context = context;
        this.layoutParams = layoutParams;
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_list, null);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_post);
        listView.j().setSelector(R.color.transparent);
        // Stops an inline video once its row leaves the visible range, so playback does not
        // continue for a row the user can no longer see.
        listView.j().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Visible positions are shifted by the header count so they can be compared
                // directly with playingPosition, which holds an adapter position.
                int firstVisibleItemPosition = listView.j().getFirstVisiblePosition() - listView.j().getHeaderViewsCount();
                int lastVisibleItemPosition = listView.j().getLastVisiblePosition() - listView.j().getHeaderViewsCount();

                // One row above the first visible row is still tolerated. With rows 5 to 9
                // visible, a video at 4 keeps playing, while one at 3 or at 10 is stopped.
                if ((playingPosition < firstVisibleItemPosition - 1 || playingPosition > lastVisibleItemPosition) && videoPlaying) {
                    playingPosition = -1;
                    videoPlaying = false;
                    JCVideoPlayer.r();
                }
            }
        });
        // The adapter is created and attached first, then given the shared list, so the list is in
        // place before any load result arrives.
        listView.a(adapter = new ArticleAdapter(context));
        adapter.setArticles(articles);
        listView.a(new PullRefreshListener());
        // Starts the detail request. Its result is appended to articles and shown through
        // notifyDataSetChanged.
        loadSingleArticle(articleId);
    }

    /**
     * Opens an article that is already loaded. The entity goes into the shared list at once, so
     * the row shows without a request.
     */
    public ArticleListView(Context context, ArticleEntity article, AbsoluteLayout.LayoutParams layoutParams) {
        this.context = context;
        this.article = article;
        this.layoutParams = layoutParams;
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_list, null);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_post);
        listView.j().setSelector(R.color.transparent);
        listView.j().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int firstVisibleItemPosition = listView.j().getFirstVisiblePosition() - listView.j().getHeaderViewsCount();
                int lastVisibleItemPosition = listView.j().getLastVisiblePosition() - listView.j().getHeaderViewsCount();

                if ((playingPosition < firstVisibleItemPosition - 1 || playingPosition > lastVisibleItemPosition) && videoPlaying) {
                    playingPosition = -1;
                    videoPlaying = false;
                    JCVideoPlayer.r();
                }
            }
        });
        listView.a(adapter = new ArticleAdapter(context));
        articles.add(article);
        adapter.setArticles(articles);
        listView.a(new PullRefreshListener());
        // post defers this check until the list has laid out its rows; before that, getChildCount
        // would not yet count them.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Video info types 3 and 6 start on their own. The child at index 1 is used,
                // skipping index 0, and its tag is the VideoViewHolder set in getView.
                int infoType = BooleanUtils.toInt(ArticleListView.this.article.getmInfoType());

                // 如果是视频, 自动播放
                if ((infoType == 3 || infoType == 6)
                        && listView.j().getChildCount() > 1) {
                    View v = listView.j().getChildAt(1);
                    if (v != null) {
                        ArticleAdapter.VideoViewHolder vHolder = (ArticleAdapter.VideoViewHolder) v.getTag();
                        if (vHolder != null && vHolder.videoPlayer != null) {
                            JCVideoPlayer player = vHolder.videoPlayer;
                            // Starts the autoplay by performing a click on the player's e member.
                            player.e.performClick();
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests one page of replies for the current article, where no is the page number. The
     * loadState guard keeps a second request from starting while one is in flight.
     */
    private void loadArticles(int no) {
        if (loadState == 1)
            return;

        MobileCircleApi.getArticleReplies(context, article, no, pageSize, new MobileCircleApi.ResultCallback() {
            @Override
            public void onStart(String msg) {
                loadState = 1;
            }

            @Override
            public void onFailure(String errorMsg) {
                // Steps pageIndex back so the next pull-up asks for the same page again.
                pageIndex--;
            }

            @Override
            public void onCancel(String msg) {
                // Calls t() on the list and sets loadState back to 2, which lets the next
                // loadArticles call through.
                listView.t();
                loadState = 2;
            }

            @Override
            public void onSuccess(Object retObj) {
                // The returned entity replaces the current article. The refresh is posted as
                // message 1994, so the adapter is updated from the handler rather than directly
                // inside the callback.
                article = (ArticleEntity) retObj;
                Message msg = handler.obtainMessage(1994);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Fetches the article detail for articleId as the logged-in user. Only the first entity of the
     * returned list is appended to the shared list; a null or empty result leaves the list
     * unchanged.
     */
    private void loadSingleArticle(String articleId) {
        MobileCircleApi.getArticleDetail(context, Setting.loadUserInfo(context).UserName, articleId, new MobileCircleApi.ResultCallback() {
            @Override
            public void onStart(String msg) {
            }

            @Override
            public void onFailure(String errorMsg) {

            }

            @Override
            public void onCancel(String msg) {
            }

            @Override
            public void onSuccess(Object retObj) {
                List<ArticleEntity> list = (List<ArticleEntity>) retObj;
                if (list == null || list.size() == 0)
                    return;
                article = list.get(0);
                articles.add(article);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs this view and
     * runs these messages there. Code 1993 resets the face panel, 1994 reapplies the article list
     * and calls t() on the list, and 1995 draws one voice animation frame onto the text view it
     * carries.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1993:
                    if (chatFaceLayout != null)
                        chatFaceLayout.resetFacePanel();
                    break;
                case 1994:
                    adapter.setArticles(articles);
                    listView.t();
                    break;

                case 1995:
                    if (msg != null && msg.obj != null && voiceFrameIcons != null) {
                        ((MyTextViewEx) msg.obj).setBackgroundResource(voiceFrameIcons[voiceFrameIndex]);
                        // Advances the frame and wraps after the third icon: 0, 1, 2, then back to
                        // 0.
                        if (++voiceFrameIndex > 2)
                            voiceFrameIndex = 0;
                    }
            }
        }
    };

    /**
     * Adapter for the article rows. Each info type has its own layout and holder subclass, and all
     * binding reads from the list passed to setArticles.
     */
    class ArticleAdapter extends SafeAdapter {
        LayoutInflater inflater;
        private List<ArticleEntity> articles;

        public ArticleAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return articles == null ? 0 : articles.size();
        }

        @Override
        public int getViewTypeCount() {
            // Type ids come from getItemViewType and go up to 6, so the count must be at least 7
            // for ListView to keep a separate recycling pool for each type. That separation is
            // what lets getView cast a recycled convertView's tag to the holder class of the same
            // type.
            return 7;
        }

        @Override
        public Object getItem(int position) {
            return articles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The info type string is converted with BooleanUtils.toInt and also serves as the
            // view type.
            return BooleanUtils.toInt(articles.get(position).getmInfoType());
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArticleViewHolder holder;

            // Dispatches on type: 1 and 2 use the image layout, 5 the word layout, 3 and 6 the
            // video layout, and 4 the voice layout. In each branch the holder's views are looked
            // up once, on inflation, and kept as the tag; the row is then rebound on every call.
            if (getItemViewType(position) == 1 || getItemViewType(position) == 2) {
                ImageViewHolder imageHolder;

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.view_listitem_article_img, null);

                    imageHolder = new ImageViewHolder();
                    bindHolderViews(getItemViewType(position), imageHolder, convertView);
                    convertView.setTag(imageHolder);
                } else {
                    imageHolder = (ImageViewHolder) convertView.getTag();
                }
                bindArticle(imageHolder, position);
            } else if (getItemViewType(position) == 5) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.view_listitem_article_word, null);

                    holder = new ArticleViewHolder();
                    bindHolderViews(getItemViewType(position), holder, convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ArticleViewHolder) convertView.getTag();
                }
                bindArticle(holder, position);
            } else if (getItemViewType(position) == 3 || getItemViewType(position) == 6) {
                VideoViewHolder videoHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.view_listitem_article_video, null);

                    videoHolder = new VideoViewHolder();
                    bindHolderViews(getItemViewType(position), videoHolder, convertView);
                    convertView.setTag(videoHolder);
                } else {
                    videoHolder = (VideoViewHolder) convertView.getTag();
                }
                bindArticle(videoHolder, position);
            } else if (getItemViewType(position) == 4) {
                VoiceViewHolder voiceHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.view_listitem_article_voice, null);

                    voiceHolder = new VoiceViewHolder();
                    bindHolderViews(getItemViewType(position), voiceHolder, convertView);
                    convertView.setTag(voiceHolder);
                } else {
                    voiceHolder = (VoiceViewHolder) convertView.getTag();
                }
                bindArticle(voiceHolder, position);
            }
            return convertView;
        }

        /**
         * Keeps the list by reference and refreshes. The outer class passes its own articles list
         * here.
         */
        public void setArticles(List<ArticleEntity> articles) {
            this.articles = articles;
            notifyDataSetChanged();
        }

        /**
         * Looks up and styles the views every row type shares, then the extra views of the type's
         * holder subclass. infoType must match the subclass created in getView, or the casts below
         * fail.
         */
        private void bindHolderViews(int infoType, ArticleViewHolder holder, View view) {
            // 抬头
            holder.avatarView = (ImageView) view.findViewById(R.id.iv_icon);
            MobileCircleWindow2.styleView(holder.avatarView, 0, 60, 60, new int[]{}, new int[]{});
            holder.nicknameView = (TextView) view.findViewById(R.id.tv_name);
            MobileCircleWindow2.styleView(holder.nicknameView, 16, 0, 0, new int[]{}, new int[]{});
            holder.timeView = (TextView) view.findViewById(R.id.tv_name2);
            MobileCircleWindow2.styleView(holder.timeView, 12, 0, 0, new int[]{}, new int[]{});
            holder.visitCountView = (TextView) view.findViewById(R.id.tv_visitcount);
            MobileCircleWindow2.styleView(holder.visitCountView, 14, 0, 0, new int[]{}, new int[]{});
            holder.attentionView = (TextView) view.findViewById(R.id.tv_attention);
            MobileCircleWindow2.styleView(holder.attentionView, 0, 0, 0, new int[]{}, new int[]{});

            // 内容
            holder.contentView = (MyTextViewEx) view.findViewById(R.id.tv_content);
            MobileCircleWindow2.styleView(holder.contentView, 16, 0, 0, new int[]{}, new int[]{});

            // 底部回复
            holder.shareView = (ImageView) view.findViewById(R.id.iv_share);
            MobileCircleWindow2.styleView(holder.shareView, 0, 32, 32, new int[]{}, new int[]{});
            holder.replyView = (ImageView) view.findViewById(R.id.iv_reply);
            MobileCircleWindow2.styleView(holder.replyView, 0, 32, 32, new int[]{}, new int[]{});
            holder.goodView = (ImageView) view.findViewById(R.id.iv_good);
            MobileCircleWindow2.styleView(holder.goodView, 0, 32, 32, new int[]{}, new int[]{});
            holder.likersView = (TextView) view.findViewById(R.id.tv_click_likers);
            MobileCircleWindow2.styleView(holder.likersView, 13, 0, 0, new int[]{}, new int[]{});
            holder.repliesView = (MyTextViewEx) view.findViewById(R.id.ll_reply);
            MobileCircleWindow2.styleView(holder.repliesView, 13, 0, 0, new int[]{}, new int[]{});

            holder.locationView = (TextView) view.findViewById(R.id.tv_location);
            MobileCircleWindow2.styleView(holder.locationView, 12, 0, 0, new int[]{}, new int[]{});
            if (infoType == 1 || infoType == 2) {
                ImageViewHolder imageHolder = (ImageViewHolder) holder;
                imageHolder.imageLayout = (RelativeLayout) view.findViewById(R.id.rl_imageviews);
            } else if (infoType == 3 || infoType == 6) {
                VideoViewHolder vHolder = (VideoViewHolder) holder;
                vHolder.videoPlayer = (JCVideoPlayerStandard) view.findViewById(R.id.videoplayer);
                // The player is sized to the full layout width at 16:9. For example, width 1080
                // gives height 1080 * 9 / 16 = 607 after integer division.
                int w = layoutParams.width;
                int h = layoutParams.width * 9 / 16;
                vHolder.videoPlayer.setLayoutParams(new LinearLayout.LayoutParams(w, h));
            } else if (infoType == 4) {
                VoiceViewHolder vHolder = (VoiceViewHolder) holder;
                vHolder.voiceLayout = (LinearLayout) view.findViewById(R.id.ll_voice);
                vHolder.voiceAnim = (TextView) view.findViewById(R.id.recorder_anim);
                vHolder.voiceTime = (TextView) view.findViewById(R.id.tv_voice_time);
            }
        }

        /**
         * Plain content goes through setTextWithLinks. When getAdStr is non-empty, it holds an ad
         * label and an optional link separated by a pipe; the label is appended to the content as
         * a clickable, colored span.
         */
        public void bindContent(MyTextViewEx textView, ArticleEntity article) {
            String adContent = article.getAdStr();
            if (TextUtils.isEmpty(adContent))
                textView.setTextWithLinks(article.getmContent());
            else {
                // The pipe is escaped because split takes a regex. For example, Watch|L gives the
                // label Watch and the link L, while text with no pipe keeps the whole string as
                // the label and an empty link.
                String urls[] = adContent.split("\\|");
                if (urls.length > 0)
                    adContent = urls[0];
                String link = "";
                if (urls.length > 1)
                    link = urls[1];

                String fullText = article.getmContent() + adContent;
                SpannableString strSpan = textView.parseFaces(article.getmContent() + adContent);

                // The span starts where the content ends. With content of length 12 and a label of
                // length 5, it covers characters 12 to 17.
                int begin = article.getmContent().length();
                int end = fullText.length();

                if (begin >= 0 && end >= 0 && end <= fullText.length()) {
                    String finalLink = link;
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A link ending in MobileCricleVideoList opens a PageHostWindow in the
                            // launcher; any other link goes to AppIntents.openUrl.
                            if (finalLink != null && finalLink.endsWith("MobileCricleVideoList")) {
                                Launcher.getInstance(context).openWindow(new PageHostWindow(context, Setting.loadUserInfo(context).UserName, ((Launcher) context).createWindowLayoutParams()), "MobileCricleVideoList", context.getString(R.string.recreation_center), "");
                            } else {
                                AppIntents.openUrl(context, finalLink);
                            }
                        }
                    };
                    if (end >= begin && begin >= 0)
                        strSpan.setSpan(new ClickSpan(listener), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (end >= begin && begin >= 0)
                        strSpan.setSpan(new NoUnderlineSpan(context.getResources().getColor(R.color.text_color_username)), begin, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setClickable(true);
                textView.setText(strSpan);
                try {
                    // Runs after setText because Linkify scans the text already in the view.
                    // Matched text is linked with the formatted scheme prefix, and any exception
                    // from this call is ignored.
                    Linkify.addLinks(textView, Pattern.compile("[http|https]+[://]+[0-9A-Za-z:/[-]_#[?][=][.][&][%]]*"), String.format("%s/?%s=", "com.bramenex.content://message_private_url", "uid"));
                } catch (Exception e) {
                }
            }
        }

        /**
         * Binds one row. For every type it binds the header, content, location, visit count and
         * likers; then the media for the type; then the replies and the click handlers. Each
         * handler captures the entity a of this position, and rebinding a recycled row replaces
         * them.
         */
        private void bindArticle(ArticleViewHolder holder, int position) {
            final int infoType = getItemViewType(position);
            final ArticleEntity a = articles.get(position);

            // 头像
            if (!TextUtils.isEmpty(a.getmHeadImg())) {
                GlideUtil.loadCircleImage(context, a.getmHeadImg(), R.drawable.icon, holder.avatarView);
            } else {
                GlideUtil.loadResourceFit(context, R.drawable.icon, holder.avatarView);
            }
            String strUserName;
            if (!BooleanUtils.isEmpty(a.getmNickName())) {
                strUserName = a.getmNickName();
            } else {
                strUserName = a.getmUserName();
            }
            // Names longer than 20 characters are cut to their first 19, so a 25-character name
            // shows 19 characters.
            if (strUserName.length() > 20)
                strUserName = strUserName.substring(0, 19);
            String memberType = a.getmMemberType();
            holder.nicknameView.setText(strUserName);
            holder.timeView.setText(a.getmPublishTime());

            Drawable drawable;
            // memberType 4 and 5 get a colored name and a badge drawable on the right, bounded to
            // its minimum size. Any other value clears the badge and uses the default color.
            // setBounds is needed because setCompoundDrawables uses the bounds already set on each
            // drawable.
            if (memberType.equals("4")) {
                holder.nicknameView.setTextColor(Color.parseColor("#FF9900"));
                Resources res = context.getResources();
                drawable = res.getDrawable(R.drawable.gold);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            } else if (memberType.equals("5")) {
                holder.nicknameView.setTextColor(Color.parseColor("#FF3333"));
                Resources res = context.getResources();
                drawable = res.getDrawable(R.drawable.diamonds);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            } else {
                drawable = null;
                holder.nicknameView.setTextColor(Color.parseColor("#576B95"));
            }
            holder.nicknameView.setCompoundDrawables(null, null, drawable, null);

            // A praise flag of 0 or empty shows the unpressed icon; any other value shows the
            // pressed one.
            if (!TextUtils.isEmpty(a.getmIsPraised()) && !"0".equals(a.getmIsPraised()))
                holder.goodView.setImageResource(R.drawable.good_pressed);
            else
                holder.goodView.setImageResource(R.drawable.good_normal);
            if (TextUtils.isEmpty(a.getmContent()))
                holder.contentView.setVisibility(View.GONE);
            else {
                bindContent(holder.contentView, a);
                holder.contentView.setVisibility(View.VISIBLE);
            }

            // The location line shows only when latitude, longitude and location text are all
            // present.
            if (TextUtils.isEmpty(a.getLatitude()) || TextUtils.isEmpty(a.getLongitude()) || TextUtils.isEmpty(a.getLocation()))
                holder.locationView.setVisibility(View.GONE);
            else {
                holder.locationView.setVisibility(View.VISIBLE);
                holder.locationView.setText(a.getLocation());
                holder.locationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a map marker query from the coordinates, with the author's
                        // nickname (or user name) as title and the location as address. Uri.encode
                        // escapes characters such as ; and , that would otherwise split the marker
                        // fields.
                        String mapUrl = "http://apis.map.qq.com/tools/poimarker?type=0&marker=coord:" +
                                a.getLatitude() +
                                "," + a.getLongitude() +
                                ";title:" + Uri.encode(TextUtils.isEmpty(a.getmNickName()) ? a.getmUserName() : a.getmNickName()) +
                                ";addr:" + Uri.encode(a.getLocation()) +
                                "";
                        AppIntents.openBrowser(context, mapUrl, "nobar");
                    }
                });
            }

            // 浏览量
            String visitString = String.format(context.getResources().getString(R.string.visit_count), a.getmVisitCount());
            // visit_count is formatted with the article's visit count before being set.
            holder.visitCountView.setText(visitString);

            // 赞
            showPraisedList(holder.likersView, a);
            // 图片
            if (infoType == 1) {
                // Type 1 shows the image grid with taller cells. A tap anywhere on the grid opens
                // ThemeDetailWindow with the article's info id, when that id is not null.
                List<Article2FileEntity> files = a.getmFileList();
                ImageViewHolder imageHolder = (ImageViewHolder) holder;
                bindImages(imageHolder.imageLayout, files, BooleanUtils.toInt(a.getmInfoType()));
                imageHolder.imageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转到专题内容页
                        if (a.getmInfoID() != null) {
                            Intent intent = new Intent();
                            intent.putExtra("DECORDETAIL_ID", a.getmInfoID());
                            intent.putExtra("DECORDETAIL_BACKCENTER", false);
                            ((Launcher) context).openWindow(new ThemeDetailWindow(context, ((Launcher) context).createWindowLayoutParams(), intent),
                                    "MobileDecorThemeDetail", context.getString(R.string.publish_dynamic), "");
                        }
                    }
                });
            } else if (infoType == 2) {
                final List<Article2FileEntity> files = a.getmFileList();
                ImageViewHolder imageHolder = (ImageViewHolder) holder;
                bindImages(imageHolder.imageLayout, files, BooleanUtils.toInt(a.getmInfoType()));
                // Type 2 gives each image its own handler. bindImages numbers the ids from 1, so
                // getId() - 1 is the picture's index in files.
                for (int i = 0; i < imageHolder.imageLayout.getChildCount(); i++) {
                    final ImageView btnImage = (ImageView) imageHolder.imageLayout.getChildAt(i);
                    // 点击图片查看大图
                    btnImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Launcher.getInstance(context).showPictures(files, btnImage.getId() - 1);
                        }
                    });
                }
            } else if (infoType == 3 || infoType == 6) {
                List<Article2FileEntity> files = a.getmFileList();
                // Video rows need at least two files, a cover image and a video; with fewer, the
                // player is left unbound for this article.
                if (files != null && files.size() > 1) {
                    String url = files.get(0).getmUrl();
                    String url2 = files.get(1).getmUrl();
                    String coverUrl = url, videoUrl = url2;
                    // The cover is the first url when it contains .jpg or, ignoring case, .jpeg,
                    // and otherwise the second. The video is the first url when it contains .mp4,
                    // and otherwise the second. For [a.mp4, b.jpg] this gives cover b.jpg and
                    // video a.mp4.
                    if (url == null || (!url.contains(".jpg") && !url.toLowerCase().contains(".jpeg"))) {
                        coverUrl = url2;
                    }
                    if (url == null || !url.contains(".mp4")) {
                        videoUrl = url2;
                    } else {
                        videoUrl = url;
                    }

                    Activity displayer = (Activity) (context);
                    VideoViewHolder vHolder = (VideoViewHolder) holder;
                    GlideUtil.loadActivityImage(displayer, coverUrl, vHolder.videoPlayer.f0);

                    vHolder.videoPlayer.a(videoUrl, "");

                    // Keeps playingPosition and videoPlaying in step with the player: c and
                    // onPrepare record this row, while a, b and onPause clear it. The scroll
                    // listener and onPause rely on these fields to know what to stop.
                    vHolder.videoPlayer.a(new JCVideoPlayer.f() {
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

                        @Override
                        public void c() {
                            playingPosition = position;
                            videoPlaying = true;
                        }

                        @Override
                        public void onPause() {
                            playingPosition = -1;
                            videoPlaying = false;
                        }

                        @Override
                        public void onPrepare() {
                            playingPosition = position;
                            videoPlaying = true;
                        }
                    });
                }
            } else if (infoType == 4) {
                if (a.getmFileList() != null && a.getmFileList().size() > 0) {
                    VoiceViewHolder voiceHolder = (VoiceViewHolder) holder;
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) voiceHolder.voiceLayout.getLayoutParams();
                    // The bubble width grows with the clip length: a base of twice the emoji size,
                    // plus the share seconds / 30 of the remaining screen width. With an emoji
                    // size of 40, screen width 1080 and a 15 s clip, that is 80 + 1000 * 0.5 =
                    // 580. A 30 s clip reaches the full screen width.
                    int size = context.getResources().getDimensionPixelSize(R.dimen.listview_item_emoji_size) * 2;
                    final Article2FileEntity entity = a.getmFileList().get(0);
                    // The first file's ext field is parsed with Float.valueOf and truncated to
                    // whole seconds. The result sets the bubble width and is shown after the play
                    // label.
                    float f = Float.valueOf(entity.getmExt());
                    float remaining = Setting.screenWidth - size;
                    int seconds = (int) f;
                    lp.width = size + (int) (remaining * (seconds / 30.0F));
                    voiceHolder.voiceLayout.setLayoutParams(lp);
                    voiceHolder.voiceTime.setText(context.getString(R.string.qq_play_audio) + " " + seconds + "");
                    voiceHolder.voiceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Audio is cached per user under Setting.mobileQqDir, with the article
                            // id as file name. An existing file plays at once; otherwise it is
                            // downloaded first and played from the downloader's listener.
                            File dir = new File(Setting.mobileQqDir + Setting.loadUserInfo(context).UserName);
                            if (!dir.exists())
                                dir.mkdirs();
                            final File file = new File(dir, a.getmID() + "");
                            if (!file.exists()) {
                                FileDownloader downloader = new FileDownloader(context, entity.getmUrl(), "", file.getAbsolutePath());
                                downloader.setListener(new EventPool().new NoOpListener() {
                                    @Override
                                    public void onOperate(EventPool.OperateEvent event) {
                                        // The animation and playback start only once the download
                                        // listener fires.
                                        startVoiceAnimation(voiceHolder.voiceAnim);
                                        SoundPlayer.play(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                // On completion the static voice icon is restored
                                                // and any queued frame is dropped.
                                                voiceHolder.voiceAnim.setBackgroundResource(R.drawable.voice);
                                                stopVoiceAnimation();
                                            }
                                        });
                                    }
                                });
                            } else {
                                startVoiceAnimation(voiceHolder.voiceAnim);
                                SoundPlayer.play(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        voiceHolder.voiceAnim.setBackgroundResource(R.drawable.voice);
                                        stopVoiceAnimation();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            // 回复
            List<Article2ReplyEntity> replies = a.getmReplyList();
            // Replies are shown when the list has entries. The flag tells bindReplies whether a
            // likers line sits above the block, which changes the block's top padding.
            if (replies != null && replies.size() > 0)
                bindReplies(holder.repliesView, a, (a.getmPraisedList() != null && a.getmPraisedList().size() != 0));
            else
                holder.repliesView.setVisibility(View.GONE);

            holder.nicknameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到朋友界面
                    Launcher.getInstance(context).openWindow(new HostWindow(context, a.getmUserName(), ((Launcher) context).createWindowLayoutParams()), "FriendViewControl", context.getString(R.string.personal_homepage), "");
                }
            });
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到朋友界面
                    Launcher.getInstance(context).openWindow(new HostWindow(context, a.getmUserName(), ((Launcher) context).createWindowLayoutParams()), "FriendViewControl", context.getString(R.string.personal_homepage), "");
                }
            });
            holder.attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a login this opens the login screen. Otherwise it shows the user
                    // menu for someone else's article and the article menu for the user's own.
                    if (Setting.isUserNameSet()) {
                        if (!Setting.loadUserInfo(context).UserName.equals(a.getmUserName())) {
                            // recordClickPosition runs before the menu is built, so the popup
                            // coordinates point at this button.
                            recordClickPosition(v);
                            showUserMenu(a);
                        } else {
                            recordClickPosition(v);
                            showArticleMenu(a);
                        }
                    } else
                        MobileToolUtils.showLogin(context);
                }
            });
            holder.shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareArticle((Activity) context, a);
                }
            });
            holder.replyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty target name and nick mean the reply goes to the article, not to a
                    // particular reply.
                    showReplyInput(a, holder.repliesView, "", "");
                }
            });
            holder.goodView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requires a login and a praised list. The row is updated at once, before the
                    // request: liking appends the current user and raises the count; unliking
                    // removes the first entry with the user's name and lowers the count.
                    if (Setting.isUserNameSet() && a.getmPraisedList() != null) {
                        UserInfo users = Setting.loadUserInfo(context);
                        final Article2praisedEntity entity = new Article2praisedEntity();
                        entity.setmUserName(users.UserName);
                        entity.setmUserNick(users.NickName);
                        String operateResult = "";
                        if ("0".equals(a.getmIsPraised())) {
                            a.getmPraisedList().add(entity);
                            a.setmIsPraised("1");
                            holder.goodView.setImageResource(R.drawable.good_pressed);
                            a.setPraisedCount(a.getPraisedCount() + 1);
                        } else {
                            a.setmIsPraised("0");
                            a.setPraisedCount(a.getPraisedCount() - 1);
                            holder.goodView.setImageResource(R.drawable.good_normal);

                            for (Article2praisedEntity e : a.getmPraisedList()) {
                                if (e.getmUserName().equals(users.UserName)) {
                                    // The break right after remove ends the for-each before its
                                    // iterator advances over the changed list, which would throw
                                    // ConcurrentModificationException.
                                    a.getmPraisedList().remove(e);
                                    break;
                                }
                            }
                            operateResult = "";
                        }
                        // Clearing the cached liker text makes showPraisedList rebuild it from the
                        // updated list.
                        a.setStrPraised("");
                        if (a.getmPraisedList() == null || a.getmPraisedList().size() == 0)
                            holder.likersView.setVisibility(View.GONE);
                        else
                            showPraisedList(holder.likersView, a);
                        String userName = Setting.loadUserInfo(context).UserName;
                        // Operation 1 is sent with an empty argument in both directions, and the
                        // callbacks take no action.
                        MobileCircleApi.operateArticle(context, userName, a.getmID(), 1, operateResult, "", new MobileCircleApi.ResultCallback() {
                            @Override
                            public void onStart(String msg) {

                            }

                            @Override
                            public void onFailure(String errorMsg) {

                            }

                            @Override
                            public void onCancel(String msg) {

                            }

                            @Override
                            public void onSuccess(Object retObj) {

                            }
                        });
                    } else {
                        MobileToolUtils.showLogin(context);
                    }
                }
            });
        }

        /**
         * Makes the layout hold exactly one ImageView per file. Surplus children are removed from
         * the front and missing ones appended: 5 children and 3 files removes 2, and 1 child with
         * 4 files adds 3. A null list counts as 0 files.
         */
        private void bindImages(RelativeLayout layout, List<Article2FileEntity> files, int infoType) {
            int layoutCnt = layout.getChildCount();
            int fileCnt = files == null ? 0 : files.size();
            int diff = layoutCnt - fileCnt;
            int padding = context.getResources().getDimensionPixelSize(R.dimen.mobile_circle_imageview_padding);
            if (diff > 0) {
                layout.removeViews(0, diff);
            } else {
                for (int i = 0; i < Math.abs(diff); i++) {
                    ImageView imageView = new ImageView(context);
                    layout.addView(imageView);
                }
            }
            // A cell is a third of the row width minus padding and a fifth of padding. For
            // example, width 900 and padding 15 give 300 - 15 - 3 = 282. Type 2 cells are square;
            // type 1 cells are 1.7 times the third, rounded, which is 510 for the same width.
            int w = layoutParams.width / 3 - padding - padding / 5;
            int h = w;
            if (infoType == 1) {
                h = (int) (1.7 * (layoutParams.width / 3) + 0.5);
            }

            // Children get ids 1 to 9 in order. The column comes from ALIGN_PARENT_LEFT,
            // CENTER_HORIZONTAL or ALIGN_PARENT_RIGHT, and each row after the first is placed
            // BELOW the id three lower, giving a 3 x 3 grid with padding / 2 between rows.
            for (int i = 1; i <= layout.getChildCount(); i++) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
                final ImageView btnImage = (ImageView) layout.getChildAt(i - 1);
                btnImage.setId(i);
                switch (i) {
                    case 1:
                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        break;
                    case 2:
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                    case 3:
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        break;
                    case 4:
                        lp.addRule(RelativeLayout.BELOW, 1);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        lp.topMargin = padding / 2;
                        break;
                    case 5:
                        lp.addRule(RelativeLayout.BELOW, 2);
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        lp.topMargin = padding / 2;
                        break;
                    case 6:
                        lp.addRule(RelativeLayout.BELOW, 3);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        lp.topMargin = padding / 2;
                        break;
                    case 7:
                        lp.addRule(RelativeLayout.BELOW, 4);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        lp.topMargin = padding / 2;
                        break;
                    case 8:
                        lp.addRule(RelativeLayout.BELOW, 5);
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        lp.topMargin = padding / 2;
                        break;
                    case 9:
                        lp.addRule(RelativeLayout.BELOW, 6);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        lp.topMargin = padding / 2;
                        break;
                }
                // After the reconcile above, files has one entry per child, so index i - 1 is in
                // range for the thumbnail load.
                btnImage.setLayoutParams(lp);
                // 获取小图
                GlideUtil.loadWithError(context, files.get(i - 1).getmSmallUrl(), R.color.bg_line, R.drawable.icon_picture_fail, btnImage);
            }
        }

        /**
         * Gets the reply block text from buildReplyText, then walks the replies again to work out
         * each reply's character ranges in that text and attach spans. The author and target nicks
         * open that user's home window, and the content carries a ReplyClickSpan. An empty text
         * returns without touching the view.
         */
        private void bindReplies(MyTextViewEx textView, ArticleEntity a, boolean showPraised) {
            List<Article2ReplyEntity> replies = a.getmReplyList();

            String strReply = buildReplyText(a, replies);
            if (TextUtils.isEmpty(strReply))
                return;

            SpannableString strSpan = textView.parseFaces(strReply);
            // before accumulates the text of all replies so far, separators included, so every
            // offset below is an absolute index into strReply.
            String before = "";
            if (replies != null && replies.size() > 0) {
                int counter = 0;
                for (final Article2ReplyEntity reply : replies) {
                    counter++;
                    String userNick = reply.getmUserNick();
                    String toUserNick = reply.getToUserNick();
                    String strContent = reply.getmContent();
                    String strReplyWord = context.getString(R.string.reply);
                    String replyString = "";
                    int userNickBegin = 0, userNickEnd = 0, toUserNickBegin = -1, toUserNickEnd = -1, contentBegin = 0, contentEnd = 0;

                    // A plain reply reads nick: content. For example, a first reply by Ann with
                    // content hi gives Ann: hi, with the nick range 0 to 3.
                    if (TextUtils.isEmpty(toUserNick)) {
                        userNickBegin = (before + userNick).length() - userNick.length();
                        userNickEnd = (before + userNick).length();

                        replyString = userNick + ": " + strContent;

                        replyString = before + replyString;
                        toUserNickBegin = -1;
                        toUserNickEnd = -1;
                    } else {
                        // A reply to someone reads nick, the reply word, the target nick, then :
                        // content. The target range ends where that prefix ends.
                        userNickBegin = before.length();
                        userNickEnd = (before + userNick).length();

                        toUserNickBegin = (before + userNick + strReplyWord + toUserNick).length() - toUserNick.length();
                        toUserNickEnd = (before + userNick + strReplyWord + toUserNick).length();

                        replyString = userNick + strReplyWord + toUserNick + ": " + strContent;

                        replyString = before + replyString;
                    }

                    // Every reply but the last ends with a newline, matching the separators
                    // buildReplyText inserts.
                    if (counter < replies.size())
                        replyString = replyString + "\n";

                    before = replyString;

                    // The content range runs back from the end of the accumulated text by the
                    // length of ': ' plus the content. For a last reply Ann: hi, of length 7, that
                    // is 3 to 7.
                    contentBegin = before.length() - (": " + strContent).length();
                    contentEnd = before.length();

                    // Each span is applied only when its range lies inside strReply. ClickSpan
                    // makes the range clickable and NoUnderlineSpan colors it.
                    if ((userNickEnd >= userNickBegin && userNickBegin >= 0)
                            && (userNickEnd >= 0 && userNickEnd <= strReply.length())) {
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 跳转到朋友界面
                                Launcher.getInstance(context).openWindow(new HostWindow(context, reply.getmUserName(), ((Launcher) context).createWindowLayoutParams()), "FriendViewControl", context.getString(R.string.personal_homepage), "");
                            }
                        };
                        if (userNickEnd >= userNickBegin && userNickBegin >= 0)
                            strSpan.setSpan(new ClickSpan(listener), userNickBegin, userNickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (userNickEnd >= userNickBegin && userNickBegin >= 0)
                            strSpan.setSpan(new NoUnderlineSpan(context.getResources().getColor(R.color.text_color_username)), userNickBegin, userNickEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                    if ((toUserNickBegin >= 0 && toUserNickEnd >= 0) && (toUserNickEnd <= strReply.length())) {
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 跳转到朋友界面
                                Launcher.getInstance(context).openWindow(new HostWindow(context, reply.getToUserName(), ((Launcher) context).createWindowLayoutParams()), "FriendViewControl", context.getString(R.string.personal_homepage), "");
                            }
                        };
                        if (toUserNickEnd >= toUserNickBegin && toUserNickBegin >= 0)
                            strSpan.setSpan(new ClickSpan(listener), toUserNickBegin, toUserNickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (toUserNickEnd >= toUserNickBegin && toUserNickBegin >= 0)
                            strSpan.setSpan(new NoUnderlineSpan(context.getResources().getColor(R.color.text_color_username)), toUserNickBegin, toUserNickEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                    if ((contentBegin >= 0 && contentEnd >= 0) && (contentEnd <= strReply.length())) {
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(reply.getmUserName()))
                                    showReplyInput(a, textView, reply.getmUserName(), userNick);
                            }
                        };
                        // ReplyClickSpan handles a tap on the content (reply to that reply's
                        // author) and a long press (the reply menu).
                        if (contentEnd >= contentBegin && contentBegin >= 0)
                            strSpan.setSpan(new ReplyClickSpan(textView, a, reply, showPraised), contentBegin, contentEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (contentEnd >= contentBegin && contentBegin >= 0)
                            strSpan.setSpan(new NoUnderlineSpan(context.getResources().getColor(R.color.text_color_666)), contentBegin, contentEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }

            if (strReply != null) {
                // When fewer replies are carried than getReplyCount, the trailing more>>> text
                // added by buildReplyText is styled like a link. Its range is the last
                // strMore.length() characters.
                if (replies != null && replies.size() < a.getReplyCount()) {
                    String strMore = "";
                    strMore = strMore + context.getString(R.string.more) + ">>>";
                    int begin = strReply.length() - strMore.length();
                    int end = strReply.length();

                    if ((begin >= 0 && end >= 0) && (end <= strReply.length())) {
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        };
                        if (end >= begin && begin >= 0)
                            strSpan.setSpan(new ClickSpan(listener), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (end >= begin && begin >= 0)
                            strSpan.setSpan(new NoUnderlineSpan(context.getResources().getColor(R.color.text_color_username)), begin, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }

                // The block uses LinkTouchMovementMethod, not the LinkMovementMethod set on the
                // content and likers lines.
                textView.setMovementMethod(new LinkTouchMovementMethod());
                textView.setClickable(true);
                textView.setText(strSpan);
                // With no likers line above, the block also gets top padding. With one, top
                // padding is 0 so the two read as one section.
                if (!showPraised)
                    textView.setPadding(padding, imagePaddingTop, padding, imagePaddingTop);
                else
                    textView.setPadding(padding, 0, padding, imagePaddingTop);
                textView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returns the entity's stored reply text when it is non-empty or when there are no
         * replies; otherwise it joins one line per reply. Callers clear the stored text with
         * setStrReply before rebinding, so this path rebuilds the text after a reply is added or
         * deleted.
         */
        private String buildReplyText(ArticleEntity a, List<Article2ReplyEntity> replies) {
            String strReply = a.getStrReply();
            if (!TextUtils.isEmpty(strReply) || replies == null || replies.size() <= 0)
                return strReply;

            int counter = 0;
            for (Article2ReplyEntity reply : replies) {
                counter++;
                String userNick = reply.getmUserNick();
                String toUserNick = reply.getToUserNick();
                String strContent = reply.getmContent();
                String strReplyWord = context.getString(R.string.reply);
                // Each line is nick: content, or nick + reply word + target nick: content when the
                // reply targets someone. For example, Ann answering Bo with hi gives Ann, the
                // reply word, Bo, then : hi.
                String replyString = userNick + ": " + strContent;

                if (!TextUtils.isEmpty(toUserNick))
                    replyString = userNick + strReplyWord + toUserNick + ": " + strContent;
                if (counter < replies.size())
                    replyString = replyString + "\n";
                strReply = strReply + replyString;
            }
            // Appends a newline and the more label with >>> when the server count exceeds the
            // replies carried, for example 3 replies with ReplyCount 8.
            if (replies.size() < a.getReplyCount()) {
                strReply = strReply + "\n" + context.getString(R.string.more) + ">>>";
            }
            return strReply;
        }

        /**
         * Views common to every row type, looked up once in bindHolderViews and reused when the
         * row is recycled.
         */
        class ArticleViewHolder {
            protected ImageView avatarView;
            protected TextView nicknameView;
            protected TextView timeView;
            protected TextView attentionView;

            protected TextView visitCountView;
            protected MyTextViewEx contentView;

            protected ImageView shareView;
            protected ImageView replyView;
            protected ImageView goodView;
            protected TextView likersView;
            protected MyTextViewEx repliesView;
            protected TextView locationView;
        }

        /**
         * Adds the container that bindImages fills with one ImageView per file.
         */
        private class ImageViewHolder extends ArticleViewHolder {
            protected RelativeLayout imageLayout;
        }

        /**
         * Adds the player, sized to 16:9 of the layout width when inflated.
         */
        private class VideoViewHolder extends ArticleViewHolder {
            JCVideoPlayerStandard videoPlayer;
        }

        /**
         * Adds the bubble whose width follows the clip length, the view that shows the animation
         * frames, and the duration label.
         */
        class VoiceViewHolder extends ArticleViewHolder {
            LinearLayout voiceLayout;
            TextView voiceAnim, voiceTime;
        }
    }

    /**
     * The face layout, input and send button are inflated once and reused for every reply dialog.
     * Only the send button's listener is replaced on each call, so it sends for the latest
     * contentView.
     */
    private void setupChatInput(final MyTextViewEx contentView) {
        if (chatFaceLayout == null) {
            chatFaceLayout = (ChatFaceRelativeLayout) LayoutInflater.from(context).inflate(R.layout.mobilecircle_chat_custom_facerelativelayout, null);
            chatInput = (MyEditTextEx) chatFaceLayout.findViewById(R.id.et_sendmessage);
            sendButton = (Button) chatFaceLayout.findViewById(R.id.btn_send);
            chatFaceLayout.setOnFacePanelListener(new ChatFaceRelativeLayout.OnFacePanelListener() {
                @Override
                public void onFacePanelShow() {
                    // Hides the soft keyboard when the face panel opens.
                    final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null)
                        inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
                }

                @Override
                public void onFacePanelHide() {

                }
            });
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply(contentView);
            }
        });
    }

    /**
     * Reads the trimmed input and sends it for replyArticle. showReplyInput must have run first to
     * set the article and the target.
     */
    private void sendReply(final MyTextViewEx textView) {
        String userName = Setting.loadUserInfo(context).UserName;
        final String content = chatInput.getText().toString().trim();

        // Empty or blank input shows a toast and returns; the dialog stays open.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(R.string.publish_content_null);
            return;
        }
        // Operation 2 carries replyToUserName (empty for a reply to the article) and the trimmed
        // text.
        MobileCircleApi.operateArticle(context, userName, replyArticle.getmID(), 2, replyToUserName, content, new MobileCircleApi.ResultCallback() {
            @Override
            public void onStart(String msg) {
            }

            @Override
            public void onFailure(String errorMsg) {

            }

            @Override
            public void onCancel(String msg) {
            }

            @Override
            public void onSuccess(Object retObj) {
                // A non-null result is taken as the new reply's id. The reply is built locally
                // from the current user and the stored target, and inserted at index 0 of the
                // reply list.
                String operateResult = (String) retObj;
                if (operateResult != null) {
                    List<Article2ReplyEntity> replies = replyArticle.getmReplyList();
                    final Article2ReplyEntity entity = new Article2ReplyEntity();
                    UserInfo users = Setting.loadUserInfo(context);
                    entity.setmContent(content);
                    // 回复成功后补上回复内容id
                    entity.setmID(operateResult);
                    entity.setmUserName(users.UserName);
                    entity.setmUserNick(users.NickName);
                    entity.setToUserName(replyToUserName);
                    entity.setToUserNick(replyToUserNick);

                    replies.add(0, entity);

                    // Clears the cached reply text so buildReplyText regenerates it, then rebinds
                    // the block that was passed in when the dialog opened.
                    replyArticle.setStrReply("");
                    adapter.bindReplies(textView, replyArticle, replyArticle.getmPraisedList() != null && replyArticle.getmPraisedList().size() > 0);
                }
            }
        });
        // Dismissed right after the request is issued, without waiting for its result.
        if (replyDialog.isShowing())
            replyDialog.dismiss();
    }

    /**
     * Opens the reply dialog for an article. userName and userNick name the reply being answered
     * and are empty for a reply to the article itself. Without a login it opens the login screen
     * and returns.
     */
    private void showReplyInput(ArticleEntity article, final MyTextViewEx textView, String userName, String userNick) {
        if (!Setting.isUserNameSet()) {
            MobileToolUtils.showLogin(context);
            return;
        }
        // These fields carry the reply target to sendReply, which reads them when the send button
        // or the IME send action fires.
        this.replyArticle = article;
        this.replyToUserName = userName;
        this.replyToUserNick = userNick;

        setupChatInput(textView);
        chatFaceLayout.resetFacePanel();

        chatInput.setFocusable(true);
        chatInput.setFocusableInTouchMode(true);
        // The input is cleared and limited by CjkLengthFilter with a limit of 400. The IME action
        // is set to SEND, so the keyboard's send key also calls sendReply.
        chatInput.setText("");
        InputFilter[] filter = {new CjkLengthFilter(400)};
        chatInput.setFilters(filter);
        chatInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        chatInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendReply(textView);
                    return true;
                }
                return false;
            }
        });

        // The hint names the nick being answered, and is blank for a reply to the article.
        if (!TextUtils.isEmpty(userName))
            chatInput.setHint(context.getString(R.string.reply) + ":" + userNick);
        else
            chatInput.setHint("");

        // The dialog is created only once. It can be cancelled with back but not by touching
        // outside. The focus listener forces the soft keyboard visible whenever input focus
        // changes, and the window spans the full width at the bottom left.
        if (replyDialog == null) {
            replyDialog = new Dialog(context, R.style.dialog);
            replyDialog.setCancelable(true);
            replyDialog.setCanceledOnTouchOutside(false);
            replyDialog.closeOptionsMenu();
            chatInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    replyDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });
            chatInput.requestFocus();
            replyDialog.setContentView(chatFaceLayout, new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
            replyDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            replyDialog.getWindow().setGravity(Gravity.LEFT | Gravity.BOTTOM);
        }
        // Showing is skipped when the dialog is already up, so a second tap only retargets the
        // reply.
        if (!replyDialog.isShowing()) {
            replyDialog.show();
        }
    }

    /**
     * Refresh listener: a handles pull-down and b handles pull-up, and both go through
     * loadArticles with the updated pageIndex.
     */
    class PullRefreshListener implements PullToRefreshBase.f<ListView> {
        // 下拉刷新
        @Override
        public void a(PullToRefreshBase<ListView> refreshView) {
            // Pull-down starts over from page 0.
            pageIndex = 0;
            loadArticles(pageIndex);
        }

        // 上拉加载更多
        @Override
        public void b(PullToRefreshBase<ListView> refreshView) {
            // Pull-up asks for the next page. onFailure in loadArticles undoes this increment.
            pageIndex++;
            loadArticles(pageIndex);
        }
    }

    /**
     * Builds a OnekeyShare for the article, with a share page url keyed by the article id and a
     * comment and image chosen by info type, then shows it on activity. It returns at once when
     * MobileToolUtils.isFeatureUnavailable is true.
     */
    public void shareArticle(final Activity activity, final ArticleEntity article) {
        if (MobileToolUtils.isFeatureUnavailable(context)) {
            return;
        }

        String siteUrl = "";
        String imageUrl = "";
        String shareComment = "";
        int infoType = BooleanUtils.toInt(article.getmInfoType());

        // Types 1 and 2 use the first file's url as the image, so they need at least one file.
        switch (infoType) {
            case 1:
                shareComment = activity.getString(R.string.theme_share_content);
                imageUrl = article.getmFileList().get(0).getmUrl();
                break;
            case 2:
                shareComment = activity.getString(R.string.image_share_content, article.getmContent());
                imageUrl = article.getmFileList().get(0).getmUrl();
                break;
            // Type 3 picks the cover with the same .jpg / .jpeg rule as bindArticle. Type 4 shares
            // no image, and any other type shares nick:content.
            case 3:
                shareComment = activity.getString(R.string.video_share_content, article.getmNickName());
                List<Article2FileEntity> files = article.getmFileList();
                if (files != null && files.size() > 1) {
                    String url = files.get(0).getmUrl();
                    String url2 = files.get(1).getmUrl();
                    imageUrl = url;
                    if (url == null || (!url.contains(".jpg") && !url.toLowerCase().contains(".jpeg"))) {
                        imageUrl = url2;
                    }
                }
                break;
            case 4:
                shareComment = activity.getString(R.string.voice_share_content, article.getmNickName());
                break;
            default:
                shareComment = article.getmNickName() + ":" + article.getmContent();
                break;
        }
        final String share_content = shareComment;
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(activity.getString(R.string.share_app));
        // One share page url, built from the article id, feeds the title url, the url and the site
        // url.
        siteUrl = Setting.serverBaseUrl + "api/shareArticle.aspx?id=" + article.getmID();
        oks.setTitleUrl(siteUrl);
        oks.setText(shareComment);
        oks.setImageUrl(imageUrl);
        oks.setUrl(siteUrl);
        oks.setComment(shareComment);
        oks.setSite(activity.getString(R.string.share_app));
        oks.setSiteUrl(siteUrl);

        final String url = siteUrl;
        // Adjusts per platform before sending. WechatMoments uses the comment as title; SinaWeibo
        // puts the comment plus url in the text, with the share title; all others get the share
        // title.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("WechatMoments".equals(platform.getName())) {
                    paramsToShare.setTitle(share_content);
                } else if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setText(share_content + url);
                    paramsToShare.setTitle(activity.getString(R.string.share));
                } else {
                    paramsToShare.setTitle(activity.getString(R.string.share));
                }
                // Each platform gets the url with &type= and its name appended. For example, id 42
                // on SinaWeibo ends in id=42&type=SinaWeibo.
                paramsToShare.setUrl(url + "&type=" + platform.getName());
                paramsToShare.setSiteUrl(url + "&type=" + platform.getName());
                paramsToShare.setTitleUrl(url + "&type=" + platform.getName());
            }
        });
        oks.show(activity);
    }

    /**
     * Cancels any queued frame, then queues one 1995 message carrying the text view, handled 500
     * ms later.
     */
    public void startVoiceAnimation(TextView textView) {
        stopVoiceAnimation();
        Message msg = new Message();
        msg.obj = textView;
        msg.what = 1995;
        handler.sendMessageDelayed(msg, 500);
    }

    /**
     * Follows the article's author through AppIntents.postWithCallback, with no callback.
     */
    public void addAttention(ArticleEntity a) {
        AppIntents.postWithCallback(context, a.getmUserName(), null);
    }

    /**
     * Sends a pin-range or cancel-top request for the article and updates the list when it
     * succeeds.
     */
    private void applyArticleOperation(final ArticleEntity a, final int index) {
        UserInfo users = Setting.loadUserInfo(context);
        int modeId = 4;
        String range = "";
        // Index 7 comes from the CANCELTOP commands and uses operation 5 with no range. Any other
        // index is a range type from a SetRange command, sent as operation 4 with the index as
        // text.
        if (index == 7) {
            range = "";
            modeId = 5;
        } else {
            range = index + "";
            // The range's bean cost is compared with the user's MoBi, and a higher cost opens the
            // recharge dialog.
            if (com.bramenex.Setting.rangeList.get(index).getBeanNumber() > Setting.loadUserInfo(context).MoBi && Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).showRechargeDialog();
            }
        }
        MobileCircleApi.operateArticle(context, users.UserName, a.getmID(), modeId, range, "", new MobileCircleApi.ResultCallback() {
            @Override
            public void onStart(String msg) {
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtils.show(R.string.operation_fail);
            }

            @Override
            public void onCancel(String msg) {
            }

            @Override
            public void onSuccess(Object retObj) {
                ToastUtils.show(R.string.operation_success);
                // After cancel-top the article is marked not public and the rows are redrawn.
                if (index == 7) {
                    a.setIsPublic("0");
                    adapter.notifyDataSetChanged();
                } else {
                    // Range indices above 2 move the article to the head of the shared list,
                    // subtract the range's cost from the MoBi of the UserInfo loaded at the start
                    // of this call, and refresh the circle.
                    if (index > 2) {
                        articles.remove(a);
                        articles.add(0, a);
                        adapter.notifyDataSetChanged();
                        users.MoBi -= com.bramenex.Setting.rangeList.get(index).getBeanNumber();
                        MobileToolUtils.refreshMobileCircle(context);
                    }
                }
            }
        });
    }

    /**
     * Menu for the user's own article. Its entries depend on whether it is public and whether its
     * expiry time is still ahead.
     */
    private void showArticleMenu(final ArticleEntity a) {
        // Entries are label:command strings. The listener compares event.getPara() with
        // DeleteArticle, CANCELTOP, or SetRange followed by a range type.
        Object[] strs = null;
        // Not public: slot 0 is delete, and slots 1 to n - 1 take rangeList entries 1 to n - 1.
        // With 4 ranges the menu is delete, r1, r2, r3.
        if (!"1".equals(a.getIsPublic())) {
            strs = new Object[com.bramenex.Setting.rangeList.size()];
            strs[0] = context.getString(R.string.MenuDeleteFile) + ":DeleteArticle";

            if (com.bramenex.Setting.rangeList != null && com.bramenex.Setting.rangeList.size() > 0) {
                for (int i = 1; i < com.bramenex.Setting.rangeList.size(); i++) {
                    Range r = com.bramenex.Setting.rangeList.get(i);
                    strs[i] = r.getRangeContent() + "(" + r.getBeanNumber() + context.getString(R.string.magicbean) + "):SetRange" + r.getRangeType();
                }
            }
        } else {
            // Public with its expiry still ahead: only delete and cancel-top.
            if (AppIntents.isFutureDate(a.getExpireTime())) {
                strs = new Object[]{
                        context.getString(R.string.MenuDeleteFile) + ":DeleteArticle",
                        context.getString(R.string.cancel_top) + ":CANCELTOP",
                };
            } else {
                // Public but expired: rangeList entry 1 is skipped, so with 4 ranges the menu is
                // delete, r2, r3.
                strs = new Object[com.bramenex.Setting.rangeList.size() - 1];
                strs[0] = context.getString(R.string.MenuDeleteFile) + ":DeleteArticle";
                if (com.bramenex.Setting.rangeList != null && com.bramenex.Setting.rangeList.size() > 0) {
                    for (int i = 2; i < com.bramenex.Setting.rangeList.size(); i++) {
                        Range r = com.bramenex.Setting.rangeList.get(i);
                        strs[i - 1] = r.getRangeContent() + "(" + r.getBeanNumber() + context.getString(R.string.magicbean) + "):SetRange" + r.getRangeType();
                    }
                }
            }
        }
        final Object[] params = new Object[]{strs};
        try {
            final MenuPanel mp = new MenuPanel(context, (Object[]) params[0]);
            mp.setTag("MenuPanel_1");
            mp.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent event) {
                    String menuCmd = event.getPara().toString();
                    if (menuCmd.equals("DeleteArticle")) {
                        confirmDelete(a);
                    } else if (menuCmd.equals("CANCELTOP")) {
                        applyArticleOperation(a, 7);
                    } else if (menuCmd.startsWith("SetRange")) {
                        // SetRange3 becomes index 3 through BooleanUtils.toInt.
                        // applyArticleOperation uses that index both as the range text and as the
                        // rangeList index.
                        applyArticleOperation(a, BooleanUtils.toInt(menuCmd.replace("SetRange", "")));
                    }
                }
            });
            // The panel is shown by adding it to the launcher's desktopLayout. Any exception while
            // building it is swallowed, and then no menu appears.
            if (Launcher.getInstance(context) != null)
                Launcher.getInstance(context).desktopLayout.addView(mp);
        } catch (Exception e) {
        }
    }

    /**
     * Confirms, then sends the delete request; the article leaves the list only when the request
     * succeeds.
     */
    private void confirmDelete(final ArticleEntity a) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setDialogTitle(context.getString(R.string.Alarm));
        dialog.setMessageText(context.getString(R.string.delete_msg_tips));
        dialog.setIconId(R.drawable.icon_question);
        dialog.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserInfo users = Setting.loadUserInfo(context);
                // Operation 3 is sent with empty range and text.
                MobileCircleApi.operateArticle(context, users.UserName, a.getmID(), 3, "", "", new MobileCircleApi.ResultCallback() {
                    @Override
                    public void onStart(String msg) {
                    }

                    @Override
                    public void onFailure(String errorMsg) {

                    }

                    @Override
                    public void onCancel(String msg) {
                    }

                    @Override
                    public void onSuccess(Object retObj) {
                        // On success the article is removed from the shared list and the rows
                        // redrawn, the reply detail is closed, and the article is passed to
                        // pushArticleToCircle.
                        articles.remove(a);
                        adapter.notifyDataSetChanged();
                        ToastUtils.show(R.string.delete_success);
                        MobileToolUtils.closeReplyDetail(context);
                        MobileToolUtils.pushArticleToCircle(context, a);
                    }
                });
            }
        });
        dialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Unfollows the article's author through manageFriend with mode 4, then updates the
     * relationship held on the entity.
     */
    private void cancelAttention(final ArticleEntity a) {
        String userName = Setting.loadUserInfo(context).UserName;
        MobileCircleApi.manageFriend(context, userName, a.getmUserName(), 4, new MobileCircleApi.ResultCallback() {
            @Override
            public void onStart(String msg) {
            }

            @Override
            public void onFailure(String errorMsg) {

            }

            @Override
            public void onCancel(String msg) {
            }

            @Override
            public void onSuccess(Object obj) {
                // Success is read as the string form of getSuccess, and only 1 counts.
                // Relationship 3 becomes 2 and 1 becomes 4, the two values for which showUserMenu
                // then offers attention instead of cancel.
                String result = String.valueOf(((com.bramenex.mobilecircle.entity.AttentationResultEntity) obj).getSuccess());
                if ("1".equals(result)) {
                    ToastUtils.show(context.getString(R.string.cancle_attention_success));
                    if (a.getmRelationship().equals("3"))
                        a.setmRelationship("2");
                    else if (a.getmRelationship().equals("1"))
                        a.setmRelationship("4");
                    MobileToolUtils.refreshFriendsAndFans(context);
                }
            }
        });
    }

    /**
     * Menu for someone else's article: follow or unfollow, send a message, and the entries built
     * from the conditions below.
     */
    private void showUserMenu(final ArticleEntity a) {
        // The first entry's label depends on the relationship: 4 or 2 offers attention, which
        // calls addAttention; 1 or 3 offers cancel, which goes through confirmCancelAttention.
        final Object[] datas = new Object[]{
                new Object[]{
                        (a.getmRelationship().equals("4") || a.getmRelationship().equals("2") ? context.getString(R.string.attention) : context.getString(R.string.cancle_attention)) + ":Attention",
                        context.getString(R.string.send_message) + ":Message",
                        Setting.loadUserInfo(context).UserName.equals("") ? context.getString(R.string.MenuDeleteFile) + ":DeleteArticle" : "",
                        Setting.loadUserInfo(context).UserName.equals("") && "1".equals(a.getIsPublic()) && AppIntents.isFutureDate(a.getExpireTime()) ? context.getString(R.string.cancel_top) + ":CANCELTOP" : "",
                }
        };
        try {
            MenuPanel menu = new MenuPanel(context, (Object[]) datas[0]);
            menu.setTag("MenuPanel_1");
            menu.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent event) {
                    String m = event.getPara().toString();
                    if (m.equals("DeleteArticle")) {
                        confirmDelete(a);
                    } else if (m.equals("Attention")) {
                        if (Setting.isUserNameSet()) {
                            if (a.getmRelationship().equals("4") || a.getmRelationship().equals("2"))
                                addAttention(a);
                            else if (a.getmRelationship().equals("3") || a.getmRelationship().equals("1")) {
                                confirmCancelAttention(a);
                            }
                        } else {
                            MobileToolUtils.showLogin(context);
                        }
                    } else if (m.equals("Message")) {
                        if (Setting.isUserNameSet()) {
                            // Messaging is skipped for an article without a user name or for the
                            // current user's own article. Otherwise a QQUserInfo is built from the
                            // author and a chat window is opened through the launcher.
                            if (TextUtils.isEmpty(a.getmUserName())
                                    || Setting.loadUserInfo(context).UserName.equals(a.getmUserName()))
                                return;
                            final QQUserInfo user = new QQUserInfo();
                            user.setUserName(a.getmUserName());
                            if (!TextUtils.isEmpty(a.getmUserName()))
                                user.setNickName(a.getmNickName());
                            user.setIcon(a.getmHeadImg());
                            if (context != null && Launcher.getInstance(context) != null)
                                Launcher.getInstance(context).openQQChatWindowFor(Setting.userName, user);
                        } else {
                            MobileToolUtils.showLogin(context);
                        }
                    } else if (m.equals("CANCELTOP")) {
                        applyArticleOperation(a, 7);
                    }
                }
            });
            if (Launcher.getInstance(context) != null)
                Launcher.getInstance(context).desktopLayout.addView(menu);
        } catch (Exception e) {
        }
    }

    /**
     * Places the popup just below the view: x is its screen left plus Setting.size4, and y is its
     * screen top plus its height plus Setting.size8. A view at (100, 400) with height 50 gives
     * (100 + size4, 450 + size8).
     */
    private void recordClickPosition(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        Setting.popupX = xy[0] + Setting.size4;
        Setting.popupY = xy[1] + view.getHeight() + Setting.size8;
    }

    /**
     * Menu for a reply: delete it on the server, or answer its author. contentView and showPraised
     * are kept so the block can be rebuilt in place.
     */
    public void showReplyMenu(final MyTextViewEx contentView, final ArticleEntity article, final Article2ReplyEntity reply, final boolean showPraised) {
        final Object[] datas = new Object[]{
                new Object[]{
                        context.getString(R.string.delete_reply) + ":Delete",
                        context.getString(R.string.reply_reply) + ":Reply",
                }
        };
        try {
            MenuPanel menu = new MenuPanel(context, (Object[]) datas[0]);
            menu.setTag("MenuPanel_1");
            menu.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent event) {
                    String m = event.getPara().toString();
                    if (m.equals("Delete")) {
                        String userName = Setting.loadUserInfo(context).UserName;
                        MobileCircleApi.deleteReply(context, article.getmID(), userName, reply.getmID(), new MobileCircleApi.ResultCallback() {
                            @Override
                            public void onStart(String msg) {
                            }

                            @Override
                            public void onFailure(String errorMsg) {

                            }

                            @Override
                            public void onCancel(String msg) {
                            }

                            @Override
                            public void onSuccess(Object obj) {
                                // A result of 0 counts as success. The reply is removed locally,
                                // the count lowered and the cached text cleared; the block is then
                                // hidden when no replies remain, or rebuilt otherwise.
                                int result = (Integer) obj;
                                if (result == 0) {
                                    ToastUtils.show(context.getString(R.string.reply_delete_success));
                                    List<Article2ReplyEntity> replies = article.getmReplyList();
                                    replies.remove(reply);
                                    // 回复数量减 1
                                    article.setReplyCount(article.getReplyCount() - 1);
                                    article.setStrReply("");
                                    if (replies.size() == 0)
                                        contentView.setVisibility(View.GONE);
                                    else
                                        adapter.bindReplies(contentView, article, showPraised);
                                } else
                                    ToastUtils.show(context.getString(R.string.reply_delete_fail));
                            }
                        });
                    } else if (m.equals("Reply")) {
                        // A reply with no user name cannot be answered, so the input is not
                        // opened.
                        if (TextUtils.isEmpty(reply.getmUserName()))
                            return;

                        showReplyInput(article, contentView, reply.getmUserName(), reply.getmUserNick());
                    }
                }
            });
            if (Launcher.getInstance(context) != null)
                Launcher.getInstance(context).desktopLayout.addView(menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Span over a reply's content. It keeps the block view, the article, the reply and
     * showPraised, so the menu and the reply input can rebind the same block later.
     */
    public class ReplyClickSpan extends LinkSpan {
        private MyTextViewEx contentView;
        private ArticleEntity article;
        private Article2ReplyEntity reply;
        private boolean showPraised;

        public ReplyClickSpan(MyTextViewEx contentView, ArticleEntity article, Article2ReplyEntity reply, boolean showPraised) {
            this.contentView = contentView;
            this.article = article;
            this.reply = reply;
            this.showPraised = showPraised;
        }

        @Override
        public void onReplyLongPress(View paramView) {
            String userName = Setting.loadUserInfo(context).UserName;
            // Compares the current user name with the reply's author and the article's author
            // before opening the reply menu.
            if (userName.equals(reply.getmUserName()) || userName.equals(article.getmUserName()) || userName.equals(""))
                showReplyMenu(contentView, article, reply, showPraised);
        }

        @Override
        public void onClick(View paramView) {
            // A tap opens the reply input aimed at this reply's author, when the reply has a user
            // name.
            if (!TextUtils.isEmpty(reply.getmUserName()))
                showReplyInput(article, contentView, reply.getmUserName(), reply.getmUserNick());
            if (paramView.getTag() != null)
                paramView.setTag(null);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
        }
    }
}
