/*
 * Caches feed ads per ad slot id. loadFeedAds requests ads and stores the returned list, pollAd
 * hands them out one at a time and reloads when a list runs dry, and bindFeedAd registers views
 * for an ad. A per-slot loading flag blocks overlapping requests, and each successful load posts a
 * ValueHolder carrying the slot id. The first load needs AdHelper.init to have run, since the
 * TTAdNative comes from AdHelper.getAdManager.
 */
package com.bramenex.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bramenex.Setting;

import java.util.HashMap;
import java.util.List;

public class FeedAdManager {


    private static FeedAdManager instance = null;
    private TTAdNative adNative;

    Context context;
    /**
     * Slot id to ads not yet handed out. pollAd removes from these lists, and a successful load
     * replaces the whole list.
     */
    HashMap<String, List<TTFeedAd>> feedCache = new HashMap<>();
    /**
     * True while a request for that slot is in flight. A missing entry counts as not loading.
     */
    HashMap<String, Boolean> loadingFlags = new HashMap<>();

    private FeedAdManager() {
        context = Setting.getAppContext();
    }

    private boolean isLoading(String adSpaceNumber) {
        Boolean loading = loadingFlags.get(adSpaceNumber);
        if (loading != null)
            return loading.booleanValue();
        return false;
    }
    private void setLoading(String adSpaceNumber, boolean loading) {
        loadingFlags.put(adSpaceNumber, loading);
    }


    /**
     * 预加载信息流广告
     *
     */

    public void loadFeedAds(boolean reLoad,String adSpaceNumber) {

      // Created on first use and then reused for every slot.
      if (adNative == null) {
          adNative = AdHelper.getAdManager().createAdNative(context);
          AdHelper.getAdManager().requestPermissionIfNecessary(context);
      }
       // A request already in flight for this slot makes further calls return without a second
       // request.
       if (this.isLoading(adSpaceNumber))
            return;

        this.setLoading(adSpaceNumber, true);

        List<TTFeedAd> list = feedCache.get(adSpaceNumber);
        //如果已经存在缓存，那么也不用进行预加载了
        //获取缓存的数据即可
        if (!reLoad && list != null && list.size() > 0) {
            // No request goes out here, so the flag must be cleared or every later call would
            // return early.
            this.setLoading(adSpaceNumber, false);
            return;
        }

        // Slot "945348245" asks for 3 ads per request; every other slot asks for 1.
        int count = 1;
        if (adSpaceNumber.equals("945348245")) {
            count = 3;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adSpaceNumber)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640,320)
                .setAdCount(count).build();

        //加载广告
        adNative.loadFeedAd(adSlot,new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                // Clearing the flag on error lets the next call retry.
                setLoading(adSpaceNumber, false);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                setLoading(adSpaceNumber, false);

                // An empty result keeps whatever list was cached before.
                if (list == null || list.isEmpty())
                    return;
                feedCache.put(adSpaceNumber, list);


                EventBusHelper.post2(new ValueHolder<String>(4, adSpaceNumber));
            }
        });
    }


    /**
     * Created on first call and shared after that.
     */
    public static FeedAdManager getInstance() {
        if (null == instance) {
            synchronized (FeedAdManager.class) {
                instance = new FeedAdManager();
            }
        }

        return instance;
    }



    /**
     * 将获取的广告从缓存中移除
     */

    public synchronized TTFeedAd pollAd(String adSpaceNumber,int contentType) {

        // Takes the first cached ad and removes it. For a slot loaded with 3 ads, the third poll
        // empties the list and starts a reload. With no list or an empty one, a reload starts and
        // null is returned. A contentType other than -1, 5 or 3 returns null and leaves the cache
        // untouched.
        List<TTFeedAd> list = feedCache.get(adSpaceNumber);
        if (list != null && list.size() > 0) {
            if (contentType == -1){
                TTFeedAd ad = list.get(0);
                list.remove(ad);
                if (list.size() == 0){
                    this.loadFeedAds(true,adSpaceNumber);
                }
                return ad;
            }else if (contentType == 5){
                TTFeedAd ad = list.get(0);
                list.remove(ad);
                if (list.size() == 0){
                    this.loadFeedAds(true,adSpaceNumber);
                }
                return ad;
            }else if (contentType == 3){
                TTFeedAd ad = list.get(0);
                list.remove(ad);
                if (list.size() == 0){
                    this.loadFeedAds(true,adSpaceNumber);
                }
                return ad;
            }
        }else{
            this.loadFeedAds(true,adSpaceNumber);
        }

        return null;
    }



    /*
     * 绑定广告
     */
    public void bindFeedAd(String imei, Activity act, TTFeedAd adData, ViewGroup adView, List<View> clickViews, List<View> creativeViews, TTNativeAd.AdInteractionListener interactionListener) {

        // Interaction type 4 also gets the activity through setActivityForDownloadApp.
        adData.registerViewForInteraction(adView,clickViews,creativeViews,interactionListener);
        if (adData.getInteractionType() == 4) {
            adData.setActivityForDownloadApp(act);
        }
    }


}
