/*
 * Wraps the openadsdk ad SDK. A static flag guards one-time SDK setup, and the ad loaders build an
 * AdSlot and pass it to a TTAdNative. Full-screen video ads carry a task key into their listeners.
 * When the video completes, grantTaskReward submits that key to the server, records the reward
 * time in preferences and shows a toast or dialog. init must run before any method that calls
 * getAdManager, or a RuntimeException is thrown.
 */
package com.bramenex.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadInfo;
import com.bytedance.sdk.openadsdk.TTGlobalAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bramenex.R;
import com.bramenex.bean.CommonInfo;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.tool.TimeUtils;
import com.bramenex.task.ApiClient;
import com.bramenex.task.PreferenceHelper;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AdHelper {

    /**
     * Set only by initSdk and never reset, so TTAdSdk.init runs at most once while the class is
     * loaded.
     */
    private static boolean initialized = false;

    /**
     * Throws until init has run, so callers such as showFullScreenAd fail at once instead of using
     * an SDK that was never configured.
     */
    public static TTAdManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }
    private static void initSdk(Context context) {
        if (!initialized) {
            // The flag is set even when buildAdConfig returns the bare config, so later calls
            // never retry with a full one.
            TTAdSdk.init(context,buildAdConfig(context));
            initialized = true;
        }
    }

    public static void init(Context context) {
        initSdk(context);
    }
    /**
     * 展示插屏广告
     */

    public void showInteractionAd(String codeId, String except, Context context) {
        // Golden members get no interstitial. This path creates its TTAdNative through
        // TTAdManagerFactory rather than getAdManager, so it skips the initialized check.
        if (!Setting.getCurrentUser().isGoldenMember()) {
            TTAdNative mTTAdNative = TTAdManagerFactory.getInstance(context).createAdNative(context);

            // The width is two-thirds of the screen width and the height is the full width: on a
            // 1080 px screen that is 720×1080.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId) //广告位id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(Setting.screenWidth * 2 / 3, Setting.screenWidth)
                    .build();
            mTTAdNative.loadInteractionAd(adSlot, new TTAdNative.InteractionAdListener() {
                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onInteractionAdLoad(TTInteractionAd ttInteractionAd) {
                    // Shown over Launcher.instance, not the context passed in.
                    ttInteractionAd.showInteractionAd(Launcher.instance);
                }
            });

        }
    }

    /**
     * 穿山甲 SDK 配置
     */
    private static TTAdConfig buildAdConfig(Context context) {
        // Devices where Setting.isHuaweiWithoutAd is true get an empty config, with no app id,
        // name or download listener.
        if (Setting.isHuaweiWithoutAd(context)) {
            return  new TTAdConfig.Builder().build();
        }

        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")//appID
                .useTextureView(true) //使用 TextureView播放视频
                .appName(context.getString(R.string.product_name)) //名称
                .directDownloadNetworkType(4) //允许直接下载的网络状态配置
                .titleBarTheme(1) //标题栏
                .allowShowNotify(true) // 是否允许弹出通知告知消息下载
                .allowShowPageWhenScreenLock(true)
                .debug(false) //是否是调试模式
                //全局下载监听
                .globalDownloadListener(new TTGlobalAppDownloadListener() {
                    // Every global download callback is empty, so download and install events are
                    // received but not acted on.
                    @Override
                    public void onDownloadActive(TTAppDownloadInfo ttAppDownloadInfo) {

                    }

                    @Override
                    public void onDownloadPaused(TTAppDownloadInfo ttAppDownloadInfo) {

                    }

                    @Override
                    public void onDownloadFailed(TTAppDownloadInfo ttAppDownloadInfo) {

                    }

                    @Override
                    public void onDownloadFinished(TTAppDownloadInfo ttAppDownloadInfo) {

                    }

                    @Override
                    public void onInstalled(String s, String s1,long l,int i) {

                    }
                })
                .directDownloadNetworkType(4, 5, 3)
                .supportMultiProcess(false) //是否支持多进程，true支持
                .build();

    }




    /**
     * 全屏广告
     * @param activity 上下文
     */
    public static void showFullScreenAd(Activity activity,String taskKey) {
        // Uses a fixed slot id and a fixed 1080×1920 size whatever the device screen, unlike
        // showInteractionAd, which scales by Setting.screenWidth.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("945348258") //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(1)
                .build();
        // getAdManager throws if init has not run. The listener keeps taskKey and activity so the
        // reward can be granted when the video completes.
        TTAdNative mTTAdNative = getAdManager().createAdNative(activity);
        mTTAdNative.loadFullScreenVideoAd(adSlot, new FullScreenAdLoadListener(taskKey,activity));
    }



    /**
     * 通过穿山甲广告颁发金币
     */
    public static void grantTaskReward(final Context context, final String taskKey){
        // For a logged-out user nothing is read and no request is sent.
        if (Setting.isLoggedInState(context)){
            final long currentTime = System.currentTimeMillis();
            final String userId = Setting.loadUserInfo(context).getUserName();
            // Numbered variants share one daily flag: "day_playroll100_3" and "day_playroll100_7"
            // both map to "day_playroll100", while the server still receives the full taskKey.
            final String usefulKey = taskKey.startsWith("day_playroll100_") ? "day_playroll100" : taskKey;
            // Holds the millisecond time of the last reward for this task and user, written in
            // onNext below.
            String taskDayTime = PreferenceHelper.getInstance().getString(usefulKey + "_task_flag_" + userId);


            // 每个任务一天一次: 上次奖励不在今天才放行; 任务是永久观看广告的，可以做多次任务在此处就放行
            if (TimeUtils.isDayChanged(currentTime,BooleanUtils.toLong(taskDayTime)) || taskKey.equals("rule_watchAD")){
                // The request runs on the io scheduler and results arrive on the main thread.
                // onCompleted unsubscribes this composite.
                final CompositeSubscription compositeSubscription = new CompositeSubscription();
                compositeSubscription.add(
                        ApiClient.getInstance(null).submitSigned(userId,taskKey)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CommonInfo>() {
                            @Override
                            public void onCompleted() {
                                if (null != compositeSubscription)
                                    compositeSubscription.unsubscribe();
                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }

                            @Override
                            public void onNext(CommonInfo commonInfo) {
                                if (null != commonInfo) {
                                    if (commonInfo.getSuccess() == 1){
                                        // The flag is written only when success is 1, so any other
                                        // result leaves the task open for another submit the same
                                        // day.
                                        PreferenceHelper.getInstance().putString(usefulKey + "_task_flag_" + userId, System.currentTimeMillis() + "");
                                    }

                                    // A result of 1 shows a coin toast and then the dialog 1500 ms
                                    // later. Above 1, the dialog shows at once. At zero or below
                                    // nothing shows. Both shown branches post "refresh_taskinfo".
                                    if (commonInfo.getSuccess() > 0){
                                        if (commonInfo.getSuccess() == 1){
                                            MobileCircleApi.showCoinToast(context,commonInfo.getMessage(),"");
                                            // Handler() binds to the current looper, which is the
                                            // main thread here because of observeOn.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    RewardMoneyDialog rewardMoneyDialog = new RewardMoneyDialog(context);
                                                    rewardMoneyDialog.setDialogTitle("温馨提示");
                                                    rewardMoneyDialog.setDesc(commonInfo.getMessage());
                                                    rewardMoneyDialog.show();
                                                }
                                            },1500L);

                                            EventBus.getDefault().post("refresh_taskinfo");
                                        }else{
                                            RewardMoneyDialog rewardMoneyDialog = new RewardMoneyDialog(context);
                                            rewardMoneyDialog.setDialogTitle("温馨提示");
                                            rewardMoneyDialog.setDesc(commonInfo.getMessage());
                                            rewardMoneyDialog.show();

                                            EventBus.getDefault().post("refresh_taskinfo");
                                        }
                                    }

                                }
                            }
                        })
                );
            }
        }
    }
}
