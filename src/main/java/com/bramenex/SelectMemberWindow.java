/*
 * Lets the user pick members of a group: the left list shows members fetched page by page from the
 * server, and the right list holds the chosen ones. Tapping a row moves it between the two
 * adapters, and the sure button joins the chosen labels with commas and passes them to the
 * callback. loadMembers shows a cached first page when there is no keyword, then requests the
 * page, and parseMembers fills the left adapter and advances pageIndex. The loading flag allows
 * only one request at a time, and parseMembers drops any response whose page no longer matches
 * pageIndex.
 */
package com.bramenex;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramenex.control.SuperWindow;
import com.bramenex.control.TextInfo;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.mobilecircle.tool.StringUtils;
import com.ixvaria.ConfigCache;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class SelectMemberWindow extends SuperWindow {
    private View rootView;
    private ListView leftListView;
    private ListView rightListView;
    /**
     * Assigned once in the constructor after the layout is inflated.
     */
    private final EditText searchEdit;
    private final TextView searchButton;
    private ResultCallback callback;
    private MemberAdapter selectedAdapter;
    private MemberAdapter searchAdapter;


    /**
     * Paging state: pageIndex is the next page to request, and hasMore turns false once a page
     * comes back with fewer than pageSize rows.
     */
    private boolean hasMore = true;
    private int pageIndex = 0;
    private int pageSize = 40;

    private View sureButton;
    private View cancelButton;
    private String selectedNames = "";
    private LoadingDialog loadingDialog;
    private Context windowContext;
    private String keyword = "";
    /**
     * True from request start until onResponse; while set, further loadMembers calls return at
     * once.
     */
    private boolean loading = false;
    public SelectMemberWindow(Context context, AbsoluteLayout.LayoutParams layoutParams, ResultCallback callback) {
        super(context);
        this.windowContext = context;
        this.callback = callback;
        setLayoutParams(layoutParams);
        inflateView(LayoutInflater.from(context));
        // Root view fills the window, placed at its top left corner.
        addView(rootView, Setting.makeLayoutParams(0, 0, layoutParams.width, layoutParams.height));


        leftListView = (ListView) rootView.findViewById(R.id.listView_left);
        rightListView = (ListView) rootView.findViewById(R.id.listView_right);

        searchEdit = (EditText) rootView.findViewById(R.id.et_search);
        searchButton = (TextView) rootView.findViewById(R.id.tv_search);

        sureButton = rootView.findViewById(R.id.btn_sure);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        // The right list starts empty; the left adapter is created only once the first page is
        // parsed.
        if (selectedAdapter == null) {
            selectedAdapter = new MemberAdapter(context);
            rightListView.setAdapter(selectedAdapter);

        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the callback first means the shared close path cannot report a result.
                SelectMemberWindow.this.callback = null;
                reportTag();
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Labels are appended to selectedNames, separated by commas; starting from an
                // empty field with labels x and y the callback gets "x,y".
                int i = 0;
                while (i < selectedAdapter.getItems().size()) {
                    if (i != selectedAdapter.getItems().size() - 1) {
                        selectedNames += selectedAdapter.getItems().get(i).label + ",";
                    } else {
                        selectedNames += selectedAdapter.getItems().get(i).label;
                    }
                    i++;
                }

                if (callback != null) {
                    callback.onResult(selectedNames);
                }
                reportTag();

            }
        });

        // Loads page 0 with an empty keyword as soon as the window is built.
        loadMembers("-3", pageIndex, keyword);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the tapped member to the end of the selected list.
                selectedAdapter.addItem((TextInfo) searchAdapter.getItem(position));
                searchAdapter.removeItem((TextInfo) searchAdapter.getItem(position));
            }
        });
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A deselected member returns to the top of the left list rather than to its
                // former place.
                searchAdapter.insertItem((TextInfo) selectedAdapter.getItem(position), 0);
                selectedAdapter.removeItem((TextInfo) selectedAdapter.getItem(position));
            }

        });

        leftListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int lastItem = view.getLastVisiblePosition();
                // The next page is requested only when scrolling stops with the last row visible
                // and the previous page was full.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastItem == searchAdapter.getCount() - 1) {
                    if (hasMore) {
                        loadMembers("-3", pageIndex, keyword);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search starts again from page 0, and replaceItems then clears the old
                // rows.
                SelectMemberWindow.this.keyword = searchEdit.getText().toString();
                pageIndex = 0;
                loadMembers("-3", pageIndex, keyword);
            }
        });
    }

    @Override
    public void onShown() {
        super.onShown();
        onPrepare();
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        rootView.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutParams.width, layoutParams.height));
    }

    /**
     * 获取群组成员
     **/
    private void loadMembers(String groupName, final int page, String key) {
        // Overlapping requests are refused, and the loading dialog is not shown for them.
        if (loading) return;
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
        }
        loadingDialog.show(windowContext, true);
        // Only the unfiltered first page is cached, so it can appear before the network responds.
        if (page == 0 && TextUtils.isEmpty(key)) {
            String cache = ConfigCache.getStringOrDefault(windowContext, "getGroupMemberListData" + groupName, "");
            if (!TextUtils.isEmpty(cache)) {
                try {
                    XmlDom xmlDom = new XmlDom(cache);
                    parseMembers(true, xmlDom, page);
                } catch (SAXException e) {
                    e.printStackTrace();
                }
            }
        }

        // Set after the cache parse, which runs on the calling thread and does not change
        // pageIndex.
        loading = true;
        final String g = groupName;

        NetworkUtils.request(windowContext, buildUrl(groupName, key), null,
                XmlDom.class, false, true, new NetworkUtils.NetworkCallback<XmlDom>() {
                    @Override
                    public void onSuccess(XmlDom xmlDom, String url) {
                        // Page 0 responses are stored under a key built from the group id, which
                        // feeds the cache read above.
                        if (xmlDom != null && page == 0)
                            ConfigCache.putString(windowContext, "getGroupMemberListData" + g, xmlDom.toString());
                        parseMembers(false, xmlDom, page);
                    }

                    @Override
                    public void onFailure(NetworkUtils.NetworkFialEnum nfe, String url, String msg) {
                        ToastUtils.show(windowContext, windowContext.getString(R.string.net_error));
                    }

                    @Override
                    public void onRequestSent(String url) {

                    }

                    @Override
                    public void onResponse(String str) {
                        // Called for the response whether or not parsing succeeds, so the flag and
                        // dialog are reset in this single place.
                        loading = false;
                        if (loadingDialog != null) loadingDialog.dismiss();
                    }
                });
    }

    private void parseMembers(boolean isCache, XmlDom xmlDom, int page) {
        // Drops a response for a page other than the current pageIndex, and a null document.
        if (page != pageIndex || xmlDom == null) {
            return;
        }
        final List<XmlDom> users = xmlDom.tags("Member");
        if (users != null && users.size() > 0) {
            ArrayList<TextInfo> textInfoList = new ArrayList<>();
            for (XmlDom xmldom : users) {
                TextInfo info = new TextInfo();
                // Each Member element fills TextInfo as name = Follow, label = UserName, path =
                // NickName, value = HeadUrl, all URL-decoded.
                info.name = Setting.urlDecode(xmldom.text("Follow"));
                info.label = Setting.urlDecode(xmldom.text("UserName"));
                info.path = Setting.urlDecode(xmldom.text("NickName"));
                info.value = Setting.urlDecode(xmldom.text("HeadUrl"));
                textInfoList.add(info);
            }
            if (searchAdapter == null) {
                searchAdapter = new MemberAdapter(windowContext);
                leftListView.setAdapter(searchAdapter);
            }
            // Page 0 replaces the list; later pages are appended.
            searchAdapter.replaceItems(textInfoList, page == 0);
            //如果本次加载的数据没有达到服务器返回的最大数量说明没有更多数据。

            if (textInfoList.size() < pageSize) {
                // With pageSize 40, a page of 25 rows stops further loading, while exactly 40
                // allows one more request.
                hasMore = false;
            } else {
                hasMore = true;
            }
            //当数据不是从缓存中读取的时候页面才+1
            if (isCache != true)
                pageIndex++;

        } else {
            // No members: stop paging, show a hint, and on page 0 clear the left list.
            hasMore = false;
            ToastUtils.show(R.string.search_friend_tips);
            List<TextInfo> textInfoList = new ArrayList<>();
            if (searchAdapter == null) {

                searchAdapter = new MemberAdapter(windowContext);
                leftListView.setAdapter(searchAdapter);
            }
            searchAdapter.replaceItems(textInfoList, page == 0 ? true : false);


        }
    }

    /**
     * Sends the pageIndex field, not the page argument, and a fingerprint over user name, group id
     * and page; for example pageIndex 2 gives "&page=2&PageSize=40".
     */
    private String buildUrl(String groupName, String key) {
        return Setting.serverBaseUrl + "api/im/GetGroupMemberList.aspx?UserName=" + Setting.userName + "&GroupId=" + groupName
                + "&page=" + pageIndex + "&PageSize=" + pageSize + "&Key=" + Setting.urlEncode(key)
                + "&FingerPrint=" + UserInfo.getFingerPrint(Setting.userName + groupName + pageIndex);
    }

    public View inflateView(LayoutInflater paramLayoutInflater) {
        this.rootView = paramLayoutInflater.inflate(R.layout.wnd_select_member, null);
        return rootView;
    }

    public void onPrepare() {

    }

    /**
     * Adapter used by both lists; it keeps its own item list and refreshes after each change.
     */
    private class MemberAdapter extends BaseAdapter {
        List<TextInfo> items = new ArrayList<>();
        private Context context;

        public MemberAdapter(Context context) {
            this.context = context;
        }

        public List<TextInfo> getItems() {
            return items;
        }

        public void addItem(TextInfo info) {
            if (items != null) {
                items.add(info);
                notifyDataSetChanged();
            }
        }

        public void insertItem(TextInfo info, int index) {
            if (items != null) {
                items.add(index, info);
                notifyDataSetChanged();
            }
        }

        /**
         * Removes the first element equal to the given one, as List.remove(Object) does.
         */
        public void removeItem(TextInfo info) {
            if (items != null) {
                items.remove(info);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // Rows are inflated once and reused through the ViewHolder stored in the tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.ease_member_item, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.more = (TextView) convertView.findViewById(R.id.tv_more);
                viewHolder.follow = (TextView) convertView.findViewById(R.id.tv_follow);
                viewHolder.title.setTextSize(Setting.scaleMedium(10));
                viewHolder.more.setTextSize(Setting.scaleMedium(8));
                viewHolder.follow.setTextSize(Setting.scaleMedium(8));
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Setting.size50));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Object o = items.get(position);
            if (o instanceof TextInfo) {
                TextInfo info = (TextInfo) o;
                // Shows the nickname, or the user name when the nickname is empty.
                viewHolder.title.setText(TextUtils.isEmpty(info.path) ? info.label : info.path);
                // Avatar from the head URL, with a placeholder until it loads.
                Glide.with(context).load(info.value)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.icon).into(viewHolder.icon);
                viewHolder.more.setVisibility(View.INVISIBLE);
                viewHolder.follow.setVisibility(View.VISIBLE);
                // Follow state: 0 shows not followed, 1 followed, 2 mutual; other values do not
                // set the text.
                int isFollow = StringUtils.parseIntSafe(info.name);
                if (isFollow == 0) {
                    viewHolder.follow.setText("未关注");
                } else if (isFollow == 1) {
                    viewHolder.follow.setText("√已关注");
                } else if (isFollow == 2) {
                    viewHolder.follow.setText("互相关注");
                }
                viewHolder.follow.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * When clearOld is true the old rows are cleared even if ds is null, but the view is
         * refreshed only when ds is not null.
         */
        public void replaceItems(List<TextInfo> ds, boolean clearOld) {
            if (clearOld) items.clear();
            if (ds != null) {
                items.addAll(ds);
                notifyDataSetChanged();
            }
        }

        /**
         * Holds the row's child views so reused rows skip findViewById.
         */
        private class ViewHolder {

            private TextView title;
            private ImageView icon;
            private TextView more;
            public TextView follow;

        }
    }
}
