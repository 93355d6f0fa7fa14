// Stand-in for the Umeng common SDK (com.umeng.commonsdk, not served by any registry): setting up
// analytics, which here reports nothing.
package com.umeng.commonsdk;

import android.content.Context;

/**
 * 统计初始化（这里不上报）
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
