/*
 * Lets the user pick an app's icon from a web page shown inside a dialog, then applies it. The web
 * panel's command listener records the most recent selection. Confirming either deletes the stored
 * icon or downloads the chosen image. The download listener passes the temporary file path to
 * saveIcon, which decodes and rescales it, writes it as PNG to getIconPath, deletes the temporary
 * file and asks the launcher to reapply the app's info. Constructing the object is enough to open
 * the dialog.
 */
package com.bramenex;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.AbsoluteLayout;

import com.bramenex.control.WebPanel;
import com.bramenex.launcher.Launcher;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.FileDownloader;
import com.sollanix.mobiletool.Setting;

import java.io.File;

public class AppIconPicker {
    /**
     * Last value reported by the web panel; it is cleared once a download starts, so a later
     * confirm needs a fresh pick.
     */
    private String selectedIcon;
    private Context context;
    private String appKey;
    private String appType;
    private boolean refresh;

    public AppIconPicker(Context context, String appKey, String appType, boolean refresh) {
        this.context = context;
        this.appKey = appKey;
        this.appType = appType;
        this.refresh = refresh;
        showIconDialog();
    }

    private void downloadIcon(String url) {
        // Drops the first four characters of the reported selection; the rest is used as the
        // download URL.
        String realUrl = url.substring(4);
        FileDownloader fileDownloader = new FileDownloader(context, realUrl, context.getString(R.string.ex_mobileeffect_download));
        fileDownloader.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent msg) {
                // The event parameter is treated as the local path of the downloaded file and
                // becomes the temporary input to saveIcon.
                String fileUrl = msg.getPara().toString();
                saveIcon(fileUrl);
            }
        });
    }

    private void showIconDialog() {
        // Panel height is three quarters of the screen minus scaleSmall(140), which keeps it below
        // the dialog height set further down; on a 1600-pixel screen that is 1200 minus the scaled
        // 140.
        WebPanel webPanel = new WebPanel(context,
                new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        Setting.screenHeight * 3 / 4 - Setting.scaleSmall(140), 0, 0),
                Setting.buildFlagUrl(context, "Tools/SearchPngIcon.aspx"));
        webPanel.bringToFront();
        webPanel.setTag("WebControl");
        webPanel.setCommandListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent msg) {
                Object temp = msg.getPara();
                selectedIcon = temp.toString();
            }
        });
        webPanel.setBackgroundColor(Color.TRANSPARENT);
        webPanel.webView.setBackgroundColor(Color.TRANSPARENT);
        CommonDialog dialog = new CommonDialog(context);
        dialog.setIconId(R.drawable.icon_alert);
        dialog.setDialogTitle(context.getString(R.string.MenuUpdateAppIconOnline));
        dialog.setMessageText("");
        dialog.setConfirmButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With autoDismiss off, the dialog stays open here so the user can still pick an
                // icon.
                if (TextUtils.isEmpty(selectedIcon)) {
                    Setting.showToast(context, context.getString(R.string.ex_icon_select));
                } else if (selectedIcon.contains("cmd:default")) {
                    File file = new File(getIconPath());
                    file.delete();
                    Launcher.getInstance(context).applySystemInfo(appKey, appType, refresh);
                    dialog.cancel();
                } else {
                    downloadIcon(selectedIcon);
                    selectedIcon = "";
                    dialog.cancel();
                }

            }
        });
        dialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.setView(webPanel);
        dialog.setAutoDismiss(false);
        dialog.setCancelable(true);
        dialog.setHeight(Setting.screenHeight * 3 / 4);

        dialog.show();
    }

    private void saveIcon(String iconPath) {
        try {
            File file = new File(iconPath);
            Bitmap icon = loadBitmap(iconPath);
            // A missing or undecodable download yields null, but the temporary file is still
            // removed and a failure toast is shown.
            if (icon == null) {
                file.delete(); //删除临时文件
                Setting.showToast(context, context.getString(R.string.operation_fail));
                return;
            }
            Setting.saveBitmapPng(icon, getIconPath());
            file.delete(); //删除临时文件
            Launcher.getInstance(context).applySystemInfo(appKey, appType, refresh);
        } catch (Exception err) {
            new File(iconPath).delete(); //删除临时文件
            Setting.showToast(context, err.toString());
        }
    }

    /**
     * Apps with an empty appType use the PNG cache path keyed by appKey, and the rest use the
     * launch icon path for key and type. appType must be non-null because equals is called on it.
     */
    public String getIconPath() {
        if (this.appType.equals(""))
            return Setting.buildPngCachePath(appKey);
        else
            return Setting.getLaunchIconPath(appKey, appType);
    }

    /**
     * Treats its argument as a file path and decodes it scaled to size96 by size96; returns null
     * when the file does not exist or decoding throws.
     */
    public static Bitmap loadBitmap(String appKey) {
        File file = new File(appKey);
        if (file.exists()) {
            try {
                return Setting.decodeScaledFile(appKey, Setting.size96, Setting.size96);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
}
