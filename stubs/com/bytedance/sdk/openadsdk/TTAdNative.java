// Stand-in for the ByteDance open ad SDK (com.bytedance.sdk.openadsdk, not served by any registry).
// Loads ads. No ad service can be reached here: a rewarded or full-screen video load answers, on the
// main thread, a video ad (VideoAd) that plays to its end at once when shown; every other load ends
// in the listener's onError, so splash screens and pages that wait for an ad go on without one.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * 广告加载（只有视频广告可给，其余的监听收到 onError）
 */
public class TTAdNative {
    /** 没有广告 */
    public static final int ERROR_NO_AD = -1;
    private static final String ERROR_MESSAGE = "暂无广告";

    TTAdNative() {
    }

    /** 所有加载监听共有的失败回调 */
    public interface ErrorListener {
        void onError(int code, String message);
    }

    public interface InteractionAdListener extends ErrorListener {
        void onInteractionAdLoad(TTInteractionAd ad);
    }

    public interface FullScreenVideoAdListener extends ErrorListener {
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface FeedAdListener extends ErrorListener {
        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface SplashAdListener extends ErrorListener {
        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    private static void noAd(final ErrorListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ERROR_NO_AD, ERROR_MESSAGE);
            }
        });
    }

    public void loadInteractionAd(AdSlot adSlot, InteractionAdListener listener) {
        noAd(listener);
    }

    public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFullScreenVideoAdLoad(new VideoAd(adSlot));
                listener.onFullScreenVideoCached();
            }
        });
    }

    public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
        noAd(listener);
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoAdLoad(new VideoAd(adSlot));
                listener.onRewardVideoCached();
            }
        });
    }

    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        noAd(listener);
    }
}
