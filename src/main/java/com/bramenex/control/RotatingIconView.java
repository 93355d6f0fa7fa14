/*
 * A desktop tile that shows one of four icons, switches to the next every 5 seconds and acts on a
 * tap according to the icon currently shown. A Handler-posted runnable advances frameIndex and
 * reloads the ImageView through Glide. The attach and detach callbacks restart or stop that
 * runnable. Taps from a logged-out user open the login instead of the icon's action.
 */
package com.bramenex.control;

import android.content.Context;
import android.os.Handler;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.AppUtils;
import com.bramenex.task.AppConfig;
import com.sollanix.control.ClickCallback;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

/**
 * 桌面小块容器 一快logo在桌面上跳动
 * 点击进入
 */
public class RotatingIconView extends AbsoluteLayout implements ClickCallback {
    private Context context;
    private LayoutParams layoutParams;
    private Handler handler = new Handler();
    private ImageView iconView;
    /**
     * Counts rotations. iconIndex = frameIndex % 4 picks both the shown icon and the tap action,
     * so the two always agree.
     */
    private int frameIndex = 0;
    private Handler iconViewHandler = new Handler();

    /**
     * Order matters: onClick maps index 0 to the recharge window, 1 and 3 to mobile-circle tabs 2
     * and 4, and 2 to the turntable URL.
     */
    private int[] iconResIds = new int[]{
            R.drawable.task_charge,
            R.drawable.task_red,
            R.drawable.task_turn,
            R.drawable.icon_wangka,
    };

    private int iconIndex = 0;
    private Runnable rotateRunnable;

    public RotatingIconView(Context context, LayoutParams layoutParams) {
        super(context);
        this.context = context;
        this.layoutParams = layoutParams;
        setLayoutParams(layoutParams);

        startIconRotation();

        refreshLayout();
        onCancel();
    }

    private void refreshLayout() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onClick() {
        // 未登录时先打开登录
        if(!Setting.isLoggedInState(context)){
            // Not logged in: switch to mobile-circle tab 1 and show the login, skipping the icon
            // action.
            WindowLauncher.showMobileCircleTab(context,1);
            com.bramenex.mobilecircle.tool.MobileToolUtils.showLogin(context);
            return;
        }
        // iconIndex starts at 0, matching the first icon placed before any rotation.
        if (iconIndex == 0) {
            AppUtils.showRechargeWindow(context);
        } else if (iconIndex == 1) {
            WindowLauncher.showMobileCircleTab(context, 2);
        } else if (iconIndex == 2) {
            AppIntents.openUrl(context, AppIntents.appendUserParams(AppConfig.turntableUrl));
        } else if (iconIndex == 3) {
            WindowLauncher.showMobileCircleTab(context, 4);
        }
    }

    @Override
    public void onShow() {
        refreshLayout();
    }

    @Override
    public void onDismiss() {
        ToastUtils.show(context.getString(R.string.recycle_delete_icon));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before posting keeps a single pending rotation even though the constructor
        // already posted one; each attach restarts the 5-second wait.
        if (rotateRunnable != null) {
            iconViewHandler.removeCallbacks(rotateRunnable);
            iconViewHandler.postDelayed(rotateRunnable, 5000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops rotation while the view is off-window, so the runnable does not keep reloading a
        // detached view.
        if (rotateRunnable != null) {
            iconViewHandler.removeCallbacks(rotateRunnable);
        }
        super.onDetachedFromWindow();
    }

    /**
     * 图标切换的主要逻辑
     */
    private void startIconRotation() {
        iconView = com.bramenex.Setting.addResImageView(context, this, iconResIds[0], 0, 0, layoutParams.width, layoutParams.height);
        rotateRunnable = new Runnable() {
            @Override
            public void run() {
                // Returning here without reposting ends the rotation while the launcher is
                // finishing or destroyed; only a later attach starts it again.
                if (context == null || Launcher.getInstance(context).isDestroyed() || Launcher.getInstance(context).isFinishing())
                    return;
                frameIndex++;
                iconIndex = frameIndex % iconResIds.length;
                Glide.with(context).load(iconResIds[iconIndex]).into(iconView);
                // Reposts itself, giving a fixed 5000 ms period on the thread whose looper the
                // handler was created with.
                iconViewHandler.postDelayed(this, 5000);
            }
        };
        iconViewHandler.postDelayed(rotateRunnable, 5000);
    }
}
