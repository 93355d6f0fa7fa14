package com.bramenex;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Finds the system's default home activity and starts an activity of this app as the home screen.
 */
public class HomeAppManager {
    private final PackageManager packageManager;

    public HomeAppManager(PackageManager packageManager, ActivityManager activityManager) {
        this.packageManager = packageManager;
    }

    /**
     * The activity that answers HOME by default, or null while the system would ask (the resolver
     * of package "android" answers then) or nothing answers.
     */
    public ComponentName getDefaultHomeActivity() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = packageManager.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /**
     * Starts cls with the HOME intent in a new task, as the home screen does.
     */
    public void startActivityAsHome(Activity activity, Class<?> cls) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setClass(activity, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        activity.startActivity(intent);
    }
}
