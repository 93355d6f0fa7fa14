/*
 * Loads one rewarded video from the ad SDK, can play it at once, and turns a verified reward into
 * a dialog that grants the watch-ad task reward. loadAndShowRewardVideo can show a progress dialog
 * and then sends the request. RewardVideoLoadListener dismisses that dialog on error, cache or
 * load, stores the ad and reports to RewardCallback. Its nested RewardAdInteractionListener clears
 * the stored ad on close and, for a valid reward that has AdInfo, opens ReceiveAwardsDialog, whose
 * cancel button leads to claimReward.
 */
package com.bramenex.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bramenex.R;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.mobiletool.Setting;
import com.umeng.analytics.MobclickAgent;

public class RewardVideoLoader {
    Context context;
    /**
     * The most recently loaded ad; set on load and cleared when the ad closes.
     */
    TTRewardVideoAd rewardVideoAd;
    RewardCallback callback;

    private TTAdNative adNative;
    /**
     * Created on first use and then shared by loading and claiming, so dismissProgress closes
     * whichever of them showed it.
     */
    private WProgressDialog progressDialog;

    public RewardVideoLoader(Context context, RewardCallback callback) {
        this.context = context;
        this.callback = callback;
        TTAdManager adManager = AdHelper.getAdManager();
        AdHelper.getAdManager().requestPermissionIfNecessary(context);
        adNative = adManager.createAdNative(context);
    }

    /**
     * @param showVideo 加载成功后是否立即展示视频
     */
    public void loadRewardVideo(boolean showDialog, boolean showVideo, AdInfo info) {
        // callCallback is fixed to false, so callbacks for requests from this method always
        // receive false.
        loadAndShowRewardVideo(showDialog, showVideo, info, false);
    }

    /**
     * @param showVideo    加载成功后是否立即展示视频
     * @param callCallback 原样传给callback的标记，callback定义了加载成功和加载失败，加载成功的callback中会带着广告实例
     */
    public void loadAndShowRewardVideo(boolean showDialog, boolean showVideo, AdInfo info, boolean callCallback) {
        // Without showDialog no progress dialog appears, and a load error shows no toast.
        if (showDialog) {
            if (progressDialog == null) {
                progressDialog = WProgressDialog.createProgressDialog(context);
            }
            progressDialog.show();
        }

        // Read from a different Setting class than the screen size used in the slot below.
        String userName = Setting.userName;// 用户唯一id
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("945348246")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(com.bramenex.Setting.screenWidth, com.bramenex.Setting.screenHeight)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID(userName)//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(1) //期望视频的播放方向
                .build();
        //请求激励视频广告
        adNative.loadRewardVideoAd(adSlot, new RewardVideoLoadListener(this, showDialog, callCallback, info, showVideo));
    }

    /**
     * The cancel button routes into claimReward with the same info; confirm opens the ad's link.
     */
    public void showReceiveAwardsDialog(com.bramenex.ad.AdInfo info) {
        // A new dialog is built for each verified reward.
        ReceiveAwardsDialog dialog = new ReceiveAwardsDialog(context);
        dialog.setAwardCallback(info);
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                claimReward(info, dialog);
            }
        });
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 打开广告图片的链接
                AppIntents.openUrl(context, info.getImageUrl());
            }
        });
        dialog.show();
    }

    /**
     * Shows the progress dialog and dismisses it as soon as grantTaskReward returns, then closes
     * the awards dialog.
     */
    private void claimReward(com.bramenex.ad.AdInfo info, ReceiveAwardsDialog dialog) {
        if (progressDialog == null) {
            progressDialog = WProgressDialog.createProgressDialog(context);
        }
        progressDialog.show();
        // 看完广告视频的奖励, 由服务器发放金币
        AdHelper.grantTaskReward(context, "rule_watchAD");
        dismissProgress();
        dialog.dismiss();
    }

    /**
     * onRewardVideoLoaded runs after the video has been shown when showVideo was set, and
     * onRewardVerify runs before any awards dialog opens.
     */
    public interface RewardCallback {
        void onRewardVideoLoaded(TTRewardVideoAd rewardVideoAd, boolean callback);

        void onRewardVideoError(int code, String msg, boolean callback);

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onAdClose();
    }

    /**
     * Inner class, so context, callback, rewardVideoAd and dismissProgress belong to the enclosing
     * loader. Each instance keeps the flags and AdInfo of one request, while rewardVideoAd is
     * shared by all of them.
     */
    class RewardVideoLoadListener implements TTAdNative.RewardVideoAdListener {
        RewardVideoLoader outer;
        boolean showDialog;
        boolean callCallback;
        AdInfo info;
        boolean showVideo;

        RewardVideoLoadListener(RewardVideoLoader loader, boolean showDialog, boolean callCallback, AdInfo info, boolean showVideo) {
            outer = loader;
            this.showDialog = showDialog;
            this.callCallback = callCallback;
            this.info = info;
            this.showVideo = showVideo;
        }


        @Override
        public void onError(int code, String message) {
            // The toast only appears for requests that showed a progress dialog; callback gets the
            // error either way.
            if (showDialog) {
                ToastUtil.showToast(context, context.getString(R.string.net_error) + "-" + message);
            }
            dismissProgress();
            if (callback != null) {
                callback.onRewardVideoError(code, message, callCallback);
            }
        }

        //视频资源缓存到本地的回调
        @Override
        public void onRewardVideoCached() {
            // Whichever of cache or load arrives first closes the progress dialog; the later call
            // finds it hidden and does nothing.
            dismissProgress();
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            // Replaces any earlier ad this loader held.
            rewardVideoAd = ad;
            // Passing this listener lets the interaction listener read the AdInfo of this request.
            rewardVideoAd.setRewardAdInteractionListener(new RewardAdInteractionListener(this));
            rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {

                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                }
            });
            dismissProgress();
            if (showVideo) {
                // Casts context to Activity, so showVideo requires an Activity context; the
                // analytics event is logged each time the video is shown here.
                rewardVideoAd.showRewardVideoAd((Activity) context);
                MobclickAgent.onEvent((Activity) context, "task_watch_video");
            }
            if (callback != null) {
                callback.onRewardVideoLoaded(rewardVideoAd, callCallback);
            }
        }

        class RewardAdInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {
            RewardVideoLoadListener loadListener;

            RewardAdInteractionListener(RewardVideoLoadListener loadListener) {
                this.loadListener = loadListener;
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdVideoBarClick() {
            }

            @Override
            public void onAdClose() {
                // Drops the reference to the closed ad before callback hears of the close.
                if (rewardVideoAd != null) rewardVideoAd = null;
                if (callback != null) {
                    callback.onAdClose();
                }
            }

            //视频播放完成回调
            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoError() {
            }

            //奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                if (callback != null) {
                    callback.onRewardVerify(rewardVerify, rewardAmount, rewardName);
                }

                // callback is told about every verification, valid or not; the dialog opens only
                // when it is valid and this request carried AdInfo.
                if (rewardVerify && loadListener.info != null) {
                    showReceiveAwardsDialog(loadListener.info);
                }
            }

            @Override
            public void onSkippedVideo() {
            }
        }
    }

    /**
     * Does nothing when no dialog was created or it is already hidden, so every path can call it.
     */
    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
