// Stand-in for MobTools' ResHelper (com.mob.tools.utils, not served by any registry): screen size
// and looking up the app's own drawables by name, done by the Android resources.
package com.mob.tools.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 资源工具
 */
public class ResHelper {
    /** 屏幕宽高（像素） */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** 按名字找图片资源，没有时为 0 */
    public static int getBitmapRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
