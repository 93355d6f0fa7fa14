package com.bramenex.control;

import static org.junit.Assert.assertTrue;

import android.widget.AbsoluteLayout;
import android.widget.GridView;

import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TmpSearchCapTest {
    @Test
    public void cap() throws Exception {
        Launcher launcher = TestApp.start();
        File root = Files.createTempDirectory("cap").toFile();
        for (String d : new String[]{"a", "b"}) {
            File dir = new File(root, d);
            dir.mkdirs();
            for (int i = 0; i < 30; i++) Files.write(new File(dir, "hit" + i + ".txt").toPath(), "x".getBytes());
        }
        FileSearchWindow w = new FileSearchWindow(launcher, new AbsoluteLayout.LayoutParams(400, 400, 0, 0));
        launcher.desktopLayout.addView(w);
        w.startSearch("hit", root.getPath(), "D");
        TestApp.waitForWithClock(() -> !(Boolean) TestApp.field(w, "searching"));
        TestApp.idle();
        GridView g = TestApp.find(w, GridView.class);
        int n = g.getAdapter().getCount();
        System.out.println("CAPCOUNT " + n);
        assertTrue("" + n, n == 50);
    }
}
