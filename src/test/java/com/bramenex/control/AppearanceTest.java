package com.bramenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The appearance pickers of the desktop settings (C-49; the touch effect, C-48, takes the same path): the mouse cursor, picked on the server's page. */
@RunWith(RobolectricTestRunner.class)
public class AppearanceTest {

    /** Searches the cursor page for the words and taps the first item listed (its link sets the page's title); false when none is listed. */
    private static boolean pickOnPage(Dialog dialog, String words) throws Exception {
        ViewGroup decor = (ViewGroup) dialog.getWindow().getDecorView();
        String page = Setting.defaultServerUrl + "Tools/GetMouseIcon.aspx?q=" + URLEncoder.encode(words, "UTF-8");
        try (InputStream in = new URL(page).openStream()) {
            Matcher link = Pattern.compile("document.title=&quot;(.*?)&quot;").matcher(new String(in.readAllBytes(), "UTF-8"));
            if (link.find()) {
                TestApp.pageTitle(decor, link.group(1));
            }
            return link.find(0);
        }
    }

    /** Opens the desktop settings and taps the item with the given id; returns the picker dialog. */
    private static Dialog openPicker(Launcher launcher, int item) {
        launcher.showMobileConfigWnd();
        TestApp.idle();
        TestApp.tagged(launcher, "Wnd_MobileConfig").findViewById(item).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aPickedCursorIsDownloadedAndShownAndNoCursorRemovesIt() throws Exception {
        Launcher launcher = TestApp.start();
        Dialog dialog = openPicker(launcher, R.id.mouse);
        TestApp.confirm();
        assertTrue(dialog.isShowing());

        assertFalse(pickOnPage(dialog, "没有这种"));
        assertTrue(pickOnPage(dialog, "箭头"));
        TestApp.confirm();
        File cursor = new File(Setting.storageDir + "mouse_cursor.png");
        assertTrue(TestApp.waitFor(() -> Setting.readSetting(launcher, "MouseCursorPath", "").equals(cursor.getAbsolutePath())));
        assertTrue(cursor.exists());
        assertNotNull(TestApp.tagged(launcher, "MouseCursor"));

        dialog = openPicker(launcher, R.id.mouse);
        assertTrue(pickOnPage(dialog, "不显示"));
        TestApp.confirm();
        assertEquals("nomouse", Setting.readSetting(launcher, "MouseCursorPath", ""));
        assertNull(TestApp.tagged(launcher, "MouseCursor"));
    }
}
