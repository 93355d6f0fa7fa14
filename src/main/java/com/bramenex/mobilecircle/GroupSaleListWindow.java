/*
 * Shows a paged list of group sales for the logged-in user inside a window, and highlights the
 * digits in a tip that the server sends with it. loadGroupSaleList posts the user name, a
 * fingerprint, the current page and a page size of 20 to the GetGroupAttendList endpoint. On
 * success it hands the rows to the adapter, advances page and renders the tip as HTML. A
 * "REFRESH_GROUP_SALE_LIST" event on the main thread resets page to 0 and reloads, and removal
 * unregisters from EventBus if registered.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.adapter.GroupSaleListAdapter;
import com.bramenex.mobilecircle.entity.GroupSaleList;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupSaleListWindow extends SuperWindow{
    private View contentView;
    private Context context;
    private GroupSaleList groupSaleList;
    private GroupSaleListAdapter adapter;
    private boolean hasMore;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.rl_top)
    View rl_top;
    @BindView(R.id.tv_tips)
    TextView tv_tips;
    @BindView(R.id.tv_groupsale_on)
    TextView tv_groupsale_on;
    /**
     * Zero-based page to request next; it only advances after a successful response that has a row
     * list, so a failed request leaves the same page to be asked for again.
     */
    int page;
    public void loadGroupSaleList(){
        Map<String, Object> paramMap = new HashMap<>();
        // The fingerprint input is the user name joined with the page number, e.g. the user name
        // followed by "0" for the first page, so it changes with every page.
        String fingerPrint = UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName +page );
        paramMap.put("UserName", Setting.loadUserInfo(context).UserName);
        paramMap.put("fingerPrint", fingerPrint);
        paramMap.put("Page",page);
        paramMap.put("PageSize", "20");
        String api = Setting.serverBaseUrl + "api/GroupSale/GetGroupAttendList.aspx";
        NetworkUtils.request(context,api, paramMap, String.class, false, new NetworkUtils.NetworkCallback<String>() {
            @Override
            public void onRequestSent(String api) {
            }
            @Override
            public void onResponse(String obj) {
                // Stops the pull-to-refresh spinner as soon as a response arrives, before the body
                // is parsed.
                swipeLayout.setRefreshing(false);
            }
            @Override
            public void onSuccess(String obj, String msg) {
                groupSaleList = AppIntents.parseJson(GroupSaleList.class, obj);
                if (null != groupSaleList&&groupSaleList.getGroupInfoList()!=null) {
                    // page==0 tells the adapter this is the first page, as after a refresh event.
                    adapter.updateList(groupSaleList.getGroupInfoList(),page==0);
                    // A full page of 20 rows means more may follow; a shorter page marks the end.
                    hasMore = groupSaleList.getGroupInfoList().size()>=20;
                    page++;
                    String tips = groupSaleList.getTips();
                    //提示中的数字部分高亮显示
                    Pattern numberPattern=Pattern.compile("[^0-9]");
                    // The pattern matches non-digits, so replaceAll strips them and ss becomes
                    // every digit of the tip joined together; for "Need 5 more", ss is "5", which
                    // is then wrapped in a red, big, bold font tag wherever it occurs in the tip.
                    // A tip made only of digits has no match and is shown unchanged.
                    Matcher RealPrice_Matcher=numberPattern.matcher(tips);
                    if(RealPrice_Matcher.find()){
                        String ss=RealPrice_Matcher.replaceAll("");
                        tips = tips.replace(ss,"<font color= '#f6344c'><big><b>"+ss+"</b></big></font>");
                    }
                    // Html.fromHtml turns the font, big and b tags into styled text.
                    tv_tips.setText(Html.fromHtml(tips));

                }
            }
            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum error, String msg, String api) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(String msg) {
        if ("REFRESH_GROUP_SALE_LIST".equals(msg)) {
            // Restarting at page 0 sends the next success through the first-page path of the
            // adapter.
            page = 0;
            loadGroupSaleList();
        }
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        windowSettings = Setting.getBounds(layoutParams);
        // The content view fills the window from its top-left corner; notifying the adapter lets
        // the rows lay out again at the new size.
        contentView.setLayoutParams(Setting.makeLayoutParams(0,0,layoutParams.width,layoutParams.height));
        adapter.notifyDataSetChanged();
    }

    protected GroupSaleListWindow() {
        super(null);
    }

}
