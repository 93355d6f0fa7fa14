package com.bramenex;

import android.text.TextUtils;

class ApplyResultTask implements Runnable {
    final LoadAppsTask task;

    ApplyResultTask(LoadAppsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if ((TextUtils.isEmpty(this.task.target) || this.task.target.equals(this.task.loader.currentKey))) {
            this.task.loader.showApps(this.task.target);
        }
    }
}
