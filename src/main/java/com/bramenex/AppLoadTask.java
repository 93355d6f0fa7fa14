/*
 * Background job that builds a category's app list for a search key. It then posts an
 * AppLoadCallback to the category's handler, so the display is updated on that handler's thread.
 */
package com.bramenex;

import android.text.TextUtils;

import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;

class AppLoadTask implements Runnable {
    final AppCategory category;
    final String key;
    final boolean refresh;
    AppLoadTask(AppCategory appCategory, String key, boolean refresh) {
        this.category = appCategory;
        this.key = key;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        try {
            NoSortHashtable apps = SystemInfo.getAppTable(category.context);
            // the table is shared: the -1 screen's request may be reading it meanwhile
            synchronized (apps) {
                // Removes one entry by its package:class key so that it is left out of the built
                // list.
                apps.remove("com.bramenex:com.bramenex.WelcomeActivity");
            }

            boolean oftenUsed = BooleanUtils.toBoolean(Setting.readSettingText(category.context, "OftenUsedAppFlag", true));

            // Stop as soon as another key has been requested meanwhile
            if (TextUtils.isEmpty(key) || key.equals(category.currentKey)) {
                category.buildAppList(apps, 2, oftenUsed, key);
                // Checked again after the build, which can take time, so that a result for a key
                // replaced in the meantime is not posted.
                if (TextUtils.isEmpty(key) || key.equals(category.currentKey)) {
                    category.handler.post(new AppLoadCallback(this));
                }
            }
        } catch (Exception e) {
        }
    }
}
