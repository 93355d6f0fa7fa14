package com.bramenex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.AbsListView;

import com.bramenex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A live folder on the desktop: its rows come from another app's provider and a tap opens the row
 * with the folder's base intent.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveFolderTest {

    /** Another app's live-folder provider: two contacts. */
    public static class ContactsFolder extends TestApp.QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "name"});
            c.addRow(new Object[]{7, "张三"});
            c.addRow(new Object[]{9, "李四"});
            return c;
        }
    }

    @Test
    public void aLiveFolderListsItsProvidersRowsAndATapOpensTheRowThenCloses() throws Exception {
        Robolectric.setupContentProvider(ContactsFolder.class, "contacts.example");
        Launcher launcher = TestApp.start();
        ContentValues row = new ContentValues();
        row.put("itemType", 3);
        row.put("title", "常用联系人");
        row.put("container", -100);
        row.put("screen", 0);
        row.put("direction", com.sollanix.mobiletool.Setting.getScreenOrientation());
        row.put("cellX", 3);
        row.put("cellY", 3);
        row.put("spanX", 1);
        row.put("spanY", 1);
        row.put("iconType", 0);
        row.put("uri", "content://contacts.example/live");
        row.put("intent", new Intent(Intent.ACTION_VIEW, Uri.parse("content://contacts.example/people")).toUri(0));
        row.put("displayMode", 2);
        launcher.getContentResolver().insert(MobanContract.CONTENT_URI, row);
        launcher.refreshDesktop();
        assertTrue(TestApp.waitFor(() -> TestApp.find(launcher.workspace, LiveFolderIcon.class) != null));
        LiveFolderIcon icon = TestApp.find(launcher.workspace, LiveFolderIcon.class);
        assertEquals("常用联系人", icon.getText().toString());

        launcher.fullScreen2 = true;
        icon.performClick();
        LiveFolder folder = TestApp.find(launcher.rootLayout, LiveFolder.class);
        assertNotNull(folder);
        AbsListView list = folder.contentView;
        assertTrue(TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertTrue(list.performItemClick(list.getChildAt(0), 0, 0));

        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Uri.parse("content://contacts.example/people/7"), opened.getData());
        assertNull(folder.getParent());
    }
}
