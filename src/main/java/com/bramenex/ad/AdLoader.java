/*
 * Lazily creates one shared AdLoader and routes ad-load requests by type. Only type 2 does
 * anything; it goes to FeedAdManager's feed loading. preloadAds queues four such feed loads
 * through the shared instance.
 */
package com.bramenex.ad;

import com.bramenex.Setting;

/**
 * AD感知
 */

public class AdLoader
{


    private AdLoader() {
        Setting.D();
    }

    private static volatile AdLoader instance;
    public static AdLoader getInstance() {
        // Double-checked locking: the volatile field plus the second null check inside the lock
        // mean only one instance is constructed even when threads race.
        if (instance == null) {
            synchronized (AdLoader.class) {
                if (instance == null) {
                    instance = new AdLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 加载广告
     * @param adType 2 信息流
     * @param prio 优先级
     * @param id ad id
     */
    public void loadAd(int adType, boolean prio, String id) {
        switch (adType) {
            case 1:
                break;
            case 2:
                FeedAdManager.getInstance().loadFeedAds(prio, id);
                break;
        }
    }

    public static void preloadAds() {
        getInstance().loadAd(2, false, "YOUR_FEED_CODE_ID");
        getInstance().loadAd(2, false, "YOUR_FEED_CODE_ID");
        getInstance().loadAd(2, false, "YOUR_FEED_CODE_ID");
        getInstance().loadAd(2, false, "YOUR_FEED_CODE_ID");
    }
}
