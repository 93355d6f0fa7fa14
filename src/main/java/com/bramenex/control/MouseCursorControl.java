/*
 * Shows a dialog that hosts a web panel loaded from a server page of cursor icons, and applies the
 * icon the user picks as the launcher's mouse cursor. The constructor opens the dialog at once.
 * The panel's command listener stores the picked path in selectedPath, and the confirm handler
 * reads it. A "nomouse" pick is saved directly. Any other pick is downloaded, copied to a fixed
 * file and saved under MouseCursorPath, and then the launcher is asked to refresh the cursor.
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
import java.util.Objects;

@SuppressWarnings({"FieldCanBeLocal", "unchecked", "rawtypes"})
public class MouseCursorControl {
    private Context context;
    // Last icon path the web page reported; empty until a pick arrives, and reset to "" after a
    // download is started, so each confirm needs a fresh pick.
    private String selectedPath;

    public MouseCursorControl(Context context) {
        this.context = context;
        showSelectDialog();
    }

    private void showSelectDialog() {
        // The panel is three quarters of the screen height less a scaled margin, so it fits inside
        // the dialog whose height is set to three quarters of the screen further down.
        WebPanel mouseView = new WebPanel(context, new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, Setting.screenHeight * 3 / 4 - Setting.scaleSmall(190), 0, 0),
                Setting.buildFlagUrl(context, "/Tools/GetMouseIcon.aspx"));
        mouseView.bringToFront();
        mouseView.setTag("WebControl");
        mouseView.setCommandListener(Objects.requireNonNull(new EventPool()).new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                String command = event.getPara().toString();
                // The 10-character prefix "cmd:mouse:" is stripped, e.g. "cmd:mouse:icons/a.png"
                // gives "icons/a.png"; any other command leaves the previous pick unchanged.
                if (command.startsWith("cmd:mouse:")) selectedPath = command.substring(10);
            }
        });
        mouseView.setBackgroundColor(Color.TRANSPARENT);
        // Both the panel and its inner web view are made transparent so the dialog's own
        // background shows through.
        mouseView.webView.setBackgroundColor(Color.TRANSPARENT);

        final CommonDialog dialog = new CommonDialog(context);
        dialog.setIconId(R.drawable.icon_alert);
        dialog.setDialogTitle(context.getString(R.string.ex_mouse_select));
        dialog.setMessageText("");
        dialog.setConfirmButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, final int arg1) {
                // Confirming with no pick shows the title text as a toast and returns without
                // cancelling, so the dialog stays open because auto-dismiss is off.
                if (TextUtils.isEmpty(selectedPath)) {
                    Setting.showToast(context, context.getString(R.string.ex_mouse_select));
                    return;
                }

                // Any path containing "nomouse.png" means no cursor: a marker value is saved
                // instead of downloading anything.
                if (selectedPath.contains("nomouse.png")) {
                    Setting.saveSetting(context, "MouseCursorPath", "nomouse");
                    Launcher.getInstance(context).updateMouseCursor();
                    arg0.cancel();
                    return;
                }

                // 下载
                downloadAndApply(selectedPath);
                // The download got its own copy of the path, so clearing the field here does not
                // affect it.
                selectedPath = "";
                arg0.cancel();
            }
        });
        dialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, final int arg1) {
                arg0.cancel();
            }
        });
        dialog.setView(mouseView);
        // With auto-dismiss off, each button closes the dialog itself, which is what lets the
        // empty-pick check keep it open.
        dialog.setAutoDismiss(false);
        dialog.setCancelable(true);
        dialog.setHeight(Setting.screenHeight * 3 / 4);
        dialog.show();
    }

    // The parameter shadows the field of the same name; only the argument value is used here.
    private void downloadAndApply(String selectedPath) {
        FileDownloader downloader = new FileDownloader(context, selectedPath, context.getString(R.string.ex_mouse_download));
        downloader.setListener(Objects.requireNonNull(new EventPool()).new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                String mouseFile = event.getPara().toString();
                FileCopier copier = new FileCopier();
                try {
                    // A fixed file name in the storage directory means each new cursor overwrites
                    // the last, and the setting points at this copy rather than the downloader's
                    // file.
                    File dstFile = new File(Setting.storageDir + "mouse_cursor.png");
                    copier.copyFile(new File(mouseFile), dstFile);
                    Setting.saveSetting(context, "MouseCursorPath", dstFile.getAbsolutePath());
                    Launcher.getInstance(context).updateMouseCursor();
                } catch (Exception e) {
                    // If the copy fails, the exception text is shown as a toast and the saved
                    // cursor setting is left as it was.
                    Setting.showToast(context, e.toString());
                }
            }
        });
    }
}
