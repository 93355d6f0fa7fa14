package com.ixvaria.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bramenex.R;
import com.bramenex.ScreenLoader;
import com.bramenex.TestApp;
import com.bramenex.download.DownLoadService;
import com.bramenex.download.DownloadInfo;
import com.bramenex.download.DownloadUtils;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Themes: a theme that isn't installed is downloaded from the backend stand-in after the user
 * agrees, extracted into the theme folder and applied through ScreenLoader.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    @Test
    public void aThemeIsDownloadedExtractedAndApplied() throws Exception {
        Launcher launcher = TestApp.start();
        DownLoadService service = TestApp.createService(DownLoadService.class);

        AppIntents.applyTheme(launcher, "经典蓝", "com.bramenex.theme.classicblue");
        TestApp.confirm();
        TestApp.deliverStarts(service);

        ListView list = DownloadUtils.findDownloadWindow(launcher).findViewById(R.id.download_listView);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() == 1
                && "0".equals(((DownloadInfo) list.getAdapter().getItem(0)).getState())));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TestApp.idle();

        String[] drawables = new File(ThemeManager.drawableDir).list();
        assertNotNull(drawables);
        assertTrue(drawables.length > 0);
        Intent loader = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ScreenLoader.class.getName(), loader.getComponent().getClassName());
        Robolectric.buildActivity(ScreenLoader.class, loader).create();
        assertEquals("经典蓝", Setting.readSetting(launcher, "ThemeName", ""));
    }

    @Test
    public void aThemeArchiveEntryThatEscapesTheThemeFolderIsNotWritten() throws Exception {
        TestApp.start();
        File zip = new File(Setting.cacheDir, "evil_theme.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("res/drawable/ok.png"));
            out.write(1);
            out.putNextEntry(new ZipEntry("../../escaped.txt"));
            out.write(2);
        }

        ThemeManager.extractThemeArchive(zip.getPath());

        assertTrue(new File(ThemeManager.drawableDir, "ok.png").exists());
        assertFalse(new File(new File(ThemeManager.themeDir).getParentFile().getParentFile(), "escaped.txt").exists());
    }
}
