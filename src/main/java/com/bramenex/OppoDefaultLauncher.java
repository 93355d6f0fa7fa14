/*
 * Looks for a home-screen app the user has chosen as default, and starts this app's Launcher
 * activity. The constructor queries once for activities that answer MAIN with the HOME and DEFAULT
 * categories, and caches that list and its size. findPreferredHome later walks the cached list.
 */
package com.bramenex;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.bramenex.launcher.Launcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class OppoDefaultLauncher {

    private Context context;
    private PackageManager packageManager;
    private List<ResolveInfo> resolveInfos;
    /**
     * Fixed at construction, so home apps installed later are not seen.
     */
    private int resolveCount;

    private IntentFilter homeFilter;

    public OppoDefaultLauncher(Context ctx) {

        Intent actIntent = new Intent(Intent.ACTION_MAIN, null);
        actIntent.addCategory(Intent.CATEGORY_HOME);
        actIntent.addCategory(Intent.CATEGORY_DEFAULT);

        context = ctx;
        packageManager = ctx.getPackageManager();

        //query current intent count
        resolveInfos = packageManager.queryIntentActivities(actIntent, 0);
        resolveCount = resolveInfos.size();

        homeFilter = new IntentFilter();

        if (actIntent.getAction() != null) {
            homeFilter.addAction(actIntent.getAction());
        }
        Set<String> categories = actIntent.getCategories();
        if (ctx != null) {
            for (String cat : categories) {
                homeFilter.addCategory(cat);
            }
        }
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
    }

    /**
     * Looks up the preferred home activity, then starts Launcher through a PendingIntent.
     */
    public void launchHome() {
        findPreferredHome();
        Intent intent = new Intent(context, Launcher.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("from_home", "extra_home");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Immutable pending intent, sent at once; NEW_TASK is needed because the context may not
        // be an activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled intent is only logged, and nothing is started.
            e.printStackTrace();
        }
    }

    public ResolveInfo findPreferredHome() {
        ResolveInfo preferredResolveInfo = null;
        List<ComponentName> prefActList = new ArrayList<>();
        List<IntentFilter> intentList = new ArrayList<>();
        // Stops at the first package reporting any preferred activity, even one that is not for
        // home.
        for (int i = 0; i < resolveCount; ++i) {
            preferredResolveInfo = resolveInfos.get(i);
            intentList = new ArrayList<>();
            prefActList = new ArrayList<>();
            packageManager.getPreferredActivities(intentList, prefActList, preferredResolveInfo.activityInfo.packageName);
            if (prefActList.size() > 0)
                break;
        }

        // Only that package's filters are tested. E.g. with three home apps where the second holds
        // a non-home preference, the result is null and the third is never checked; with no home
        // apps, or none with preferences, the result is also null.
        for (int i = 0; i < intentList.size(); ++i) {
            IntentFilter currentIntent = intentList.get(i);
            if (currentIntent.hasCategory(Intent.CATEGORY_HOME)) {
                return preferredResolveInfo;
            }
        }
        return null;
    }
}
