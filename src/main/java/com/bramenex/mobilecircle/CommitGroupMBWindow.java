/*
 * Shows the recharge tiers and group-buy options fetched from the server in a three-column grid,
 * and starts a Weixin or Alipay payment for the chosen tier and group. The constructor registers
 * with EventBus, builds the views, then sends the list request; on success one tier is picked and
 * showRecharge rebuilds the whole adapter list around it. Later selections arrive as posted
 * RechargeListBean or GroupSaleListBean events and update the list or the header texts.
 * AppState.current is set just before a payment starts and cleared when the success message comes
 * back, and onRemoved unregisters from EventBus.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.adapter.RechargeGroupAdapter;
import com.bramenex.mobilecircle.entity.GroupMBInfo;
import com.bramenex.mobilecircle.tool.AlipayPayTask;
import com.bramenex.mobilecircle.tool.WeixinPayTask;
import com.bramenex.mobiletool.AppState;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.FontedTextView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述: 购买摩币
 */
public class CommitGroupMBWindow extends SuperWindow {


    private View contentView;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.tv_pay_tips)
    FontedTextView tvPayTips;
    @BindView(R.id.iv_weixin)
    ImageView ivWeixin;
    @BindView(R.id.iv_alipay)
    ImageView ivAlipay;
    @BindView(R.id.rl_pay)
    RelativeLayout rlPay;
    @BindView(R.id.tv_money_tips)
    FontedTextView tvMoneyTips;
    @BindView(R.id.tv_money)
    FontedTextView tvMoney;
    @BindView(R.id.tv_pay_sure)
    FontedTextView tvPaySure;
    @BindView(R.id.tv_top_mobi_tips)
    FontedTextView tv_top_mobi_tips;
    @BindView(R.id.tv_top_group_tips)
    FontedTextView tv_top_group_tips;
    @BindView(R.id.tv_top_group_success_tips)
    FontedTextView tv_top_group_success_tips;
    @BindView(R.id.rl_buttom)
    RelativeLayout rlButtom;
    private RechargeGroupAdapter rechargeAdapter;
    private Context context;
    private GroupMBInfo groupInfo;
    /**
     * Selects the payment channel for the pay button; it starts true to match Weixin as the first
     * choice, and the icon clicks flip it.
     */
    private boolean payByWeixin = true;
    /**
     * Price to preselect once the list loads; 0 means take the first tier.
     */
    private double initialPrice;


    public CommitGroupMBWindow(Context context, AbsoluteLayout.LayoutParams params, double price) {
        super(context);
        this.context = context;
        this.initialPrice = price;
        // Registered before the request is sent, so the subscriber methods below are live by the
        // time the list arrives.
        EventBus.getDefault().register(this);
        setLayoutParams(params);
        initViews();
        loadGroupSaleList();
    }

    private void initViews() {
        addView(contentView = View.inflate(context, R.layout.group_recharge, null));
        ButterKnife.bind(this,contentView);
        recyclerview.setHasFixedSize(true);
        // Three columns: group options take one column each, so three share a row, while every
        // other item spans the full width.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        //设置每行占据的位置个数
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter list also holds a null header, RechargeListBean tiers and a tip
                // string, and all of those get span 3.
                if ((rechargeAdapter.getItem(position) instanceof GroupMBInfo.GroupSaleListBean)) {
                    return 1;
                } else {
                    return 3;

                }
            }
        });
        recyclerview.setLayoutManager(layoutManager);
        rechargeAdapter = new RechargeGroupAdapter(context);
        recyclerview.setAdapter(rechargeAdapter);
    }

    /**
     * 集资摩币列表
     */
    public void loadGroupSaleList() {
        Map<String, String> map = new HashMap<>();
        // The fingerprint is derived from the stored user name and sent with it to authenticate
        // the request.
        String password = UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName);
        map.put("UserName", Setting.loadUserInfo(context).UserName);
        map.put("fingerPrint", password);
        String url = Setting.serverBaseUrl + "/api/GroupSale/GetGroupSaleList.aspx";
        NetworkUtils.request(context,url, map,String.class, false, new NetworkUtils.NetworkCallback<String>() {
            @Override
            public void onResponse(String response) {

            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum networkFialEnum, String status, String message) {

            }

            @Override
            public void onSuccess(String body, String message) {
                // The callbacks other than onSuccess are empty, so a failed request leaves the
                // grid empty with no message.
                groupInfo = AppIntents.parseJson(GroupMBInfo.class,body);
                if (groupInfo != null && groupInfo.getRechargeList() != null && groupInfo.getRechargeList().size() > 0) {
                    // Worked example with tier prices 6, 30, 98: initialPrice 0 picks 6,
                    // initialPrice 30 picks 30, and initialPrice 50 matches nothing, so the loop
                    // ends and the last tier, 98, is used.
                    if (initialPrice == 0) {
                        showRecharge(groupInfo.getRechargeList().get(0));
                    } else {
                        for (int i = 0; i < groupInfo.getRechargeList().size(); i++) {
                            GroupMBInfo.RechargeListBean bean = groupInfo.getRechargeList().get(i);
                            if (initialPrice == bean.getPrice()) {
                                showRecharge(bean);
                                return;
                            }
                        }
                        showRecharge(groupInfo.getRechargeList().get(groupInfo.getRechargeList().size() - 1));
                    }
                }
            }

            @Override
            public void onRequestSent(String s) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(String msg) {
        // Only this marker string is handled. It clears the pending-payment marker and posts a
        // request for the user info to be refreshed.
        if ("Pay_Recharge_MB_Success".equals(msg)) {
            AppState.current = null;
            EventBus.getDefault().post("RERESHUSERINFO");
            reportTag();
        }
    }

    /**
     * Each icon click highlights one payment icon and dims the other, so only one ever looks
     * selected.
     */
    @OnClick({R.id.iv_weixin, R.id.iv_alipay, R.id.tv_pay_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_weixin:
                ivWeixin.setBackgroundResource(R.drawable.bg_pay_select);
                ivAlipay.setBackgroundResource(R.drawable.bg_pay_normal);
                payByWeixin = true;
                break;
            case R.id.iv_alipay:
                ivWeixin.setBackgroundResource(R.drawable.bg_pay_normal);
                ivAlipay.setBackgroundResource(R.drawable.bg_pay_select);
                payByWeixin = false;
                break;
            case R.id.tv_pay_sure:
                // Nothing happens unless the adapter reports a selected tier.
                GroupMBInfo.RechargeListBean selectedRecharge = rechargeAdapter.getSelectedRecharge();
                GroupMBInfo.GroupSaleListBean selectedGroupSale = rechargeAdapter.getSelectedGroupSale();
                if (selectedRecharge != null) {
                    String mobi = selectedRecharge.getMoBi() + "";
                    // Marks a recharge payment as pending before the pay task starts; the success
                    // handler above clears it.
                    AppState.current = "Pay_Recharge_MB_Success";
                    String money = selectedRecharge.getPrice() + "";
                    // Both channels send the same price, MoBi amount, attach data built from the
                    // group id, and that id; they differ in notify URL.
                    if (payByWeixin)
                        new WeixinPayTask(money, mobi, AppIntents.buildPayAttach(
                                context, selectedGroupSale.getId() + "", ""),
                                Setting.updateServerUrl + "api/weichat_notify_url.aspx", selectedGroupSale.getId(), context, 6).pay();
                    else
                        new AlipayPayTask(money, mobi, AppIntents.buildPayAttach(
                                context, selectedGroupSale.getId() + "", ""),
                                Setting.updateServerUrl + "api/alipay/alipay_notify_url_GroupSale.aspx", selectedGroupSale.getId(), context).pay();
                }
                break;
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
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
        setLayoutParams(params);
        // Recomputes the inherited window bounds, then resizes the content view and the adapter's
        // item width so the grid lays out again at the new size.
        windowSettings = Setting.getBounds(params);
        contentView.setLayoutParams(Setting.makeLayoutParams(0, 0, params.width, params.height));
        rechargeAdapter.setLayoutWidth(params);
        rechargeAdapter.notifyDataSetChanged();
    }

    /**
     * Posted when a tier is chosen, which rebuilds the list for that tier.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(GroupMBInfo.RechargeListBean recharge) {
        showRecharge(recharge);
    }

    /**
     * Posted when a group option is chosen; it updates only the header texts. The bonus is the
     * group's ratio as a percent of the selected tier's MoBi, so ratio 10 with 300 MoBi shows 30.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(GroupMBInfo.GroupSaleListBean groupSaleListBean) {
        tv_top_group_success_tips.setText("拼单成功后，每人赠送" +
                groupSaleListBean.getRatio() * rechargeAdapter.getSelectedRecharge().getMoBi() / 100 + "");
        tv_top_group_tips.setText(groupSaleListBean.getTitle() + "");
    }

    /**
     * Rebuilds the adapter list in a fixed order: a null header slot, all tiers, the tip line,
     * then only the groups that apply to this tier. groupInfo must already be loaded.
     */
    private void showRecharge(GroupMBInfo.RechargeListBean recharge) {
        GroupMBInfo groupMBInfo = groupInfo;
        ArrayList<Object> list = new ArrayList<>();
        list.add(null);
        list.addAll(groupMBInfo.getRechargeList());
        list.add("选择参团人数：" + groupMBInfo.getTips());
        // Only the passed tier is marked selected here; the adapter then reports it as the
        // selected recharge.
        recharge.setSelected(true);
        int index = 0;
        for (GroupMBInfo.GroupSaleListBean group : groupMBInfo.getGroupSaleList()) {
            // A group applies when its comma-wrapped flag holds the tier's price, e.g. flag
            // ",6,30," matches a tier whose price prints as 30.
            if (group.getFlag().contains("," + recharge.getPrice() + ",")) {
                list.add(group);
                // The first matching group becomes the default choice and every later match is
                // cleared, so exactly one applicable group starts selected.
                if (index == 0) {
                    group.setSelected(true);
                } else {
                    group.setSelected(false);
                }
                index++;
            }
        }
        rechargeAdapter.setItems(list);
        tvMoney.setText(recharge.getPrice() + "");
        // The header texts are read back from the adapter after setItems, so they show the tier
        // and group it now reports as selected.
        tv_top_group_success_tips.setText("拼单成功后，每人赠送" +
                rechargeAdapter.getSelectedGroupSale().getRatio() * rechargeAdapter.getSelectedRecharge().getMoBi() / 100 + "");
        tv_top_group_tips.setText(rechargeAdapter.getSelectedGroupSale().getTitle() + "");
        tv_top_mobi_tips.setText(recharge.getMoBi() + "");
    }

}
