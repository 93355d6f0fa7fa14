/*
 * Shows a non-cancelable reward dialog with an optional title and HTML description, plus one feed
 * ad from FeedAdManager when one is queued. Each build of the content flips a stored preference,
 * so successive dialogs alternate between a single-button layout (tv_check and iv_close) and a
 * two-button layout (ll_bottom). Confirm and close both dismiss and post a ValueHolder through
 * EventBusHelper. When an ad is shown, clicking it dismisses and logs an analytics event. Title
 * and description must be set before the first show, because they are read while the content is
 * built.
 */
package com.bramenex.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bramenex.R;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.Setting;
import com.bramenex.newmobiletool.AppIntents;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RewardMoneyDialog extends Dialog {

    protected Context context;
    private int dialogHeight;
    private int dialogWidth;
    private String title;
    private String desc;

    public RewardMoneyDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        try {
            this.context = context;
            Window window = getWindow();
            // Same as the other dialogs: 960/1080 of Setting.screenWidth, with the multiply done first. For
            // example, U1 = 1080 gives 960.
            dialogWidth = Setting.screenWidth * 960 / 1080;
            dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = dialogWidth;
            attributes.height = dialogHeight;
            window.setAttributes(attributes);
            // Back key and outside taps are disabled, so only the handlers set in
            // createContentView close the dialog.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        } catch (Exception e) {
        }

    }

    @Override
    public void dismiss() {
        // Exceptions from dismissing a window that is no longer attached are swallowed, so dismiss
        // is always callable.
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        addContentView(createContentView(context), new ViewGroup.LayoutParams(dialogWidth, dialogHeight));
    }

    @Override
    public void show() {
        // The context must be an Activity. Showing is skipped when it is finishing or destroyed,
        // and the destroyed check runs only on API 17 and up, where isDestroyed exists.
        Activity activity = (Activity) context;
        if (activity != null) {
            if (activity.isFinishing()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return;
            }
        }
        super.show();
    }

    private View createContentView(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.dialog_reward_money, null);
        RelativeLayout ll_view = view.findViewById(R.id.ll_view);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_reward_des = (TextView) view.findViewById(R.id.tv_reward_des);
        ImageView iv_ad = view.findViewById(R.id.iv_ad);
        TextView tv_ad_title = (TextView) view.findViewById(R.id.tv_ad_title);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        RelativeLayout rl_ad = view.findViewById(R.id.rl_ad);

        RelativeLayout ll_ad = view.findViewById(R.id.rl_view);
        LinearLayout ll_bottom = view.findViewById(R.id.ll_bottom);
        View view_line = view.findViewById(R.id.view_line);
        TextView tv_check = view.findViewById(R.id.tv_check);
        ImageView iv_close = view.findViewById(R.id.iv_close);
        // alternates between the single-button and the two-button layout on each call
        String isSingleButton = com.sollanix.mobiletool.Setting.readSetting(context, "isSingleButton", "true");
        boolean isSingle = false;
        if (isSingleButton.equals("true")) {
            isSingle = true;
            com.sollanix.mobiletool.Setting.saveSetting(context, "isSingleButton", "false");
        } else {
            isSingle = false;
            com.sollanix.mobiletool.Setting.saveSetting(context, "isSingleButton", "true");
        }
        if (isSingle) {
            ll_bottom.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
            tv_check.setVisibility(View.VISIBLE);
            iv_close.setVisibility(View.VISIBLE);
        } else {
            ll_bottom.setVisibility(View.VISIBLE);
            view_line.setVisibility(View.VISIBLE);
            tv_check.setVisibility(View.GONE);
            iv_close.setVisibility(View.GONE);
        }

        // w is dialogWidth minus dp_12 twice, and each ad area is w * 9 / 16 tall. For example, w
        // = 888 gives a height of 499.
        int w = (int) (dialogWidth - context.getResources().getDimension(R.dimen.dp_12) * 2);
        int h = dialogWidth;
        AppIntents.setViewSize(ll_ad, h, w * 9 / 16);
        AppIntents.setViewSize(rl_ad, h, w * 9 / 16);
        AppIntents.setViewSize(iv_ad, w, w * 9 / 16);
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        if (!TextUtils.isEmpty(desc)) {
            // Only the exact text "<br>" is removed before Html.fromHtml renders the rest, so
            // those breaks do not show.
            tv_reward_des.setText(Html.fromHtml(desc.replace("<br>", "")));
        }


        // One ad is consumed per build. A null ad hides the ad block, and in that case tv_cancel
        // and tv_check get plain dismiss handlers.
        TTFeedAd bean = FeedAdManager.getInstance().pollAd("YOUR_FEED_CODE_ID", 3);
        if (null != bean) {
            ll_ad.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(bean.getDescription())) {
                tv_ad_title.setText(bean.getDescription());
            }
            // image modes show the first image, mode 5 embeds the ad's own view
            if (bean.getImageMode() == 2 || bean.getImageMode() == 4 || bean.getImageMode() == 3) {
                iv_ad.setVisibility(View.VISIBLE);
                // Only the first image is used, so these modes must supply at least one image.
                if (!TextUtils.isEmpty(bean.getImageList().get(0).getImageUrl())) {
                    GlideUtil.loadActivityImage((Activity) context, bean.getImageList().get(0).getImageUrl(), iv_ad);
                }
            } else if (bean.getImageMode() == 5) {
                iv_ad.setVisibility(View.GONE);
                // A view can have only one parent, so the ad view is detached from its previous
                // container, and that container is emptied, before the ad view is added here.
                if (bean.getAdView().getParent() != null) {
                    ((ViewGroup) bean.getAdView().getParent()).removeAllViews();
                }
                rl_ad.addView(bean.getAdView());
            }

            // In this branch tv_cancel and tv_check get no handler of their own. They are passed
            // to bindFeedAd with rl_ad, so they react only through what that binding registers.
            List<View> list = new ArrayList<>();
            list.add(tv_title);
            List<View> list1 = new ArrayList<>();
            list1.add(rl_ad);
            list1.add(tv_cancel);
            list1.add(tv_check);
            FeedAdManager.getInstance().bindFeedAd("YOUR_FEED_CODE_ID", (Activity) context, bean, ll_ad, list, list1, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    // Both click callbacks dismiss first and then send the same event, so ordinary
                    // and creative clicks are counted alike.
                    dismiss();
                    MobclickAgent.onEvent(context, "ad_dialog_reward");
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    dismiss();
                    MobclickAgent.onEvent(context, "ad_dialog_reward");
                }

                @Override
                public void onAdShow(TTNativeAd ad) {

                }
            });

        } else {
            ll_ad.setVisibility(View.GONE);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            tv_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // Confirm and the close icon behave the same: dismiss, then post a ValueHolder carrying 6
        // to EventBusHelper's subscribers.
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                EventBusHelper.post2(new ValueHolder<Integer>(6));
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                EventBusHelper.post2(new ValueHolder<Integer>(6));
            }
        });
        return view;
    }

    /**
     * Setters return this for chaining, and they take effect only if called before the first show.
     */
    public RewardMoneyDialog setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    public RewardMoneyDialog setDesc(String desc) {
        this.desc = desc;
        return this;
    }


}
