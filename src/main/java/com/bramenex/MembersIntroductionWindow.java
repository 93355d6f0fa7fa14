/*
 * Shows a membership upgrade panel. It inflates its layout, binds its views, fetches the member
 * price list from the server and keeps the entry with flag 6 as the offer to buy. Clicking a pay
 * icon sets payType (0 coins, 1 AlipayPayTask, 2 WeixinPayTask) and updates the shown amount. The
 * confirm button then starts the matching payment for the selected price. Two events refresh
 * launcher tab 6 and call reportTag: a coin upgrade that succeeds, or an EventBus
 * "RERESHUSERINFO_SUCCESS" message received while the current user is a golden member. The
 * constructor registers with EventBus and onRemoved unregisters, so the two stay paired.
 */
package com.bramenex;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.entity.Common;
import com.bramenex.mobilecircle.entity.RechargeInfo;
import com.bramenex.mobilecircle.entity.VipPriceList;
import com.bramenex.mobilecircle.tool.AlipayPayTask;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.WeixinPayTask;
import com.bramenex.mobiletool.AppState;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.AppUtils;
import com.bramenex.task.AppConfig;
import com.sollanix.control.FontedTextView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MembersIntroductionWindow extends SuperWindow {
    @BindView(R.id.tv_speed)
    FontedTextView tvSpeed;
    @BindView(R.id.tv_introduce_speed)
    FontedTextView tvIntroduceSpeed;
    @BindView(R.id.tv_function)
    FontedTextView tvFunction;
    @BindView(R.id.tv_introduce_function)
    FontedTextView tvIntroduceFunction;
    @BindView(R.id.tv_discount)
    FontedTextView tvDiscount;
    @BindView(R.id.tv_introduce_discount)
    FontedTextView tvIntroduceDiscount;
    @BindView(R.id.tv_upgrade)
    FontedTextView tvUpgrade;
    @BindView(R.id.tv_introduce_upgrade)
    FontedTextView tvIntroduceUpgrade;
    @BindView(R.id.tv_sign)
    FontedTextView tvSign;
    @BindView(R.id.tv_introduce_sign)
    FontedTextView tvIntroduceSign;
    @BindView(R.id.tv_special)
    FontedTextView tvSpecial;
    @BindView(R.id.tv_introduce_special)
    FontedTextView tvIntroduceSpecial;
    @BindView(R.id.tv_members_type)
    FontedTextView tvMembersType;
    @BindView(R.id.tv_member)
    FontedTextView tvMember;
    @BindView(R.id.iv_coinpay)
    ImageView ivCoinpay;
    @BindView(R.id.iv_alipay)
    ImageView ivAlipay;
    @BindView(R.id.iv_weixin)
    ImageView ivWeixin;
    @BindView(R.id.tv_money)
    FontedTextView tvMoney;
    @BindView(R.id.tv_pay_sure)
    FontedTextView tv_pay_sure;
    /**
     * Stays null until a price list arrives with a flag-6 entry. Every pay-icon click, and the
     * confirm path for a user with a name set, returns early while it is null.
     */
    private VipPriceList.MemberPriceListBean selectedPrice;
    private Context mContext;
    private View rootView;
    /**
     * 0 means coins, 1 means AlipayPayTask and 2 means WeixinPayTask. The default of 2 matches the
     * ￥ amount that applyPriceList writes into tvMoney.
     */
    private int payType = 2;//默认微信支付

    public MembersIntroductionWindow(Context context, AbsoluteLayout.LayoutParams param) {
        super(context);
        mContext = context;
        // Registered before the views exist. Only onRemoved undoes this registration.
        EventBus.getDefault().register(this);
        setLayoutParams(param);
        // Must come after mContext is assigned, because initViews inflates with it and passes it
        // to the network request.
        initViews();
    }

    private void applyPriceList(String json) {
        // A null parse result leaves selectedPrice and tvMoney as they were.
        VipPriceList priceList = AppIntents.parseJson(VipPriceList.class,
                json);
        if (priceList != null) {
            if (priceList.getAdList() != null && priceList.getAdList().size() > 0) {
                RechargeInfo.Banner banner = priceList.getAdList().get(0);
            }
            if (priceList.getMemberPriceList() != null && priceList.getMemberPriceList().size() > 0) {
                // Every entry is scanned and each flag-6 entry overwrites selectedPrice. If
                // several entries carry flag 6, the last one wins and its price is what tvMoney
                // shows.
                for (VipPriceList.MemberPriceListBean priceData : priceList.getMemberPriceList()) {
                    if (priceData.getFlag() == 6) {
                        selectedPrice = priceData;
                        tvMoney.setText("￥" + selectedPrice.getPrice());
                    } else if (priceData.getFlag() == 1) {
                    } else {
                    }

                }
            }

        }
    }

    /**
     * Sizes go through Setting.scaleMedium: 15 for the member type heading, 13 for each title and
     * 11 for each introduction text. The method runs again whenever the layout params change.
     */
    private void refreshTextSizes() {
        tvMembersType.setTextSize(Setting.scaleMedium(15));
        tvMember.setTextSize(Setting.scaleMedium(13));
        tvSpeed.setTextSize(Setting.scaleMedium(13));
        tvFunction.setTextSize(Setting.scaleMedium(13));
        tvDiscount.setTextSize(Setting.scaleMedium(13));
        tvUpgrade.setTextSize(Setting.scaleMedium(13));
        tvSign.setTextSize(Setting.scaleMedium(13));
        tvSpecial.setTextSize(Setting.scaleMedium(13));

        tvIntroduceSpeed.setTextSize(Setting.scaleMedium(11));
        tvIntroduceFunction.setTextSize(Setting.scaleMedium(11));
        tvIntroduceDiscount.setTextSize(Setting.scaleMedium(11));
        tvIntroduceUpgrade.setTextSize(Setting.scaleMedium(11));
        tvIntroduceSign.setTextSize(Setting.scaleMedium(11));
        tvIntroduceSpecial.setTextSize(Setting.scaleMedium(11));
    }


    private void initViews() {
        rootView = View.inflate(mContext, R.layout.members_introduction, null);

        addView(rootView);

        // ButterKnife looks views up inside rootView, so it has to run after the inflate. It fills
        // every @BindView field and wires the @OnClick handlers.
        ButterKnife.bind(this, rootView);
        // The request is asynchronous, so selectedPrice is still null when initViews returns.
        loadPriceList();
        // A golden member gets a greyed, disabled confirm button showing "已激活". A disabled view
        // delivers no clicks, so the tv_pay_sure branch of onViewClicked cannot start a payment
        // for them.
        if (Setting.getCurrentUser().isGoldenMember()) {
            tv_pay_sure.setText("已激活");
            tv_pay_sure.setBackgroundResource(R.drawable.bg_btn_gray);
            tv_pay_sure.setEnabled(false);
        }
        refreshTextSizes();
    }

    /**
     * 刀币升级
     */
    private void upgradeByCoins() {
        Map<String, Object> ps = new HashMap<>();
        String userName = Setting.loadUserInfo(mContext).UserName;
        // The fingerprint covers the user name followed by the flag as text. For example, user
        // "abc" with flag 6 signs "abc6". The request sends the same flag, so both values must
        // come from selectedPrice.
        String sId = selectedPrice.getFlag() + "";
        String s = userName + sId;
        String token = UserInfo.getFingerPrint(s);
        ps.put("UserName", Setting.loadUserInfo(mContext).UserName);
        ps.put("Flag", selectedPrice.getFlag());
        ps.put("Channel", Setting.getChannel(mContext));//渠道号
        ps.put("fingerPrint", token);
        NetworkUtils.request(mContext, Setting.serverBaseUrl + "api/DaLong/MemberUpgradeByCoins.aspx", ps, String.class, false, new NetworkUtils.NetworkCallback<String>() {
            @Override
            public void onSuccess(String variable, String url) {
                try {
                    Common common = AppIntents.parseJson(Common.class, variable);
                    if (common != null) {
                        // A non-empty server message is shown whether or not the upgrade
                        // succeeded.
                        if (!TextUtils.isEmpty(common.getMessage())) {
                            Setting.showToast(mContext, common.getMessage());
                        }
                        // Only a success value of 1 counts. Tab 6 is then refreshed and
                        // "RERESHUSERINFO" is posted to the bus before reportTag runs.
                        if (common.getSuccess() == 1) {
                            if (Launcher.getInstance(mContext) != null)
                                Launcher.getInstance(mContext).updateCircleTab(6);
                            //广播刷新用户信息
                            EventBus.getDefault().post("RERESHUSERINFO");
                            reportTag();
                        }
                    }

                } catch (Exception e) {

                    // Parse or UI errors are only printed, and the window state stays unchanged.
                    e.printStackTrace();
                }

            }

            // A network failure gives the user no feedback from this window.
            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum code, String reason, String url) {

            }

            @Override
            public void onResponse(String url) {

            }

            @Override
            public void onRequestSent(String url) {

            }
        });
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // Pairs with the registration in the constructor. Removing the window is the only place
        // this class unregisters.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @OnClick(R.id.linkPayTips)
    public void clickLinkPayTips() {
        // Opens the pay tips address with the user parameters appended by AppIntents.
        AppIntents.openUrl(getContext(), AppIntents.appendUserParams(AppConfig.payTipsUrl));
    }

    /**
     * 加载支付价格列表
     */
    public void loadPriceList() {
        Map<String, Object> ps = new HashMap<>();
        // Unlike upgradeByCoins, this fingerprint covers the user name alone, with no flag
        // appended.
        String token = UserInfo.getFingerPrint(Setting.loadUserInfo(mContext).UserName);
        ps.put("UserName", Setting.loadUserInfo(mContext).UserName);
        ps.put("fingerPrint", token);
        String url = Setting.serverBaseUrl + "api/DaLong/GetMemberPriceList.aspx";
        NetworkUtils.request(mContext, url, ps, String.class, false, new NetworkUtils.NetworkCallback<String>() {
            @Override
            public void onSuccess(String variable, String requestUrl) {
                // An empty body is skipped. Any other body goes to applyPriceList, which may set
                // selectedPrice and tvMoney.
                if (!(TextUtils.isEmpty(variable))) {
                    applyPriceList(variable);
                }
            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum code, String reason, String requestUrl) {
            }

            @Override
            public void onRequestSent(String url) {

            }

            @Override
            public void onResponse(String url) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(String msg) {
        // Only "RERESHUSERINFO_SUCCESS" is handled, and it is delivered on the main thread. If the
        // refreshed user is now a golden member, it runs the same tab refresh and reportTag as a
        // coin upgrade. Any other string is ignored.
        switch (msg) {
            case "RERESHUSERINFO_SUCCESS":
                if (Setting.getCurrentUser().isGoldenMember()) {
                    if (Launcher.getInstance(mContext) != null)
                        Launcher.getInstance(mContext).updateCircleTab(6);
                    reportTag();

                }
                break;
        }
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams parameters) {
        // Reapplies the params and stores the derived bounds in windowSettings. It then stretches
        // rootView over the full width and height from 0,0 and rescales the text. rootView must
        // already exist, which initViews guarantees from the constructor.
        setLayoutParams(parameters);
        windowSettings = Setting.getBounds(parameters);
        rootView.setLayoutParams(Setting.makeLayoutParams(0, 0, parameters.width, parameters.height));
        refreshTextSizes();
    }

    @OnClick({R.id.iv_coinpay, R.id.iv_alipay, R.id.iv_weixin, R.id.tv_pay_sure})
    public void onViewClicked(View view) {
        // Each pay icon marks itself selected and the other two normal, then shows the amount.
        // Coin pay shows the coin cost followed by the mobi string; the other two show ￥ plus the
        // price.
        switch (view.getId()) {
            case R.id.iv_coinpay: {
                if (selectedPrice == null) return;
                payType = 0;
                ivCoinpay.setBackgroundResource(R.drawable.bg_pay_select);
                ivAlipay.setBackgroundResource(R.drawable.bg_pay_normal);
                ivWeixin.setBackgroundResource(R.drawable.bg_pay_normal);
                tvMoney.setText(selectedPrice.getCoins() + mContext.getString(R.string.mobi));
                break;
            }
            case R.id.iv_alipay:
                if (selectedPrice == null) return;
                payType = 1;
                ivCoinpay.setBackgroundResource(R.drawable.bg_pay_normal);
                ivAlipay.setBackgroundResource(R.drawable.bg_pay_select);
                ivWeixin.setBackgroundResource(R.drawable.bg_pay_normal);
                tvMoney.setText("￥" + selectedPrice.getPrice());
                break;
            case R.id.iv_weixin:
                if (selectedPrice == null) return;
                payType = 2;
                ivCoinpay.setBackgroundResource(R.drawable.bg_pay_normal);
                ivAlipay.setBackgroundResource(R.drawable.bg_pay_normal);
                ivWeixin.setBackgroundResource(R.drawable.bg_pay_select);
                tvMoney.setText("￥" + selectedPrice.getPrice());
                break;
            case R.id.tv_pay_sure:
                // A user with no user name set is sent to login instead of paying.
                if (Setting.isUserNameSet()) {
                    if (selectedPrice == null) return;
                    if (payType == 0) {//余额
                        // Coin pay proceeds only when the stored MoBi is at least the coin cost.
                        // For example, 50 MoBi against a cost of 50 calls upgradeByCoins, while 49
                        // opens the recharge dialog.
                        if (Setting.loadUserInfo(mContext).MoBi >= selectedPrice.getCoins()) {
                            upgradeByCoins();
                        } else {
                            AppUtils.showDialogRecharge(mContext);
                        }
                    } else if (payType == 1) {//支付宝
                        // AppState.current is set before the payment task starts.
                        AppState.current = "RERESHUSERINFO";
                        // Flag 1 passes -2 to the pay task and any other flag passes -3.
                        // selectedPrice only ever comes from a flag-6 entry, so -3 is the value
                        // this window actually sends.
                        if (selectedPrice.getFlag() == 1) {
                            new AlipayPayTask((selectedPrice.getPrice()) + "", selectedPrice.getName(), -2, mContext).pay();
                        } else {
                            new AlipayPayTask((selectedPrice.getPrice()) + "", selectedPrice.getName(), -3, mContext).pay();
                        }
                    } else if (payType == 2) {//微信
                        // The WeixinPayTask branch mirrors the AlipayPayTask one, passing 1 as an
                        // extra final argument.
                        AppState.current = "RERESHUSERINFO";
                        if (selectedPrice.getFlag() == 1) {
                            new WeixinPayTask((selectedPrice.getPrice()) + "", selectedPrice.getName(), -2, mContext, 1).pay();
                        } else {
                            new WeixinPayTask((selectedPrice.getPrice()) + "", selectedPrice.getName(), -3, mContext, 1).pay();
                        }
                    }
                } else {
                    MobileToolUtils.showLogin(mContext);
                }
                break;
        }
    }
}
