/*
 * Listens for package add, remove and replace broadcasts through one shared receiver instance that
 * register attaches to the application context. When an added package matches
 * Setting.pendingInstallPkg and is not yet in the slash-separated INSTALLEDAPPPKG list, it
 * completes install tasks and appends the package, so a package counts once. A removal records the
 * package in Setting.removedPackages and refreshes the launcher windows. Every handled action then
 * sets a shared flag in the sollanix Setting class.
 */
package com.bramenex.newmobiletool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.bramenex.Setting;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.ixvaria.ConfigCache;

public class InstallReceiver extends BroadcastReceiver {

    private static IntentFilter mIntentFilter;
    /**
     * Created eagerly, so register and unregister refer to the same receiver.
     */
    private static InstallReceiver mInstance = new InstallReceiver();


    /**
     * 注册
     *
     * @param context
     */
    public static void register(Context context) {

        // The package data scheme is required because package broadcasts carry a package: URI, and
        // a filter without it would not match them.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addDataScheme("package");
        mIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        mIntentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        mIntentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        try {
            // Registering on the application context ties the receiver to the app rather than to
            // one activity. Any exception is swallowed.
            context.getApplicationContext().registerReceiver(mInstance, mIntentFilter);
        } catch (Exception e) {
        }

    }

    /**
     * 注销
     *
     * @param context
     */
    public static void unregister(Context context) {
        try {
            if (mInstance != null) {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which the catch absorbs.
                context.getApplicationContext().unregisterReceiver(mInstance);
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isInstall = false;
        try {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // 安装完成
                // 获得已安装应用的包名
                Uri uri = intent.getData();
                // The scheme-specific part of the package: URI is the bare package name.
                String packageName = uri.getSchemeSpecificPart();

                Launcher.getInstance(context);


                if (!TextUtils.isEmpty(Setting.pendingInstallPkg)) {
                    String spAppPackages = ConfigCache.getString(
                            context, "INSTALLEDAPPPKG");
                    // The stored list gets a leading "/" and the package is wrapped in slashes, so
                    // only whole names match. With list "a.b/" and package "a", "/a.b/" does not
                    // contain "/a/". new_InstalledApp also needs the daily task to be due.
                    if (Setting.pendingInstallPkg.equals(packageName) &&
                            !("/" + spAppPackages).contains("/" + packageName + "/") && MobileCircleApi.isDailyTaskDue(context, "new_InstalledApp")) {
                        MobileCircleApi.completeTask(context,
                                com.sollanix.mobiletool.Setting.loadUserInfo(context).UserName, "new_InstalledApp");
                    }

                    // AppRedPackage does not depend on isDailyTaskDue. Because the list is updated
                    // in this block, both checks fail for the same package on a later install.
                    if (Setting.pendingInstallPkg.equals(packageName) &&
                            !("/" + spAppPackages).contains("/" + packageName + "/")) {
                        // 安装成功 保存此次安装的包名 之后不再安装此应用
                        spAppPackages += packageName
                                + "/";
                        ConfigCache.putString(context,
                                "INSTALLEDAPPPKG", spAppPackages);


                        MobileCircleApi.completeTask(context,
                                com.sollanix.mobiletool.Setting.loadUserInfo(context).UserName, "AppRedPackage");
                    }

                }

                isInstall = true;
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // 拿到被卸载应用的包名
                Uri uri = intent.getData();
                String packageName = uri.getSchemeSpecificPart();

                // The map is keyed and valued by package name; a repeated removal keeps the
                // existing entry.
                if (!Setting.removedPackages.containsKey(packageName)) {
                    Setting.removedPackages.put(packageName, packageName);
                }


                // Windows are refreshed only when a launcher instance is available.
                if (Launcher.getInstance(context) != null) {
                    Launcher.getInstance(context).refreshWindows();
                }

                isInstall = true;
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                // Replace and install actions only set the flag below.
                isInstall = true;
            } else if (Intent.ACTION_PACKAGE_INSTALL.equals(action)) {
                isInstall = true;
            }

            // Any handled action marks the package list as changed (the flag SystemInfo.isAppListStale reads).
            if (isInstall) {
                // 标记已安装应用发生变化
                com.sollanix.mobiletool.Setting.isLoggedIn = true;
            }

        } catch (SecurityException e) {
            // A SecurityException is printed; if it is thrown before the flag step, the flag stays
            // unset.
            e.printStackTrace();
        }
    }
}
