package com.bramenex;

import android.text.TextUtils;

import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;

class LoadAppsTask implements Runnable {
    final AppListLoader loader;
    final String target;

    LoadAppsTask(AppListLoader loader, String target) {
        this.loader = loader;
        this.target = target;
    }

    @Override
    public void run() {
        try {
            NoSortHashtable appTable = SystemInfo.getAppTable(loader.context);
            appTable.remove("com.bramenex:com.bramenex.WelcomeActivity");
            boolean frequentMode = BooleanUtils.toBoolean(Setting.readSettingText(loader.context, "OftenUsedAppFlag", true));
            if (TextUtils.isEmpty(target) || target.equals(loader.currentKey)) {
                loader.loadApps(appTable, 2, frequentMode, target);
                if (TextUtils.isEmpty(target) || target.equals(loader.currentKey)) {
                    loader.handler.post(new ApplyResultTask(this));
                }

            }
        } catch (Exception ex) {
        }
    }
}
