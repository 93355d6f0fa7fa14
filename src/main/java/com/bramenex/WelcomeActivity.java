/*
 * Entry screen. A golden member goes straight to Launcher. Anyone else sees either the
 * terms-agreement panel or, once the terms were accepted, the welcome image with a splash ad.
 * Accepting the terms stores a "hasAgreedLaw" setting and opens Launcher. The ad handler, created
 * only on the agreed path, is driven from onResume, onStop and onDestroy.
 */
package com.bramenex;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bramenex.ad.AdPageHandler;
import com.bramenex.ad.SplashAd;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.AppUtils;
import com.bramenex.task.AppConfig;
import com.sollanix.control.CommonDialog;
import com.sollanix.mobiletool.ActivitySetup;
import com.sollanix.mobiletool.StatusBarUtils;
import com.sollanix.mobiletool.ToastUtils;

public class WelcomeActivity extends Activity {

    @BindView(R.id.rl_add)
    RelativeLayout rlAdd;
    @BindView(R.id.iv_welcome)
    ImageView iv_welcome;
    @BindView(R.id.tv_disagree)
    TextView tv_disagree;
    @BindView(R.id.tv_agree)
    TextView tv_agree;
    @BindView(R.id.iv_Law)
    FrameLayout iv_Law;

    AdPageHandler adManager;

    /**
     * Removed from iv_welcome's queue in onDestroy, so it cannot start Launcher after the activity
     * is gone.
     */
    Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            launchLauncher();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status bar and activity setup are applied before super.onCreate.
        StatusBarUtils.setStatusBar(this, true, 0);
        ActivitySetup.apply(this);
        super.onCreate(savedInstanceState);
        Setting.applyWindowFlags(this);
        // This returns before setContentView, so the bound views stay null on this path; that is
        // why onDestroy checks them for null.
        if (com.sollanix.mobiletool.Setting.loadUserInfo(this).isGoldenMember()) {
            launchLauncher();
            return;
        }
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);


        // The default "false" sends a first launch to the agreement panel.
        if (com.sollanix.mobiletool.Setting.readSetting(this, "hasAgreedLaw", "false").equals("true")) {
            iv_welcome.setVisibility(View.VISIBLE);
            iv_Law.setVisibility(View.GONE);
            Setting.clearAppSession(this);
            // adManager exists only on this path; every null check on it below covers the other
            // two paths.
            adManager = new SplashAd(this);
            adManager.attachAd(rlAdd);
        } else {
            iv_Law.setVisibility(View.VISIBLE);
            iv_welcome.setVisibility(View.GONE);
        }
    }

    // back is ignored on the welcome screen
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the window backgrounds when the activity is destroyed.
        this.getWindow().getDecorView().setBackground(null);
        this.getWindow().setBackgroundDrawable(null);
        if (iv_welcome != null) {
            iv_welcome.removeCallbacks(launchRunnable);
            AppIntents.recycleBackground(iv_welcome);
        }
        if (adManager != null) {
            // adManager is set to null after this call, so later lifecycle hooks skip it.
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
        if (adManager != null) adManager.onPageClosed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adManager != null) adManager.armExit();
    }

    @OnClick({R.id.tv_disagree, R.id.tv_agree, R.id.linkLaws, R.id.linkPrivate})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_disagree:
                // The toast asks the user to read and accept the terms of service and privacy
                // statement first; nothing else happens.
                ToastUtils.show("请您仔细阅读并同意《用户服务条款》、《隐私权声明》后再继续使用");
                break;
            case R.id.tv_agree:
                // Only on API levels above LOLLIPOP, and only while storage write permission is
                // not granted, a dialog explains that storage access is needed. Both of its
                // buttons call acceptLaw.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        CommonDialog dialog = new CommonDialog(WelcomeActivity.this);
                        dialog.setDialogTitle(getString(R.string.Tips));
                        dialog.setMessageText("本软件需要文件的读写权限，您需要在接下来的权限设置中接受相关权限方可继续，您确定要现在就去设置吗？");
                        dialog.setConfirmButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                acceptLaw();
                            }
                        });
                        dialog.setCancelButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                acceptLaw();
                                dialog.cancel();
                            }
                        });
                        dialog.show();
                    } else {
                        acceptLaw();
                    }
                } else {
                    acceptLaw();
                }
                break;
            case R.id.linkLaws:
                // Opens the terms page; the privacy link below works the same way with its own
                // URL.
                AppUtils.goLandActivity(this, AppConfig.lawsUrl, true);
                break;
            case R.id.linkPrivate:
                AppUtils.goLandActivity(this, AppConfig.privacyUrl, true);
                break;
        }
    }

    private void launchLauncher() {
        AppIntents.startActivityClass(this, Launcher.class);
        // finish removes this screen, so Back from Launcher does not return to it.
        finish();
    }

    private void acceptLaw() {
        // The session is cleared, then "true" is stored, so the next start takes the
        // welcome-and-ad path.
        Setting.clearAppSession(this);
        com.sollanix.mobiletool.Setting.saveSetting(WelcomeActivity.this, "hasAgreedLaw", "true");
        com.sollanix.mobiletool.Setting.readSetting(this, "hasAgreedLaw", "false").equals("true");
        launchLauncher();
    }

}
