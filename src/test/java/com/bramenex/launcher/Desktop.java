package com.bramenex.launcher;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bramenex.TestApp;

/**
 * What the desktop tests share: rows added to the desktop database, finding icons, touching and
 * dragging like a finger, reading the moban table.
 */
public final class Desktop {

    private Desktop() {
    }

    /** Stores the item as a desktop row on the screen's cell (the current orientation) and reloads the desktop. */
    static void add(Launcher launcher, ItemInfo item, int screen, int cellX, int cellY) {
        LauncherModel.insertItem(launcher, item, -100L, screen, com.sollanix.mobiletool.Setting.getScreenOrientation(),
                cellX, cellY, false);
        launcher.refreshDesktop();
    }

    /** Stores a desktop row "android.customwidget.TYPE" (a side-bar widget) in the first free cell and reloads the desktop. */
    public static void addSideBar(Launcher launcher, String type) {
        addSideBar(launcher, type, "7");
    }

    /** The same, with the slot's title (the widget id that the desktop database gives each slot). */
    static void addSideBar(Launcher launcher, String type, String title) {
        CellLayout.CellInfo cell = com.bramenex.Setting.findFreeCellAt(Launcher.getMode(),
                com.sollanix.mobiletool.Setting.getScreenOrientation(), true);
        ShortcutInfo info = new ShortcutInfo();
        info.title = title;
        info.intent = new Intent("android.customwidget." + type);
        info.itemType = 10002;
        info.isFixed = true;
        info.isShown = true;
        info.spanX = 1;
        info.spanY = 1;
        add(launcher, info, Launcher.getMode(), cell.cellX, cell.cellY);
        TestApp.idle();
    }

    /** Presses on the view, holds it, moves to the target's centre (or the desktop's) and lifts. */
    static void drag(Launcher launcher, View from, View to) {
        drag(launcher, from, to == null ? new int[]{launcher.workspace.getWidth() / 2, launcher.workspace.getHeight() / 2} : centre(to));
    }

    /** The same, to a point of the screen. */
    public static void drag(Launcher launcher, View from, int[] b) {
        int[] a = centre(from);
        long down = SystemClock.uptimeMillis();
        touch(launcher, down, MotionEvent.ACTION_DOWN, a[0], a[1]);
        assertTrue(from.performLongClick());
        touch(launcher, down, MotionEvent.ACTION_MOVE, (a[0] + b[0]) / 2, (a[1] + b[1]) / 2);
        touch(launcher, down, MotionEvent.ACTION_MOVE, b[0], b[1]);
        touch(launcher, down, MotionEvent.ACTION_MOVE, b[0] + 1, b[1]);
        touch(launcher, down, MotionEvent.ACTION_UP, b[0] + 1, b[1]);
        TestApp.idle();
    }

    public static void touch(Launcher launcher, long down, int action, int x, int y) {
        MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        launcher.dispatchTouchEvent(ev);
        ev.recycle();
    }

    public static int[] centre(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return new int[]{loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    /** The item on the first desktop page whose intent contains this text, or null. */
    static View item(Launcher launcher, String intentPart) {
        ViewGroup page = (ViewGroup) launcher.workspace.getChildAt(0);
        for (int i = 0; i < page.getChildCount(); i++) {
            Object tag = page.getChildAt(i).getTag();
            if (tag instanceof ShortcutInfo && ((ShortcutInfo) tag).intent != null
                    && ((ShortcutInfo) tag).intent.toUri(0).contains(intentPart)) {
                return page.getChildAt(i);
            }
        }
        return null;
    }

    /** The desktop icon of this desktop function code. */
    static View icon(Launcher launcher, String code) {
        View v = item(launcher, "android.wincustome." + code + ";");
        if (v == null) {
            throw new AssertionError("no icon " + code);
        }
        return v;
    }

    static int rows(Launcher launcher, String where) {
        Cursor c = launcher.getContentResolver().query(MobanContract.CONTENT_URI, null, where, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
