package com.bramenex.launcher;

import android.content.Intent;

import com.bramenex.TestApp;
import com.sollanix.mobiletool.Setting;

/** Puts a side-bar widget on the desktop for the control tests, as the default desktop's rows are put there. */
public final class ControlDesk {

    private ControlDesk() {
    }

    /** Stores a desktop row "android.customwidget.TYPE" in the first free cell and reloads the desktop. */
    public static void addSideBar(Launcher launcher, String type) throws InterruptedException {
        int direction = Setting.getScreenOrientation();
        CellLayout.CellInfo cell = com.bramenex.Setting.findFreeCellAt(Launcher.getMode(), direction, true);
        ShortcutInfo info = new ShortcutInfo();
        info.title = "7";
        info.intent = new Intent("android.customwidget." + type);
        info.itemType = 10002;
        info.isFixed = true;
        info.isShown = true;
        info.spanX = 1;
        info.spanY = 1;
        LauncherModel.insertItem(launcher, info, -100L, Launcher.getMode(), direction, cell.cellX, cell.cellY, false);
        launcher.refreshDesktop();
        TestApp.idle();
    }
}
