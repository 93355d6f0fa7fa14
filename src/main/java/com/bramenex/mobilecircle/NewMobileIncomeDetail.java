/*
 * Shows a two-tab window of income records, with tab 0 for mobi and tab 1 for gold coins. Each tab
 * is a pull-to-refresh list with its own page counter, category flag and cached summary totals.
 * Selecting a tab switches the header labels to that tab's cached totals and starts a first load
 * if the tab's list has no adapter yet. loadData builds a paged URL from the tab's page and flag.
 * On success it appends records and advances the page, and a page-0 response also refreshes the
 * totals and the category list that feeds the filter menus. Picking a menu category stores its
 * flag, resets that tab's page to 0 and reloads; the EventBus registration made in the constructor
 * and dropped in onRemoved lets a balance-refresh message update the header.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bramenex.R;
import com.bramenex.control.MenuPanel;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.adapter.MyPagerAdapter;
import com.bramenex.mobilecircle.entity.NewIncomeJinbiBean;
import com.bramenex.mobilecircle.entity.NewIncomeMobiBean;
import com.bramenex.mobilecircle.entity.RecordsInfoList;
import com.bramenex.mobilecircle.topmenubar.IncomeDetailTopMenuBar;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.mobilecircle.view.IncomeTabScrollView;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.EventPool;
import com.sollanix.control.FontedTextView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;
import com.sollanix.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class NewMobileIncomeDetail extends SuperWindow {
    private IncomeDetailTopMenuBar topMenuBar;

    private View contentView;
    public IncomeTabScrollView tabScrollView;
    private MyPagerAdapter pagerAdapter;
    /**
     * Holds the two list pages in tab order, mobi at index 0 and coin at index 1; loadData and
     * onTabSelected index this list by tab number and cast each entry to PullToRefreshListView, so
     * the order and type must match.
     */
    private ArrayList<View> pages = new ArrayList<>();

    /**
     * Next page index to request for each tab. It starts at 0, is reset to 0 on pull-down or a
     * category change, and grows by one after each successful response that carries a record list.
     */
    private int mobiPage = 0;//摩币当前页
    private int coinPage = 0;//金币当前页

    private int currentTab = 0;//当前选中的tab
    /**
     * Compared with the tapped menu title so that picking the current category again does not
     * reload; also passed to Setting.setExclusiveFlag as the current choice.
     */
    private String mobiSelectedType = "全部";//摩币查询分类的选择
    private String coinSelectedType = "全部";//金币查询分类的选择
    private List<NewIncomeMobiBean.MobiQueryType> mobiQueryTypes;//摩币查询分类列表
    private List<NewIncomeJinbiBean.JinbiQueryType> coinQueryTypes;//金币查询分类列表
    /**
     * Sent as the Flag query parameter and mixed into the fingerprint; it starts as the string
     * "-2" and is replaced by the chosen category's getFlag() value once a menu item matches.
     */
    private String mobiFlag = ""+(-2);//摩币当前的查询分类的标记位
    private String coinFlag = ""+(-2);//金币当前的查询分类的标记位

    /**
     * Totals cached from page-0 responses so onTabSelected can restore the header on a tab switch
     * without a new request.
     */
    private String mobiCurrentCoins = "";//摩币当前摩币铜币
    private String mobiConsumeCoins = "";//摩币已消费数量
    private String coinCurrentCoins = "";//金币当前金币数量
    private String coinAllIncome = "";//金币累计收益

    /**
     * 当前摩币，当前金币
     */
    @BindView(R.id.tv_current)
    FontedTextView tvCurrent;
    /**
     * 当前摩币实际值
     */
    @BindView(R.id.tv_current_money)
    FontedTextView tvCurrentMoney;
    /**
     * 已消费，累计收益
     */
    @BindView(R.id.tv_pay)
    FontedTextView tvPay;
    /**
     * 已消费，累计收益实际值
     */
    @BindView(R.id.tv_pay_money)
    FontedTextView tvPayMoney;
    /**
     * 充值，兑换提现
     */
    @BindView(R.id.tv_recharge)
    FontedTextView tvRecharge;

    /**
     * select is the tab to show first: 0 leaves the tab view as initView set it, and any other
     * value is passed to switchTab. The EventBus registration made here is undone in onRemoved.
     */
    public NewMobileIncomeDetail(final Context context,
                                 AbsoluteLayout.LayoutParams layoutParams,
                                 int select) {
        super(context);
        this.context = context;
        //注册EventBus，提供页面刷新的通知的监听
        EventBus.getDefault().register(this);
        initView(context, layoutParams);
        if (select!=0){
            tabScrollView.switchTab(select);
        }
    }

    /**
     * Shows nothing until a page-0 coin response has filled coinQueryTypes while the coin tab was
     * current.
     */
    private void showCoinMenu() {
        if (coinQueryTypes != null&&coinQueryTypes.size()>0) {
            Object[] options = new Object[coinQueryTypes.size()];
            // Joins the titles with commas and no trailing comma, so titles A, B and C give
            // "A,B,C", which goes to Setting.setExclusiveFlag with the current selection.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < coinQueryTypes.size(); i++) {
                options[i] = coinQueryTypes.get(i).getTitle();
                if (i==coinQueryTypes.size()-1){
                    builder.append(coinQueryTypes.get(i).getTitle());
                }else{
                    builder.append(coinQueryTypes.get(i).getTitle()+",");
                }
            }
            // A null selection falls back to the first category title.
            if (coinSelectedType==null){
                coinSelectedType = coinQueryTypes.get(0).getTitle();
            }
            Setting.setExclusiveFlag(builder.toString(),coinSelectedType);
            // Any exception while building or attaching the panel is logged, and no menu
            // appears. Without a Launcher instance the panel is built but never added.
            try {
                MenuPanel mp = new MenuPanel(context, options);
                mp.setTag("MenuPanel_" + "1");
                EventPool eventPool = new EventPool();
                mp.setListener(eventPool.new NoOpListener() {
                    @Override
                    public void onOperate(EventPool.OperateEvent event) {
                        // The tapped option's string form is matched against the category titles;
                        // a tap on the current selection returns before any reload.
                        String type = event.getPara().toString();
                        if (type.equals(coinSelectedType)){
                            return;
                        }
                        // If no title matches, the selection and flag stay as they were, but the
                        // page is still reset and the data reloaded.
                        for (int i = 0; i < coinQueryTypes.size(); i++) {
                            if (type.equals(coinQueryTypes.get(i).getTitle())){
                                coinSelectedType = type;
                                coinFlag = coinQueryTypes.get(i).getFlag();
                                break;
                            }
                        }
                        // With the page at 0, the next response replaces the list rather than
                        // appending, and it also refreshes the totals and categories.
                        coinPage = 0;
                        loadData(currentTab);
                    }
                });
                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context).desktopLayout.addView(mp);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors showCoinMenu for the mobi categories, using mobiSelectedType and mobiFlag; nothing
     * is shown before a page-0 mobi response has filled mobiQueryTypes.
     */
    private void showMobiMenu() {
        if (mobiQueryTypes != null&&mobiQueryTypes.size()>0) {
            Object[] options = new Object[mobiQueryTypes.size()];
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mobiQueryTypes.size(); i++) {
                options[i] = mobiQueryTypes.get(i).getTitle();
                if (i==mobiQueryTypes.size()-1){
                    builder.append(mobiQueryTypes.get(i).getTitle());
                }else{
                    builder.append(mobiQueryTypes.get(i).getTitle()+",");
                }
            }
            if (mobiSelectedType==null){
                mobiSelectedType = mobiQueryTypes.get(0).getTitle();
            }
            Setting.setExclusiveFlag(builder.toString(),mobiSelectedType);
            // As with the coin menu, exceptions are only printed, and the panel is attached only
            // when a Launcher instance exists.
            try {
                MenuPanel mp = new MenuPanel(context, options);
                mp.setTag("MenuPanel_" + "1");
                EventPool eventPool = new EventPool();
                mp.setListener(eventPool.new NoOpListener() {
                    @Override
                    public void onOperate(EventPool.OperateEvent event) {
                        String type = event.getPara().toString();
                        if (type.equals(mobiSelectedType)){
                            return;
                        }
                        for (int i = 0; i < mobiQueryTypes.size(); i++) {
                            if (type.equals(mobiQueryTypes.get(i).getTitle())){
                                mobiSelectedType = type;
                                mobiFlag = mobiQueryTypes.get(i).getFlag();
                                break;
                            }
                        }
                        // Restarting from page 0 makes the reload replace the mobi rows and
                        // refresh the mobi totals.
                        mobiPage = 0;
                        loadData(currentTab);
                    }
                });
                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context).desktopLayout.addView(mp);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives String events from the default EventBus on the main thread, and acts only on the
     * refresh-success message. It reloads the stored user info and shows MoBi on tab 0, or
     * CoinsCurrentNum on any other tab; the second total is left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(String msg) {
        if ("RERESHUSERINFO_SUCCESS".equals(msg)) {
            if(currentTab == 0){
                tvCurrentMoney.setText(""+Setting.loadUserInfo(context).MoBi);
            }else{
                tvCurrentMoney.setText(""+Setting.loadUserInfo(context).CoinsCurrentNum);
            }
        }
    }

    /**
     * Reached through the debounced listener set up by the view binding. Tab 1 casts context to
     * Launcher to open the exchange window, so the context must be a Launcher at that point.
     */
    @OnClick(R.id.tv_recharge)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_recharge:
                if(currentTab == 0){
                    //摩币充值
                    WindowLauncher.showRechargeWindow(context);
                }else if(currentTab ==1){
                    //金币兑换提现
                    ((Launcher)context).openWindow(new ExchangViewControl(context, ((Launcher) context).createWindowLayoutParams()),
                            "ExchangViewControl", context.getString(R.string.exchange_withdrawals), "");
                }
                break;
        }
    }

    /**
     * 显示分类选择的弹窗
     */
    public void showTypeMenu() {
        // The menu follows the visible tab; any other tab value shows nothing.
        if(currentTab == 0){
            showMobiMenu();
        }else if(currentTab ==1){
            showCoinMenu();
        }
    }

    /**
     * 获取当前的页数
     *
     * @param tab
     * @return
     */
    private int getPage(int tab) {
        // Any tab other than 0 or 1 reads as page 0.
        if (tab == 0) {
            return mobiPage;
        } else if (tab == 1) {
            return coinPage;
        }
        return 0;
    }

    /**
     * 设置网络请求URL
     *
     * @param tab
     * @return
     */
    private String buildUrl(int tab) {
        // Any tab other than 0 takes the coin branch, and the page size is fixed at 20. The
        // fingerprint input is the user name, flag and page concatenated: user u, flag -2 and page
        // 0 give "u-20". The page and flag in the query must be the same values that went into the
        // fingerprint.
        String url = "";
            int page = getPage(tab);
            if (tab == 0) {
                url=Setting.serverBaseUrl +
                        "api/DaLong/GetMobileCoinsList.aspx?UserName=" + Setting.loadUserInfo(context).getUserName() + "&Page=" + page +
                        "&PageSize=20&FingerPrint=" + UserInfo.getFingerPrint(Setting.loadUserInfo(context).getUserName() + mobiFlag + page) + "&Flag=" + mobiFlag;


            } else {
                url= Setting.serverBaseUrl +
                        "api/DaLong/GetGoldenCoinsList.aspx?UserName=" + Setting.loadUserInfo(context).getUserName() + "&Page=" + page +
                        "&PageSize=20&FingerPrint=" + UserInfo.getFingerPrint(Setting.loadUserInfo(context).getUserName() + coinFlag + page) + "&Flag=" + coinFlag;
            }
        return url;
    }

    /**
     * The inflated layout root is cast straight to PullToRefreshListView, so the layout's root
     * must be that type. Its empty view starts hidden and shows the loading text.
     */
    private View createPageView(final int tab) {
        View view = inflate(context, R.layout.layout_refreshlist, null);
        final PullToRefreshListView listView = (PullToRefreshListView) view;
        TextView mEmptyView = new TextView(context);
        mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mEmptyView.setText(R.string.DataLoadingTips);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setTextSize(Setting.scaleMedium(16));
        mEmptyView.setVisibility(View.GONE);
        listView.setEmptyView(mEmptyView);
        listView.getRefreshableView().setSelector(R.drawable.touch_bg);
        // Pulling down restarts at page 0 so the response replaces the rows; pulling up requests
        // the stored page, which already points one past the last page loaded.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                setPage(tab,0);
                loadData(tab);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                loadData(tab);
            }
        });
        return view;
    }

    /**
     * Caches a row's four text views on the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private FontedTextView titleView;
        private FontedTextView describeView;
        private FontedTextView timeView;
        private FontedTextView coinView;
    }

    /**
     * Accumulates records across pages for one tab; each tab's list gets its own instance from
     * loadData.
     */
    private class RecordAdapter extends BaseAdapter {

        List<RecordsInfoList> records = new ArrayList<>();
        private Context context;

        public RecordAdapter(Context context) {
            this.context = context;
            String jinbi = context.getString(R.string.gold_coin);

        }

        /**
         * When clear is true, the list is emptied first. With null records nothing is added and
         * notifyDataSetChanged is not called.
         */
        public void addRecords(List<RecordsInfoList> records, boolean clear) {
            if (clear) {
                this.records.clear();
            }
            if (records != null) {
                this.records.addAll(records);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Text sizes and padding are set only when a row is first inflated; recycled rows keep
            // them.
            if (convertView == null) {
                convertView = inflate(context, R.layout.layout_income_detail_item, null);
                holder = new ViewHolder();
                holder.titleView = (FontedTextView) convertView.findViewById(R.id.tv_title);
                holder.describeView = (FontedTextView) convertView.findViewById(R.id.tv_des);
                holder.timeView = (FontedTextView) convertView.findViewById(R.id.tv_time);
                holder.coinView = (FontedTextView) convertView.findViewById(R.id.tv_coin);
                holder.titleView.setTextSize(Setting.scaleMedium(14));
                holder.coinView.setTextSize(Setting.scaleMedium(14));
                holder.describeView.setTextSize(Setting.scaleMedium(10));
                holder.timeView.setTextSize(Setting.scaleMedium(10));
                holder.titleView.setPadding(Setting.size10,Setting.size10,0,0);
                holder.describeView.setPadding(Setting.size10, Setting.size5, 0, Setting.size10);
                holder.coinView.setPadding(0, Setting.size10, Setting.size10, 0);
                holder.timeView.setPadding(0, Setting.size5, Setting.size10, Setting.size10);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final RecordsInfoList recodeInfo = records.get(position);
            holder.titleView.setText(recodeInfo.Title);
            holder.describeView.setText(recodeInfo.Describe);
            holder.coinView.setText(recodeInfo.Amount);
            holder.timeView.setText(recodeInfo.AddDate);
            return convertView;
        }
    }

    /**
     * 网络请求数据方法
     *
     * @param tab
     */
    private void loadData(final int tab) {
        // tab indexes pages directly, so it must be 0 or 1. The adapter is attached on first use,
        // and onTabSelected checks for that adapter to tell whether a tab has ever loaded.
        final PullToRefreshListView listView = (PullToRefreshListView) pages.get(tab);
        if (listView.getRefreshableView().getAdapter() == null) {
            RecordAdapter adapter = new RecordAdapter(context);
            listView.setAdapter(adapter);
        }
        // The callback keeps the tab it was called with. Header texts and the category list change
        // only while currentTab still equals that tab, so a late response for a hidden tab updates
        // only its cached totals and rows.
        NetworkUtils.request(context, buildUrl(tab), null, String.class, false, true, new NetworkUtils.NetworkCallback<String>() {
            @Override
            public void onRequestSent(String url) {

            }

            @Override
            public void onSuccess(String s, String url) {
                // Exceptions thrown while parsing or updating are printed and not rethrown.
                try {
                    if(tab == 0){
                        NewIncomeMobiBean incomeMobiBean = AppIntents.parseJson(NewIncomeMobiBean.class, s);
                        if(incomeMobiBean!=null){
                            // Totals and categories come only from page-0 responses; later pages
                            // only add records.
                            if (mobiPage==0){
                                mobiCurrentCoins = incomeMobiBean.CurrentCoins;
                                mobiConsumeCoins = incomeMobiBean.ConsumeCoins;
                            }
                            if(currentTab==0){
                                if (mobiPage==0){
                                    mobiQueryTypes = incomeMobiBean.QueryTypeList;
                                    tvCurrentMoney.setText(""+incomeMobiBean.CurrentCoins);
                                    tvPayMoney.setText(""+incomeMobiBean.ConsumeCoins);
                                }
                            }
                            // The page advances only when the response has a record list, and
                            // clear is true only on page 0. For example, after a pull-down the
                            // page is 0, so the rows are replaced and the page becomes 1.
                            if (incomeMobiBean.RecordsInfoList!=null){
                                ((RecordAdapter) listView.y()).addRecords(incomeMobiBean.RecordsInfoList, getPage(tab) == 0);
                                setPage(tab, getPage(tab) + 1);
                            }
                            if (((RecordAdapter) listView.y()).getCount() == 0) {
                                if (listView.z() != null) {
                                    ((TextView) listView.z()).setText(R.string.no_data);
                                }
                            }
                        }
                    }else{
                        // Same flow as the mobi branch, using coinPage, coinQueryTypes and the
                        // accumulated-income total.
                        NewIncomeJinbiBean incomeJinbiBean = AppIntents.parseJson(NewIncomeJinbiBean.class,s);
                        if(incomeJinbiBean!=null){
                            if (coinPage==0){
                                coinCurrentCoins = incomeJinbiBean.CurrentCoins;
                                coinAllIncome = incomeJinbiBean.AllIncomeCoins;
                            }
                            if(currentTab==1){
                                if (coinPage==0){
                                    coinQueryTypes = incomeJinbiBean.QueryTypeList;
                                    tvCurrentMoney.setText(""+incomeJinbiBean.CurrentCoins);
                                    tvPayMoney.setText(""+incomeJinbiBean.AllIncomeCoins);
                                }
                            }
                            // As for mobi, a first-page response replaces the rows and any list
                            // advances coinPage by one.
                            if (incomeJinbiBean.RecordsInfoList!=null){
                                ((RecordAdapter) listView.y()).addRecords(incomeJinbiBean.RecordsInfoList, getPage(tab) == 0);
                                setPage(tab, getPage(tab) + 1);
                            }
                            if (((RecordAdapter) listView.y()).getCount() == 0) {
                                if (listView.z() != null) {
                                    ((TextView) listView.z()).setText(R.string.no_data);
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum networkFialEnum, String url, String errMsg) {
                // The page is not advanced on failure, so the next pull-up asks for the same page
                // again.
                if (listView.z() != null) {
                    ((TextView) listView.z()).setText(R.string.no_data);
                }
                ToastUtils.show(context, context.getString(R.string.net_error));
            }

            @Override
            public void onResponse(String url) {
                // Clears the list's refreshing state once a response arrives.
                listView.onRefreshComplete();
            }
        });
    }

    //选中第几个tab，0代表摩币，1金币
    public void selectTab(int tab){
        // 0 selects the mobi tab and 1 the coin tab.
        tabScrollView.switchTab(tab);
    }

    @Override
    public void onRemoved() {
        // Drops the registration made in the constructor so the removed window no longer gets
        // refresh messages.
        super.onRemoved();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(NewMobileIncomeDetail.this);
        }
    }

    /**
     * 初始化整体Layout
     *
     * @param context
     * @param layoutParams
     */
    private void initView(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        setCancelable(true);
        // The top bar takes the first Setting.size40 pixels of height, and the content is placed
        // below it at y = size40 with the window's full width and height.
        topMenuBar = new IncomeDetailTopMenuBar(context, new AbsoluteLayout.LayoutParams(layoutParams.width, Setting.size40, 0, 0));
        addView(topMenuBar);
        contentView = View.inflate(context, R.layout.new_income, null);
        addView(contentView,
                new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height,0, Setting.size40));
        // The binding must run after contentView is inflated and before onTabSelected touches
        // tvCurrent and the other bound views.
        ButterKnife.bind(this, contentView);

        tabScrollView = (IncomeTabScrollView) contentView.findViewById(R.id.tabview);
        String[] tabTitle = new String[]{context.getString(R.string.mobi), context.getString(R.string.gold_coin)};
        tabScrollView.setTabs(tabTitle, layoutParams.width);

        // Pages are added in tab order, 0 then 1, which matches the indexes used by loadData and
        // onTabSelected.
        pages.add(createPageView(0));
        pages.add(createPageView(1));
        pagerAdapter = new MyPagerAdapter(pages);
        tabScrollView.getViewPager().setAdapter(pagerAdapter);
        tabScrollView.setOnTabSelectListener(new IncomeTabScrollView.OnTabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                if (position == 0) {
                    currentTab = 0;
                    tvCurrent.setText(context.getString(R.string.current_mobi));
                    tvPay.setText(context.getString(R.string.has_pay_mobi));
                    tvRecharge.setText(context.getString(R.string.recharge_mobi));
                    tvCurrentMoney.setText(mobiCurrentCoins);
                    tvPayMoney.setText(mobiConsumeCoins);
                } else if (position == 1) {
                    currentTab = 1;
                    tvCurrent.setText(context.getString(R.string.Current_Coins));
                    tvPay.setText(context.getString(R.string.coin_income));
                    tvRecharge.setText(context.getString(R.string.exchange_withdrawals));
                    tvCurrentMoney.setText(coinCurrentCoins);
                    tvPayMoney.setText(coinAllIncome);
                }
                // A list without an adapter has never loaded, so only the first visit to a tab
                // starts a request and later visits keep the loaded rows.
                PullToRefreshListView listView = (PullToRefreshListView) pages.get(position);
                if (listView.getRefreshableView().getAdapter() == null) {
                    loadData(position);
                }
            }
        });
    }



    /**
     * Tab values other than 0 and 1 are ignored.
     */
    private void setPage(int tab,int pageIndex){
        if(tab == 0){
            mobiPage = pageIndex;
        }else if (tab ==1){
            coinPage = pageIndex;
        }
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        // Keeps the content offset by size40 below the top bar, as in initView, then resizes the
        // tabs and redraws the indicator for the new width.
        contentView.setLayoutParams(new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height, 0, Setting.size40));
        tabScrollView.setTotalWidth(layoutParams.width);
        tabScrollView.updateIndicator();
    }
}
