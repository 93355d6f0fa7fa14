// Stand-in for MobSDK (com.mob, not served by any registry), the base of ShareSDK: setting it up
// keeps the app's context, from which the platforms read the device.
package com.mob;

import android.content.Context;

/**
 * MobSDK 初始化
 */
public class MobSDK {
    private static Context context;

    public static void init(Context context) {
        MobSDK.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
