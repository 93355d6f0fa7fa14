package com.bramenex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bramenex.R;
import com.bramenex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Long-press and drag on the desktop (DragLayer): onto the recycle bin (the delete zone) and onto a
 * folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DragDropTest {

    @Test
    public void draggingAnIconOntoTheRecycleBinDeletesItsRowAfterConfirming() throws Exception {
        Launcher launcher = TestApp.start();
        View computer = icon(launcher, "DeskMyComputer");
        long id = ((ShortcutInfo) computer.getTag()).id;

        drag(launcher, computer, icon(launcher, "RecycleClear"));

        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        TestApp.idle();
        assertEquals(0, rows(launcher, "_id=" + id));
        assertNull(computer.getParent());
    }

    @Test
    public void droppingAnIconOnAFolderMovesItInAndTheFolderListsIt() throws Exception {
        Launcher launcher = TestApp.start();
        FolderInfo folder = new FolderInfo();
        folder.title = "工具";
        View phone = icon(launcher, "DeskPhone");
        ShortcutInfo info = (ShortcutInfo) phone.getTag();
        LauncherModel.insertItem(launcher, folder, -100L, 0, info.direction, 3, 0, false);
        launcher.refreshDesktop();
        assertTrue(TestApp.waitFor(() -> find(launcher.workspace, FolderIcon.class) != null));
        FolderIcon folderIcon = find(launcher.workspace, FolderIcon.class);
        phone = icon(launcher, "DeskPhone");
        info = (ShortcutInfo) phone.getTag();

        drag(launcher, phone, folderIcon);

        assertEquals(1, rows(launcher, "_id=" + info.id + " and container=" + folder.id));
        assertNull(phone.getParent());
        folderIcon.performClick();
        UserFolder opened = find(launcher.rootLayout, UserFolder.class);
        assertNotNull(opened);
        assertEquals(1, opened.contentView.getAdapter().getCount());
        assertEquals("电话", ((ShortcutInfo) opened.contentView.getAdapter().getItem(0)).title.toString());

        launcher.onBackPressed();
        assertNull(opened.getParent());
    }

    @Test
    public void aDropOutsideAnyTargetLeavesTheIconInPlace() throws Exception {
        Launcher launcher = TestApp.start();
        View computer = icon(launcher, "DeskMyComputer");
        long id = ((ShortcutInfo) computer.getTag()).id;

        drag(launcher, computer, null);

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, computer.getVisibility());
        assertEquals(1, rows(launcher, "_id=" + id));
    }

    /** Presses on the view, holds it, moves to the target's centre (or empty desktop) and lifts. */
    static void drag(Launcher launcher, View from, View to) {
        int[] a = centre(from);
        int[] b = to == null ? new int[]{launcher.workspace.getWidth() / 2, launcher.workspace.getHeight() / 2} : centre(to);
        long down = SystemClock.uptimeMillis();
        touch(launcher, down, MotionEvent.ACTION_DOWN, a[0], a[1]);
        assertTrue(from.performLongClick());
        touch(launcher, down, MotionEvent.ACTION_MOVE, (a[0] + b[0]) / 2, (a[1] + b[1]) / 2);
        touch(launcher, down, MotionEvent.ACTION_MOVE, b[0], b[1]);
        touch(launcher, down, MotionEvent.ACTION_MOVE, b[0] + 1, b[1]);
        touch(launcher, down, MotionEvent.ACTION_UP, b[0] + 1, b[1]);
        TestApp.idle();
    }

    private static void touch(Launcher launcher, long down, int action, int x, int y) {
        MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        launcher.dispatchTouchEvent(ev);
        ev.recycle();
    }

    static int[] centre(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return new int[]{loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    /** The desktop icon whose intent names this desktop function. */
    static View icon(Launcher launcher, String code) {
        ViewGroup page = (ViewGroup) launcher.workspace.getChildAt(0);
        for (int i = 0; i < page.getChildCount(); i++) {
            Object tag = page.getChildAt(i).getTag();
            if (tag instanceof ShortcutInfo && ((ShortcutInfo) tag).intent != null
                    && ((ShortcutInfo) tag).intent.toUri(0).contains("android.wincustome." + code + ";")) {
                return page.getChildAt(i);
            }
        }
        throw new AssertionError("no icon " + code);
    }

    static int rows(Launcher launcher, String where) {
        Cursor c = launcher.getContentResolver().query(MobanContract.CONTENT_URI, null, where, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
