/*
 * Runs after an AppLoadTask has built a list and hands the result to the category, either to show
 * it or to refresh it.
 */
package com.bramenex;

import android.text.TextUtils;

class AppLoadCallback implements Runnable {
    final AppLoadTask task;
    AppLoadCallback(AppLoadTask appLoadTask) {
        this.task = appLoadTask;
    }

    @Override
    public void run() {
        // A result for a key that is no longer current is dropped. An empty key is always
        // accepted.
        if (!TextUtils.isEmpty(task.key) && !task.key.equals(task.category.currentKey)) {
            return;
        }
        if (!task.refresh) {
            task.category.showApps(task.key);
        } else {
            task.category.refreshApps(task.key);
        }
        task.category.loading = false;
    }
}
