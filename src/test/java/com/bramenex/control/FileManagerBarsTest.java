package com.bramenex.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.GridView;

import com.bramenex.IconifiedText;
import com.bramenex.MyComputer;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.sollanix.control.LabeledEditText;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The file manager's bars (C-37, C-39, C-40): back on the navigation bar, the search bar, a found file's menu. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerBarsTest {

    private static List<String> names(MyComputer computer) {
        List<String> names = new ArrayList<>();
        GridView grid = TestApp.find(computer, GridView.class);
        if (grid != null && grid.getAdapter() != null && grid.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                names.add(new File(((IconifiedText) grid.getAdapter().getItem(i)).getText()).getName());
            }
        }
        return names;
    }

    @Test
    public void backGoesUpAndAFileFoundByTheSearchBarIsDeletedFromItsMenu() throws Exception {
        File root = new File(Setting.getStorageRoot(RuntimeEnvironment.getApplication()));
        File docs = new File(root, "notes");
        docs.mkdirs();
        File found = new File(docs, "plan-2027.txt");
        Files.write(found.toPath(), "p".getBytes());
        // The system partition ("disk C") and the storage volume the app keeps its files on ("disk D").
        ShadowStatFs.registerStats(android.os.Environment.getRootDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowStatFs.registerStats(root, 1 << 20, 1 << 18, 1 << 18);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("disk", root, "disk", UserHandle.getUserHandleForUid(0), "mounted").build());
        Launcher launcher = TestApp.start();
        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.DeskMyComputer;end");
        MyComputer computer = TestApp.find(launcher, MyComputer.class);
        assertTrue(Ui.waitWithClock(() -> computer.findViewWithTag("DiskD") != null));
        computer.findViewWithTag("DiskD").performClick();
        assertTrue(Ui.waitWithClock(() -> names(computer).contains("notes")));
        GridView files = TestApp.find(computer, GridView.class);
        files.performItemClick(null, names(computer).indexOf("notes"), 0);
        assertTrue(Ui.waitWithClock(() -> names(computer).contains("plan-2027.txt")));

        NaviBarLayout bar = Ui.all(computer, NaviBarLayout.class).get(0);
        ((View) Ui.field(bar, "backButton")).performClick();
        assertTrue(Ui.waitWithClock(() -> names(computer).contains("notes") && !names(computer).contains("plan-2027.txt")));

        SearchBarLayout search = Ui.all(computer, SearchBarLayout.class).get(0);
        ((LabeledEditText) Ui.field(search, "searchBox")).setText("plan-2027");
        ((View) Ui.field(search, "refreshButton")).performClick();
        FileSearchWindow results = TestApp.find(computer, FileSearchWindow.class);
        assertNotNull(results);
        GridView list = Ui.field(results, "fileGrid");
        assertTrue(Ui.waitWithClock(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Ui.pick(launcher, "DeleteFile");
        Ui.confirm();
        assertFalse(found.exists());
    }
}
