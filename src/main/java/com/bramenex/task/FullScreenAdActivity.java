/*
 * Full-screen splash-ad activity. onCreate sets a transparent status bar, inflates the welcome
 * layout, binds rlAdd, initializes settings and attaches a SplashAd to that container. The back
 * key does nothing on this screen. Lifecycle callbacks pass on to the ad manager: onResume calls
 * onPageClosed, onStop calls armExit, and onDestroy calls showAd and then drops the manager.
 */
package com.bramenex.task;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bramenex.R;
import com.bramenex.Setting;
import com.bramenex.ad.SplashAd;
import com.sollanix.mobiletool.ActivitySetup;
import com.sollanix.mobiletool.StatusBarUtils;

public class FullScreenAdActivity extends Activity {
    @BindView(R.id.rl_add)
    RelativeLayout rlAdd;
    SplashAd adManager;

    public FullScreenAdActivity() {
        new Runnable() {
            @Override
            public void run() {
                onAdFinished();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status bar and activity setup run before super.onCreate and before any content is set.
        StatusBarUtils.setStatusBar(this, true, Color.TRANSPARENT);
        ActivitySetup.apply(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        Setting.initSettings(this);

        adManager = new SplashAd(this);
        // splashTimeout is static, so this value of 20000 applies to every SplashAd. It is set
        // after this instance is made but before attachAd.
        SplashAd.splashTimeout = 20000;
        adManager.attachAd(rlAdd);
    }

    private void onAdFinished() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears both window backgrounds so their drawables are dropped when the activity is torn
        // down.
        getWindow().getDecorView().setBackground(null);
        getWindow().setBackgroundDrawable(null);

        if (adManager != null) {
            adManager.showAd();
            adManager = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adManager != null) {
            adManager.onPageClosed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adManager != null) {
            adManager.armExit();
        }
    }
}
