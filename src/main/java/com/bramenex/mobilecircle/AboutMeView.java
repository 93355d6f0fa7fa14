/*
 * Shows a paged, pull-to-refresh list of replies sent to the signed-in user. Each row holds the
 * replier's avatar, nickname and time, the reply text, a summary of the article, and a reply
 * thread whose nicknames can be tapped. The constructor shows a loading dialog and requests page 0
 * through loadPage. A non-empty result is posted to the handler, which replaces or extends items2,
 * gives it to the adapter and advances pageIndex. The refresh listener reuses that path: pulling
 * down resets pageIndex to 0, and pulling up requests the current pageIndex, so pageIndex and
 * items2 are the state that connects the three.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.AboutMe;
import com.bramenex.mobilecircle.entity.Article2ReplyEntity;
import com.bramenex.mobilecircle.tool.ClickSpan;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.NoUnderlineSpan;
import com.bramenex.mobilecircle.view.MyTextViewEx;
import com.sollanix.mobiletool.Setting;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class AboutMeView extends SuperWindow{

    private PullToRefreshListView listView;
    private ReplyAdapter adapter;
    /**
     * Used by the callbacks and the adapter. The click handlers cast it to Launcher, so those
     * clicks need this view to be built with a Launcher context, or the cast throws.
     */
    private Context context44;
    /**
     * Next page to request. The handler increments it after each non-empty page, and a pull-down
     * resets it to 0. A page fetched while it is 0 replaces every row instead of being appended.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private LoadingDialog loadingHelper;
    /**
     * Rows from every page loaded so far. The adapter holds this same list after setItems, so
     * appending to it and calling setItems again refreshes the list.
     */
    ArrayList<AboutMe> items2 = new ArrayList<AboutMe>();
    private View rootView;
    /**
     * Shown only when page 0 comes back empty.
     */
    private TextView emptyView;

    public AboutMeView(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);

        context44 = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_list, null);
        this.listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_post);
        emptyView = (TextView) rootView.findViewById(R.id.text_nodata);
        listView.getRefreshableView().setDivider(context.getResources().getDrawable(R.drawable.line_backgroud_home));
        listView.getRefreshableView().setDividerHeight(context.getResources().getDimensionPixelSize(R.dimen.decor_padding));
        adapter = new ReplyAdapter(context);
        listView.setAdapter(adapter);
        this.listView.setOnRefreshListener(new RefreshListener());
        setLayoutParams(layoutParams);
        addView(rootView,
                new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height,
                        0, 0));
        // Starting at 0 sends the first result through the handler's clear-then-append branch.
        pageIndex = 0;
        if(loadingHelper == null)
        {
            loadingHelper = new LoadingDialog();
        }
        // In this class the dialog is dismissed only in onCancel.
        loadingHelper.show(context, true);
        loadPage(pageIndex);
    }
    private void loadPage(final int page) {
        // Requests one page of pageSize rows for the user name stored in Setting. The result
        // arrives through the callback below.
        MobileCircleApi.getAboutMeList(context44,Setting.loadUserInfo(context44).UserName, page, pageSize, new MobileCircleApi.ResultCallback() {

            @Override
            public void onSuccess(Object obj) {
                ArrayList<AboutMe> items = (ArrayList)obj;
                // A null or empty list means there are no rows for this page.
                if(items != null && items.size() != 0) {

                    emptyView.setVisibility(View.GONE);
                    // The list goes to the handler with what 1855, so items2, the adapter and
                    // pageIndex change only on the handler's thread. For example, after pages 0
                    // and 1 succeed, pageIndex is 2 and the next pull-up asks for page 2.
                    Message message = handler.obtainMessage(1855, items);
                    handler.sendMessage(message);

                } else {
                    // An empty later page keeps the existing rows and leaves the empty view as it
                    // is. Either way the refresh spinner is stopped.
                    if(page == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onStart(String msg) {
            }

            @Override
            public void onFailure(String errorMsg) {

            }

            @Override
            public void onCancel(String msg) {
                if(loadingHelper != null) {
                    loadingHelper.dismiss();
                    // Nulling the field makes a second cancel skip the dismissal.
                    loadingHelper = null;
                }
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Bound to the looper of the thread that constructs this view.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                // a page of replies has been loaded
                case 1855:

                    // When pageIndex is 0 (first load or pull-down), old rows are dropped before
                    // the new page is added.
                    if(pageIndex == 0){

                        items2.clear();
                    }

                    items2.addAll((ArrayList<AboutMe>)msg.obj);
                    adapter.setItems(items2);

                    listView.onRefreshComplete();
                    // Advanced only after a non-empty page, so after an empty pull-up the next
                    // pull-up asks for the same page again.
                    pageIndex++;
                    break;
            }
        }
    };

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams)
    {
        // Recomputes the window bounds from the new params and resizes the root view at origin 0,0
        // to match.
        windowSettings = Setting.getBounds(layoutParams);

        rootView.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutParams.width, layoutParams.height));
    }
    /**
     * Builds one row per AboutMe. Its items reference is replaced by setItems, and until then it
     * is null.
     */
    class ReplyAdapter extends SafeAdapter
    {
        private ArrayList<AboutMe> items;
        LayoutInflater inflater;

        public ReplyAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
        }

        public void setItems(ArrayList<AboutMe> items)
        {
            // Keeps the caller's list reference, so later changes to items2 appear once
            // notifyDataSetChanged runs.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before the first page arrives the list is null, which gives zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // No bounds check. This relies on the list view asking only for positions below
            // getCount.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the holder pattern: child views are found and sized once per inflated row, then
            // reused through the view's tag.
            ViewHolder holder = null;
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.view_listitem_aboutme, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.attention = (TextView) convertView.findViewById(R.id.tv_attention);
                holder.reply = (MyTextViewEx)convertView.findViewById(R.id.tv_reply);
                holder.reply2 = (MyTextViewEx)convertView.findViewById(R.id.tv_reply2);
                holder.articleImage = (ImageView)convertView.findViewById(R.id.article_img);
                holder.articleContent = (MyTextViewEx)convertView.findViewById(R.id.article_content);
                holder.articleLayout = (LinearLayout) convertView.findViewById(R.id.ll_article);

                // Styling is applied only when a row is inflated, since recycled rows keep their
                // sizes.
                MobileCircleWindow2.styleView(holder.icon, 0, 60, 60, new int[] {}, new int[] {});
                MobileCircleWindow2.styleView(holder.name, 16, 0, 70, new int[] {}, new int[] {});
                MobileCircleWindow2.styleView(holder.attention, 13, 0, 0, new int[] {}, new int[] {});
                MobileCircleWindow2.styleView(holder.reply, 16, 0, 0, new int[] {}, new int[] {});
                MobileCircleWindow2.styleView(holder.reply2, 13, 0, 0, new int[] {}, new int[] {});
                MobileCircleWindow2.styleView(holder.articleImage, 0, 70, 70, new int[] {}, new int[] {});
                MobileCircleWindow2.styleView(holder.articleContent, 12, 0, 0, new int[] {}, new int[] {});
                MobileCircleWindow2.styleView(holder.articleLayout, 0, 0, 70, new int[] {}, new int[] {});

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled rows carry the previous item's state, so every optional view below is
            // explicitly shown or hidden in both branches.
            final AboutMe about = items.get(position);
            final String time = about.getPublishTime();
            if(TextUtils.isEmpty(time)) {
                holder.attention.setVisibility(View.GONE);
            } else {
                holder.attention.setVisibility(View.VISIBLE);
                holder.attention.setBackgroundColor(android.R.color.white);
                holder.attention.setText(MobileToolUtils.formatTimeAgo(context44, time));
            }

            // Loads the replier's avatar, or the bundled icon when there is no URL. The icon is
            // also used as the placeholder.
            if(!TextUtils.isEmpty(about.getReplyUserHeadImg()))
            {
                GlideUtil.loadFitImage(context44, about.getReplyUserHeadImg(), R.drawable.icon, holder.icon);
            } else {
                GlideUtil.loadResourceFit(context44, R.drawable.icon , holder.icon);
            }

            // Nickname and time share one TextView and are told apart only by the spans that
            // setNameAndTime applies.
            setNameAndTime(holder.name, about.getReplyUserNick(), time + "");
            //评论
            String rr = about.getReplyContent();

            String m = about.getToNickName();

            // With a target nickname, the text is the reply label, then that nickname, then the
            // content, and only the nickname range is coloured. For example, with a 2-character
            // label and m = "Ann", the span covers indexes 2 to 5.
            if(m != null && !TextUtils.isEmpty(m)) {

                String reply = context44.getString(R.string.reply);

                SpannableString s = holder.reply.parseFaces(reply + m + "" + rr);
                s.setSpan(new NoUnderlineSpan(context44.getResources().getColor(R.color.text_color_username)), reply.length(), (reply + m).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                holder.reply.setText(s);

            } else {
                SpannableString s = holder.reply.parseFaces(rr);
                holder.reply.setText(s);
            }
            //文章
            if(!TextUtils.isEmpty(about.getArticleImageUrl())) {

                // Shows a placeholder colour while loading and a failure icon if the image can't
                // be fetched.
                GlideUtil.loadWithError(context44, about.getArticleImageUrl(), R.color.bg_line, R.drawable.icon_picture_fail, holder.articleImage);
                holder.articleImage.setVisibility(View.VISIBLE);
            } else {
                holder.articleImage.setVisibility(View.GONE);
            }
            String articleContent = about.getArticleContent();

            String nickn = about.getNickName();

            // The article line is "nick:content". The span from 0 to the nickname's length colours
            // only the author's name.
            SpannableString ss = holder.articleContent.parseFaces(nickn + ":" + articleContent);

            ss.setSpan(new NoUnderlineSpan(context44.getResources().getColor(R.color.text_color_username)), 0 , nickn.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            holder.articleContent.setText(ss);

            List<Article2ReplyEntity> mReplyList = about.getmReplyList();
            // The thread view is hidden when there are no replies. setReplyList can still hide it
            // when the precomposed reply text is empty.
            if (mReplyList != null && mReplyList.size() > 0) {
                setReplyList(holder.reply2, about, false);

            } else {
                holder.reply2.setVisibility(View.GONE);
            }

            // Tapping the avatar or the name opens the replier's personal homepage, unless the
            // replier is the signed-in user.
            holder.icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(!Setting.loadUserInfo(context44).UserName.equals(about.getReplyUserName()))
                    Launcher.getInstance(context44).openWindow(new HostWindow(context44,about.getReplyUserName(),((Launcher)context44).createWindowLayoutParams()),"FriendViewControl", context44.getString(R.string.personal_homepage) , "");
                }
            });
            holder.name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(!Setting.loadUserInfo(context44).UserName.equals(about.getReplyUserName()))
                    Launcher.getInstance(context44).openWindow(new HostWindow(context44,about.getReplyUserName(),((Launcher)context44).createWindowLayoutParams()),"FriendViewControl", context44.getString(R.string.personal_homepage) , "");
                }
            });
            // Tapping the article area opens the article by its id.
            holder.articleLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Launcher.getInstance(context44).openArticle(about.getArticleId());
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private ImageView icon;
            private TextView name;
            private TextView attention;
            private MyTextViewEx reply,reply2;
            private ImageView articleImage;
            private MyTextViewEx articleContent;
            private LinearLayout articleLayout;
        }

        /**
         * The first userNick.length() characters get dark grey at scaleSmall(40), and the rest
         * gets 0xff999999 at scaleSmall(30). For example, "Ann" plus "5m" gives "Ann5m", with 0 to
         * 3 dark and 3 to 5 light.
         */
        private void setNameAndTime(TextView tv, String userNick , String time) {
            String content = userNick + time;
            int sizeDP3 = Setting.scaleSmall(40);
            int sizeDP = Setting.scaleSmall(30);
            int greyColor = 0xff999999;
            SpannableStringBuilder textSpannable = new SpannableStringBuilder(content);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.DKGRAY);//文字颜色
            ForegroundColorSpan span1 = new ForegroundColorSpan(greyColor);//文字颜色
            textSpannable.setSpan(span, 0, userNick.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textSpannable.setSpan(span1, userNick.length(), content.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textSpannable.setSpan(new AbsoluteSizeSpan(sizeDP3), 0, userNick.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);//文字大小s
            textSpannable.setSpan(new AbsoluteSizeSpan(sizeDP), userNick.length(), content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);//文字大小
            tv.setText(textSpannable);
        }

        /**
         * strReply is the whole thread already composed. The loop rebuilds the same layout in
         * strLength only to find where each nickname sits, then attaches click and colour spans at
         * those offsets. The offsets are correct only if strReply uses the format "nick: content"
         * or "nick" + reply label + "toNick: content", with lines joined by "\n".
         */
        private void setReplyList(MyTextViewEx tv, AboutMe about, boolean is) {
            List<Article2ReplyEntity> replys = about.getmReplyList();
            String strReply = about.getStrReply();
            if (TextUtils.isEmpty(strReply)) {
                tv.setVisibility(View.GONE);
                return;
            }

            final SpannableString ss = tv.parseFaces(strReply);

            if (replys != null && replys.size() > 0) {
                int count = 0;//参与解析次数
                int from = 0;
                int to = 0;
                int toFrom = 0;
                int toTo = 0;
                int contentSize = 0;
                String strLength = "";
                for (final Article2ReplyEntity reply : replys) {
                    count++;
                    final String userNick = reply.getmUserNick();
                    final String toUserNick = reply.getToUserNick();
                    final String content = reply.getmContent();

                    String reply2 = context44.getString(R.string.reply);

                    // Worked example: reply 1 is "Ann" with content "hi" and no target, giving
                    // from 0, to 3 and strLength "Ann: hi\n" (length 8). Reply 2 is "Bo" to "Ann"
                    // with a 2-character label, giving from 8, to 10, toFrom 12 and toTo 15.
                    if (TextUtils.isEmpty(toUserNick)) {
                        from = (strLength + userNick).length() - userNick.length();
                        to = (strLength + userNick).length();
                        strLength += userNick + ": " + content;
                        // -1 marks that the reply has no target user, so the second link block is
                        // skipped.
                        toFrom = -1;
                        toTo = -1;
                    } else {
                        from = strLength.length();
                        to = (strLength + userNick).length();
                        toFrom = (strLength + userNick + reply2 + toUserNick).length() - toUserNick.length();
                        toTo = (strLength + userNick + reply2 + toUserNick).length();
                        strLength += userNick + reply2 + toUserNick + ": " + content;
                    }

                    // The newline goes between entries but not after the last one, matching how
                    // strReply joins lines.
                    if (count < replys.size()) {
                        strLength += "\n";
                    }
                    contentSize = strLength.length();
                    contentSize = (": " + content).length();
                    contentSize = strLength.length();

                    //-1程序不会崩溃

                    if (from >= 0 && to >= 0 && to <= strReply.length()) {
                        // Reached only when the range ends within strReply. A range past the text
                        // end would make setSpan throw, so when strReply doesn't match the rebuilt
                        // layout, that link is dropped.
                        OnClickListener listener = new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if(!Setting.loadUserInfo(context44).UserName.equals(reply.getmUserName()))
                                Launcher.getInstance(context44).openWindow(new HostWindow(context44, reply.getmUserName(), ((Launcher)context44).createWindowLayoutParams()),"FriendViewControl", context44.getString(R.string.personal_homepage) , "");

                            }
                        };

                        // The click span and the colour span cover the same nickname range, so the
                        // coloured text is the part that responds to taps.
                        ss.setSpan(new ClickSpan(listener), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new NoUnderlineSpan(context44.getResources().getColor(R.color.text_color_username)), from, to, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                    // Second link on the same line: the reply's target user, if it fits within
                    // strReply.
                    if (toFrom  >= 0 && toTo >= 0 && toTo <= strReply.length()) {
                        OnClickListener listener = new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Opens the target user's homepage, unless that user is the
                                // signed-in user.
                                if(!Setting.loadUserInfo(context44).UserName.equals(reply.getToUserName())) {
                                    Launcher.getInstance(context44).openWindow(new HostWindow(context44, reply.getToUserName(), ((Launcher) context44).createWindowLayoutParams()), "FriendViewControl", context44.getString(R.string.personal_homepage), "");
                                }
                            }
                        };
                        //添加点击事件
                        ss.setSpan(new ClickSpan(listener), toFrom, toTo, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new NoUnderlineSpan(context44.getResources().getColor(R.color.text_color_username)), toFrom, toTo, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }

            if (strReply != null) {
                // The ClickSpans receive taps only while LinkMovementMethod is installed on the
                // TextView.
                tv.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
                tv.setClickable(true);
                tv.setText(ss);
                // is selects the top padding: false keeps the top inset and true removes it.
                // getView always passes false.
                if (!is) {
                    tv.setPadding(context44.getResources().getDimensionPixelSize(R.dimen.padding_10),
                            context44.getResources().getDimensionPixelSize(R.dimen.mobile_circle_imageview_padding_13),
                            context44.getResources().getDimensionPixelSize(R.dimen.padding_10),
                            context44.getResources().getDimensionPixelSize(R.dimen.mobile_circle_imageview_padding_13));
                } else {
                    tv.setPadding(context44.getResources().getDimensionPixelSize(R.dimen.padding_10),
                            0,
                            context44.getResources().getDimensionPixelSize(R.dimen.padding_10),
                            context44.getResources().getDimensionPixelSize(R.dimen.mobile_circle_imageview_padding_13));
                }
                tv.setVisibility(View.VISIBLE);
            }
        }

    }
    /**
     * Each direction starts an AsyncTask whose background step does nothing, so the page load runs
     * from onPostExecute.
     */
    class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>
    {

        public RefreshListener()
        {
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... arg0) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // 还原标志位
                    pageIndex = 0;
                    // After the reset, the handler clears items2 on the next non-empty result. If
                    // page 0 comes back empty, the old rows stay and the empty view is shown.
                    loadPage(pageIndex);
                }

            }.execute();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... arg0) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // pageIndex equals the number of non-empty pages loaded since the last reset,
                    // so this requests the page after them.
                    loadPage(pageIndex);
                }

            }.execute();
        }

    }


}
