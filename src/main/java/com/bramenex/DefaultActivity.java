/*
 * Handles first-run setup. If the installed marker is not set, it loads settings, tries to start
 * Launcher as home through HomeAppManager, and records the marker. It then opens the system
 * Settings screen for picking a preferred home app, proposing this app's Launcher, and shows a
 * toast at the top with the step text. When the marker is already set, it finishes at once. The
 * active flag and onSaveInstanceState end the activity as soon as it is resumed after a pause or
 * asked to save state.
 */
package com.bramenex;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.AppInstallChecker;
import com.sollanix.mobiletool.ToastUtils;

public class DefaultActivity extends Activity {
    /**
     * Cleared in onPause. onResume finishes the activity whenever this is false, which means on
     * any resume after the first pause.
     */
    boolean active = true;

    @Override
    public void onBackPressed() {
        // Ignores back presses while the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppInstallChecker.isInstalled(this)) {
            try {
                Setting.initSettings(this);
            } catch (Exception e) {
            }
            // The default-launcher steps run on every first run, after initSettings.
            {
                PackageManager pm = this.getPackageManager();
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                HomeAppManager manager = new HomeAppManager(pm, am);
                //设置默认启动器，启动指定页面
                try {
                    // Starts Launcher as home only when a default home activity is reported.
                    if (manager.getDefaultHomeActivity() != null) {
                        manager.startActivityAsHome(this, Launcher.class);
                    }
                } catch (Exception e1) {
                }
                try {
                    // Recording the marker sends later launches into the finish branch.
                    AppInstallChecker.markInstalled(this, getClass().getName(), true);
                } catch (Exception e1) {
                }

                try {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_MAIN);
                    intentFilter.addCategory(Intent.CATEGORY_HOME);
                    // The intent carries ACTION_MAIN with CATEGORY_HOME, the same pair the filter
                    // holds, so the Settings screen applies the preference to home launches.
                    Intent intent = new Intent(intentFilter.getAction(0));

                    if (intentFilter.countCategories() > 0 && !TextUtils.isEmpty(intentFilter.getCategory(0))) {
                        intent.addCategory(intentFilter.getCategory(0));
                    }
                    Intent nhmIntent = new Intent();
                    nhmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Targets the system Settings preferred-app activity. The extras carry the
                    // intent, the filter, the label, the package and the Launcher class to
                    // register. The new-task flag is needed because the activity is started from
                    // the application context.
                    nhmIntent.setClassName("com.android.settings",
                            "com.android.settings.Settings$PreferredSettingsActivity");
                    nhmIntent.putExtra("preferred_app_intent", intent);
                    nhmIntent.putExtra("preferred_app_intent_filter", intentFilter);
                    nhmIntent.putExtra("preferred_app_label",
                            getString(R.string.set_default_launcher_step, getApplicationInfo().loadLabel(getPackageManager())));
                    nhmIntent.putExtra("preferred_app_package_name", this.getPackageName()); // 包名
                    nhmIntent.putExtra("preferred_app_class_name", Launcher.class.getName()); // 要激活的类
                    nhmIntent.putExtra("is_user_confirmed", true);
                    getApplicationContext().startActivity(nhmIntent);
                } catch (Exception e1) {
                }
            }
            ToastUtils.showToastWithGravity(getString(R.string.set_default_launcher_step, getApplicationInfo().loadLabel(getPackageManager())), Gravity.TOP);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!active) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Finishes whenever the system asks to save state, so the activity does not outlive a trip
        // to the background.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
