/*
 * Tints the status bar behind an activity. Below Honeycomb both public methods return at once.
 * From KitKat on they first set the window's translucent-status flag. Then a ResetFontSettings
 * object enables the tint with either the title-bar color or the given color.
 */
package com.bramenex.launcher;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.bramenex.R;

/**
 * StatusBarUtil - Utilitário para barra de status
 */
public class StatusBarUtil {

    public static void applyStatusBarTint(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentFlag(activity, true);
        }

        ResetFontSettings settings = new ResetFontSettings(activity);
        settings.setTintEnabled(true);
        settings.setTintColor(activity.getResources().getColor(R.color.bg_titlebar));
    }

    public static void applyStatusBarColor(Activity activity, int color, boolean translucent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentFlag(activity, true);
        }

        ResetFontSettings settings = new ResetFontSettings(activity);
        settings.setTintEnabled(true);
        settings.setTintColor(color);

        // translucent only decides whether setStatusBarMode is called; on KitKat and later the
        // window flag is set either way.
        if (translucent) {
            settings.setStatusBarMode(true, activity);
        }
    }

    /**
     * Reads, changes and writes back the window attributes, so only the translucent-status bit
     * changes and all other flags are kept.
     */
    @TargetApi(19)
    private static void setTranslucentFlag(Activity activity, boolean translucent) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (translucent) {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        window.setAttributes(params);
    }
}
