/*
 * Shows the logged-in user's own group-sale list in a window under a group-sale top menu bar, with
 * a text view that reports loading, empty and network-error states. loadGroupSaleList posts the
 * user name, a fingerprint, page, a page size of 20 and flag to the GetGroupAttendList endpoint,
 * then feeds the returned rows to the adapter and advances page. The constructor registers with
 * EventBus, so a "REFRESH_GROUP_SALE_LIST" event restarts at page 0 on the main thread, and
 * onRemoved unregisters.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ListView;

import butterknife.BindView;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.adapter.GroupSaleListAdapter;
import com.bramenex.mobilecircle.entity.GroupSaleList;
import com.bramenex.mobilecircle.topmenubar.GroupSaleTopMenuBar;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.FontedTextView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyGroupSaleListWindow extends SuperWindow{
    private View contentView;
    private Context context;
    private GroupSaleList groupSaleList;
    private GroupSaleListAdapter adapter;
    private boolean hasMore;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.tv_empty)
    FontedTextView tv_empty;
    int page;
    private GroupSaleTopMenuBar topMenuBar;
    /**
     * Sent as the Flag parameter and also appended to the fingerprint input.
     */
    private int flag;
    public void loadGroupSaleList(){
        // The loading text stays in tv_empty until a result hides it or replaces it.
        tv_empty.setText(R.string.DataLoadingTips);
        Map<String, Object> paramMap = new HashMap<>();
        // The fingerprint input here is user name, page and flag joined, e.g. the user name
        // followed by "0" and "0" for page 0 with flag 0.
        String fingerPrint = UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName+ page+ flag);
        paramMap.put("UserName", Setting.loadUserInfo(context).UserName);
        paramMap.put("fingerPrint", fingerPrint);
        paramMap.put("Page",page);
        paramMap.put("PageSize", "20");
        paramMap.put("Flag", flag);//标记
        String api = Setting.serverBaseUrl + "api/GroupSale/GetGroupAttendList.aspx";
        NetworkUtils.request(context,api, paramMap, String.class, false, new NetworkUtils.NetworkCallback<String>() {
            @Override
            public void onRequestSent(String api) {
            }
            @Override
            public void onResponse(String obj) {
                // Ends the refresh spinner on any response, before parsing.
                swipeLayout.setRefreshing(false);
            }
            @Override
            public void onSuccess(String obj, String msg) {
                groupSaleList = AppIntents.parseJson(GroupSaleList.class, obj);
                if (null != groupSaleList&&groupSaleList.getGroupInfoList()!=null) {
                    adapter.updateList(groupSaleList.getGroupInfoList(),page==0);
                    // A full page of 20 rows marks that more may follow.
                    hasMore = groupSaleList.getGroupInfoList().size()>=20;
                    page++;
                    // Hidden whenever a row list came back, even an empty one; the check below
                    // shows it again if that leaves the adapter empty.
                    tv_empty.setVisibility(View.GONE);
                }

                // An empty or unparsable result shows no_data only when the adapter holds no rows
                // at all: a first page of 0 rows shows no_data, but an empty third page after 40
                // rows leaves the shown rows in place.
                if(groupSaleList==null||groupSaleList.getGroupInfoList()==null||groupSaleList.getGroupInfoList().size()==0){
                    if(adapter.getCount()==0) {
                        tv_empty.setText(R.string.no_data);
                        tv_empty.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum error, String msg, String api) {
                // A failure replaces the loading text with a network error; page is unchanged, so
                // the next load asks for the same page again.
                tv_empty.setText(R.string.network_error);
                tv_empty.setVisibility(View.VISIBLE);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(String msg) {
        if ("REFRESH_GROUP_SALE_LIST".equals(msg)) {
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
        // The top menu bar takes a strip Setting.size40 high across the top, and the content view
        // fills the rest, shifted down by the same amount so the two do not overlap.
        topMenuBar.setLayoutParams(new AbsoluteLayout.LayoutParams(windowSettings.width,Setting.size40,0,0));
        contentView.setLayoutParams(new AbsoluteLayout.LayoutParams(layoutParams.width,layoutParams.height-Setting.size40,0,Setting.size40));
        adapter.notifyDataSetChanged();
    }

    protected MyGroupSaleListWindow() {
        super(null);
        // Registering here pairs with the unregister in onRemoved; without it the refresh event
        // would not reach this window.
        EventBus.getDefault().register(this);
    }

}
