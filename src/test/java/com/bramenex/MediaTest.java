package com.bramenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bramenex.control.MenuBar;
import com.bramenex.download.DownloadUtils;
import com.bramenex.launcher.Launcher;
import com.freerdp.afreerdp.domain.ConnectionReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** 地图与远程桌面 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Test
    public void aPlaceSearchedOnTheMapIsShownAroundTheCurrentLocation() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.DeskEasyLife;end");
        MapNavigator map = TestApp.find(launcher, MapNavigator.class);
        TestApp.tapField(TestApp.all(map, MenuBar.class).get(0), "navButton");
        TestApp.pick(launcher, "SearchPOI");
        TestApp.answer("天安门");
        String url = shadowOf(TestApp.all(map, WebView.class).get(0)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://api.map.baidu.com/place/bg_search?query=天安门&"));
    }

    @Test
    public void withoutTheRemoteDesktopEngineConnectFetchesItAndStartsNoSession() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.DeskRemoteConnect;end");
        RemoteDesktopWindow window = TestApp.find(launcher, RemoteDesktopWindow.class);
        assertNotNull(window);
        assertEquals(launcher.getString(R.string.content_remotedesktop, launcher.getString(R.string.no_appoint)),
                ((TextView) window.findViewById(R.id.tv_content)).getText().toString());

        ((EditText) window.findViewById(R.id.edit_connect)).setText("192.168.1.8");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        window.findViewById(R.id.button_connect).performClick();
        TestApp.pass(1000);
        assertFalse(NativeLibLoader.isLoaded());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A broken engine download is not kept: the folder it left goes, so the next connect fetches it again. */
    @Test
    public void aBrokenEngineDownloadIsFetchedAgainOnTheNextConnect() throws Exception {
        Launcher launcher = TestApp.start();
        File archive = new File(DownloadUtils.buildSavePath(launcher, Setting.defaultServerUrl + "resource/download/windowsplug_1.rar", ""));
        archive.getParentFile().mkdirs();
        Files.write(archive.toPath(), new byte[]{1, 2, 3});
        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.DeskRemoteConnect;end");
        TestApp.find(launcher, RemoteDesktopWindow.class).findViewById(R.id.button_connect).performClick();
        TestApp.pass(1000);
        assertFalse(NativeLibLoader.isLoaded());
        assertFalse(new File(launcher.getFilesDir(), "windowsplugs").exists());
    }

    @Test
    public void aSessionWithoutTheEngineEndsInTheConnectFailure() throws Exception {
        TestApp.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class)
                .putExtra("conRef", ConnectionReference.getHostnameReference("192.168.1.8"));
        assertTrue(Robolectric.buildActivity(SessionActivity.class, intent).setup().get().isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.session_connect_failed), ShadowToast.getTextOfLatestToast());
    }
}
