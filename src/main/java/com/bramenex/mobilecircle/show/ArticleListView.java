/*
 * Shows a paged staggered grid of circle articles for the current user, with a centered no-data
 * text when the first page comes back empty. loadArticles asks MobileCircleApi for page pageIndex
 * of pageSize items, and a success posts the result list to handler. handler replaces the list on
 * page 0 or appends on later pages, then pushes a copy into ArticleAdapter. pageIndex is shared
 * state: onResume, dismiss and the refresh listener's a reset it to 0, b advances it, and a failed
 * load steps it back so the next advance retries the same page. The adapter sizes posters from the
 * layout width and routes taps to Launcher.
 */
package com.bramenex.mobilecircle.show;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.SubWindow;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.ArticleEntity;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.FontedTextView;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class ArticleListView implements SubWindow {
    private View rootView;
    private Context context;
    /**
     * Zero-based page to request next. The refresh listener and onFailure move it, and handler
     * reads it to choose between replacing and appending.
     */
    private int pageIndex = 0;
    private int pageSize = 18;
    /**
     * Current area of this view. Its width drives poster heights and its height drives the no-data
     * text's height, so updateLayout keeps it current.
     */
    private AbsoluteLayout.LayoutParams layoutParams;
    private PullToRefreshStaggeredGridView pullToRefreshView;
    private ArticleAdapter adapter;
    /**
     * Articles accumulated across loaded pages. It is created lazily on the first result, and the
     * adapter keeps its own copy.
     */
    private List<ArticleEntity> articles;
    /**
     * Text shown when nothing is loaded. It is hidden by shrinking its height to 0 rather than by
     * changing visibility.
     */
    private TextView emptyView;

    public ArticleListView(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        this.context = context;
        this.layoutParams = layoutParams;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_staggeredgridview, null);
        pullToRefreshView = (PullToRefreshStaggeredGridView) rootView.findViewById(R.id.stag_grid_view);
        emptyView = new FontedTextView(context);
        emptyView.setText(context.getString(R.string.text_nodata));
        emptyView.setTextColor(context.getResources().getColor(R.color.gray));
        emptyView.setGravity(Gravity.CENTER);
        // Starts at full view size, so the no-data text shows until the first non-empty page
        // shrinks it.
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(layoutParams.width, layoutParams.height));

        pullToRefreshView.j().a(emptyView);
        pullToRefreshView.a(new RefreshListener());
        adapter = new ArticleAdapter(context);
        pullToRefreshView.j().setAdapter(adapter);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {
        // Each resume restarts from the first page with clear set to true, while dismiss and a
        // refresh pass false.
        pageIndex = 0;
        loadArticles(true);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Drops pending result messages so a late success cannot reach the released adapter and
        // list.
        handler.removeCallbacksAndMessages(null);
        if (adapter != null) {
            adapter = null;
        }
        if (articles != null) {
            articles = null;
        }
        // Clears Glide's in-memory image cache for the whole context, not only this grid's images.
        Glide.get(context).clearMemory();
    }

    @Override
    public void updateLayout(AbsoluteLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        // Resizes the grid to the new area. The adapter refresh afterwards rebinds items so poster
        // heights follow the new width.
        ViewGroup.LayoutParams layout = pullToRefreshView.j().getLayoutParams();
        layout.width = layoutParams.width;
        layout.height = layoutParams.height;
        pullToRefreshView.j().c(true);
        pullToRefreshView.j().setLayoutParams(layout);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dismiss() {
        pageIndex = 0;
        loadArticles(false);
    }

    /**
     * Bound to the looper of the thread that constructs the view, so results update the list and
     * adapter on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 9909 tags the list results posted by onSuccess. Other codes are ignored.
                case 9909: {
                    if (articles == null) {
                        articles = new ArrayList<ArticleEntity>();
                    }
                    // Raw cast of the success payload. A null or empty list is treated as no data.
                    ArrayList newArticles = (ArrayList) msg.obj;
                    if (newArticles != null && newArticles.size() > 0) {
                        pullToRefreshView.j().d(emptyView);
                        // Page 0 means a fresh load, so earlier pages are dropped before the new
                        // items go in. Example: 18 items are loaded, then page 1 returns 18 more
                        // and the list holds 36.
                        if (pageIndex == 0) {
                            articles.clear();
                        }
                        // adapter is null after onDestroy, and then the new items are not shown.
                        if (articles != null && adapter != null) {
                            articles.addAll(newArticles);
                            adapter.setArticles(articles);
                        }
                        // Hides the no-data text by giving it zero height.
                        ViewGroup.LayoutParams params = emptyView.getLayoutParams();
                        params.height = 0;
                        emptyView.setLayoutParams(params);
                    } else if (pageIndex == 0 && articles.size() == 0) {
                        ViewGroup.LayoutParams params = emptyView.getLayoutParams();
                        params.height = layoutParams.height;
                        emptyView.setLayoutParams(params);
                    }
                }
                break;
            }
        }
    };

    /**
     * Requests page pageIndex for the logged-in user name. The value is read when the call is
     * issued, so callers set pageIndex first, and clear is passed through unchanged.
     */
    public void loadArticles(boolean clear) {
        MobileCircleApi.getArticleList(context, Setting.loadUserInfo(context).UserName,
                0, pageIndex, pageSize, clear, "",
                new MobileCircleApi.ResultCallback() {
                    @Override
                    public void onFailure(String msg) {
                        // 刷新失败，当pageIndex>0时候，需要重置
                        if (pageIndex != 0) {
                            // Example: pageIndex went from 1 to 2 and the load failed. It returns
                            // to 1, so the next advance asks for 2 again.
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onStart(String msg) {

                    }

                    @Override
                    public void onCancel(String msg) {
                        if (pullToRefreshView != null) {
                            pullToRefreshView.t();
                        }
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        // Hands the payload to handler instead of touching the views from the
                        // callback.
                        Message message = handler.obtainMessage(9909, obj);
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * a restarts from page 0 and reloads, and b advances pageIndex by one and loads that page.
     */
    class RefreshListener implements PullToRefreshBase.f<StaggeredGridView> {

        @Override
        public void a(PullToRefreshBase<StaggeredGridView> pullToRefreshBase) {
            pageIndex = 0;
            loadArticles(false);
        }

        @Override
        public void b(PullToRefreshBase<StaggeredGridView> pullToRefreshBase) {
            pageIndex++;
            loadArticles(false);
        }
    }

    /**
     * 圈子列表的适配器
     */
    class ArticleAdapter extends SafeAdapter {
        /**
         * The adapter's own list, filled by copying in setArticles.
         */
        private List<ArticleEntity> articles = new ArrayList<ArticleEntity>();// 需要显示的数据
        private Context context;// 上下文对象

        public ArticleAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return articles == null ? 0 : articles.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            final ViewHolder holder;
            // View holder pattern: a new row inflates and caches its child views in the tag, and a
            // recycled row reuses them.
            if (convertView == null) {
                holder = new ViewHolder();
                // 绑定数据
                view = LayoutInflater.from(context).inflate(R.layout.view_show_item, null);
                holder.descriptionView = (TextView) view.findViewById(R.id.tv_describe);
                holder.posterView = (ImageView) view.findViewById(R.id.iv_pospic);
                holder.avatarView = (ImageView) view.findViewById(R.id.iv_head);
                holder.nickNameView = (TextView) view.findViewById(R.id.tv_name);
                holder.rangeLabel = (ImageView) view.findViewById(R.id.iv_range);
                holder.videoIcon = (ImageView) view.findViewById(R.id.iv_isvodeo);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            final ArticleEntity article = (ArticleEntity) getItem(position);
            ViewGroup.LayoutParams posterParams = holder.posterView.getLayoutParams();
            // Position 0 and multiples of 6 above 6 (12, 18, ...) get a third of the view width,
            // and all others get 1.6 times that. Example: width 900 gives 300 px at positions 0
            // and 12 and 480 px at position 6. The integer division happens before the 1.6 scale.
            if (position == 0 || position > 6 && position % 6 == 0) {
                posterParams.height = layoutParams.width / 3;
                holder.posterView.setLayoutParams(posterParams);
            } else {
                posterParams.height = (int) ((layoutParams.width / 3) * 1.6);
                holder.posterView.setLayoutParams(posterParams);
            }
            // A future expire time wins over range type "1", so an item that is both shows only
            // the top label. The label is hidden otherwise so recycled rows don't keep an old one.
            if (AppIntents.isFutureDate(article.getExpireTime())) {
                holder.rangeLabel.setVisibility(View.VISIBLE);
                holder.rangeLabel.setImageResource(R.drawable.label_top);
            } else if ("1".equals(article.getRangeType())) {
                holder.rangeLabel.setVisibility(View.VISIBLE);
                holder.rangeLabel.setImageResource(R.drawable.label_hot);
            } else {
                holder.rangeLabel.setVisibility(View.GONE);
            }
            // Falls back to the user name when the nickname is empty.
            String name = "";
            if (!BooleanUtils.isEmpty(article.getmNickName())) {
                name = article.getmNickName();
            } else {
                name = article.getmUserName();
            }
            holder.nickNameView.setText(name);
            holder.descriptionView.setText(article.getmContent());
            // An empty avatar URL loads the default icon directly.
            if (!TextUtils.isEmpty(article.getmHeadImg())) {
                GlideUtil.loadCircleImage(context, article.getmHeadImg(),
                        R.drawable.icon, holder.avatarView);
            } else {
                GlideUtil.loadResourceFit(context, R.drawable.icon, holder.avatarView);
            }
            // Cancels any load still bound to the recycled poster so an earlier row's image can't
            // land here. Rows with no usable file stay cleared.
            Glide.clear(holder.posterView);
            if ("1".equals(article.getmInfoType()) || "2".equals(article.getmInfoType())) {
                if (article.getmFileList() != null && article.getmFileList().size() > 0) {
                    GlideUtil.loadWithError(context, article.getmFileList().get(0).getmSmallUrl(),
                            R.color.bg_line, R.drawable.icon_picture_fail, holder.posterView);
                }
                holder.videoIcon.setVisibility(View.GONE);
            } else if ("3".equals(article.getmInfoType()) || "6".equals(article.getmInfoType())) {
                // Types 3 and 6 need at least two files. The first file's URL is used when it
                // contains ".jpg" (case-sensitive) or ".jpeg" (any case), otherwise the second
                // file's URL.
                if (article.getmFileList() != null && article.getmFileList().size() > 1) {
                    String url = article.getmFileList().get(0).getmUrl();
                    String vescUrl = article.getmFileList().get(1).getmUrl();
                    if (url != null && (url.contains(".jpg") || url.toLowerCase().contains(".jpeg"))) {
                        GlideUtil.loadWithError(context, url, R.color.bg_line,
                                R.drawable.icon_picture_fail, holder.posterView);
                    } else {
                        GlideUtil.loadWithError(context, vescUrl, R.color.bg_line,
                                R.drawable.icon_picture_fail, holder.posterView);
                    }
                }
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.GONE);
            }
            // 点击显示详情
            holder.posterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("1".equals(article.getmInfoType()) || "2".equals(article.getmInfoType())) {
                        Launcher.getInstance(context).showPictures(article.getmFileList(), 0);
                    } else if ("3".equals(article.getmInfoType()) || "6".equals(article.getmInfoType())) {
                        Launcher.getInstance(context).showCircleReplyDetail(article);
                    }
                }
            });
            // Taps elsewhere on the row open the detail for every type.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Launcher.getInstance(context).showCircleReplyDetail(article);
                }
            });
            return view;
        }

        /**
         * Null is ignored and the current items stay. Otherwise the contents are copied, so later
         * changes to the caller's list don't show until the next call.
         */
        public void setArticles(List<ArticleEntity> articles) {
            if (articles != null) {
                this.articles.clear();
                this.articles.addAll(articles);
                notifyDataSetChanged();
            }
        }

        class ViewHolder {
            private ImageView avatarView;// 用户头像
            private TextView nickNameView; // 用户昵称
            private ImageView posterView; // 图片信息项的缩略图
            private TextView descriptionView; // 图片信息项的描述
            protected ImageView videoIcon; // 标记视频
            protected ImageView rangeLabel; // 标记热门/置顶
        }
    }
}
