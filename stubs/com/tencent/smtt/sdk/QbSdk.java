// Stand-in for the Tencent X5 WebView SDK (not served by any registry): setting up the browser
// core. Here the core is the system android.webkit.WebView, which needs no setting up, so the
// callback hears at once that the core is ready and that the X5 view is not in use.
package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * 浏览器内核的初始化
 */
public class QbSdk {
    private static boolean coreInited = false;

    /** 内核初始化的回调 */
    public interface PreInitCallback {
        void onCoreInitFinished();

        /** @param isX5Core 是否用上了 X5 内核（这里总是系统内核） */
        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        preInit(context, callback);
    }

    public static void preInit(Context context, PreInitCallback callback) {
        coreInited = true;
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    public static boolean isTbsCoreInited() {
        return coreInited;
    }
}
