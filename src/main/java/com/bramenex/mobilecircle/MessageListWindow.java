/*
 * Shows two pull-to-refresh message lists in tabs: tab 0 holds notices and tab 1 holds
 * announcements. The tab index doubles as the message type sent to the server. Each tab loads its
 * first page when it is first selected and keeps its own page counter. Pulling down resets that
 * counter to 0 and reloads; pulling up fetches the next page and appends it. Server XML is parsed
 * into MessageItem rows held by a per-tab MessageAdapter.
 */
package com.bramenex.mobilecircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.adapter.MyPagerAdapter;
import com.bramenex.mobilecircle.view.CommonTabScrollView;
import com.sollanix.control.FontedTextView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示全部消息
 *
 */
@SuppressLint("ValidFragment")
public class MessageListWindow extends SuperWindow {
    private View tabView;
    private MyPagerAdapter adapter;
    private ArrayList<View> views = new ArrayList<>();
    public CommonTabScrollView tabScrollView;
    /**
     * Page counters hold the next page to request for each type. getPageIndex and setPageIndex
     * read and write them.
     */
    private int announcementPage = 0;
    private int noticePage = 0;


    public MessageListWindow(Context context,
                             AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.context = context;
        initView(context, layoutParams);
    }


    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
        this.setLayoutParams(params);
        tabView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                params.width, params.height, 0, 0));
        tabScrollView.setTabWidth(params.width);
        tabScrollView.updateIndicator();
    }

    /**
     * Builds one tab page. The empty view starts hidden with the loading text, and loadMessages
     * switches it to the no-data text when nothing comes back.
     */
    private View createPageView(final int msgType) {
        final PullToRefreshListView pullRefreshList = (PullToRefreshListView) View
                .inflate(context, R.layout.layout_refreshlist, null);
        final TextView emptyView = new FontedTextView(context);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setText(R.string.DataLoadingTips);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(Setting.scaleMedium(16));
        emptyView.setVisibility(View.GONE);
        pullRefreshList.setEmptyView(emptyView);
        pullRefreshList.getRefreshableView().setDividerHeight(1);
        pullRefreshList.getRefreshableView().setDivider(
                context.getResources().getDrawable(R.drawable.bg_line_normal));
        pullRefreshList.getRefreshableView().setSelector(R.drawable.touch_bg);
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The counter is reset before loading, so the reply replaces the list instead of
                // being added to it.
                setPageIndex(msgType, 0);
                loadMessages(msgType);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Requests the page held in the counter, which a successful load has already moved
                // past the rows shown.
                loadMessages(msgType);
            }
        });
        return pullRefreshList;
    }

    /**
     * Looks up the list with views.get(msgType), which relies on page views being added in type
     * order. The adapter is attached before the request, so the tab-select check in initView
     * treats the tab as loaded even while the request is still running.
     */
    private void loadMessages(final int msgType) {
        final PullToRefreshListView listView = (PullToRefreshListView) views
                .get(msgType);
        if (listView.getRefreshableView().getAdapter() == null) {
            listView.setAdapter(new MessageAdapter(context));
        }
        String url = buildUrl(msgType);
        NetworkUtils.request(context, url, null, XmlDom.class, false, true, new NetworkUtils.NetworkCallback<XmlDom>() {
            @Override
            public void onResponse(String url) {
                // Ends the pull-to-refresh animation for the pull that started this load.
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(XmlDom object, String path) {
                if (object != null) {
                    try {
                        XmlDom messageList = object.tag("MessageList");
                        if (messageList != null) {
                            List<XmlDom> doms = messageList
                                    .tags("Message");
                            // A non-empty page is added to the adapter; it replaces the rows when
                            // the counter is 0. The counter then moves on by one. Example: page 0
                            // returns 20 rows, which replace the list, and the counter becomes 1;
                            // a pull-up then requests Page=1 and appends.
                            if (doms != null && doms.size() > 0) {
                                ArrayList<MessageItem> items = new ArrayList<MessageListWindow.MessageItem>();
                                for (XmlDom dom : doms) {
                                    MessageItem item = new MessageItem();
                                    BooleanUtils
                                            .safeString(dom
                                                    .text("ID"));
                                    item.title = BooleanUtils.safeString(dom
                                            .text("Title"));
                                    item.description = BooleanUtils.safeString(dom
                                            .text("Describe"));
                                    item.date = BooleanUtils.safeString(dom
                                            .text("Date"));
                                    items.add(item);
                                }
                                ((MessageAdapter) listView.y())
                                        .setMessages(items,
                                                (getPageIndex(msgType) == 0) ? true
                                                        : false);
                                // The counter advances only after a non-empty page. An empty later
                                // page leaves both the rows and the counter as they were.
                                setPageIndex(msgType, getPageIndex(msgType) + 1);

                            } else if (getPageIndex(msgType) == 0) {
                                ((MessageAdapter) listView.y())
                                        .setMessages(new ArrayList<MessageListWindow.MessageItem>(), true);
                            }
                            // When the adapter ends up with no rows, the TextView from z() gets
                            // the no-data text.
                            if (((MessageAdapter) listView.y()).getCount() == 0 && listView.z() != null) {
                                ((TextView) listView.z())
                                        .setText(R.string.no_data);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestSent(String url) {

            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum errorResult, String fromWhere, String errorMessage) {
                // On failure the no-data text is set whatever is on screen, and a network error
                // toast is shown.
                if (listView.z() != null) {
                    ((TextView) listView.z())
                            .setText(R.string.no_data);
                }
                ToastUtils.show(context, context.getString(R.string.net_error));

            }


        });
    }


    /**
     * Type 0 reads the notice counter and type 1 the announcement counter. Any other type gives 0.
     */
    private int getPageIndex(int msgType) {
        if (msgType == 0) {//通告
            return noticePage;
        } else if (msgType == 1) {//系统公告
            return announcementPage;
        } else
            return 0;
    }

    /**
     * Example: user "u1", type 1, page 0 gives the fingerprint input "u110". The page size is
     * fixed at 20.
     */
    private String buildUrl(int msgType) {
        int currentPage = getPageIndex(msgType);
        return Setting.serverBaseUrl
                + "api/makemoney/GetMessages.aspx?"
                + "UserName="
                + Setting.loadUserInfo(context).getUserName()
                + "&Type="
                + msgType
                + "&Page=" + currentPage + "&PageSize=20&FingerPrint="
                + UserInfo.getFingerPrint(Setting.loadUserInfo(context).getUserName() + msgType + currentPage);
    }

    private void initView(final Context context, AbsoluteLayout.LayoutParams params) {
        setLayoutParams(params);
        setCancelable(true);
        tabView = View.inflate(context, R.layout.layout_common_tab, null);
        addView(tabView, new AbsoluteLayout.LayoutParams(params.width,
                params.height, 0, 0));

        tabScrollView = ((CommonTabScrollView) (tabView.findViewById(R.id.tabview)));
        String[] titles = {context.getString(R.string.notice),
                context.getString(R.string.announcement)};
        tabScrollView.setTabs(titles, params.width);

        // The views list must keep index equal to message type, because loadMessages and
        // onTabSelected look pages up by that index.
        views.add(createPageView(0));
        views.add(createPageView(1));

        adapter = new MyPagerAdapter(views);
        tabScrollView.getViewPager().setAdapter(adapter); //viewpager绑定view的adapter

        // Loads a tab only the first time it is shown, meaning while its list has no adapter.
        // Later visits keep the rows already loaded.
        tabScrollView.setOnTabSelectListener(new CommonTabScrollView.OnTabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                PullToRefreshListView listView = (PullToRefreshListView) views
                        .get(position);
                if (listView.getRefreshableView().getAdapter() == null) {
                    loadMessages(position);
                }
            }
        });

    }


    private class MessageAdapter extends BaseAdapter {
        ArrayList<MessageItem> items = new ArrayList<MessageListWindow.MessageItem>();
        private Context context;

        public MessageAdapter(Context context) {

            this.context = context;
        }

        /**
         * When reset is true, the rows are cleared even if items is null. The list is told to
         * redraw only when items is not null.
         */
        public void setMessages(ArrayList<MessageItem> items, boolean reset) {

            if (reset) {
                this.items.clear();
            }

            if (items != null) {
                this.items.addAll(items);
                notifyDataSetChanged();
            }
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

        /**
         * Text sizes and padding are applied only when a row is first inflated. Reused rows keep
         * the same ViewHolder through the view's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_message_item, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.descView = (TextView) convertView.findViewById(R.id.tv_des);
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
                holder.titleView.setTextSize(Setting.scaleMedium(14));
                holder.descView.setTextSize(Setting.scaleMedium(10));
                holder.dateView.setTextSize(Setting.scaleMedium(10));
                holder.descView.setPadding(0, Setting.size10, 0, 0);
                int padding = Setting.size20;
                convertView.setPadding(padding, padding, padding, padding);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MessageItem item = items.get(position);
            holder.titleView.setText(item.title);
            holder.descView.setText(item.description);
            holder.dateView.setText(item.date);

            return convertView;
        }
    }

    private class MessageItem {
        String title;
        String description;
        String date;
    }


    private class ViewHolder {
        private TextView titleView;
        private TextView descView;
        private TextView dateView;
    }

    /**
     * Types other than 0 and 1 are ignored.
     */
    private void setPageIndex(int msgType, int index) {
        if (msgType == 0) {//通告
            noticePage = index;
        } else if (msgType == 1) {//系统公告
            announcementPage = index;
        }
    }

}
