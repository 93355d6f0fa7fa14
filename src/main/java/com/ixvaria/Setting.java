/*
 * On creation it loads config, user info and display metrics; on a configuration change it
 * re-inits config, applies a null user info, then rebuilds ServerUrls from the reloaded roots.
 */
package com.ixvaria;

import android.content.res.Configuration;

import com.sollanix.data.UserInfo;

/**
 * 应用配置
 */
public class Setting extends com.sollanix.mobiletool.Setting {
    @Override
    public void onCreate() {
        super.onCreate();
        initConfig();
        loadUserInfo(this);
        readDisplayMetrics(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initConfig();
        applyUserInfo((UserInfo) null);
        ServerUrls.refreshUrls();
    }
}
