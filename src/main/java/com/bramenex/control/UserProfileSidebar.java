/*
 * Shows the signed-in user's avatar, name, membership grade icon and an optional tip inside an
 * inflated sidebar layout, and opens the mobile circle window when clicked. The constructor
 * inflates the views and fills them once; onShow fills them again from the saved UserInfo. The tip
 * appears only while the day saved in ConfigCache is earlier than today, and a click by a
 * signed-in user saves today to hide it until the next day.
 */
package com.bramenex.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.mobilecircle.MobileCircleWindow2;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.AppIntents;
import com.ixvaria.ConfigCache;
import com.sollanix.control.ClickCallback;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.util.Calendar;

/**
 * 用户头像侧边栏
 * 显示当前用户头像、昵称、等级图标；刷新用户信息。
 */
public class UserProfileSidebar extends AbsoluteLayout implements ClickCallback {

    private Context context;
    private ImageView indexIcon;
    private ImageView gradeIcon;
    private ImageView headIcon;
    private TextView popTip;
    private TextView nameText;
    private View layoutView;

    /**
     * onCancel is called last but has an empty body, so construction ends in effect after
     * refreshUserInfo.
     */
    public UserProfileSidebar(Context context, LayoutParams lp) {
        super(context);
        this.context = context;
        setLayoutParams(lp);
        initViews();
        refreshUserInfo();
        onCancel();
    }

    private void initViews() {
        // Inflated without a parent and attached to this view as the last step of initViews.
        layoutView = LayoutInflater.from(context).inflate(R.layout.view_sidebar_mobilecircle, null);
        RelativeLayout menuLayout = layoutView.findViewById(R.id.rl_sidbar_mobilecircle);
        LinearLayout nameLayout = layoutView.findViewById(R.id.ll_name);
        indexIcon = layoutView.findViewById(R.id.iv_index);
        gradeIcon = layoutView.findViewById(R.id.iv_grade);
        headIcon = layoutView.findViewById(R.id.iv_head);
        popTip = layoutView.findViewById(R.id.tv_pop);
        popTip.setTextSize(Setting.scaleMedium(10));
        nameText = layoutView.findViewById(R.id.tv_name);

        // The cast needs the grade icon's parent in the inflated layout to be a LinearLayout; the
        // icon is then forced to a size10 square.
        LinearLayout.LayoutParams gp = (LinearLayout.LayoutParams) gradeIcon.getLayoutParams();
        gp.height = gp.width = Setting.size10;
        gradeIcon.setLayoutParams(gp);

        MobileCircleWindow2.applyStyle(nameLayout, 0, 0, 15,
                new int[]{0, 0, 0, 0}, new int[]{2, 0, 2, 3});
        MobileCircleWindow2.applyStyle(gradeIcon, 0, 8, 8,
                new int[]{0, 0, 0, 0}, new int[]{2, 0, 0, 0});
        MobileCircleWindow2.applyStyle(nameText, 8, 0, 15,
                new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});

        AppIntents.setViewSize(indexIcon, Setting.size35, Setting.size35);
        addView(layoutView);
    }

    private void refreshUserInfo() {
        if (Setting.isUserNameSet()) {
            UserInfo info = Setting.loadUserInfo(context);
            // MemberType 0 and 1 both use the iron icon; any other value leaves the icon's
            // visibility and background as they were.
            switch (info.MemberType) {
                case 0:
                    gradeIcon.setVisibility(VISIBLE);
                    gradeIcon.setBackgroundResource(R.drawable.iron);
                    break;
                case 1:
                    gradeIcon.setVisibility(VISIBLE);
                    gradeIcon.setBackgroundResource(R.drawable.iron);
                    break;
                case 2:
                    gradeIcon.setVisibility(VISIBLE);
                    gradeIcon.setBackgroundResource(R.drawable.copper);
                    break;
                case 3:
                    gradeIcon.setVisibility(VISIBLE);
                    gradeIcon.setBackgroundResource(R.drawable.silver);
                    break;
                case 4:
                    gradeIcon.setVisibility(VISIBLE);
                    gradeIcon.setBackgroundResource(R.drawable.gold);
                    break;
                case 5:
                    gradeIcon.setVisibility(VISIBLE);
                    gradeIcon.setBackgroundResource(R.drawable.diamonds);
                    break;
            }
            if (!TextUtils.isEmpty(info.HeadIMG)) {
                GlideUtil.loadWithError(context, info.HeadIMG, R.drawable.icon, R.drawable.icon, headIcon);
            } else {
                // The cast needs context to be an Activity; a plain Context throws
                // ClassCastException here and in the signed-out branch.
                GlideUtil.loadResourceActivity((Activity) context, R.drawable.album_nopic2, headIcon);
            }
            nameText.setTextColor(Color.parseColor("#ffffff"));
            // NickName is preferred; UserName is the fallback when it is null or empty.
            if (!TextUtils.isEmpty(info.NickName)) {
                nameText.setText(info.NickName);
            } else {
                nameText.setText(info.UserName);
            }
            if (!TextUtils.isEmpty(info.ExTips) && isTipExpired()) {
                popTip.setVisibility(VISIBLE);
                popTip.setText(info.ExTips);
            } else {
                popTip.setVisibility(GONE);
            }
        } else {
            popTip.setVisibility(GONE);
            gradeIcon.setVisibility(GONE);
            GlideUtil.loadResourceActivity((Activity) context, R.drawable.album_nopic2, headIcon);
            nameText.setText(context.getString(R.string.unlogin));
            nameText.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Encodes today as year*10000 + month*100 + day, with Calendar's zero-based month shifted by
     * one, so days compare in order as plain numbers. The saved TaskTipTimeNew string is parsed by
     * BooleanUtils.toLong; a saved value equal to today returns false.
     */
    private boolean isTipExpired() {
        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DATE);
        String timeTip = ConfigCache.getString(context, "TaskTipTimeNew");
        long timeTipMil = BooleanUtils.toLong(timeTip);
        return timeTipMil < today;
    }

    @Override
    public void onShow() {
        refreshUserInfo();
    }

    @Override
    public void onDismiss() {
        ToastUtils.show(context.getString(R.string.recycle_delete_icon));
    }

    @Override
    public void onClick() {
        // Saving today in the same number form isTipExpired builds keeps the tip hidden on later
        // refreshes until the date changes. The mobile circle tab opens for signed-out users too.
        if (Setting.isUserNameSet()) {
            popTip.setVisibility(GONE);
            Calendar cal = Calendar.getInstance();
            int today = cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DATE);
            ConfigCache.putString(context, "TaskTipTimeNew", today + "");
        }
        WindowLauncher.showMobileCircleTab(context, 0);
    }

    @Override
    public void onCancel() {
    }
}
