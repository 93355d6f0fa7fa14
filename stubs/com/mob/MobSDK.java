// Stand-in for MobSDK (com.mob, not served by any registry), the base of ShareSDK: setting it up
// needs nothing here.
package com.mob;

import android.content.Context;

/**
 * MobSDK 初始化
 */
public class MobSDK {
    public static void init(Context context) {
    }
}
