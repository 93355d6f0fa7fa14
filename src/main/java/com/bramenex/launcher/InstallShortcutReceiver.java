/*
 * Handles the install-shortcut broadcast by creating the shortcut on the screen given by the
 * current mode. This is done twice, once each for the values 1 and 2 passed to findFreeCellAt and
 * hasShortcut. Each placement is skipped when a matching shortcut already exists, and any
 * exception is logged rather than thrown.
 */
package com.bramenex.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.sollanix.mobiletool.Setting;

public class InstallShortcutReceiver extends BroadcastReceiver {

    public static String ignoredNames = "";

    @Override
    public void onReceive(Context context, Intent data) {
        try {
            if (!"com.android.launcher.action.INSTALL_SHORTCUT".equals(data.getAction())) {
                return;
            }
            String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

            // This is a substring match. For example, a name "Map" is ignored when ignoredNames
            // contains "Maps".
            if (!TextUtils.isEmpty(ignoredNames) && !TextUtils.isEmpty(name) && ignoredNames.contains(name))
                return;
            int screen = Launcher.getMode();
            Intent intent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            // A shortcut intent with no action is given ACTION_VIEW before the duplicate checks.
            if (intent != null && intent.getAction() == null) {
                intent.setAction(Intent.ACTION_VIEW);
            }
            if (Setting.buttonWidth <= 0)
                Setting.initStatusAndSizes(context);
            // The same generated label is used for both placements.
            String title = Setting.randomDigits(6);
            CellLayout.CellInfo mCellInfo = com.bramenex.Setting.findFreeCellAt(screen, 1, true);
            // A spanX of 0 (the unfilled cell findFreeCellAt returns) means there is no free cell.
            // Returning here also skips the second placement.
            if (mCellInfo.spanX == 0)
                return;
            mCellInfo.label = title;
            if (!LauncherModel.hasShortcut(context, intent,
                    screen, 1))
                Launcher.createShortcutItem(context, data, mCellInfo, true);
            mCellInfo = com.bramenex.Setting.findFreeCellAt(screen, 2, true);
            if (mCellInfo.spanX == 0)
                return;
            mCellInfo.label = title;
            if (!LauncherModel.hasShortcut(context, intent,
                    screen, 2))
                Launcher.createShortcutItem(context, data, mCellInfo, true);
        } catch (Exception e) {
            Log.e("InstallShortcutReceiver", "Failed to install shortcut", e);
        }
    }


}
