/*
 * Shows a window that lists recharge options fetched from the server, with an optional ad banner,
 * and starts a WeChat or Alipay payment for the chosen option. The constructor registers with
 * EventBus, inflates and binds the layout, then requests the list. The response callback fills the
 * adapter, preselects the first option, shows its real price and builds the banner pages. A
 * RechargeListBean posted on EventBus updates the price text, and the "Pay_Recharge_MB_Success"
 * string event finishes a payment. onRemoved undoes the EventBus registrations, so it must run
 * when the window is discarded.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.adapter.RechargeAdapter;
import com.bramenex.mobilecircle.entity.RechargeInfo;
import com.bramenex.mobilecircle.tool.AlipayPayTask;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.WeixinPayTask;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.mobilecircle.view.BannerView;
import com.bramenex.mobiletool.AppState;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.AppUtils;
import com.bramenex.task.AppConfig;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.FontedTextView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargeMBWindow extends SuperWindow {

    /**
     * Hidden by default; shown only when the constructor gets isTake, and hidden again by the
     * iv_close click.
     */
    @BindView(R.id.rl_toast)
    RelativeLayout rl_toast;

    @BindView(R.id.banner)
    BannerView bannerView;
    @BindView(R.id.rl_me)
    RelativeLayout rlMe;
    @BindView(R.id.tv_tips)
    FontedTextView tvTips;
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
    @BindView(R.id.rl_buttom)
    RelativeLayout rlButtom;
    @BindView(R.id.ll_group_sure)
    LinearLayout ll_group_sure;

    /**
     * Header view placed inside rlMe with its recharge entry hidden; onRemoved unregisters it from
     * EventBus and drops it.
     */
    private CommenInfo commenInfo;
    /**
     * Holds the recharge options; its selected item is what tv_pay_sure pays for and what
     * ll_group_sure forwards.
     */
    private RechargeAdapter adapter;
    private View contentView;
    private Context context;

    /**
     * Kept from the constructor; adjustBannerHeight reads its width.
     */
    private AbsoluteLayout.LayoutParams layoutParams;
    /**
     * Chosen payment channel: true means WeChat, false means Alipay; starts as WeChat until
     * iv_alipay is tapped.
     */
    private boolean weixinSelected = true;

    /**
     * Order matters: initViews must bind the views before rl_toast is touched, and the adapter and
     * tvMoney must exist before loadRechargeList, because its callback writes to both.
     */
    public RechargeMBWindow(Context context, AbsoluteLayout.LayoutParams l, boolean isTake) {
        super(context);
        this.context = context;
        this.layoutParams = l;
        EventBus.getDefault().register(this);
        setLayoutParams(l);
        initViews();
        if (isTake) {
            rl_toast.setVisibility(View.VISIBLE);
        }
        loadRechargeList();
        adjustBannerHeight();
    }

    /**
     * Height follows width at 306/1080 with integer division, e.g. width 1080 gives 306 and width
     * 720 gives 720*306/1080 = 204.
     */
    private void adjustBannerHeight() {
        //banner的高宽比是1080：306
        AppIntents.setViewSize(bannerView, layoutParams.width,
                (layoutParams.width * 306) / 1080);
    }


    /**
     * Inflates the layout, adds it to this window, then binds fields and click handlers from it;
     * binding has to come after inflation because views are looked up inside contentView.
     */
    private void initViews() {
        contentView = View.inflate(context, R.layout.activity_recharge, null);
        addView(contentView);
        ButterKnife.bind(this, contentView);
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RechargeAdapter(context);
        recyclerview.setAdapter(adapter);
        commenInfo = new CommenInfo(context);
        commenInfo.hideRecharge();
        rlMe.addView(commenInfo.getView());
    }

    @OnClick(R.id.linkPayTips)
    public void clickLinkPayTips() {
        // Opens the pay-tips page with the user's parameters appended to the configured URL.
        AppIntents.openUrl(getContext(), AppIntents.appendUserParams(AppConfig.payTipsUrl));
    }

    /**
     * Posts the stored UserName and a fingerprint derived from it; the failure, sent and response
     * callbacks are empty, so a failed request leaves the list empty and nothing is retried.
     */
    public void loadRechargeList() {
        Map<String, String> maps = new HashMap<>();
        String fingerPrint = UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName);
        maps.put("UserName", Setting.loadUserInfo(context).UserName);
        maps.put("fingerPrint", fingerPrint);
        NetworkUtils.request(context, Setting.serverBaseUrl + "/api/DaLong/GetRechargeList.aspx", maps, String.class, false, new NetworkUtils.NetworkCallback<String>() {
            @Override
            public void onSuccess(String response, String requestTag) {
                final RechargeInfo info = AppIntents.parseJson(RechargeInfo.class, response);
                // A null response or an empty list skips everything below, including the banner
                // even when ads were returned.
                if (info != null && info.getRechargeList() != null && info.getRechargeList().size() > 0) {
                    // The first option is preselected and its real price shown, so the pay button
                    // has a selection without any tap.
                    info.getRechargeList().get(0).setSelected(true);
                    tvMoney.setText("" + info.getRechargeList().get(0).getRealPrice());
                    adapter.addItems(info.getRechargeList());

                    // The banner is only made visible and filled when the response carries at
                    // least one ad.
                    if (info.getAdList() != null && info.getAdList().size() > 0) {
                        bannerView.setVisibility(View.VISIBLE);
                        List<View> imageViews = new ArrayList<View>();
                        for (int i = 0; i < info.getAdList().size(); i++) {
                            ImageView imageView = new ImageView(context);
                            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            Glide.with(context).load(info.getAdList().get(i).getIconurl())
                                    .placeholder(R.color.color_eb).into(imageView);
                            imageViews.add(imageView);
                            // Copied into a final local so each click listener reads its own ad
                            // entry.
                            final int index = i;
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A URL starting with "http" opens as a web page; otherwise it
                                    // is matched against fixed keywords that open in-app screens,
                                    // most of which first send a logged-out user to the login
                                    // screen and stop; an empty or unknown value does nothing.
                                    if (info.getAdList().get(index).getUrl() != null && !TextUtils.isEmpty(info.getAdList().get(index).getUrl())) {
                                        if (info.getAdList().get(index).getUrl().startsWith("http")) {
                                            AppIntents.openUrl(context, info.getAdList().get(index).getUrl());
                                        } else if (info.getAdList().get(index).getUrl().equals("coins_recharge")) {


                                        } else if (info.getAdList().get(index).getUrl().equals("collage_recharge")) {
                                            if (!Setting.isUserNameSet()) {
                                                MobileToolUtils.showLogin(context);
                                                return;
                                            }
                                            WindowLauncher.showNewGroupSaleWindow(context);
                                        } else if (info.getAdList().get(index).getUrl().equals("invite_friend")) {
                                            if (!Setting.isUserNameSet()) {
                                                MobileToolUtils.showLogin(context);
                                                return;
                                            }
                                            ((Launcher) context).openWindow(
                                                    new InviteWindow(context,
                                                            ((Launcher) context).createWindowLayoutParams()),
                                                    "InvitationApprenticeViewControl",
                                                    context.getString(R.string.Invite_apprentice), "");
                                        } else if (info.getAdList().get(index).getUrl().equals("exchange_gift")) {
                                            if (!Setting.isUserNameSet()) {
                                                MobileToolUtils.showLogin(context);
                                                return;
                                            }
                                            ((Launcher) context).openWindow(
                                                    new ExchangeCodeWindow(context,
                                                            ((Launcher) context).createWindowLayoutParams()),
                                                    "GiftsExchangViewControl",
                                                    context.getString(R.string.exchang_gifts), "");
                                        } else if (info.getAdList().get(index).getUrl().equals("open_vip")) {
                                            if (!Setting.isUserNameSet()) {
                                                MobileToolUtils.showLogin(context);
                                                return;
                                            }
                                            WindowLauncher.showMembersIntroduction(context);
                                        } else if (info.getAdList().get(index).getUrl().equals("over_night")) {

                                        } else if (info.getAdList().get(index).getUrl().equals("free_play")) {
                                            if (!Setting.isUserNameSet()) {
                                                MobileToolUtils.showLogin(context);
                                                return;
                                            }
                                            AppUtils.openGameApp(context, 2, "2");
                                        }
                                    }
                                }
                            });
                        }
                        //设置图片轮播
                        bannerView.setViews(imageViews);

                        // Auto-play and looping are turned on only for two or more ads; a single
                        // ad stays still.
                        if (info.getAdList().size() > 1) {
                            //设置自动播放
                            bannerView.setAutoPlay(true);
                            //设置顺序播放
                            bannerView.setLoopPlay(true);
                        } else {
                            bannerView.setAutoPlay(false);
                        }
                    }


                }
            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum nfe, String errorMsg, String requestTag) {
            }

            @Override
            public void onRequestSent(String requestTag) {
            }

            @Override
            public void onResponse(String requestTag) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(String event) {
        // AppState.current is set just before a payment starts; here it is cleared, a user-info
        // refresh is broadcast, then reportTag runs.
        if ("Pay_Recharge_MB_Success".equals(event)) {
            AppState.current = null;
            EventBus.getDefault().post("RERESHUSERINFO");
            reportTag();
        }
    }

    /**
     * Handles the channel switch, pay, group purchase and tip-close taps; the two channel cases
     * set the backgrounds and weixinSelected together so they stay in step.
     */
    @OnClick({R.id.iv_weixin, R.id.iv_alipay, R.id.tv_pay_sure, R.id.iv_close, R.id.ll_group_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_weixin:
                ivWeixin.setBackgroundResource(R.drawable.bg_pay_select);
                ivAlipay.setBackgroundResource(R.drawable.bg_pay_normal);
                weixinSelected = true;
                break;
            case R.id.iv_alipay:
                ivWeixin.setBackgroundResource(R.drawable.bg_pay_normal);
                ivAlipay.setBackgroundResource(R.drawable.bg_pay_select);
                weixinSelected = false;
                break;
            case R.id.tv_pay_sure:
                // With nothing selected the tap is ignored.
                RechargeInfo.RechargeListBean  bean = adapter.getSelectedItem();
                if(bean==null)break;
                // For a flag of -1, a real price below the original price is refused: e.g. real
                // price 5 with original price 10 shows a dialog naming 10 as the minimum and
                // returns without paying.
                if(bean.getFlag()==-1 &&bean.getRealPrice()<bean.getOrgPrice()){
                    CommonDialog dialog = new CommonDialog(context);
                    dialog.setTitleText(context.getString(R.string.Alarm));
                    dialog.setMessageText( "最低充值金额不得小于" + bean.getOrgPrice() + "");
                    dialog.setConfirmButton(context.getString(R.string.Confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.setCancelButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                    return;
                }
                String msg= "" + bean.getTitle();
                // Set before the payment starts so that the success event arriving later can be
                // matched and cleared in message(String).
                AppState.current = "Pay_Recharge_MB_Success";
                if (weixinSelected) {
                    //微信
                    new WeixinPayTask("" + bean.getRealPrice(), msg, bean.getFlag(), context, 6).pay();
                } else {
                    //支付宝
                    new AlipayPayTask("" + bean.getRealPrice(), msg, bean.getFlag(), context).pay();
                }
                break;
            case R.id.ll_group_sure:
                // Forwards only the real price of the selected option; with no selection nothing
                // happens.
                RechargeInfo.RechargeListBean selectedItem = adapter.getSelectedItem();
                if(selectedItem!=null){
                    WindowLauncher.showCommitGroupMB(selectedItem.getRealPrice(),context);
                }
                break;
            case R.id.iv_close:
                rl_toast.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Resizes the window and its content to the new bounds, passes the size to the adapter and
     * redraws its rows, then recomputes the banner height.
     */
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams l) {
        setLayoutParams(l);
        windowSettings = Setting.getBounds(l);
        contentView.setLayoutParams(Setting.makeLayoutParams(0, 0, l.width, l.height));
        adapter.setListWidth(l);
        adapter.notifyDataSetChanged();
        adjustBannerHeight();
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // The isRegistered check lets onRemoved run more than once without unregistering twice.
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if(commenInfo!=null){
            commenInfo.unregisterEventBus();
            commenInfo = null;
        }
        // Lets the adapter release any keyboard it holds before the window goes away.
        adapter.releaseKeyboard();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(RechargeInfo.RechargeListBean bean) {
        if (!TextUtils.isEmpty("" + bean.getRealPrice())) {
            tvMoney.setText("" + bean.getRealPrice());
        }
    }
}
