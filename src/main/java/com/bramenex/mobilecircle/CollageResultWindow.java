/*
 * Shows one group-sale record, given by collageId, inside a window and lets the user pay for it,
 * share it or open related windows. The constructor registers with the default EventBus, inflates
 * and binds the layout, and calls loadDetail. Its success callback stores the parsed
 * GroupSaleDetail in detail, which showByStatus and the click handlers then read. showByStatus
 * picks one of three layouts by status, and later reloads come from the countdown, the pay button
 * and the "REFRESH_COLLAGE" event. onRemoved unregisters from EventBus, and each show method casts
 * getParent() to BaseWindow, so the window must sit in one when a response arrives.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.wechat.moments.WechatMoments;

import com.bramenex.R;
import com.bramenex.control.BaseWindow;
import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.adapter.CollagePeopleAdapter;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.GroupSaleDetail;
import com.bramenex.mobilecircle.tool.AlipayPayTask;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.mobilecircle.tool.WeixinPayTask;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.mobiletool.AppState;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.widget.CustomDigitalClock;
import com.sollanix.control.FontedTextView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 开拼
 */
public class CollageResultWindow extends SuperWindow {
    @BindView(R.id.iv_success)
    ImageView iv_success;
    @BindView(R.id.tv_common_title)
    FontedTextView tvCommonTitle;
    @BindView(R.id.line)
    View line;
    @BindView(R.id.tv_join_des_one)
    FontedTextView tvJoinDesOne;
    @BindView(R.id.tv_join_des_second)
    FontedTextView tvJoinDesSecond;
    @BindView(R.id.ll_colage)
    LinearLayout llColage;
    @BindView(R.id.tv_join_invite)
    FontedTextView tvJoinInvite;
    @BindView(R.id.ll_join)
    LinearLayout llJoin;
    @BindView(R.id.tv_share_friend)
    FontedTextView tvShareFriend;
    @BindView(R.id.tv_coins)
    FontedTextView tvCoins;
    @BindView(R.id.rl_recharge_collage)
    RelativeLayout rlRechargeCollage;
    @BindView(R.id.rl_join_collage)
    RelativeLayout rl_join_collage;
    @BindView(R.id.tv_coins_des)
    FontedTextView tvCoinsDes;
    @BindView(R.id.tv_share)
    FontedTextView tvShare;

    @BindView(R.id.recharge_collage_success_layout)
    FrameLayout recharge_collage_success_layout;
    @BindView(R.id.tv_join_collage_coins_number)
    FontedTextView tv_join_collage_coins_number;
    @BindView(R.id.tv_join_collage_des_one)
    FontedTextView tv_join_collage_des_one;
    @BindView(R.id.tv_join_collage_des_second)
    FontedTextView tv_join_collage_des_second;
    @BindView(R.id.tv_join_collage_invite)
    FontedTextView tv_join_collage_invite;
    @BindView(R.id.tv_join_collage_number)
    FontedTextView tv_join_collage_number;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.tv_jc_people_number_des)
    FontedTextView tv_jc_people_number_des;
    @BindView(R.id.tv_jv_goods_des)
    FontedTextView tv_jv_goods_des;
    @BindView(R.id.tv_jc_success_des)
    FontedTextView tv_jc_success_des;
    @BindView(R.id.tv_money)
    FontedTextView tv_money;
    @BindView(R.id.tv_repay)
    FontedTextView tv_repay;
    @BindView(R.id.ll_pay)
    LinearLayout ll_pay;
    @BindView(R.id.iv_collage_handbook)
    ImageView iv_collage_handbook;
    @BindView(R.id.tv_collage_end_success)
    FontedTextView tv_collage_end_success;

    @BindView(R.id.remainTime)
    CustomDigitalClock remainTime;
    @BindView(R.id.tv_collage_first_my_collage)
    FontedTextView tvCollageFirstMyCollage;
    @BindView(R.id.tv_collage_first_my_close)
    FontedTextView tvCollageFirstMyClose;
    @BindView(R.id.tv_collage_second_my_collage)
    FontedTextView tvCollageSecondMyCollage;
    @BindView(R.id.tv_collage_second_my_close)
    FontedTextView tvCollageSecondMyClose;
    @BindView(R.id.ll_collage_ing)
    LinearLayout ll_collage_ing;

    /**
     * Inflated layout that holds every bound view; onLayoutParamsChanged resizes it.
     */
    private View rootView;
    /**
     * Rebuilt on each showJoinCollage call, so it always reflects the latest detail.
     */
    private CollagePeopleAdapter peopleAdapter;
    /**
     * Last detail that parsed successfully; it stays null until the first response, and a failed
     * parse keeps the previous value.
     */
    private GroupSaleDetail detail;
    /**
     * MoBi * Ratio / 100 in integer math, set in showByStatus; for example 500 * 30 / 100 = 150,
     * and 333 * 15 / 100 = 49 after truncation.
     */
    private int payAmount = 0;
    /**
     * Selects the pay task used by tv_pay_sure; true means WeChat Pay, so WeChat is used unless
     * iv_alipay was tapped.
     */
    private boolean payWithWeixin = true;
    /**
     * Only the first successful response applies the expired check in loadDetail; setFirstLoad
     * lets a caller re-arm it.
     */
    private boolean firstLoad = true;

    /**
     * When false, a first response whose status is not 0 is not rendered; reportTag runs instead.
     */
    private boolean allowExpired = false;

    private Context context;
    private AbsoluteLayout.LayoutParams layoutParams;
    /**
     * Id sent in every detail request; loadDetail overwrites it with the id it is given.
     */
    private String collageId;
    @BindView(R.id.iv_weixin)
    ImageView iv_weixin;
    @BindView(R.id.iv_alipay)
    ImageView iv_alipay;
    @BindView(R.id.rl_left)
    RelativeLayout rlLeft;

    /**
     * Registration comes before initView, so the window can already receive "REFRESH_COLLAGE"
     * while the first request is pending.
     */
    public CollageResultWindow(Context context, AbsoluteLayout.LayoutParams layoutParams, String collageId, boolean allowExpired) {
        super(context);
        this.context = context;
        this.layoutParams = layoutParams;
        this.collageId = collageId;
        this.allowExpired = allowExpired;
        EventBus.getDefault().register(this);
        setLayoutParams(layoutParams);
        initView();
    }

    /**
     * Scales the handbook banner to full width with a 72:1019 height ratio, truncated by integer
     * division; a width of 1080 gives 1080 * 72 / 1019 = 76.
     */
    private void resizeHandbookImage() {
        AppIntents.setViewSize(iv_collage_handbook, layoutParams.width, layoutParams.width * 72 / 1019);
    }

    /**
     * ButterKnife must bind before loadDetail, because the response callback writes into the bound
     * views.
     */
    private void initView() {
        rootView = View.inflate(context, R.layout.collage_result_window, null);
        addView(rootView);
        ButterKnife.bind(this, rootView);

        loadDetail(collageId);
        resizeHandbookImage();
    }

    /**
     * Builds the share link from the record id and a user name, then shares it with the platform
     * left empty; the result callback does nothing.
     */
    private void shareCollage() {
        String gotoURL = "";
        // A logged-out user has no name of their own, so the record's owner name from detail goes
        // into the link, and detail must already be loaded.
        if (!Setting.isUserNameSet()) {
            gotoURL = Setting.defaultServerUrl + "Activity/GroupSale/Index.aspx?id=" + collageId + "&UserName=" + detail.getUserName();
        } else {
            gotoURL = Setting.defaultServerUrl + "Activity/GroupSale/Index.aspx?id=" + collageId + "&UserName="
                    + Setting.loadUserInfo(context).getUserName();
        }

        MobileToolUtils.shareWithListener(context, gotoURL,
                context.getString(R.string.share_collage_title),
                context.getString(R.string.share_collage_des), "",
                new ResultCallback() {
                    @Override
                    public void onResult(Object result) {

                    }
                });
    }

    /**
     * Status 3 layout: shows the shared success frame with the group, line and recharge blocks,
     * and hides the join-only texts and the join layout.
     */
    private void showCollageSuccess() {
        ((BaseWindow) this.getParent()).setTitle(context.getString(R.string.collage_success));
        recharge_collage_success_layout.setVisibility(View.VISIBLE);
        rl_join_collage.setVisibility(View.GONE);

        tvJoinDesOne.setVisibility(View.GONE);
        tvJoinDesSecond.setVisibility(View.GONE);
        tvJoinInvite.setVisibility(View.GONE);
        llJoin.setVisibility(View.GONE);
        tvCommonTitle.setVisibility(View.VISIBLE);
        tvCommonTitle.setText(context.getString(R.string.collage_success));
        iv_success.setVisibility(View.VISIBLE);
        llColage.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        rlRechargeCollage.setVisibility(View.VISIBLE);
    }

    /**
     * payAmount is computed before the branch because showJoinCollage reads it; if the calculation
     * throws, payAmount keeps its earlier value, which is 0 on first load.
     */
    private void showByStatus() {
        try {
            payAmount = detail.getMoBi() * detail.getRatio() / 100;
        } catch (Exception ex) {

        }

        // Status 1 and 3 each get their own layout; any other value, including 0 and 2, goes to
        // showJoinCollage, which only sets its pay and countdown parts for 0 or 2.
        if (detail.getStatus() == 1) {
            showJoinSuccess();
        } else if (detail.getStatus() == 3) {
            showCollageSuccess();
        } else {
            showJoinCollage();
        }
    }

    /**
     * Status 1 layout: reuses the success frame but hides the group and recharge blocks, and fills
     * both join texts from detail.
     */
    private void showJoinSuccess() {
        ((BaseWindow) this.getParent()).setTitle(context.getString(R.string.join_success));
        recharge_collage_success_layout.setVisibility(View.VISIBLE);
        rl_join_collage.setVisibility(View.GONE);

        llColage.setVisibility(View.GONE);
        rlRechargeCollage.setVisibility(View.GONE);
        tvCommonTitle.setVisibility(View.VISIBLE);
        tvCommonTitle.setText(context.getString(R.string.join_success));
        iv_success.setVisibility(View.VISIBLE);
        tvJoinDesOne.setVisibility(View.VISIBLE);
        tvJoinDesOne.setText(
                Html.fromHtml(context.getString(R.string.join_collage_des_one, detail.getFreeCount())));


        tvJoinDesSecond.setVisibility(View.VISIBLE);

        // A zero FreeCount picks the string without the free-count argument. Otherwise MoBi *
        // Ratio / 100 is recomputed here rather than read from payAmount.
        if (detail.getFreeCount() != 0) {
            tvJoinDesSecond.setText(Html.fromHtml(context.getString(R.string.join_collage_des_second,
                    detail.getMoBi() * detail.getRatio() / 100, detail.getFreeCount())));
        } else {
            tvJoinDesSecond.setText(Html.fromHtml(
                    context.getString(R.string.join_collage_des_second_nofree,
                            detail.getMoBi() * detail.getRatio() / 100)));
        }

        tvJoinInvite.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        llJoin.setVisibility(View.VISIBLE);

    }

    /**
     * 参加拼团
     */
    private void showJoinCollage() {
        ((BaseWindow) this.getParent()).setTitle(context.getString(R.string.join_collage));
        // Layout for statuses other than 1 and 3: swaps the success frame for the join layout and
        // shows the coin count and the pay amount text.
        recharge_collage_success_layout.setVisibility(View.GONE);
        rl_join_collage.setVisibility(View.VISIBLE);
        tv_join_collage_coins_number.setText("" + detail.getMoBi());
        tv_join_collage_des_one.setText(Html.fromHtml(
                context.getString(R.string.join_collage_success_one, payAmount)));

        // Status 0 is an open group: it shows the pay block and a countdown to EndDate, and when
        // the countdown finishes it reloads, so the view moves to whatever status the server now
        // reports.
        if (detail.getStatus() == 0) {
            ll_pay.setVisibility(View.VISIBLE);
            tv_join_collage_invite.setVisibility(View.VISIBLE);
            tv_repay.setVisibility(View.GONE);
            ll_collage_ing.setVisibility(View.VISIBLE);
            tv_collage_end_success.setVisibility(View.GONE);
            tv_join_collage_des_second.setText(
                    Html.fromHtml(context.getString(R.string.surplus_quota_des, detail.getStillCount())));
            remainTime.setEndTime(AppIntents.parseDateMillis(detail.getEndDate()));
            remainTime.setListener(new CustomDigitalClock.ClockListener() {
                @Override
                public void onFinished() {
                    loadDetail(collageId);
                }

                @Override
                public void onNearEnd() {

                }
            });
        } else if (detail.getStatus() == 2) {
            // Status 2 hides payment and the countdown, shows the repay button, and prefixes the
            // failure text with the raw EndDate string.
            ll_pay.setVisibility(View.GONE);
            tv_join_collage_invite.setVisibility(View.GONE);
            tv_repay.setVisibility(View.VISIBLE);
            ll_collage_ing.setVisibility(View.GONE);
            tv_collage_end_success.setVisibility(View.VISIBLE);
            tv_collage_end_success.setText(detail.getEndDate() + context.getString(R.string.collage_fail));
        }

        tv_join_collage_number.setText(detail.getTitle());

        // A new horizontal manager and adapter are set on each call, replacing those from an
        // earlier render.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview.setLayoutManager(layoutManager);

        peopleAdapter = new CollagePeopleAdapter(context);
        recyclerview.setAdapter(peopleAdapter);

        // Fill empty seats up to the required number of participants
        if (detail != null && detail.getAttendUserInfoList().size() < detail.getPersonCount()) {
            // Pads detail's own attendee list in place with empty beans, so the adapter shows one
            // slot per required person; 2 attendees with PersonCount 5 gives 3 blank entries.
            for (int i = detail.getAttendUserInfoList().size(); i < detail.getPersonCount(); i++) {
                detail.getAttendUserInfoList().add(new GroupSaleDetail.AttendUserInfoListBean());
            }
        }
        peopleAdapter.setDetail(detail);

        tv_jc_people_number_des.setText(Html.fromHtml(context.getString(R.string.collage_people_number_des, detail.getPersonCount())));

        tv_jv_goods_des.setText(Html.fromHtml(context.getString(R.string.collage_mobi_number_des, detail.getMoBi())));
        // Same zero FreeCount choice as in showJoinSuccess, but this text uses the cached
        // payAmount.
        if (detail.getFreeCount() != 0) {
            tv_jc_success_des.setText(Html.fromHtml(context.getString(R.string.collage_success_des, payAmount, detail.getFreeCount())));
        } else {
            tv_jc_success_des.setText(Html.fromHtml(context.getString(R.string.collage_success_des_nofree, payAmount)));
        }
        tv_money.setText("￥" + detail.getPrice());
    }

    /**
     * Runs on the main thread, so the reload and the view updates it starts begin from the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(String msg) {

        if ("REFRESH_COLLAGE".equals(msg)) {
            // Clears the marker that tv_pay_sure sets before a payment, asks for user info to be
            // refreshed, then reloads this record.
            AppState.current = null;
            EventBus.getDefault().post("RERESHUSERINFO");
            loadDetail(collageId);
        }

    }

    /**
     * One handler for all clickable views; the login-gated branches call showLogin instead of
     * acting when no user name is set.
     */
    @OnClick({R.id.tv_share, R.id.tv_join_collage_invite, R.id.tv_join_invite, R.id.tv_pay_sure,
            R.id.iv_collage_handbook, R.id.iv_weixin, R.id.iv_alipay, R.id.tv_collage_first_my_close,
            R.id.tv_collage_first_my_collage, R.id.tv_collage_second_my_close, R.id.tv_collage_second_my_collage,
            R.id.tv_repay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_collage_first_my_collage:
            case R.id.tv_collage_second_my_collage:
                // Both "my collage" buttons open the group-sale window with argument 1, but only
                // for a logged-in user.
                if (Setting.isUserNameSet()) {
                    WindowLauncher.showNewGroupSale(context, 1);
                } else {
                    MobileToolUtils.showLogin(context);
                }
                break;
            case R.id.tv_collage_first_my_close:
            case R.id.tv_collage_second_my_close:
                // Both close buttons call reportTag, the same call loadDetail makes for an expired
                // record.
                reportTag();
                break;
            case R.id.tv_share:
                if (!Setting.isUserNameSet()) {
                    MobileToolUtils.showLogin(context);
                } else {
                    // Shares the help page to WeChat Moments; the callback reports the
                    // "new_CircleOfFriends" task under the logged-in user's name.
                    MobileToolUtils.shareWithListener(context, AppIntents.appendUserParams(Setting.defaultServerUrl + "api/makemoney/help/index.aspx"),
                            context.getString(R.string.share_teacher_title), context.getString(R.string.share_teacher_text), WechatMoments.NAME,
                            new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    // Reports the share once, only when isDailyTaskDue allows it for
                                    // this key.
                                    if (MobileCircleApi.isDailyTaskDue(context, "new_CircleOfFriends")) {
                                        MobileCircleApi.completeTask(context, Setting.loadUserInfo(context).UserName, "new_CircleOfFriends");
                                    }
                                }
                            });
                }
                break;
            case R.id.tv_join_collage_invite:
                shareCollage();
                break;
            case R.id.tv_join_invite:
                shareCollage();
                break;
            case R.id.tv_repay:
                if (Setting.isUserNameSet()) {
                    WindowLauncher.showNewGroupSaleWindow(context);
                } else {
                    MobileToolUtils.showLogin(context);
                }
                break;
            case R.id.tv_pay_sure:
                if (!Setting.isUserNameSet()) {
                    MobileToolUtils.showLogin(context);
                } else {
                    // Compares the current time with EndDate before paying; once it has passed, no
                    // pay task starts and a reload shows the new status.
                    if (System.currentTimeMillis() >= AppIntents.parseDateMillis(detail.getEndDate())) {
                        ToastUtils.show(context, "该拼团已结束");
                        loadDetail(collageId);
                        return;
                    }
                    // Marks a payment in progress with the same string that message() handles and
                    // clears.
                    AppState.current = "REFRESH_COLLAGE";

                    // Price is passed as its string form; both pay tasks also parse detail's id as
                    // an int, so the id must be numeric.
                    String amount = detail.getPrice() + "";
                    // payWithWeixin picks the task; each one gets its own server notify URL, and
                    // only the WeChat task takes the extra argument 5.
                    if (payWithWeixin) {
                        new WeixinPayTask(amount,
                                "拼团充值:" + detail.getMoBi(),
                                AppIntents.buildPayAttach(context, "", detail.getId()),
                                Setting.serverBaseUrl + "api/weichat_notify_url.aspx",
                                Integer.parseInt(detail.getId()), context, 5).pay();
                    } else {
                        new AlipayPayTask(amount,
                                "拼团充值:" + detail.getMoBi(),
                                AppIntents.buildPayAttach(context, "", detail.getId()),
                                Setting.serverBaseUrl + "api/alipay/alipay_notify_url_GroupSale.aspx",
                                Integer.parseInt(detail.getId()), context).pay();
                    }

                }
                break;
            case R.id.iv_collage_handbook:
                AppIntents.openUrl(context, Setting.defaultServerUrl + "help/GroupSale/index.html");
                break;
            // The two pay icons act as a radio pair: each tap highlights one background, resets
            // the other and sets payWithWeixin.
            case R.id.iv_weixin:
                iv_weixin.setBackgroundResource(R.drawable.bg_pay_select);
                iv_alipay.setBackgroundResource(R.drawable.bg_pay_normal);
                payWithWeixin = true;
                break;
            case R.id.iv_alipay:
                iv_weixin.setBackgroundResource(R.drawable.bg_pay_normal);
                iv_alipay.setBackgroundResource(R.drawable.bg_pay_select);
                payWithWeixin = false;
                break;
        }
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // The isRegistered check means unregister only runs for a window that is still registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Fetches the record and renders it; it is called from initView, the countdown, the pay-button
     * end check and the refresh event.
     */
    public void loadDetail(String collageId) {
        this.collageId = collageId;
        String url = "";
        // Logged out, the fingerprint covers only the id. Logged in, the UserName parameter is
        // added and the fingerprint covers the user name followed by the id.
        if (!Setting.isUserNameSet()) {
            url = Setting.serverBaseUrl + "api/GroupSale/GetGroupAttendDetail.aspx?Id=" +
                    collageId + "&FingerPrint=" + UserInfo.getFingerPrint(collageId);
        } else {
            url = Setting.serverBaseUrl + "api/GroupSale/GetGroupAttendDetail.aspx?UserName=" +
                    Setting.loadUserInfo(context).getUserName() + "&Id=" + collageId + "&FingerPrint="
                    + UserInfo.getFingerPrint(Setting.loadUserInfo(context).getUserName() + collageId);
        }
        NetworkUtils.request(context, url, null, String.class, false, true, new NetworkUtils.NetworkCallback<String>() {
            @Override
            public void onRequestSent(String s) {

            }

            @Override
            public void onResponse(String s) {

            }

            @Override
            public void onSuccess(String s, String cacheTime) {

                GroupSaleDetail parsed = AppIntents.parseJson(GroupSaleDetail.class, s);
                // An unparsable body shows the network error and keeps the previous detail and
                // layout unchanged.
                if (parsed == null) {
                    ToastUtils.show(context, context.getString(R.string.net_error));
                    return;
                }
                detail = parsed;

                // On the first response, a record whose status is not 0 asks other windows to
                // refresh the group-sale list. It is then shown only if allowExpired is set;
                // otherwise a toast shows and reportTag runs.
                if (firstLoad) {
                    firstLoad = false;
                    if (detail.getStatus() != 0) {
                        //post  刷新列表
                        EventBus.getDefault().post("REFRESH_GROUP_SALE_LIST");
                        if (!allowExpired) {
                            ToastUtils.show(context, "该拼团已失效");
                            reportTag();
                        } else {
                            showByStatus();
                        }
                    } else {
                        showByStatus();
                    }
                } else {
                    // Later responses always render first, then post the list refresh for any
                    // status other than 0, for example after the countdown ends or a payment
                    // completes.
                    showByStatus();
                    if (detail.getStatus() != 0) {
                        //post  刷新列表
                        EventBus.getDefault().post("REFRESH_GROUP_SALE_LIST");
                    }
                }

            }

            // A failed request only shows a toast; detail and the current layout stay as they
            // were.
            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum networkFialEnum, String s, String s1) {
                ToastUtils.show(context, context.getString(R.string.net_error));
            }
        });
    }

    /**
     * Setting this to true makes the next response go through the first-load expired check again.
     */
    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    /**
     * layoutParams must be stored before resizeHandbookImage, which reads its width; the root view
     * is refitted at the origin to the new width and height.
     */
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
        this.setLayoutParams(params);
        this.layoutParams = params;
        windowSettings = Setting.getBounds(params);
        rootView.setLayoutParams(Setting.makeLayoutParams(0, 0, params.width, params.height));
        resizeHandbookImage();
    }
}
