/*
 * Builds a view for one feed ad taken from FeedAdManager's pool for a code id, filling the
 * insert_ad_view layout with the ad's description, source and first image. All of this happens in
 * the constructor. If the pool gives no ad, nothing is inflated and getView returns null. The
 * views are registered with FeedAdManager for click and creative handling, and the ad's download
 * progress is reported as toasts.
 */
package com.bramenex.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bramenex.R;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.Setting;
import com.bramenex.newmobiletool.AppIntents;

import java.util.ArrayList;
import java.util.List;

/**
 * 用动态添加的View展示信息流广告
 */
public class NativeFeedAdView {

    private View rootView;

    private TextView descriptionView;
    private TextView sourceView;
    private ImageView imageView;
    private View adContainer;
    private TTFeedAd feedAd;

    /**
     * 通过getView()方法获取广告View
     *
     * @param codeId 广告位id
     */
    public NativeFeedAdView(Context context, String codeId) {
        // Passes the full screen width, so the container keeps its layout size and only the image
        // is resized.
        loadFeedAd(context, codeId, Setting.screenWidth);
    }

    private void loadFeedAd(Context context, String codeId, int width) {
        AdHelper.getAdManager().requestPermissionIfNecessary(context);
        feedAd = FeedAdManager.getInstance().pollAd(codeId,3);
        if (feedAd != null) {
            // Inflated without a parent, so the caller must attach the returned view.
            rootView = LayoutInflater.from(context).inflate(R.layout.insert_ad_view, null);
            adContainer = (RelativeLayout) rootView.findViewById(R.id.rl_view);

            imageView = (ImageView) rootView.findViewById(R.id.iv_ad);
            descriptionView = (TextView) rootView.findViewById(R.id.tv_des);
            sourceView = (TextView) rootView.findViewById(R.id.tv_ad);
            // Keeps a 690:440 aspect: a width of 1080 gives a container height of 1080 * 440 / 690
            // = 688 after integer division.
            if (width != Setting.screenWidth) {
                AppIntents.setViewSize(adContainer, width, width * 440 / 690);
            }
            // The image uses 690:388: a width of 1080 gives 1080 * 388 / 690 = 607 px.
            AppIntents.setViewSize(imageView, width, width * 388 / 690);
            // An empty description or source leaves the layout's default text in place.
            if (!TextUtils.isEmpty(feedAd.getDescription())) {
                descriptionView.setText(feedAd.getDescription());
            }
            if (!TextUtils.isEmpty(feedAd.getSource())) {
                sourceView.setText(feedAd.getSource() + "·广告");
            }
            // Expects at least one image in the list, because get(0) throws on an empty list.
            if (!TextUtils.isEmpty(feedAd.getImageList().get(0).getImageUrl())) {
                // Context must be an Activity here and in bindFeedAd below, or the cast throws
                // ClassCastException.
                GlideUtil.loadActivityImage((Activity) context, feedAd.getImageList().get(0).getImageUrl(), imageView);
            }

            // Text, image and source are the normal click targets; the whole container is the
            // creative area.
            List<View> clickViewList = new ArrayList<>();
            clickViewList.add(descriptionView);
            clickViewList.add(imageView);
            clickViewList.add(sourceView);
            List<View> creativeViewList = new ArrayList<>();

            creativeViewList.add(adContainer);

            // The interaction callbacks are empty, so this class adds nothing of its own on click
            // or show.
            FeedAdManager.getInstance().bindFeedAd(codeId, (Activity) context, feedAd, (ViewGroup) adContainer, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                }

                @Override
                public void onAdShow(TTNativeAd ttNativeAd) {
                }
            });

            feedAd.setDownloadListener(new TTAppDownloadListener() {

                @Override
                public void onIdle() {
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    // Shown on every active-progress callback the SDK makes, not once per
                    // download.
                    Toast.makeText(context, "下载中", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    Toast.makeText(context, "下载暂停", Toast.LENGTH_SHORT).show();
                }

                // A failed download shows no toast, unlike the other states.
                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    Toast.makeText(context, "安装完成", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Null when no ad was available at construction.
     */
    public View getView() {
        return rootView;
    }


}
