/*
 * Shows a dialog in which the user picks an effect image from a web panel, then saves the choice
 * as a setting and asks the launcher to refresh. Constructing the object opens the dialog at once.
 * Clicks inside the web panel arrive as command strings and set selectedEffect, which the confirm
 * button then reads. A choice containing "noeffect.png" saves the "noeffect" marker; any other
 * choice is downloaded, copied to a fixed file in the storage folder, and that file's absolute
 * path is saved.
 */
package com.bramenex.control;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.FileDownloader;
import com.sollanix.mobiletool.FileCopier;
import com.sollanix.mobiletool.Setting;

import java.io.File;

public class MobileEffect {
    private Context context;
    /**
     * Holds the text after the "cmd:effects:" prefix of the last icon clicked; null or empty means
     * nothing has been chosen yet.
     */
    private String selectedEffect;

    public MobileEffect(Context context) {
        this.context = context;
        showEffectDialog();
    }

    private void showEffectDialog() {
        WebPanel web = new WebPanel(this.context, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0), Setting.buildFlagUrl(this.context, "/Tools/GetEffectIcon.aspx"));
        web.bringToFront();
        web.setTag("WebControl");
        web.setCommandListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                String commandStr = event.getPara().toString();
                // 点击图标
                if (!commandStr.startsWith("cmd:effects:")) {
                    return;
                }
                // Index 12 is the length of "cmd:effects:", so "cmd:effects:a.png" yields "a.png";
                // commands without that prefix leave the choice unchanged.
                selectedEffect = commandStr.substring(12);
            }
        });
        web.setBackgroundColor(Color.TRANSPARENT);
        web.webView.setBackgroundColor(Color.TRANSPARENT);
        // 效果选择对话框
        CommonDialog commonDialog = new CommonDialog(this.context);
        commonDialog.setIconId(R.drawable.icon_alert);
        commonDialog.setDialogTitle(this.context.getString(R.string.ex_mobileeffect_select));
        commonDialog.setMessageText("");
        // 确认按钮事件，应用选中的效果
        commonDialog.setConfirmButton(this.context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no choice, a toast repeats the select prompt and the dialog stays open,
                // because auto-dismiss is off.
                if (TextUtils.isEmpty(selectedEffect)) {
                    Setting.showToast(context, context.getString(R.string.ex_mobileeffect_select));
                    return;
                }
                else if (selectedEffect.contains("noeffect.png")) {
                    Setting.saveSetting(context, "MobileEffectPath", "noeffect");
                    Launcher.getInstance(context).refreshMobileEffect();
                    dialog.cancel();
                }
                else {
                    applyEffect(selectedEffect);
                    // Cleared once the download has started; the noeffect branch leaves the choice
                    // set.
                    selectedEffect = "";
                    dialog.cancel();
                }
            }
        });
        // 取消按钮事件
        commonDialog.setCancelButton(this.context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        commonDialog.setView(web);
        // Auto-dismiss is off so the confirm handler decides when to close; each accepted branch
        // calls cancel itself.
        commonDialog.setAutoDismiss(false);
        commonDialog.setCancelable(true);
        commonDialog.setHeight(Setting.scaleDp(490,false));
        commonDialog.show();
    }

    /**
     * The argument is passed to the downloader as its source; the listener receives the local path
     * of the fetched file.
     */
    private void applyEffect(String html) {
        FileDownloader downloader = new FileDownloader(this.context, html, this.context.getString(R.string.ex_mobileeffect_download));
        downloader.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                String filePath = event.getPara().toString();
                FileCopier fileCopier = new FileCopier();
                try {
                    // Every effect is copied to the same target name, so the saved path is the
                    // same whatever effect is chosen.
                    File targetFile = new File(Setting.storageDir + "mobile_effect.png");
                    fileCopier.copyFile(new File(filePath), targetFile);
                    Setting.saveSetting(context, "MobileEffectPath", targetFile.getAbsolutePath());
                    Launcher.getInstance(context).refreshMobileEffect();
                }
                catch (Exception e) {
                    // If the copy throws, the setting is not saved and the launcher is not
                    // refreshed; only the exception text is shown.
                    Setting.showToast(context, e.toString());
                }
            }
        });
    }
}
