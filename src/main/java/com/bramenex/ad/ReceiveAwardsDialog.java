/*
 * Shows a fixed-width, non-cancelable reward dialog that embeds one feed ad from FeedAdManager
 * when one is queued. The constructor sizes the window, onCreate builds the content through
 * createContentView, and show refuses to display over a finishing or destroyed Activity. The
 * context must be an Activity, because show and the ad code cast it. Cancel runs the cancel
 * listener or else dismisses. Confirm runs its listener and then always dismisses.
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

import java.util.ArrayList;
import java.util.List;

public class ReceiveAwardsDialog extends Dialog {

    protected Context context;
    private int dialogHeight;
    private int dialogWidth;
    private View.OnClickListener cancelListener = null;
    private View.OnClickListener confirmListener = null;
    private AdInfo awardCallback;

    public ReceiveAwardsDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        try {
            this.context = context;
            Window window = getWindow();
            // The width is 960/1080 of Setting.screenWidth. It multiplies before dividing so integer
            // division loses less. For example, U1 = 1080 gives 960 and U1 = 720 gives 640.
            dialogWidth = Setting.screenWidth * 960 / 1080;
            dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = dialogWidth;
            attributes.height = dialogHeight;
            window.setAttributes(attributes);
            // With both outside taps and the back key disabled, only the button handlers set in
            // createContentView close the dialog.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        } catch (Exception e) {

        }

    }

    @Override
    public void dismiss() {
        // Swallows exceptions from super.dismiss, such as a window no longer attached after its
        // Activity went away, so callers can dismiss without guarding.
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content is built here rather than in the constructor, so it sees whatever
        // setAwardCallback stored before the first show. The root view gets the same dialogWidth
        // and WRAP_CONTENT height as the window.
        addContentView(createContentView(context), new ViewGroup.LayoutParams(dialogWidth, dialogHeight));
    }

    @Override
    public void show() {
        // Skipping show when the Activity is finishing, or destroyed on API 17 and up where
        // isDestroyed exists, avoids adding a window to a dead Activity.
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
        View view = View.inflate(context, R.layout.dialog_receive_awards_money, null);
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
        // w is the dialog width minus dp_12 on each side, and every ad area is w * 9 / 16 tall.
        // For example, dialogWidth 960 with dp_12 at 36 px gives w = 888 and a height of 888 * 9 /
        // 16 = 499. The two containers are passed h, the full dialogWidth, and the image is passed
        // w.
        int w = (int) (dialogWidth - context.getResources().getDimension(R.dimen.dp_12) * 2);
        int h = dialogWidth;
        AppIntents.setViewSize(ll_ad, h, w * 9 / 16);
        AppIntents.setViewSize(rl_ad, h, w * 9 / 16);
        AppIntents.setViewSize(iv_ad, w, w * 9 / 16);
        if (awardCallback != null) {
            String adTitle = awardCallback.getTitle();
            int adType = awardCallback.getAdType();
            String id = awardCallback.getCodeId();
        }

        String desc = "";
        if (!TextUtils.isEmpty(desc)) {
            tv_reward_des.setText(Html.fromHtml(context.getResources().getString(R.string.receive_awards_des, desc)));
        }

        // Takes one ad from the manager's queue for this code id. Null means none is ready, and
        // the whole ad block is hidden.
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
                // A view can have only one parent, so the ad view is detached from any earlier
                // container before it is added here. removeAllViews empties that whole previous
                // parent.
                if (bean.getAdView().getParent() != null) {
                    ((ViewGroup) bean.getAdView().getParent()).removeAllViews();
                }
                rl_ad.addView(bean.getAdView());
            }

            List<View> list = new ArrayList<>();
            list.add(tv_ad_title);
            List<View> list1 = new ArrayList<>();
            list1.add(rl_ad);
            // The interaction callbacks here are empty, so clicking the ad neither dismisses this
            // dialog nor records anything.
            FeedAdManager.getInstance().bindFeedAd("YOUR_FEED_CODE_ID", (Activity) context, bean, ll_ad, list, list1, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {

                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {

                }

                @Override
                public void onAdShow(TTNativeAd ad) {

                }
            });

        } else {
            ll_ad.setVisibility(View.GONE);
        }
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a cancel listener set, closing the dialog is left to that listener. Without
                // one, the button just dismisses.
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike cancel, confirm dismisses even after a listener runs.
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
                dismiss();
            }
        });
        return view;
    }

    /**
     * Each setter returns this, so setters can be chained after construction.
     */
    public ReceiveAwardsDialog setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    /**
     * Read only while the content is built, so it must be set before the dialog is first shown.
     */
    public ReceiveAwardsDialog setAwardCallback(AdInfo callback) {
        awardCallback = callback;
        return this;
    }

    public ReceiveAwardsDialog setConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
        return this;
    }

}
