/*
 * Shows a membership purchase panel where the user picks one of three payment methods for a chosen
 * price entry and then confirms. Clicking a method icon records it in payType, highlights that
 * icon and shows the amount either in coins or as a cash price. The confirm button then either
 * posts a coin upgrade request to the server or starts an Alipay or WeChat Pay task. A successful
 * coin upgrade, or a later "RERESHUSERINFO_SUCCESS" string on the default EventBus, leads to
 * reportTag(). The banner image opens a web page or one of several in-app windows.
 */
package com.bramenex;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.CommenInfo;
import com.bramenex.mobilecircle.ExchangeCodeWindow;
import com.bramenex.mobilecircle.InviteWindow;
import com.bramenex.mobilecircle.entity.Common;
import com.bramenex.mobilecircle.entity.RechargeInfo;
import com.bramenex.mobilecircle.entity.VipPriceList;
import com.bramenex.mobilecircle.tool.AlipayPayTask;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.WeixinPayTask;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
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

public class MembersPayWindow extends SuperWindow {
    /**
     * Price entry being bought. Its coins, price, name and flag feed the shown amount, the payment
     * tasks and the upgrade request, so it must be set before any payment icon or the confirm
     * button is clicked.
     */
    private VipPriceList.MemberPriceListBean memberPrice;
    /**
     * Banner shown in the iv image. Its url decides what a click on iv does, so it must be set
     * before iv is clicked.
     */
    private RechargeInfo.Banner banner;
    private CommenInfo commenInfo;

    /**
     * Applies the new bounds to the window and caches them in windowSettings. It then stretches
     * rootView to fill the window from its top-left corner; for example, 600x400 params give
     * rootView a 600x400 box at 0,0. rootView must exist before the first bounds change.
     */
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        windowSettings = Setting.getBounds(layoutParams);
        rootView.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutParams.width, layoutParams.height));
    }

    /**
     * Detaches both EventBus subscribers this window may hold. The isRegistered check lets removal
     * run whether or not this window ever registered. commenInfo is nulled so a repeated removal
     * skips it.
     */
    @Override
    public void onRemoved() {
        super.onRemoved();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (commenInfo != null) {
            commenInfo.unregisterEventBus();
            commenInfo = null;
        }
    }

    protected MembersPayWindow() {
        super(null);
    }

    private View rootView;
    @BindView(R.id.tv_members_name)
    FontedTextView tvMembersType;
    @BindView(R.id.iv_coinpay)
    ImageView ivCoinpay;
    @BindView(R.id.iv_alipay)
    ImageView ivAlipay;
    @BindView(R.id.iv_weixin)
    ImageView ivWeixin;
    @BindView(R.id.tv_money)
    FontedTextView tvMoney;
    @BindView(R.id.rl_me)
    RelativeLayout rlMe;
    @BindView(R.id.iv)
    ImageView iv;
    private Context context;
    // 0 = coins, 1 = Alipay, 2 = WeChat Pay
    private int payType;


    /**
     * Opens the payment tips page, with the user parameters appended to the configured URL by
     * AppIntents.appendUserParams.
     */
    @OnClick(R.id.linkPayTips)
    public void clickLinkPayTips(){
        AppIntents.openUrl(getContext(), AppIntents.appendUserParams(AppConfig.payTipsUrl));
    }

    /**
     * Runs on the main thread for each String posted on the default bus while this window is
     * registered. Only the exact text "RERESHUSERINFO_SUCCESS" calls reportTag(); any other string
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(String message) {
        if ("RERESHUSERINFO_SUCCESS".equals(message)) {
            reportTag();
        }
    }

    /**
     * Selecting a payment icon only updates payType, the highlight and the shown amount; nothing
     * is charged until tv_pay_sure is clicked. With no earlier selection, payType keeps its
     * default of 0, so confirm takes the coin path.
     */
    @OnClick({R.id.iv_coinpay, R.id.iv_alipay, R.id.iv_weixin, R.id.tv_pay_sure,R.id.iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv:
                // A null or empty url does nothing. A url starting with "http" opens as a web
                // page. Otherwise it must equal one of five fixed keywords; each keyword opens its
                // window only when a user name is set and shows login otherwise. Any other value
                // is ignored.
                if (banner.getUrl()!=null&&!TextUtils.isEmpty(banner.getUrl())){
                if (banner.getUrl().startsWith("http")) {
                    AppIntents.openUrl(context,banner.getUrl());
                } else if(banner.getUrl().equals("coins_recharge")){
                    if(Setting.isUserNameSet()){
                        WindowLauncher.showRechargeWindow(context);
                    }else{
                        MobileToolUtils.showLogin(context);
                    }
                }else if(banner.getUrl().equals("collage_recharge")){
                    if(Setting.isUserNameSet()){
                        WindowLauncher.showNewGroupSaleWindow(context);
                    }else{
                        MobileToolUtils.showLogin(context);
                    }
                }else if(banner.getUrl().equals("invite_friend")){
                    if(Setting.isUserNameSet()){
                        ((Launcher) context).openWindow(new InviteWindow(context, ((Launcher) context).createWindowLayoutParams()), "InvitationApprenticeViewControl", context.getString(R.string.Invite_apprentice), "");
                    }else{
                        MobileToolUtils.showLogin(context);
                    }

                }else if(banner.getUrl().equals("exchange_gift")){
                    if(Setting.isUserNameSet()){
                        ((Launcher) context).openWindow(new ExchangeCodeWindow(context, ((Launcher) context).createWindowLayoutParams()), "GiftsExchangViewControl", context.getString(R.string.exchang_gifts), "");
                    }else{
                        MobileToolUtils.showLogin(context);
                    }
                }else if(banner.getUrl().equals("open_vip")){
                    if(Setting.isUserNameSet()){
                        WindowLauncher.showMembersIntroduction(context);
                    }else{
                        MobileToolUtils.showLogin(context);
                    }
                }
            }
                break;
            case R.id.iv_coinpay:
                payType = 0;
                ivCoinpay.setBackgroundResource(R.drawable.bg_pay_select);
                ivAlipay.setBackgroundResource(R.drawable.bg_pay_normal);
                ivWeixin.setBackgroundResource(R.drawable.bg_pay_normal);
                // Joins the coin count with the R.string.mobi text, so 300 coins shows as "300"
                // followed by that unit.
                tvMoney.setText(String.valueOf(memberPrice.getCoins()+context.getString(R.string.mobi)));
                break;
            case R.id.iv_alipay:
                payType = 1;
                ivCoinpay.setBackgroundResource(R.drawable.bg_pay_normal);
                ivAlipay.setBackgroundResource(R.drawable.bg_pay_select);
                ivWeixin.setBackgroundResource(R.drawable.bg_pay_normal);
                // Both cash methods show the price after a currency sign, so a price of 30 shows
                // "￥30".
                tvMoney.setText("￥" + memberPrice.getPrice());
                break;
            case R.id.iv_weixin:
                payType = 2;
                ivCoinpay.setBackgroundResource(R.drawable.bg_pay_normal);
                ivAlipay.setBackgroundResource(R.drawable.bg_pay_normal);
                ivWeixin.setBackgroundResource(R.drawable.bg_pay_select);
                tvMoney.setText("￥" + memberPrice.getPrice());
                break;
            case R.id.tv_pay_sure:
                // Compares the saved user's MoBi balance with the entry's coin cost, and an equal
                // balance is enough. A balance of 300 against a cost of 300 requests the upgrade;
                // 299 opens the recharge dialog instead.
                if (payType == 0) {
                    if (Setting.loadUserInfo(context).MoBi >= memberPrice.getCoins()) {
                        requestCoinUpgrade();
                    } else {
                        AppUtils.showDialogRecharge(context);
                    }
                } else if (payType == 1) {
                    // Stores "RERESHUSERINFO" in the shared AppState.current before the payment
                    // task starts. Both cash methods do this; the coin path does not.
                    AppState.current = "RERESHUSERINFO";
                    // The third argument is -2 when the entry's flag equals 1 and -3 for any other
                    // flag. The amount and the name come from the entry.
                    if (memberPrice.getFlag() == 1){
                        new AlipayPayTask(memberPrice.getPrice()+"",memberPrice.getName(),-2,context).pay();
                    }else{
                        new AlipayPayTask(memberPrice.getPrice()+"",memberPrice.getName(),-3,context).pay();
                    }
                } else if (payType == 2) {
                    AppState.current = "RERESHUSERINFO";
                    // Uses the same flag rule as the Alipay branch. The trailing argument 1 is the
                    // same in both branches.
                    if (memberPrice.getFlag() == 1){
                        new WeixinPayTask(memberPrice.getPrice()+"",memberPrice.getName(),-2,context,1).pay();
                    }else{
                        new WeixinPayTask(memberPrice.getPrice()+"",memberPrice.getName(),-3,context,1).pay();
                    }
                }
                break;
        }
    }

    /**
     * Buys the membership with coins by posting the user name, flag, channel and a fingerprint to
     * the MemberUpgradeByCoins endpoint. User info is loaded from Setting again here, so it
     * reflects the saved state at the moment of the click.
     */
    private void requestCoinUpgrade() {
        String url = Setting.serverBaseUrl + "api/DaLong/MemberUpgradeByCoins.aspx";
        Map<String, Object> params = new HashMap<>();
        // The fingerprint is computed from the user name followed by the flag; user "amy" with
        // flag 1 gives the input "amy1". The server receives the flag separately, so both must
        // match.
        String fingerPrint = UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName + memberPrice.getFlag());
        params.put("UserName", Setting.loadUserInfo(context).UserName);
        params.put("Flag", memberPrice.getFlag());
        params.put("Channel", Setting.getChannel(context));
        params.put("fingerPrint", fingerPrint);
        NetworkUtils.request(context, url, params, String.class, false, new NetworkUtils.NetworkCallback<String>() {
            @Override
            public void onRequestSent(String s) {

            }

            @Override
            public void onSuccess(String s, String resQueueName) {
                // Any non-empty server message is toasted whatever the result. Only success == 1
                // refreshes circle tab 6, posts "RERESHUSERINFO" and calls reportTag(). Parse
                // exceptions are caught and printed, and a null parse result does nothing.
                try {
                    Common common = AppIntents.parseJson(Common.class, s);
                    if (common != null) {
                        if (!TextUtils.isEmpty(common.getMessage())){
                            Setting.showToast(context,common.getMessage());
                        }
                        if (common.getSuccess() == 1) {
                            // The tab update is skipped when Launcher.getInstance returns null.
                            if (Launcher.getInstance(context) != null){
                                Launcher.getInstance(context).updateCircleTab(6);
                            }
                            EventBus.getDefault().post("RERESHUSERINFO");
                            reportTag();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum networkFailEnum, String s, String resQueueName) {

            }

            @Override
            public void onResponse(String s) {

            }
        });
    }
}
