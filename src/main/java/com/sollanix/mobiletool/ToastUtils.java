package com.sollanix.mobiletool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示框: 不带 Context 的调用使用程序启动后的 Application (com.bramenex.Setting)。
 * 可以在任意线程调用, 提示总在主线程显示。
 */
public class ToastUtils {
    private static Handler mainHandler;

    public static void show(String text) {
        show(com.bramenex.Setting.getInstance(), text);
    }

    public static void show(int resId) {
        show(com.bramenex.Setting.getInstance(), resId);
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, String text) {
        showToastWithGravity(context, text, -1);
    }

    /**
     * @param gravity 提示的位置 (Gravity.TOP...), -1 为系统默认位置
     */
    public static void showToastWithGravity(String text, int gravity) {
        showToastWithGravity(com.bramenex.Setting.getInstance(), text, gravity);
    }

    private static void showToastWithGravity(Context context, final String text, final int gravity) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
                if (gravity != -1) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(task);
        }
    }
}
