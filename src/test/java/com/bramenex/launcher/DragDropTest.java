package com.bramenex.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.bramenex.launcher.Desktop.drag;
import static com.bramenex.launcher.Desktop.find;
import static com.bramenex.launcher.Desktop.icon;
import static com.bramenex.launcher.Desktop.rows;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.view.View;

import com.bramenex.R;
import com.bramenex.TestApp;

import org.junit.After;
import org.junit.Before;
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

    @Before
    public void freshLoad() {
        Desktop.freshLoad();
    }

    @After
    public void settle() throws InterruptedException {
        Desktop.settle();
    }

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

    @Test
    public void aHostedWidgetLongPressedAndDroppedOnTheRecycleBinIsRemoved() throws Exception {
        Launcher launcher = TestApp.start();
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName(launcher, "com.example.ClockProvider");
        provider.initialLayout = R.layout.appwidget_error;
        int widgetId = launcher.getTopBar().allocateAppWidgetId();
        shadowOf(AppWidgetManager.getInstance(launcher)).putWidgetInfo(widgetId, provider);
        AppWidgetItem item = new AppWidgetItem(widgetId);
        LauncherModel.insertItem(launcher, item, -100L, 0,
                ((ShortcutInfo) icon(launcher, "DeskPhone").getTag()).direction, 3, 1, false);
        launcher.refreshDesktop();
        assertTrue(TestApp.waitFor(() -> find(launcher.workspace, LongPressWidgetHostView.class) != null));
        LongPressWidgetHostView widget = find(launcher.workspace, LongPressWidgetHostView.class);
        assertEquals(widgetId, widget.getAppWidgetId());

        drag(launcher, widget, icon(launcher, "RecycleClear"));

        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        TestApp.idle();
        assertNull(widget.getParent());
        assertEquals(0, rows(launcher, "appWidgetId=" + widgetId));
    }
}
