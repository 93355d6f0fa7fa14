/*
 * Gives the ad classes the app context, the main handler and a helper that runs code on the main
 * thread, comparing thread ids.
 */
package com.bramenex.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

import com.bramenex.Setting;
import com.bramenex.launcher.Launcher;

public class AppRuntime {
    public static Context getAppContext() {
        return Launcher.instance;
    }
    public static Handler getMainHandler() {
        return Setting.getMainHandler();
    }

    public static int getMainThreadId() {
        return Setting.getMainThreadId();
    }
    public static boolean isMainThread() {
        int mid = getMainThreadId();
        int cur = Process.myTid();
        // Compares the calling thread's id from Process.myTid with the id Setting recorded.
        return mid == cur;
    }
    public static void runOnMainThread(Runnable r) {
        // Runs inline when already on the main thread; otherwise the runnable is posted and runs
        // later.
        if (isMainThread())
            r.run();
        else
            getMainHandler().post(r);
    }
}
