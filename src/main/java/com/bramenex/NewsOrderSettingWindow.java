/*
 * Lets the user pick news columns and one reminder style, loading the choices from the server and
 * sending changed choices back. The constructor inflates the layout and starts loadColumns. Its
 * success callback fills the column list through parseColumns, which also keeps the server's saved
 * setting string. Only then does it build the reminder list, whose preselection depends on that
 * string. Clicks keep each LauncherItem's selected flag in step with its checkbox; save joins the
 * selected codes into one string and, if it differs from the saved one, saveSettings sends it and
 * on success copies the parts into local settings.
 */
package com.bramenex;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.LauncherItem;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.view.NoScrollListView;
import com.sollanix.control.MyImageView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsOrderSettingWindow extends SuperWindow {
    private NoScrollListView columnListView;
    private NoScrollListView timeListView;
    private NoScrollListView remindListView;
    private List<LauncherItem> columnItems = new ArrayList<LauncherItem>();
    private List<LauncherItem> timeItems = new ArrayList<LauncherItem>();
    private List<LauncherItem> remindItems = new ArrayList<LauncherItem>();
    private View rootView;
    private TextView saveButton;
    private NewsOrderAdapter columnAdapter;
    private NewsOrderAdapter remindAdapter;
    /**
     * Setting string last read from or saved to the server; it stays null until a column load
     * succeeds, and save sends nothing while it is null.
     */
    private String savedSetting;

    LayoutInflater inflater;

    private Context context;

    public NewsOrderSettingWindow(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setLayoutParams(layoutParams);

        rootView = inflate(context, R.layout.news_order_setting_layout, null);
        PullToRefreshScrollView refreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.scrollView1);
        // Pull-to-refresh is turned off, so the view serves only as a scroll container.
        refreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        // rootView fills the window's given size from its top-left corner.
        addView(rootView, new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height, 0, 0));
        bindViews(rootView);

        loadColumns();

        columnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.checkBox.toggle();
                // The holder is the one getView attached to the row, and the item's flag is copied
                // from the checkbox so the choice survives row redraws.
                columnItems.get(position).setSelected(holder.checkBox.isChecked());
            }
        });

        timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.checkBox.toggle();
                timeItems.get(position).setSelected(holder.checkBox.isChecked());
            }
        });

        remindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewHolder holder = (ViewHolder) view.getTag();
                // Reminders act as a single choice: tapping a row that is already checked is
                // ignored, so it cannot be cleared this way.
                if (holder.checkBox.isChecked()) return;
                holder.checkBox.toggle();
                for (int i = 0; i < remindItems.size(); i++) {
                    // Every other row is cleared, since the clicked checkbox is now checked and
                    // its negation is false.
                    if (i != position) remindItems.get(i).setSelected(!holder.checkBox.isChecked());
                }
                // The redraw happens on a later layout pass, so marking the clicked item selected
                // after this call still shows it checked.
                remindAdapter.notifyDataSetChanged();
                remindItems.get(position).setSelected(holder.checkBox.isChecked());
            }
        });

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer buffer = new StringBuffer();
                StringBuffer setBuffer = new StringBuffer();
                String type = "";
                if (columnItems != null && timeItems != null && remindItems != null) {
                    for (LauncherItem item : columnItems) {
                        // Column codes come first, each followed by a semicolon, and columns keeps
                        // just this part before the time codes are appended.
                        if (item.isSelected() && !TextUtils.isEmpty(item.getIconUrl())) {
                            buffer.append(item.getIconUrl());
                            buffer.append(";");
                        }
                    }
                    final String columns = buffer.toString();

                    for (LauncherItem item : timeItems) {
                        if (item.isSelected()) {
                            // Time codes go into both the full string and setBuffer, which
                            // saveSettings stores locally as the order time.
                            buffer.append(item.getIconUrl());
                            buffer.append(";");
                            setBuffer.append(item.getIconUrl());
                            setBuffer.append(";");
                        }
                    }

                    for (LauncherItem item : remindItems) {
                        if (item.isSelected()) {
                            // The reminder code is appended with no separator; for example,
                            // columns top and shehui with desk chosen give top;shehui;desk, with
                            // columns top;shehui; and type desk.
                            buffer.append(item.getIconUrl());
                            type = item.getIconUrl();
                        }
                    }

                    // Only a change from the server's saved string is sent, so saving unchanged
                    // choices skips the request; reportTag runs either way.
                    if (savedSetting != null && !savedSetting.equals(buffer.toString())) {
                        saveSettings(buffer.toString(), columns, type, setBuffer.toString());
                    }

                    reportTag();
                }
            }
        });
    }

    /**
     * Adapter over a LauncherItem list, used by both the column and reminder lists; each row
     * mirrors its item's selected flag.
     */
    public class NewsOrderAdapter extends SafeAdapter {
        private List<LauncherItem> items;

        public NewsOrderAdapter(List<LauncherItem> items) {
            this.items = items;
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
            // Every row reports id 0; the click handlers go by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LauncherItem item = items.get(position);
            ViewHolder holder;

            if (view == null) {
                view = inflater.inflate(R.layout.news_order_setting_item, null);
                holder = new ViewHolder();
                holder.icon = (MyImageView) view.findViewById(R.id.icon_iv);
                holder.nameView = (TextView) view.findViewById(R.id.name_tv);
                holder.contentView = (TextView) view.findViewById(R.id.content_tv);
                holder.checkBox = (CheckBox) view.findViewById(R.id.news_cb);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // span picks the icon source: 0 loads the image URL held in title, while 1 and 2 use a
            // drawable resource id held in position, where -1 means no icon.
            if (item.getSpan() == 0) {
                if (!TextUtils.isEmpty(item.getTitle())) {
                    GlideUtil.loadImage(context, item.getTitle(), holder.icon);
                }
            } else {
                if (item.getSpan() == 1) {
                    if (item.getPosition() != -1) {
                        holder.icon.setImageResource(item.getPosition());
                    }
                } else {
                    if (item.getSpan() == 2) {
                        if (item.getPosition() != -1) {
                            holder.icon.setImageResource(item.getPosition());
                        }
                    }
                }
            }
            // The checkbox is set in both states because a recycled row would otherwise keep the
            // previous row's check.
            if (item.isSelected())
                holder.checkBox.setChecked(true);
            else
                holder.checkBox.setChecked(false);
            // packageName holds the row's name and className its description, as filled by
            // parseColumns and setupRemindList.
            if (!TextUtils.isEmpty(item.getPackageName())) {
                holder.nameView.setText(item.getPackageName());
            }
            if (!TextUtils.isEmpty(item.getClassName())) {
                holder.contentView.setText(item.getClassName());
            }
            return view;
        }
    }

    class ViewHolder {
        MyImageView icon;
        TextView nameView;
        TextView contentView;
        CheckBox checkBox;
    }

    private void loadColumns() {
        Map<String, String> urlParams = new HashMap<String, String>();
        // The request is tied to the current user by user name and fingerprint.
        urlParams.put("FingerPrint", UserInfo.getFingerPrint(Setting.userName));
        urlParams.put("UserName", Setting.userName);
        String url = NetworkUtils.buildUrl(context, Setting.defaultServerUrl + "tools/NewsSubscription.aspx", urlParams);

        NetworkUtils.NetworkCallback callback = new NetworkUtils.NetworkCallback<XmlDom>() {
            @Override
            public void onSuccess(XmlDom dom, String url) {
                parseColumns(dom);
                // The adapter is created only after parsing so it wraps the filled list, and the
                // list's height is then fixed to fit every row inside the scroll view.
                columnAdapter = new NewsOrderAdapter(columnItems);
                columnListView.setAdapter(columnAdapter);
                columnAdapter.notifyDataSetChanged();
                adjustListHeight(columnListView);
                // The reminder list is built after parsing because its preselection reads
                // savedSetting, which parseColumns sets.
                setupRemindList();
            }

            // A failed load is ignored, which leaves both the column and reminder lists empty and
            // savedSetting null.
            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum failureType, String errMsg, String url) {
            }

            @Override
            public void onRequestSent(String url) {

            }

            @Override
            public void onResponse(String url) {
            }

        };
        NetworkUtils.request(context, url, null, XmlDom.class, false, callback);
    }

    private void setupRemindList() {
        LauncherItem item1 = new LauncherItem();
        // Local reminder type, defaulting to desk; it is consulted only when the server returned
        // no saved setting.
        String type = Setting.readSetting(context, "ordertype", "desk");
        item1.setPosition(R.drawable.system_notification_icon);
        item1.setPackageName(context.getString(R.string.order_reming_system_notification));
        item1.setClassName(context.getString(R.string.show_msg));
        item1.setSpan(2);
        item1.setIconUrl("system");
        // With no server setting, an item is selected when the local type contains its code;
        // otherwise it is selected when the server string does, so top;shehui;desk selects only
        // the desk item.
        if (TextUtils.isEmpty(savedSetting)) {
            if (!TextUtils.isEmpty(type) && type.contains(item1.getIconUrl())) {
                item1.setSelected(true);
            }
        } else {
            if (!TextUtils.isEmpty(savedSetting) && savedSetting.contains("system")) {
                item1.setSelected(true);
            }
        }
        remindItems.add(item1);

        LauncherItem item2 = new LauncherItem();
        item2.setPosition(R.drawable.desk_pop_wnd_icon);
        item2.setPackageName(context.getString(R.string.order_desk_window));
        item2.setClassName(context.getString(R.string.show_msg_pop_wnd));
        item2.setSpan(2);
        item2.setIconUrl("desk");
        if (TextUtils.isEmpty(savedSetting)) {
            if (!TextUtils.isEmpty(type) && type.contains(item2.getIconUrl())) {
                item2.setSelected(true);
            }
        } else {
            if (!TextUtils.isEmpty(savedSetting) && savedSetting.contains("desk")) {
                item2.setSelected(true);
            }
        }
        remindItems.add(item2);

        LauncherItem item3 = new LauncherItem();
        item3.setPosition(R.drawable.app_pop_notice);
        item3.setPackageName(context.getString(R.string.app_close_msg));
        item3.setClassName(context.getString(R.string.app_close_msg_content));
        item3.setSpan(2);
        item3.setIconUrl("appclose");
        if (TextUtils.isEmpty(savedSetting)) {
            if (!TextUtils.isEmpty(type) && type.contains(item3.getIconUrl())) {
                item3.setSelected(true);
            }
        } else {
            if (!TextUtils.isEmpty(savedSetting) && savedSetting.contains("appclose")) {
                item3.setSelected(true);
            }
        }
        remindItems.add(item3);

        remindAdapter = new NewsOrderAdapter(remindItems);
        remindListView.setAdapter(remindAdapter);
        // rootView was added in the constructor, so it is added again only if it has been
        // detached.
        if (rootView.getParent() == null) {
            addView(rootView, new AbsoluteLayout.LayoutParams(Setting.screenWidth - 2, LayoutParams.WRAP_CONTENT, 0, 0));
        }
        adjustListHeight(remindListView);

    }

    private void bindViews(View root) {
        columnListView = (NoScrollListView) root.findViewById(R.id.newscolumn_listView);
        timeListView = (NoScrollListView) root.findViewById(R.id.newsordertime_listView);
        remindListView = (NoScrollListView) root.findViewById(R.id.newsorderremind_listView);
        saveButton = (TextView) root.findViewById(R.id.save_setting);
    }

    private void saveSettings(String setting, final String columns, final String type, final String time) {
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("FingerPrint", UserInfo.getFingerPrint(Setting.userName));
        urlParams.put("UserName", Setting.userName);
        urlParams.put("SettingInfo", setting);
        String url = NetworkUtils.buildUrl(context, Setting.defaultServerUrl + "tools/NewsSubscriptionSetting.aspx", urlParams);

        NetworkUtils.NetworkCallback callback = new NetworkUtils.NetworkCallback<XmlDom>() {
            @Override
            public void onSuccess(XmlDom dom, String url) {
                ToastUtils.show(context.getString(R.string.news_order_setting_save));
                final String ordercolumn = Setting.readSetting(context, "ordercolumn", "top;shehui");
                if (TextUtils.isEmpty(columns)) {
                    // An empty column choice is stored as a single comma rather than an empty
                    // string.
                    Setting.saveSetting(context, "ordercolumn", ",");
                } else {
                    Setting.saveSetting(context, "ordercolumn", columns);
                }
                Setting.saveSetting(context, "ordertype", type);
                Setting.saveSetting(context, "ordertime", time);
                // Recording the sent string makes a repeat save with the same choices skip the
                // request.
                savedSetting = setting;
            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum failureType, String errMsg, String url) {

            }

            @Override
            public void onRequestSent(String url) {
            }

            @Override
            public void onResponse(String url) {
            }

        };
        NetworkUtils.request(context, url, null, XmlDom.class, false, callback);
    }

    private void parseColumns(XmlDom dom) {
        String ordercolumn = Setting.readSetting(context, "ordercolumn", "top;shehui");
        // The server's saved setting string is kept for the save comparison and for reminder
        // preselection.
        savedSetting = dom.tag("NewConfig").text();

        List<XmlDom> tags = dom.tags("NewsColumn");

        for (int i = 0; i < tags.size(); i++) {
            XmlDom columnDom = tags.get(i);
            LauncherItem item = new LauncherItem();
            item.setSpan(0);
            // Fields are reused here: title holds the icon URL, packageName the column name,
            // className the description, and iconUrl the code that gets saved.
            item.setTitle(columnDom.text("IconUrl"));
            item.setPackageName(columnDom.text("ColumnName"));
            item.setClassName(columnDom.text("ColumnDescription"));
            item.setIconUrl(columnDom.text("NewsCode"));
            // A column starts selected if its code appears in the server string or, failing that,
            // in the local ordercolumn setting, which defaults to top;shehui.
            if (!TextUtils.isEmpty(savedSetting) && savedSetting.contains(item.getIconUrl())) {
                item.setSelected(true);
            } else if (!TextUtils.isEmpty(ordercolumn) && ordercolumn.contains(item.getIconUrl())) {
                item.setSelected(true);
            }
            columnItems.add(item);
        }
    }

    // 动态计算listview在scrollview里面的高度
    public static void adjustListHeight(ListView listView) {
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        // Without a list or an adapter, the height is left as it is.
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // Measuring with (0, 0) passes an unspecified spec, so each row reports its natural
            // height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows; for example, three rows of 100 with a divider of 2 give
        // 300 + 2 * 2 = 304.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));

        listView.setLayoutParams(params);
    }
}
