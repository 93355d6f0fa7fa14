package com.sollanix.mobiletool;

import android.app.Activity;
import android.view.Window;

/**
 * 全屏页面 (欢迎页、广告页) 的窗口准备: 不要标题栏。在 onCreate 之前调用。
 */
public class ActivitySetup {

    public static void apply(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
