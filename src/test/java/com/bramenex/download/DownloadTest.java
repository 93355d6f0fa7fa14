package com.bramenex.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.control.AlbumTile;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * Downloads: a request from the program goes to the download service, which fetches the file from
 * the backend stand-in and records it in the "download" table; the download window lists the
 * tasks, opens what they fetched and downloads a lost file again.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private Launcher launcher;
    private DownLoadService service;

    @Before
    public void setUp() throws Exception {
        // the service's task lists are static: start each test with none
        DownLoadService.downloadTasks.clear();
        DownLoadService.taskUrls.clear();
        DownLoadService.taskInfos.clear();
        launcher = TestApp.start();
        service = TestApp.createService(DownLoadService.class);
    }

    /** What ThemeManager, WindowsIE and the web pages send to ask for a download. */
    private void requestDownload(String url, String type, boolean showWindow) {
        launcher.sendBroadcast(new Intent("com.bramenex.com_download").putExtra("url", url).putExtra("type", type)
                .putExtra("isShowWnd", showWindow));
        TestApp.idle();
        TestApp.deliverStarts(service);
    }

    @Test
    public void aRequestedFileIsFetchedListedAndOpenedFromTheDownloadWindow() throws Exception {
        String url = Backend.baseUrl() + "img/web_photo.png";
        requestDownload(url, "SetPhotoFromWeb", true);

        File file = new File(DownloadUtils.buildSavePath(launcher, url, "SetPhotoFromWeb"));
        assertTrue(TestApp.waitFor(() -> file.length() > 0 && "0".equals(row(url).getState())));
        DownloadManageWindow window = DownloadUtils.findDownloadWindow(launcher);
        assertNotNull(window);
        ListView list = window.findViewById(R.id.download_listView);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() == 1 && finished(list)));

        // a tap on the finished task opens it: a web picture becomes the album's photo
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TestApp.idle();
        String photo = Setting.storageDir + "webpicframe.jpg";
        assertEquals(file.length(), new File(photo).length());
        assertTrue(new File(Setting.storageDir + "albumthumb" + AlbumTile.currentAlbumId + ".png").length() > 0);
    }

    @Test
    public void aLostFileIsDownloadedAgainFromTheWindow() throws Exception {
        String url = Backend.baseUrl() + "img/lost_file.png";
        requestDownload(url, "wall", true);
        File file = new File(DownloadUtils.buildSavePath(launcher, url, "wall"));
        assertTrue(TestApp.waitFor(() -> file.length() > 0 && "0".equals(row(url).getState())));
        ListView list = DownloadUtils.findDownloadWindow(launcher).findViewById(R.id.download_listView);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() == 1 && finished(list)));
        assertTrue(file.delete());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(launcher.getString(R.string.re_download),
                ((android.widget.TextView) popup.getContentView().findViewById(R.id.first)).getText().toString());
        popup.getContentView().findViewById(R.id.delete_task).performClick();
        TestApp.deliverStarts(service);

        assertTrue(TestApp.waitFor(() -> file.length() > 0 && "0".equals(row(url).getState())));
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndStaysUnfinished() throws Exception {
        String url = Backend.baseUrl() + "ThemeFile/com.example.none/com.example.none.zip";
        requestDownload(url, "theme|none|", true);
        File file = new File(DownloadUtils.buildSavePath(launcher, url, "theme|none|"));

        assertEquals(DownloadTask.STATUS_DOWNLOADING, row(url).getState());
        Thread.sleep(500);
        TestApp.idle();
        assertFalse(file.exists());
        assertEquals(DownloadTask.STATUS_DOWNLOADING, row(url).getState());
    }

    @Test
    public void atMostThreeDownloadsRunAndTheFourthWaitsItsTurn() throws Exception {
        String[] urls = requestFourWallpapers("queued");

        assertEquals(3, service.countActiveTasks());
        assertEquals(DownloadTask.STATUS_WAITING, row(urls[3]).getState());
        for (String url : urls) {
            File file = new File(DownloadUtils.buildSavePath(launcher, url, "wall"));
            assertTrue(url, TestApp.waitFor(() -> file.length() > 0 && "0".equals(row(url).getState())));
        }
    }

    @Test
    public void aWaitingDownloadStartsOnceARunningOneIsDeletedAndAnotherFinishes() throws Exception {
        String[] urls = requestFourWallpapers("waiting");
        assertEquals(DownloadTask.STATUS_WAITING, row(urls[3]).getState());

        // deleted as the download window deletes a running task: paused, then dropped from the service
        service.pauseTask(urls[0]);
        service.cleanupTask(urls[0]);
        File last = new File(DownloadUtils.buildSavePath(launcher, urls[3], "wall"));
        assertTrue(TestApp.waitFor(() -> last.length() > 0 && "0".equals(row(urls[3]).getState())));
    }

    /** Asks for four wallpaper downloads at once, named name_0 to name_3, and lets the service start. */
    private String[] requestFourWallpapers(String name) {
        String[] urls = new String[4];
        for (int i = 0; i < 4; i++) {
            urls[i] = Backend.baseUrl() + "img/" + name + "_" + i + ".png";
            launcher.sendBroadcast(new Intent("com.bramenex.com_download").putExtra("url", urls[i]).putExtra("type", "wall")
                    .putExtra("isShowWnd", true));
        }
        TestApp.idle();
        TestApp.deliverStarts(service);
        return urls;
    }

    /** The window shows its first task as finished. */
    static boolean finished(ListView list) {
        return "0".equals(((DownloadInfo) list.getAdapter().getItem(0)).getState());
    }

    static DownloadInfo row(String url) {
        List<DownloadInfo> all = new DownloadManageDB(RuntimeEnvironment.getApplication()).loadAll();
        for (DownloadInfo info : all) {
            if (url.equals(info.getFilePath())) {
                return info;
            }
        }
        return new DownloadInfo();
    }
}
