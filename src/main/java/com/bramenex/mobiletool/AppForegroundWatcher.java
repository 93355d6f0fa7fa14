/*
 * Tells a listener when the app as a whole enters or leaves the foreground, by counting started
 * activities through lifecycle callbacks registered on the Application. watch stores the listener
 * that these callbacks read. onActivityStarted raises the count and fires onForeground when it
 * goes from 0 to 1. onActivityStopped lowers it and fires onBackground when it returns to 0.
 */
package com.bramenex.mobiletool;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppForegroundWatcher {
    /**
     * The callbacks read this on every start and stop; while it is null the count still changes
     * but no one is told.
     */
    private ForegroundListener listener;

    public interface ForegroundListener {
        void onForeground();
        void onBackground();
    }

    /**
     * Call this before any activity starts: the count begins at zero and sees only the starts and
     * stops that follow registration.
     */
    public void watch(Application application, ForegroundListener listener) {
        this.listener = listener;
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                private int activityCount = 0;

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

                @Override
                public void onActivityStarted(Activity activity) {
                    // Example: A starts (1, foreground), B starts (2), A stops (1), B stops (0,
                    // background); moving between activities never fires either event.
                    activityCount++;
                    if (activityCount == 1 && listener != null) {
                        listener.onForeground();
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {}
                @Override
                public void onActivityPaused(Activity activity) {}

                @Override
                public void onActivityStopped(Activity activity) {
                    activityCount--;
                    if (activityCount == 0 && listener != null) {
                        listener.onBackground();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
                @Override
                public void onActivityDestroyed(Activity activity) {}
            };
}
