package com.bramenex.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.bramenex.launcher.Desktop.drag;
import static com.bramenex.launcher.Desktop.icon;
import static com.bramenex.launcher.Desktop.rows;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.view.View;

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
        Desktop.add(launcher, folder, 0, 3, 0);
        assertTrue(TestApp.waitFor(() -> TestApp.find(launcher.workspace, FolderIcon.class) != null));
        FolderIcon folderIcon = TestApp.find(launcher.workspace, FolderIcon.class);
        View phone = icon(launcher, "DeskPhone");
        ShortcutInfo info = (ShortcutInfo) phone.getTag();

        drag(launcher, phone, folderIcon);

        assertEquals(1, rows(launcher, "_id=" + info.id + " and container=" + folder.id));
        assertNull(phone.getParent());
        folderIcon.performClick();
        UserFolder opened = TestApp.find(launcher.rootLayout, UserFolder.class);
        assertNotNull(opened);
        assertEquals(1, opened.contentView.getAdapter().getCount());
        assertEquals("电话", ((ShortcutInfo) opened.contentView.getAdapter().getItem(0)).title.toString());

        launcher.onBackPressed();
        assertNull(opened.getParent());
    }

    /** The phone's row is left in the folder as the other orientation stored it: dragged out, it takes this one. */
    @Test
    public void anItemDraggedOutOfAnOpenFolderGoesBackToTheDesktop() throws Exception {
        Launcher launcher = TestApp.start();
        FolderInfo folder = new FolderInfo();
        folder.title = "工具";
        Desktop.add(launcher, folder, 0, 3, 0);
        assertTrue(TestApp.waitFor(() -> TestApp.find(launcher.workspace, FolderIcon.class) != null));
        long id = ((ShortcutInfo) icon(launcher, "DeskPhone").getTag()).id;
        drag(launcher, icon(launcher, "DeskPhone"), TestApp.find(launcher.workspace, FolderIcon.class));
        int direction = com.sollanix.mobiletool.Setting.getScreenOrientation();
        ContentValues values = new ContentValues();
        values.put("direction", 3 - direction);
        launcher.getContentResolver().update(MobanContract.buildUri(id, false), values, null, null);
        launcher.refreshDesktop();
        TestApp.idle();
        TestApp.find(launcher.workspace, FolderIcon.class).performClick();
        UserFolder opened = TestApp.find(launcher.rootLayout, UserFolder.class);
        TestApp.idleFor(100);

        drag(launcher, opened.contentView.getChildAt(0), (View) null);

        assertNull(opened.getParent());
        assertEquals(1, rows(launcher, "_id=" + id + " and container=-100 and direction=" + direction));
        assertTrue(TestApp.waitFor(() -> Desktop.item(launcher, "DeskPhone") != null));
    }

    @Test
    public void anIconDroppedOnAnEmptyCellMovesThereAndKeepsItsCell() throws Exception {
        Launcher launcher = TestApp.start();
        View browser = TestApp.desktopIcon(launcher, "浏览器");
        ShortcutInfo info = (ShortcutInfo) browser.getTag();
        assertEquals(5, info.cellY);

        // the browser's row, the phone's column: empty
        drag(launcher, browser, new int[]{Desktop.centre(icon(launcher, "DeskPhone"))[0], Desktop.centre(browser)[1]});

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, ((CellLayout.LayoutParams) browser.getLayoutParams()).cellX);
        assertEquals(1, rows(launcher, "_id=" + info.id + " and cellX=1 and cellY=5"));
    }

    @Test
    public void aHostedWidgetLongPressedAndDroppedOnTheRecycleBinIsRemoved() throws Exception {
        Launcher launcher = TestApp.start();
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName(launcher, "com.example.ClockProvider");
        provider.initialLayout = R.layout.appwidget_error;
        int widgetId = launcher.getTopBar().allocateAppWidgetId();
        shadowOf(AppWidgetManager.getInstance(launcher)).putWidgetInfo(widgetId, provider);
        AppWidgetItem item = new AppWidgetItem(widgetId);
        Desktop.add(launcher, item, 0, 3, 1);
        assertTrue(TestApp.waitFor(() -> TestApp.find(launcher.workspace, LongPressWidgetHostView.class) != null));
        LongPressWidgetHostView widget = TestApp.find(launcher.workspace, LongPressWidgetHostView.class);
        assertEquals(widgetId, widget.getAppWidgetId());

        drag(launcher, widget, icon(launcher, "RecycleClear"));

        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        TestApp.idle();
        assertNull(widget.getParent());
        assertEquals(0, rows(launcher, "appWidgetId=" + widgetId));
    }
}
