// Stand-in for the Umeng analytics SDK (com.umeng.analytics, not served by any registry): the
// app reports events and page views; here they are taken and dropped.
package com.umeng.analytics;

import android.content.Context;

/**
 * 统计事件（这里不上报）
 */
public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
    }

    public static void reportError(Context context, String error) {
    }

    public static void onPageStart(String viewName) {
    }

    public static void onPageEnd(String viewName) {
    }
}
