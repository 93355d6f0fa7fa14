package com.bramenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.bramenex.control.FileSearchWindow;
import com.bramenex.control.SelectDir;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** 我的电脑：浏览磁盘和文件夹、复制移动、删除与回收站、压缩解压、重命名、新建文件夹、快捷方式、属性、搜索、排序 */
@RunWith(RobolectricTestRunner.class)
public class MyComputerTest {

    private Launcher launcher;
    private File root;
    private File docs;

    /**
     * The phone: a system partition ("disk C") and the storage volume ("disk D", where the app keeps
     * its files), 4 GB each; on it a folder docs with a file and a subfolder. Then the program's start.
     */
    private void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        root = new File(Setting.getStorageRoot(app));
        docs = new File(root, "docs");
        new File(docs, "sub").mkdirs();
        Files.write(new File(docs, "a.txt").toPath(), "aaa".getBytes());
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowStatFs.registerStats(root, 1 << 20, 1 << 18, 1 << 18);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("disk", root, "disk", UserHandle.getUserHandleForUid(0), "mounted").build());
        launcher = TestApp.start();
    }

    /** The program's start, then My Computer from its desktop icon, disk D and the folder docs on it. */
    private MyComputer openDocs() throws Exception {
        start();
        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.DeskMyComputer;end");
        MyComputer computer = TestApp.find(launcher, MyComputer.class);
        assertTrue(TestApp.waitForWithClock(() -> computer.findViewWithTag("DiskD") != null));
        computer.findViewWithTag("DiskD").performClick();
        assertTrue(TestApp.waitForWithClock(() -> names(computer).contains("docs")));
        tap(computer, "docs", false);
        assertTrue(TestApp.waitForWithClock(() -> names(computer).contains("a.txt")));
        return computer;
    }

    /** The My Computer window opened last. */
    private MyComputer newest() {
        List<MyComputer> windows = TestApp.all(launcher.desktopLayout, MyComputer.class);
        return windows.get(windows.size() - 1);
    }

    /** The names the file list shows, in its order. */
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

    /** Taps (or long-presses) the list item with the given name. */
    private static void tap(MyComputer computer, String name, boolean longPress) {
        GridView grid = TestApp.find(computer, GridView.class);
        int position = names(computer).indexOf(name);
        assertTrue(name, position >= 0);
        if (longPress) {
            grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        } else {
            grid.performItemClick(null, position, position);
        }
        TestApp.idleFor(10);
    }

    /** In the folder picker: taps ".." and folders down to the folder (null: stays where it is), then confirms. */
    private void choose(MyComputer computer, File folder) throws Exception {
        SelectDir picker = TestApp.find(computer, SelectDir.class);
        while (folder != null && !folder.equals(TestApp.field(picker, "currentDir"))) {
            File at = TestApp.field(picker, "currentDir");
            File next = folder;
            while (next != null && !at.equals(next.getParentFile())) {
                next = next.getParentFile();
            }
            String step = next == null ? ".." : next.getPath();
            assertTrue(step, TestApp.waitForWithClock(() -> pickerTap(picker, step)));
            assertTrue(TestApp.waitForWithClock(() -> !at.equals(TestApp.field(picker, "currentDir"))));
        }
        TestApp.idleFor(200);
        TestApp.tapField(picker, "confirmButton");
    }

    /** Taps the picker's item with that path, if it shows it. */
    private static boolean pickerTap(SelectDir picker, String path) {
        for (GridView grid : TestApp.all(picker, GridView.class)) {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                Object item = grid.getAdapter().getItem(i);
                if (path.equals(TestApp.field(item, "name"))) {
                    grid.performItemClick(null, i, i);
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void myComputerShowsTheDisksAndOpensADiskAndItsFolders() throws Exception {
        MyComputer computer = openDocs();
        assertEquals(List.of(".", "..", "sub", "a.txt"), names(computer));
        tap(computer, "..", false);
        assertTrue(TestApp.waitForWithClock(() -> names(computer).contains("docs")));
        computer.goUp();
        assertTrue(computer.isRootDir());
        assertEquals(View.VISIBLE, computer.findViewWithTag("DiskD").getVisibility());
    }

    @Test
    public void aFileIsCopiedAndAFolderMovedToAnotherFolder() throws Exception {
        MyComputer computer = openDocs();
        File target = new File(root, "target");
        target.mkdirs();
        Files.write(new File(docs, "sub/b.txt").toPath(), "bb".getBytes());
        tap(computer, "a.txt", true);
        TestApp.pick(launcher, "CopyToFolder");
        choose(computer, target);
        assertTrue(TestApp.waitForWithClock(() -> names(computer).equals(List.of(".", "..", "a.txt"))));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals("aaa", new String(Files.readAllBytes(new File(target, "a.txt").toPath())));
        assertTrue(new File(docs, "a.txt").exists());

        computer.openPath(docs.getPath());
        assertTrue(TestApp.waitForWithClock(() -> names(computer).contains("sub")));
        tap(computer, "sub", true);
        TestApp.pick(launcher, "MoveToFolder");
        choose(computer, target);
        assertTrue(TestApp.waitForWithClock(() -> names(computer).contains("sub")));
        assertEquals("bb", new String(Files.readAllBytes(new File(target, "sub/b.txt").toPath())));
        assertEquals("移动成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(docs, "sub").exists());
    }

    @Test
    public void theRecycleBinKeepsADeletedFileAndRestoresItButRemoveCompletelyDoesNot() throws Exception {
        MyComputer computer = openDocs();
        tap(computer, "a.txt", true);
        TestApp.pick(launcher, "DeleteFile");
        TestApp.pick(launcher, "RemoveRecycle");
        TestApp.confirm();
        assertTrue(TestApp.waitForWithClock(() -> !names(computer).contains("a.txt")));
        assertTrue(new File(Setting.recycleBinDir, "a.txt").exists());

        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.RecycleClear;end");
        MyComputer bin = newest();
        assertTrue(TestApp.waitForWithClock(() -> names(bin).contains("a.txt")));
        tap(bin, "a.txt", true);
        TestApp.pick(launcher, "ReductionFile");
        // the restore's own refresh of the bin has run too (it closes the menus, a later one included)
        assertTrue(TestApp.waitForWithClock(() -> new File(docs, "a.txt").exists() && !names(bin).contains("a.txt")));
        assertFalse(new File(Setting.recycleBinDir, "a.txt").exists());

        // 彻底删除：不进回收站
        computer.openPath(docs.getPath());
        assertTrue(TestApp.waitForWithClock(() -> names(computer).contains("sub")));
        tap(computer, "sub", true);
        TestApp.pick(launcher, "DeleteFile");
        TestApp.pick(launcher, "Removecompletely");
        TestApp.confirm();
        assertTrue(TestApp.waitForWithClock(() -> !names(computer).contains("sub")));
        assertFalse(new File(docs, "sub").exists() || new File(Setting.recycleBinDir, "sub").exists());
    }

    @Test
    public void aFileIsZippedAndTheZipUnzipped() throws Exception {
        MyComputer computer = openDocs();
        tap(computer, "a.txt", true);
        TestApp.pick(launcher, "AddZipFile");
        choose(computer, null);
        // 默认存进"文档"文件夹，名字取自文件名，包里是以它为名的文件夹
        File zip = new File(com.bramenex.Setting.storageDir + Setting.getDocumentDirName(), "a.zip");
        assertTrue(TestApp.waitForWithClock(() -> names(computer).contains("a.zip")));
        try (ZipFile file = new ZipFile(zip)) {
            assertNotNull(file.getEntry("a/a.txt"));
        }

        File out = new File(root, "out");
        out.mkdirs();
        tap(computer, "a.zip", true);
        TestApp.pick(launcher, "UnZipFile");
        choose(computer, out);
        assertTrue(TestApp.waitForWithClock(() -> new File(out, "a/a.txt").exists()));
        assertEquals("aaa", new String(Files.readAllBytes(new File(out, "a/a.txt").toPath())));
    }

    @Test
    public void unzipSkipsAnEntryThatLeadsOutOfTheTarget() throws Exception {
        MyComputer computer = openDocs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(docs, "bad.zip")))) {
            zip.putNextEntry(new ZipEntry("../evil.txt"));
            zip.write("x".getBytes());
            zip.putNextEntry(new ZipEntry("good.txt"));
            zip.write("g".getBytes());
        }
        File out = new File(root, "out");
        out.mkdirs();
        computer.openPath(".");
        assertTrue(TestApp.waitForWithClock(() -> names(computer).contains("bad.zip")));
        tap(computer, "bad.zip", true);
        TestApp.pick(launcher, "UnZipFile");
        choose(computer, out);

        assertTrue(TestApp.waitForWithClock(() -> new File(out, "good.txt").exists()));
        assertFalse(new File(root, "evil.txt").exists());
    }

    @Test
    public void renameRenamesAndAsksBeforeReplacingAnExistingName() throws Exception {
        MyComputer computer = openDocs();
        tap(computer, "a.txt", true);
        TestApp.pick(launcher, "RenameFile");
        TestApp.answer("b.txt");
        assertTrue(TestApp.waitForWithClock(() -> names(computer).contains("b.txt")));
        assertFalse(new File(docs, "a.txt").exists());

        Files.write(new File(docs, "c.txt").toPath(), "c".getBytes());
        computer.openPath(".");
        assertTrue(TestApp.waitForWithClock(() -> names(computer).contains("c.txt")));
        tap(computer, "b.txt", true);
        TestApp.pick(launcher, "RenameFile");
        TestApp.answer("c.txt");
        // 同名的文件已有：先问是否覆盖，答"是"才改
        assertTrue(new File(docs, "b.txt").exists());
        TestApp.confirm();
        assertTrue(TestApp.waitForWithClock(() -> !names(computer).contains("b.txt")));
        assertEquals("aaa", new String(Files.readAllBytes(new File(docs, "c.txt").toPath())));

        // 名字空着：提示，不问覆盖上一级文件夹
        tap(computer, "c.txt", true);
        TestApp.pick(launcher, "RenameFile");
        TestApp.answer("");
        assertEquals(launcher.getString(R.string.keyword_cannot_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newFolderIsMadeAndAnExistingNameIsRefused() throws Exception {
        MyComputer computer = openDocs();
        TestApp.tapField(computer.sortBar, "fileButton");
        TestApp.pick(launcher, "NewFolder");
        TestApp.answer("made");
        assertTrue(TestApp.waitForWithClock(() -> names(computer).contains("made")));
        assertTrue(new File(docs, "made").isDirectory());

        TestApp.tapField(computer.sortBar, "fileButton");
        TestApp.pick(launcher, "NewFolder");
        TestApp.answer("sub");
        String toast = ShadowToast.getTextOfLatestToast();
        assertEquals(String.format(launcher.getString(R.string.CreatDirExists), "sub"), toast.replaceAll("/\\S*/sub", "sub"));
    }

    @Test
    public void aDesktopShortcutOfAFolderOpensIt() throws Exception {
        MyComputer computer = openDocs();
        tap(computer, "sub", true);
        TestApp.pick(launcher, "CreateDesktopShortCut");
        assertTrue(TestApp.waitForWithClock(() -> TestApp.desktopIcon(launcher, "sub") != null));

        TestApp.desktopIcon(launcher, "sub").performClick();
        MyComputer opened = newest();
        assertTrue(TestApp.waitForWithClock(() -> names(opened).equals(List.of(".", ".."))));
    }

    @Test
    public void propertiesShowTheNamePathAndSize() throws Exception {
        MyComputer computer = openDocs();
        tap(computer, "a.txt", true);
        TestApp.pick(launcher, "FileAttribute");
        FileDetailWindow window = TestApp.find(launcher, FileDetailWindow.class);
        String text = ((TextView) window.findViewById(R.id.tv_context)).getText().toString();
        assertTrue(text, text.contains(new File(docs, "a.txt").getPath()));
    }

    @Test
    public void searchFindsFilesByNameOnTheDiskAndRefusesAOneLetterKeyword() throws Exception {
        MyComputer computer = openDocs();
        Files.write(new File(root, "target-a.txt").toPath(), "t".getBytes());
        computer.searchFiles("a");
        assertEquals(launcher.getString(R.string.KeywordLessTwo), ShadowToast.getTextOfLatestToast());

        computer.searchFiles(".txt");
        FileSearchWindow search = TestApp.find(computer, FileSearchWindow.class);
        assertNotNull(search);
        assertTrue(TestApp.waitForWithClock(() -> TestApp.find(search, GridView.class).getAdapter() != null
                && TestApp.find(search, GridView.class).getAdapter().getCount() == 2));
    }

    @Test
    public void theFoundFilesStayListedUntilTheNextSearchShowsItsOwn() throws Exception {
        MyComputer computer = openDocs();
        Files.write(new File(root, "target-a.txt").toPath(), "t".getBytes());
        computer.searchFiles(".txt");
        GridView grid = TestApp.find(TestApp.find(computer, FileSearchWindow.class), GridView.class);
        assertTrue(TestApp.waitForWithClock(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));

        computer.searchFiles("target");
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(TestApp.waitForWithClock(() -> grid.getAdapter().getCount() == 1));
    }

    @Test
    public void theApkCategoryListsTheApksOfMoreThanFiftyFolders() throws Exception {
        File apks = new File(Setting.getStorageRoot(RuntimeEnvironment.getApplication()), "apks");
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            new File(apks, "f" + i).mkdirs();
            Files.write(new File(apks, "f" + i + "/p" + i + ".apk").toPath(), "apk".getBytes());
            expected.add("p" + i + ".apk");
        }
        start();
        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.DeskMyComputer;end");
        MyComputer computer = TestApp.find(launcher, MyComputer.class);
        assertTrue(TestApp.waitForWithClock(() -> computer.findViewWithTag("DiskD") != null));
        ExpandableListView side = TestApp.find(computer, ExpandableListView.class);
        side.getExpandableListAdapter().getChildView(0, 1, false, null, side).performClick();
        assertTrue(TestApp.waitForWithClock(() -> names(computer).containsAll(expected)));
    }

    @Test
    public void theSortOrderIsSavedAndKeptByTheNextWindow() throws Exception {
        MyComputer computer = openDocs();
        Files.write(new File(docs, "b.txt").toPath(), "b".getBytes());
        TestApp.tapField(computer.sortBar, "viewButton");
        TestApp.pick(launcher, "DirSequence");
        TestApp.pick(launcher, "SortDESC");
        assertTrue(TestApp.waitForWithClock(() -> names(computer).equals(List.of(".", "..", "sub", "b.txt", "a.txt"))));

        launcher.closeWindow("Wnd_MyComputer");
        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.CustomeFileFolder"
                + Setting.urlEncode(docs.getPath() + "/") + ";end");
        MyComputer again = newest();
        assertTrue(TestApp.waitForWithClock(() -> names(again).equals(List.of(".", "..", "sub", "b.txt", "a.txt"))));
    }
}
