/*
 * Shows a splash ad in the container passed to attachAd and moves on to the launcher when the ad
 * ends, fails or never arrives. attachAd starts two splashTimeout timers: a delayed message on the
 * weak handler and the SDK's own load timeout. Any SDK load callback sets timedOut so the handler
 * message is then ignored. A successful load also removes the pending message, so the ad can stay
 * up past the timeout.
 */
package com.bramenex.ad;

import android.app.Activity;
import android.os.Message;
import android.support.annotation.MainThread;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.bramenex.Setting;
import com.sollanix.mobiletool.WeakMessageHandler;

/**
 * 闪屏广告
 */
public class SplashAd extends AdPageHandler implements WeakMessageHandler.MessageListener {
    /**
     * Milliseconds, used both as the handler delay and as the SDK load timeout. It is static, so a
     * change affects every later attachAd.
     */
    public static int splashTimeout = 2000;
    private final WeakMessageHandler handler = new WeakMessageHandler(this);
    /**
     * Despite its name, set true once any SDK load callback arrives, whether error, timeout or
     * load.
     */
    private boolean timedOut;

    private RelativeLayout container; // 展示于此容器中
    private TTAdNative adNative;

    public SplashAd(Activity activity) {
        super(activity);
    }

    @Override
    protected void goToLauncher() {
        super.goToLauncher();
    }

    @Override
    public void attachAd(RelativeLayout rootContainer) {
        container = rootContainer;

        adNative = AdHelper.getAdManager().createAdNative(activity);
        AdHelper.getAdManager().requestPermissionIfNecessary(activity);
        AdHelper.getAdManager().setDirectDownloadNetworkType(4);

        // Fallback: message 1 calls goToLauncher after splashTimeout ms unless an SDK callback got
        // there first.
        handler.sendEmptyMessageDelayed(1, splashTimeout);

        // 设置参数信息
        AdSlot adSlot = new AdSlot.Builder().setCodeId("887356301").setSupportDeepLink(true)
                .setImageAcceptedSize(Setting.screenWidth, Setting.screenHeight).build();


            adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                @MainThread
                @Override
                public void onError(int code, String message) {
                    // Setting the flag makes onMessage ignore the still-pending fallback message.
                    timedOut = true;
                    goToLauncher();
                }

                @MainThread
                @Override
                public void onTimeout() {
                    timedOut = true;
                    goToLauncher();
                }

                @MainThread
                @Override
                public void onSplashAdLoad(TTSplashAd ad) {
                    timedOut = true;
                    // Drops the fallback so it cannot leave the splash while the ad is showing.
                    handler.removeCallbacksAndMessages(null);

                    if (ad == null) {
                        goToLauncher();
                        return;
                    }
                    //获取SplashView
                    View view = ad.getSplashView();
                    // Clears the container before the splash view is added.
                    container.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    container.addView(view);

                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                        }

                        @Override
                        public void onAdSkip() {
                            // Skipping or the ad running its course both lead on to the launcher.
                            goToLauncher();
                        }

                        @Override
                        public void onAdTimeOver() {
                            goToLauncher();
                        }

                    });

                }
            }, splashTimeout); //设置超时时间


    }

    @Override
    public void showAd() {
        // Needs attachAd to have run first, since container is set only there.
        container.removeAllViews();
    }

    @Override
    public void onMessage(Message msg) {
        // Only message 1 is handled, and only before any SDK callback has arrived.
        if (msg.what == 1 && !timedOut) {
            goToLauncher();
        }
    }

}
