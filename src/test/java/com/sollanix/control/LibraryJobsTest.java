package com.sollanix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.download.DownLoadService;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.sollanix.mobiletool.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsResult;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Jobs of the shared layer that the windows use: downloading a file behind a progress dialog, and
 * the embedded web page (its script dialogs, commands and downloads).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    /** The page's script dialogs go through this (what android.webkit gives a WebChromeClient). */
    private static JsResult jsResult(AtomicReference<Boolean> answer) {
        return new JsResult(result -> answer.set(result.getResult()));
    }

    @Test
    public void anOnlineIconIsDownloadedBehindAProgressDialogAndApplied() throws Exception {
        Launcher launcher = TestApp.start();
        String pkg = "com.example.notes";
        String cls = "com.example.notes.Main";

        // the desktop menu's "online icon": a page of icons, the picked one comes as a "cmd:" title
        launcher.showDialog2(pkg, cls, false);
        WebView page = TestApp.find(
                (android.view.ViewGroup) TestApp.dialog().getWindow().getDecorView(), com.bramenex.control.WebPanel.class).webView.getView();
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "cmd:" + Backend.baseUrl() + "img/online_icon.png");
        TestApp.confirm();

        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        File icon = new File(Setting.getLaunchIconPath(pkg, cls));
        assertTrue(TestApp.waitFor(icon::exists));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theEmbeddedPageAsksThroughTheDialogAndHandsItsDownloadsOn() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "diy_user");
        WindowLauncher.showMakeTheme(launcher);
        WebViewLayout layout = TestApp.find(launcher, WebViewLayout.class);
        assertNotNull(layout);
        WebView page = layout.webView;

        AtomicReference<Boolean> answer = new AtomicReference<>();
        shadowOf(page).getWebChromeClient().onJsConfirm(page, "", "保存这张壁纸吗？", jsResult(answer));
        TestApp.confirm();
        assertEquals(Boolean.TRUE, answer.get());

        String link = Backend.baseUrl() + "ThemeFile/com.bramenex.theme.ocean/com.bramenex.theme.ocean.zip";
        shadowOf(page).getDownloadListener().onDownloadStart(link, "", "", "application/zip", 0);
        TestApp.idle();
        Intent download = TestApp.serviceStarts(DownLoadService.class).get(0);
        assertEquals(link, download.getStringExtra("url"));
        assertEquals("theme|theme", download.getStringExtra("type"));
    }

    /** In the Windows 7 style, closing the page's alert with the dialog's close button answers the page (cancel). */
    @Test
    public void closingThePagesAlertAnswersThePage() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "diy_user2");
        launcher.switchSystemStyle(Setting.SystemStyle.Windows7);
        WindowLauncher.showMakeTheme(launcher);
        WebView page = TestApp.find(launcher, WebViewLayout.class).webView;

        JsResult alert = jsResult(new AtomicReference<>());
        shadowOf(page).getWebChromeClient().onJsAlert(page, "", "壁纸已保存", alert);
        TestApp.idle();
        TestApp.tap(TestApp.find((android.view.ViewGroup) TestApp.dialog().getWindow().getDecorView(), ImageButtonEx.class));
        assertTrue(((ShadowJsResult) Shadow.extract(alert)).wasCancelled());
    }
}
