/*
 * Shows one group-sale entry in a window. The constructor inflates and binds the layout,
 * loadDetail fetches the entry as JSON, and refreshDetail fills the views from the parsed
 * GroupSaleDetail. The status picks between a running layout, with a countdown and invite button,
 * and an ended layout with a repay button. When the countdown finishes it calls loadDetail again,
 * so the screen moves to the ended state once the server reports it. Clicks are routed through
 * onViewClicked.
 */
package com.bramenex;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bramenex.control.BaseWindow;
import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.adapter.CollagePeopleAdapter;
import com.bramenex.mobilecircle.entity.GroupSaleDetail;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.widget.CustomDigitalClock;
import com.sollanix.control.FontedTextView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

public class MyCollageDetailWindow extends SuperWindow {

    @BindView(R.id.tv_repay)
    FontedTextView tvRepay;
    @BindView(R.id.tv_join_collage_coins_number)
    FontedTextView tvJoinCollageCoinsNumber;
    @BindView(R.id.tv_join_collage_des_one)
    FontedTextView tvJoinCollageDesOne;
    @BindView(R.id.tv_join_collage_des_second)
    FontedTextView tvJoinCollageDesSecond;
    @BindView(R.id.remainTime)
    CustomDigitalClock remainTime;
    @BindView(R.id.ll_collage_ing)
    LinearLayout llCollageIng;
    @BindView(R.id.tv_collage_end_success)
    FontedTextView tvCollageEndSuccess;
    @BindView(R.id.tv_join_collage_number)
    FontedTextView tvJoinCollageNumber;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.tv_join_collage_invite)
    FontedTextView tvJoinCollageInvite;
    @BindView(R.id.tv_jc_people_number_des)
    FontedTextView tvJcPeopleNumberDes;
    @BindView(R.id.tv_jv_goods_des)
    FontedTextView tvJvGoodsDes;
    @BindView(R.id.tv_jc_success_des)
    FontedTextView tvJcSuccessDes;
    @BindView(R.id.iv_collage_handbook)
    ImageView ivCollageHandbook;
    @BindView(R.id.rl_join_collage)
    RelativeLayout rlJoinCollage;
    private View contentView;
    private Context context8;
    private AbsoluteLayout.LayoutParams layoutParams;
    private String collageId;
    private GroupSaleDetail saleDetail;
    private CollagePeopleAdapter peopleAdapter;
    /**
     * Reward computed in loadDetail as moBi * ratio / 100 with integer division; it stays 0 until
     * a load succeeds.
     */
    private int rewardMoBi = 0;

    private void updateHandbookSize() {
        // Height follows a 1019:72 ratio in integer math, e.g. width 500 gives 500*72/1019 = 35.
        AppIntents.setViewSize(ivCollageHandbook,layoutParams.width,layoutParams.width*72/1019);
    }

    private void initView() {
        contentView = View.inflate(context8, R.layout.join_collage, null);
        addView(contentView);
        // Binding must come before loadDetail and updateHandbookSize, since both go on to touch
        // bound fields.
        ButterKnife.bind(this, contentView);

        rlJoinCollage.setVisibility(View.VISIBLE);

        loadDetail(collageId);

        updateHandbookSize();
    }

    private void refreshDetail() {

        // Expects saleDetail to be set; only onSuccess calls this, right after assigning it.
        tvJoinCollageCoinsNumber.setText(saleDetail.getMoBi() + "");
        tvJoinCollageDesOne.setText(Html.fromHtml(context8.getString(R.string.join_collage_success_one, rewardMoBi)));

        // Statuses 0 and 1 show the countdown, remaining-quota text and invite button; a value
        // outside 0 to 3 leaves visibility unchanged.
        if (saleDetail.getStatus() == 0 || saleDetail.getStatus() == 1) {
            ((BaseWindow)getParent()).setTitle(context8.getString(R.string.groupsale_on));
            tvJoinCollageInvite.setVisibility(VISIBLE);
            tvRepay.setVisibility(GONE);
            llCollageIng.setVisibility(VISIBLE);
            tvCollageEndSuccess.setVisibility(GONE);
            tvJoinCollageDesSecond.setText(Html.fromHtml(context8.getString(R.string.surplus_quota_des, saleDetail.getStillCount())));
            // The end date string is turned into milliseconds for the countdown target.
            remainTime.setEndTime(AppIntents.parseDateMillis(saleDetail.getEndDate()));
            remainTime.setListener(new CustomDigitalClock.ClockListener() {
                @Override
                public void onNearEnd() {
                }

                @Override
                public void onFinished() {
                    // Reload on expiry so the status and layout reflect the ended sale.
                    loadDetail(collageId);
                }
            });
        } else if (saleDetail.getStatus() == 2 || saleDetail.getStatus() == 3) {
            tvJoinCollageInvite.setVisibility(GONE);
            tvRepay.setVisibility(VISIBLE);
            llCollageIng.setVisibility(GONE);
            tvCollageEndSuccess.setVisibility(VISIBLE);
            if (saleDetail.getStatus() == 2) {
                ((BaseWindow)getParent()).setTitle(context8.getString(R.string.groupsale_fail));
                tvCollageEndSuccess.setText(saleDetail.getEndDate() + context8.getString(R.string.collage_fail));
            } else {
                ((BaseWindow)getParent()).setTitle(context8.getString(R.string.groupsale_success));
                tvCollageEndSuccess.setText(saleDetail.getEndDate() + context8.getString(R.string.groupsale_success));
            }
        }

        tvJoinCollageNumber.setText(saleDetail.getTitle());

        // A new horizontal adapter is created on every refresh, replacing the previous one.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context8, LinearLayoutManager.HORIZONTAL, false);
        recyclerview.setLayoutManager(linearLayoutManager);
        peopleAdapter = new CollagePeopleAdapter(context8);
        recyclerview.setAdapter(peopleAdapter);

        // pad the attendee list with empty entries up to the group size
        if (saleDetail != null && saleDetail.getAttendUserInfoList().size() < saleDetail.getPersonCount()) {
            // E.g. 2 attendees and a person count of 5 adds 3 blank beans, so 5 slots show. The
            // list is changed in place, so a repeat refresh on the same data adds nothing.
            for (int i = saleDetail.getAttendUserInfoList().size(); i < saleDetail.getPersonCount(); i++) {
                saleDetail.getAttendUserInfoList().add(new GroupSaleDetail.AttendUserInfoListBean());
            }
        }

        peopleAdapter.setDetail(saleDetail);

        tvJcPeopleNumberDes.setText(Html.fromHtml(context8.getString(R.string.collage_people_number_des, saleDetail.getPersonCount())));
        tvJvGoodsDes.setText(Html.fromHtml(context8.getString(R.string.collage_mobi_number_des, saleDetail.getMoBi())));
        // A non-zero free count picks the text that also names the free count.
        if (saleDetail.getFreeCount() != 0) {
            tvJcSuccessDes.setText(Html.fromHtml(context8.getString(R.string.collage_success_des,  rewardMoBi, saleDetail.getFreeCount())));
        } else {
            tvJcSuccessDes.setText(Html.fromHtml(context8.getString(R.string.collage_success_des_nofree, rewardMoBi)));
        }
    }

    /**
     * layoutParams is stored before initView because updateHandbookSize reads its width.
     */
    public MyCollageDetailWindow(Context context, AbsoluteLayout.LayoutParams layoutParams, String Id) {
        super(context);
        this.context8 = context;
        this.layoutParams = layoutParams;
        collageId = Id;

        setLayoutParams(layoutParams);
        initView();
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
    }

    /**
     * The domestic branch takes the user name from the loaded detail, so it needs a completed
     * load; the foreign branch uses the stored login.
     */
    private void shareCollage() {
        String url = "";
        if(!Setting.isForeignLocale){
            url = Setting.serverBaseUrl + "Activity/GroupSale/Index.aspx?id=" + collageId+"&UserName="+saleDetail.getUserName();
        }else {
            url = Setting.serverBaseUrl + "Activity/GroupSale/Index.aspx?id=" + collageId+"&UserName="+Setting.loadUserInfo(context8).getUserName();
        }
        final String title = context8.getString(R.string.share_collage_title);
        final String des = context8.getString(R.string.share_collage_des);
        // The share result is ignored.
        MobileToolUtils.shareWithListener(context8, url, title,des, "",new ResultCallback() {
            @Override
            public void onResult(Object data) {
            }
        });
    }



    @OnClick({R.id.iv_collage_handbook, R.id.tv_join_collage_invite, R.id.tv_repay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_collage_handbook:
                AppIntents.openUrl(context8,Setting.serverBaseUrl + "help/GroupSale/index.html");
                break;
            case R.id.tv_join_collage_invite:
                shareCollage();
                break;
            case R.id.tv_repay:
                // Repay opens the group commit window for foreign locales and the login screen
                // otherwise.
                if (Setting.isForeignLocale) {
                    WindowLauncher.showCommitGroupWindow(context8);
                } else {
                    MobileToolUtils.showLogin(context8);
                }
                break;
        }
    }

    public void loadDetail(String id) {
        // Remembered so the countdown reload and sharing use this id.
        collageId = id;
        String url = "";
        if(!Setting.isForeignLocale){
            // Domestic requests sign only the id; foreign ones add the user name as a parameter
            // and sign the user name followed by the id.
            url = Setting.serverBaseUrl + "api/GroupSale/GetGroupAttendDetail.aspx?Id=" + id + "&FingerPrint=" + UserInfo.getFingerPrint(id);
        }else {
            url = Setting.serverBaseUrl + "api/GroupSale/GetGroupAttendDetail.aspx?UserName="+Setting.loadUserInfo(context8).getUserName()+"&Id=" + id + "&FingerPrint=" + UserInfo.getFingerPrint(Setting.loadUserInfo(context8).getUserName()+id);
        }

        NetworkUtils.request(context8, url, null, String.class, false, true, new NetworkUtils.NetworkCallback<String>() {
            @Override
            public void onResponse(String result) {

            }

            @Override
            public void onSuccess(String result, String id) {

                GroupSaleDetail parsed = AppIntents.parseJson(GroupSaleDetail.class, result);
                // Unparseable JSON shows the network error toast and keeps the previous detail on
                // screen.
                if (parsed == null) {
                    ToastUtils.show(context8, context8.getString(R.string.net_error));
                    return;
                }
                saleDetail = parsed;

                try {
                    // E.g. moBi 250 with ratio 30 gives 7500 / 100 = 75; any exception here leaves
                    // the earlier value.
                    rewardMoBi = saleDetail.getMoBi() * saleDetail.getRatio() / 100;
                } catch (Exception e) {

                }

                refreshDetail();

            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum failuer, String info, String id) {
                // Failures only toast, and the views keep whatever they showed before.
                ToastUtils.show(context8, context8.getString(R.string.net_error));
            }

            @Override
            public void onRequestSent(String url) {

            }
        });
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams lp) {
        setLayoutParams(lp);
        layoutParams = lp;
        windowSettings=Setting.getBounds(lp);
        // The content view is resized to fill the window from its own origin, then the handbook
        // image is rescaled to the new width.
        contentView.setLayoutParams(Setting.makeLayoutParams(0, 0, lp.width, lp.height));
        updateHandbookSize();
    }
}
