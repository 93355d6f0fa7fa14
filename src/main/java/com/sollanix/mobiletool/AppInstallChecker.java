package com.sollanix.mobiletool;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 程序自身的安装标记, 以及几个系统动作: 锁屏、打开应用管理、分享文件。
 */
public class AppInstallChecker {
    private static final String PREFS = "AppInstallChecker";

    /** 调用者 (按类名) 是否已由 markInstalled 标记过 */
    public static boolean isInstalled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(context.getClass().getName(), false);
    }

    public static void markInstalled(Context context, String name, boolean installed) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(name, installed).apply();
    }

    /** 打开系统的应用管理 (正在运行的程序) */
    public static void check(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 立即锁屏; 程序不是设备管理器时什么也不做 */
    public static void lockScreen(Context context) {
        try {
            ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).lockNow();
        } catch (SecurityException e) {
        }
    }

    /** 用系统的分享菜单分享一张图片 */
    public static void shareFile(Context context, Uri uri, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
