package com.sollanix.mobiletool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The shared tools the file, download and message jobs rest on, in the running app. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** A copy takes the whole tree, empty folders too (the move of the file manager copies, then deletes). */
    @Test
    public void fileCopierCopiesAFolderTree() throws Exception {
        Launcher launcher = TestApp.start();
        String root = Setting.getStorageRoot(launcher);
        File source = new File(root, "photos");
        write(new File(source, "a.txt"), "aaa");
        write(new File(source, "trip/day1/b.txt"), "bbb");
        new File(source, "empty").mkdirs();

        File copy = new File(root, "backup/photos");
        new FileCopier().copy(source, copy);
        assertEquals("aaa", read(new File(copy, "a.txt")));
        assertEquals("bbb", read(new File(copy, "trip/day1/b.txt")));
        assertTrue(new File(copy, "empty").isDirectory());
        assertEquals("bbb", read(new File(source, "trip/day1/b.txt")));
    }

    @Test
    public void fileCopierFailsOnAMissingSourceAndLeavesTheTarget() throws Exception {
        Launcher launcher = TestApp.start();
        String root = Setting.getStorageRoot(launcher);
        File target = new File(root, "target");
        try {
            new FileCopier().copy(new File(root, "gone"), target);
            fail("copied a folder that is not there");
        } catch (FileNotFoundException expected) {
        }
        assertFalse(target.exists());
    }

    /** Code on a worker thread toasts without a Context: the toast shows on the main thread. */
    @Test
    public void toastShowsWithoutAContextOnceTheAppHasStarted() throws Exception {
        TestApp.start();
        int shown = ShadowToast.shownToastCount();
        Thread worker = new Thread(() -> ToastUtils.show(R.string.net_error));
        worker.start();
        worker.join();
        assertTrue(TestApp.waitFor(() -> ShadowToast.shownToastCount() > shown));
        assertEquals(com.bramenex.Setting.getInstance().getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }
}
