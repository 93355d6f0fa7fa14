/*
 * Builds a two-tab group-sale window: the first tab pages through the recharge group-sale list,
 * and the second pages through the user's own group sales, filtered by a flag. Each tab has its
 * own swipe-to-refresh layout, adapter, page counter and "has more" flag. Pull-to-refresh,
 * scrolling to the bottom, first selection of a tab, and an EventBus refresh message all lead to
 * loadRechargeList or loadMyList. The window registers with EventBus in the constructor and
 * unregisters in onRemoved.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.adapter.GroupSaleListAdapter;
import com.bramenex.mobilecircle.adapter.MyPagerAdapter;
import com.bramenex.mobilecircle.entity.GroupSaleList;
import com.bramenex.mobilecircle.topmenubar.GroupSaleTopMenuBar;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.mobilecircle.view.CommonTabScrollView;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.FontedTextView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewGroupSaleWindow extends SuperWindow {
    @BindView(R.id.tabview)
    CommonTabScrollView tabview;
    private GroupSaleTopMenuBar topMenuBar;
    private View contentView;
    private GroupSaleList rechargeSaleList;//充值团购
    private GroupSaleList mySaleList;//我的团购
    private View rechargeListLayout;//充值商品的列表布局
    private View myListLayout;//我的团购的列表布局
    private ArrayList<View> pageViews;
    private MyPagerAdapter pagerAdapter;
    private int currentTab = 0;
    /**
     * Zero-based number of the next page to request for each tab. Refresh resets it to 0, and a
     * successful parse increments it.
     */
    int rechargePage = 0;
    int myPage = 0;
    /**
     * Sent as the "Flag" request parameter and mixed into the fingerprint. Only setFlagAndReload
     * changes it.
     */
    private int flag = 0;// 我的团购列表的筛选标志
    private FontedTextView onSaleText;
    private SwipeRefreshLayout rechargeSwipeLayout;
    private FontedTextView rechargeTipsText;
    /**
     * True when the last recharge page came back full (20 items), so the next page may exist.
     */
    private boolean hasMoreRecharge;
    private ListView rechargeListView;
    private GroupSaleListAdapter rechargeAdapter;
    private View topBar;
    private SwipeRefreshLayout mySwipeLayout;
    private GroupSaleListAdapter myAdapter;
    private boolean hasMoreMine;
    private ListView myListView;
    private FontedTextView myEmptyText;
    private Context context40;

    private AbsoluteLayout.LayoutParams layoutParams;

    /**
     * initView must run before selectTab, because tabview is only bound inside initView by
     * ButterKnife.
     */
    public NewGroupSaleWindow(Context context, AbsoluteLayout.LayoutParams layoutParams, int position) {
        super(context);
        this.context40 = context;
        this.layoutParams = layoutParams;
        // Registered here and unregistered in onRemoved, so message() receives events for as long
        // as the window is shown.
        EventBus.getDefault().register(this);
        setLayoutParams(layoutParams);
        initView();
        selectTab(position);
    }

    private void initView() {
        // 顶部标题栏
        topMenuBar = new GroupSaleTopMenuBar(context40, new AbsoluteLayout.LayoutParams(this.layoutParams.width, Setting.size40, 0, 0));
        addView(topMenuBar);

        contentView = View.inflate(context40, R.layout.new_group_sale, null);

        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                this.layoutParams.width, this.layoutParams.height - Setting.size40,
                0, Setting.size40);
        addView(contentView, layoutParams);

        // Binds the @BindView field tabview from contentView, so it has to follow the inflate
        // above and come before tabview is used further down.
        ButterKnife.bind(this, contentView);
        rechargeListLayout = View.inflate(context40, R.layout.groupsale_list, null);
        rechargeListView = (ListView) rechargeListLayout.findViewById(R.id.listview);
        rechargeSwipeLayout = (SwipeRefreshLayout) rechargeListLayout
                .findViewById(R.id.swipe_layout);
        rechargeTipsText = (FontedTextView) rechargeListLayout.findViewById(R.id.tv_tips);
        onSaleText = (FontedTextView) rechargeListLayout
                .findViewById(R.id.tv_groupsale_on);
        topBar = rechargeListLayout.findViewById(R.id.rl_top);
        rechargeAdapter = new GroupSaleListAdapter(context40);
        rechargeListView.setAdapter(rechargeAdapter);
        rechargeListView.setSelector(R.drawable.touch_bg);// 设置点击item时的背景
        rechargeSwipeLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull refresh restarts from page 0, so the adapter is told this is a
                        // first-page load.
                        rechargePage = 0;
                        loadRechargeList();
                    }
                });

        rechargeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当列表不再滚动时,且最后一个可见条目是listView的最后一个条目
                int lastPosition = view.getLastVisiblePosition();
                // Loads the next page only when scrolling has stopped on the last row and the
                // previous page was full. For example, with 20 rows loaded and row 19 visible,
                // page 1 is requested.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastPosition == rechargeAdapter.getCount() - 1
                        && hasMoreRecharge) {
                    loadRechargeList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        rechargeSwipeLayout.setColorSchemeResources(R.color.holo_blue_bright,
                R.color.holo_green_light, R.color.holo_orange_light,
                R.color.holo_red_light);
        // Shows the spinner from the start. onResponse of the first request turns it off.
        rechargeSwipeLayout.setRefreshing(true);
        onSaleText.setCompoundDrawables(
                AppIntents.getScaledDrawable(context40, R.drawable.icon_groupsale_on, Setting.size25, Setting.size25),
                null,
                null,
                null);
        topBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                WindowLauncher.showCommitGroupWindow(context40);
            }
        });

        myListLayout = View.inflate(context40, R.layout.my_groupsale_list, null);
        myListView = (ListView) myListLayout.findViewById(R.id.listview);
        mySwipeLayout = (SwipeRefreshLayout) myListLayout
                .findViewById(R.id.swipe_layout);
        myEmptyText = (FontedTextView) myListLayout.findViewById(R.id.tv_empty);
        myAdapter = new GroupSaleListAdapter(context40);
        // The "my" list adapter is the only one switched to multi-select.
        myAdapter.setMultiSelect(true);
        myListView.setAdapter(myAdapter);
        myListView.setSelector(R.drawable.touch_bg);// 设置点击item时的背景
        mySwipeLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        myPage = 0;
                        loadMyList();
                    }
                });

        myListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当列表不再滚动时,且最后一个可见条目是listView的最后一个条目
                int lastPosition = view.getLastVisiblePosition();
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastPosition == myAdapter.getCount() - 1
                        && hasMoreMine) {
                    loadMyList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        mySwipeLayout.setColorSchemeResources(R.color.holo_blue_bright,
                R.color.holo_green_light, R.color.holo_orange_light,
                R.color.holo_red_light);
        mySwipeLayout.setRefreshing(true);
        // The empty/status text stays visible until loadMyList gets a non-null list back.
        myEmptyText.setVisibility(View.VISIBLE);

        pageViews = new ArrayList<View>();
        pageViews.add(rechargeListLayout);
        pageViews.add(myListLayout);
        pagerAdapter = new MyPagerAdapter(pageViews);
        // Tab index 0 is the recharge list and index 1 is "my" list, matching the order of
        // pageViews above.
        tabview.setTabs(new String[]{context40.getString(R.string.collage_recharge), context40.getString(R.string.my_collage)}, layoutParams.width);
        tabview.getViewPager().setAdapter(pagerAdapter);
        tabview.setOnTabSelectListener(new CommonTabScrollView.OnTabSelectListener() {
            @Override
            public void onTabSelected(int index) {
                currentTab = index;
                // Loads a tab's data lazily: a list is fetched here only if it has never been
                // parsed. Later loads come from refresh, scrolling or events.
                if (index == 0 && rechargeSaleList == null) {
                    loadRechargeList();
                } else if (index == 1 && mySaleList == null) {
                    loadMyList();
                }
            }
        });
        layoutViews();
    }

    /**
     * Posts the user name, a fingerprint of user name plus page, the page and a page size of 20 to
     * the group-sale endpoint, then feeds the parsed list to rechargeAdapter.
     */
    public void loadRechargeList() {
        Map<String, Object> params = new HashMap<>();

        String fingerPrint = UserInfo.getFingerPrint(Setting.loadUserInfo(context40).UserName + rechargePage);
        params.put("UserName", Setting.loadUserInfo(context40).UserName);
        params.put("fingerPrint", fingerPrint);
        params.put("Page", rechargePage);
        params.put("PageSize", "20");
        String url = Setting.serverBaseUrl + "api/GroupSale/GetGroupAttendList.aspx";
        NetworkUtils.request(context40, url, params, String.class, false, new NetworkUtils.NetworkCallback<String>() {

            @Override
            public void onSuccess(String obj, String raw) {
                // The field holds only the latest page's response, not the whole accumulated list.
                rechargeSaleList = AppIntents.parseJson(GroupSaleList.class, obj);
                if (rechargeSaleList != null && rechargeSaleList.getGroupInfoList() != null) {
                    // The second argument is true only when the page just loaded is page 0.
                    rechargeAdapter.updateList(rechargeSaleList.getGroupInfoList(), rechargePage == 0);
                    // The 20 here matches the PageSize sent. A short page, such as 7 items, ends
                    // paging.
                    hasMoreRecharge = rechargeSaleList.getGroupInfoList().size() >= 20;
                    rechargePage++;
                    String tip = rechargeSaleList.getTips();
                    // 提取提示中的数字并高亮显示
                    Pattern pattern = Pattern.compile("[^0-9]");
                    Matcher matcher = pattern.matcher(tip);
                    if (matcher.find()) {
                        String sh = matcher.replaceAll("");
                        tip = tip.replace(sh, "<font color= '#f6344c'><big><b>" + sh + "</b></big></font>");
                    }
                    // Html.fromHtml renders the font/big/b markup added above.
                    rechargeTipsText.setText(Html.fromHtml(tip));
                }
            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum type, String msg, String obj) {

            }

            @Override
            public void onRequestSent(String obj) {

            }

            @Override
            public void onResponse(String obj) {
                // Stops the pull-refresh spinner whenever this callback fires.
                rechargeSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Same endpoint as the recharge list, but the request also carries Flag, and the fingerprint
     * also includes the flag. It shows a loading message first, then either hides the status text
     * or replaces it with a no-data or network-error message.
     */
    public void loadMyList() {
        myEmptyText.setText(R.string.DataLoadingTips);
        Map<String, Object> params = new HashMap<>();
        String fingerPrint = UserInfo.getFingerPrint(Setting.loadUserInfo(context40).UserName + myPage + flag);
        params.put("UserName", Setting.loadUserInfo(context40).UserName);
        params.put("fingerPrint", fingerPrint);
        params.put("Page", myPage);
        params.put("PageSize", "20");
        params.put("Flag", flag);
        String url = Setting.serverBaseUrl + "api/GroupSale/GetGroupAttendList.aspx";
        NetworkUtils.request(context40, url, params, String.class, false, new NetworkUtils.NetworkCallback<String>() {

            @Override
            public void onSuccess(String obj, String raw) {
                mySaleList = AppIntents.parseJson(GroupSaleList.class, obj);
                if (mySaleList != null && mySaleList.getGroupInfoList() != null) {
                    // The second argument is true only when the page just loaded is page 0.
                    myAdapter.updateList(mySaleList.getGroupInfoList(), myPage == 0);
                    // The 20 here matches the PageSize sent, so a short page ends paging.
                    hasMoreMine = mySaleList.getGroupInfoList().size() >= 20;
                    myPage++;
                    myEmptyText.setVisibility(View.GONE);
                }
                // "No data" is shown only when this response is empty or unparsed and the adapter
                // holds no rows from earlier pages either.
                if ((mySaleList == null || mySaleList.getGroupInfoList() == null || mySaleList.getGroupInfoList().size() == 0) && myAdapter.getCount() == 0) {
                    myEmptyText.setText(R.string.no_data);
                    myEmptyText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum type, String msg, String obj) {
                myEmptyText.setText(R.string.network_error);
                myEmptyText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRequestSent(String obj) {

            }

            @Override
            public void onResponse(String obj) {
                mySwipeLayout.setRefreshing(false);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(String event) {
        if ("REFRESH_GROUP_SALE_LIST".equals(event)) {
            rechargePage = 0;
            loadRechargeList();
            myPage = 0;
            loadMyList();
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Restarts "my" list from page 0 so the new filter applies from the first page.
     */
    public void setFlagAndReload(int flag) {
        this.flag = flag;
        this.myPage = 0;
        loadMyList();
    }

    public void selectTab(int position) {
        tabview.selectTab(position);
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // The isRegistered check keeps a second onRemoved call from unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        this.layoutParams = layoutParams;
        // Recomputes windowSettings from the new params before sizing the top bar from it.
        windowSettings = Setting.getBounds(this.layoutParams);
        topMenuBar.setLayoutParams(new AbsoluteLayout.LayoutParams(windowSettings.width, Setting.size40, 0, 0));
        contentView.setLayoutParams(new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height - Setting.size40, 0, Setting.size40));
        layoutViews();
        // Redraws both lists so their rows pick up the new size.
        rechargeAdapter.notifyDataSetChanged();
        myAdapter.notifyDataSetChanged();
    }

    private void layoutViews() {
    }
}
