package com.bramenex.mobilecircle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.BackendData;
import com.bramenex.download.DownLoadService;
import com.bramenex.download.DownloadInfo;
import com.bramenex.download.DownloadUtils;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.entity.SearchContentEntity;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** The video-wallpaper center, its search and detail, sharing videos, the search center. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CircleVideoTest {

    /** The center shows the server's video categories. */
    @Test
    public void videoCenterShowsCategories() throws Exception {
        Launcher launcher = TestApp.start();
        WindowLauncher.showVideoWallpaperCenter(launcher);
        VideoWallpaperWindow center = TestApp.find(launcher, VideoWallpaperWindow.class);
        assertTrue(TestApp.waitFor(() -> TestApp.text(center, "风景") != null && TestApp.text(center, "动漫") != null));
    }

    /** A category's tab lists its videos; one is downloaded from its detail and set as the live wallpaper. */
    @Test
    public void aCategoryVideoIsDownloadedAndApplied() throws Exception {
        TestApp.playableMedia();
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "decorator");
        DownLoadService downloads = TestApp.createService(DownLoadService.class);
        WindowLauncher.showVideoWallpaperCenter(launcher);
        VideoWallpaperWindow center = TestApp.find(launcher, VideoWallpaperWindow.class);
        assertTrue(TestApp.waitFor(() -> TestApp.text(center, "创意") != null));
        TestApp.click(center, "创意");
        GridView grid = TestApp.find((ViewGroup) TestApp.<List<VideoListPage>>field(center, "pageWindows").get(2).getView(), GridView.class);
        assertTrue(TestApp.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        grid.performItemClick(null, 0, 0);
        TestApp.find(launcher, VideoWallpaperWindow2.class).findViewById(R.id.btn_download).performClick();
        TestApp.deliverStarts(downloads);
        ListView list = DownloadUtils.findDownloadWindow(launcher).findViewById(R.id.download_listView);
        assertTrue(TestApp.waitFor(() -> "0".equals(((DownloadInfo) list.getAdapter().getItem(0)).getState())));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TestApp.confirm();
        assertEquals(1990, shadowOf(launcher).getNextStartedActivityForResult().requestCode);
    }

    /** A search in the center opens the video list for the keyword. */
    @Test
    public void searchOpensTheMatchingVideos() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.item("video", null, "Name", "海浪", "Category", "2");
        WindowLauncher.showVideoWallpaperCenter(launcher);
        VideoWallpaperWindow center = TestApp.find(launcher, VideoWallpaperWindow.class);
        Circle.type(center, R.id.et_search, "海浪");
        center.findViewById(R.id.iv_search).performClick();
        assertNotNull(TestApp.find(launcher, VideoWallpaperView.class));
    }

    /** Every search goes into the box's history, one that ends an older one too; deleting it leaves the older one whole. */
    @Test
    public void searchHistoryKeepsEachKeywordWhole() throws Exception {
        Launcher launcher = TestApp.start();
        WindowLauncher.showVideoWallpaperCenter(launcher);
        VideoWallpaperWindow center = TestApp.find(launcher, VideoWallpaperWindow.class);
        for (String key : new String[] {"蓝色海洋", "海洋"}) {
            Circle.type(center, R.id.et_search, key);
            center.findViewById(R.id.iv_search).performClick();
        }
        ListView history = suggestions(center);
        assertTrue(Circle.shows(history, "蓝色海洋") && Circle.shows(history, "海洋"));
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            View row = history.getAdapter().getView(i, null, history);
            if (TestApp.text(row, "海洋") != null && row.findViewById(R.id.iv_delete) != null) {
                row.findViewById(R.id.iv_delete).performClick();
                break;
            }
        }
        WindowLauncher.showVideoWallpaperCenter(launcher);
        ListView reopened = suggestions(TestApp.window(launcher, "NewMobileVedioWallpaperCenter", VideoWallpaperWindow.class));
        assertTrue(Circle.shows(reopened, "蓝色海洋"));
        assertFalse(Circle.shows(reopened, "海洋"));
    }

    /** A finger on the center's search box; returns the suggestion list it opens. */
    private static ListView suggestions(VideoWallpaperWindow center) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        center.findViewById(R.id.et_search).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(TestApp.waitFor(() -> TestApp.field(center, "hotKeyList") != null));
        return TestApp.field(center, "hotKeyList");
    }

    /** A found video's row shows how often the server counted it downloaded. */
    @Test
    public void foundVideoShowsItsDownloads() throws Exception {
        Launcher launcher = TestApp.start();
        String id = BackendData.item("video", null, "Name", "雪山", "Category", "1");
        for (int i = 0; i < 2; i++) {
            com.bramenex.mobilecircle.api.MobileCircleApi.setVideoDownCount(launcher, Integer.parseInt(id));
        }
        TestApp.pass(500);
        WindowLauncher.showVideoWallpaperCenter(launcher);
        VideoWallpaperWindow center = TestApp.find(launcher, VideoWallpaperWindow.class);
        Circle.type(center, R.id.et_search, "雪山");
        center.findViewById(R.id.iv_search).performClick();
        GridView grid = TestApp.find(TestApp.find(launcher, VideoWallpaperView.class), GridView.class);
        assertTrue(TestApp.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
        android.widget.TextView count = grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_downloadcount);
        assertEquals("2", count.getText().toString().trim());
    }

    /** A priced video downloads only once bought: its detail asks for the MoBi, then the download starts. */
    @Test
    public void pricedVideoIsBoughtBeforeItDownloads() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.playableMedia();
        TestApp.signIn(launcher, "buyer");
        BackendData.credit("buyer", "mobi", 50);
        TestApp.signIn(launcher, "buyer");
        byte[] data = {1, 2, 3};
        BackendData.item("video", null, "Name", "付费海浪", "Category", "2", "Pic", BackendData.file("wave.jpg", data),
                "Video", BackendData.file("wave.mp4", data), "Favorablemobi", "30", "FavorablePrice", "3");
        WindowLauncher.showVideoWallpaperCenter(launcher);
        VideoWallpaperWindow center = TestApp.find(launcher, VideoWallpaperWindow.class);
        Circle.type(center, R.id.et_search, "付费海浪");
        center.findViewById(R.id.iv_search).performClick();
        GridView grid = TestApp.find(TestApp.find(launcher, VideoWallpaperView.class), GridView.class);
        assertTrue(TestApp.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
        grid.performItemClick(null, 0, 0);
        TestApp.find(launcher, VideoWallpaperWindow2.class).findViewById(R.id.btn_download).performClick();
        assertTrue(TestApp.serviceStarts(DownLoadService.class).isEmpty());
        TestApp.confirm();
        assertTrue(TestApp.waitFor(() -> BackendData.balance("buyer", "mobi") == 20));
        assertTrue(TestApp.waitFor(() -> !TestApp.serviceStarts(DownLoadService.class).isEmpty()));
    }

    /** Sharing videos for rewards shows the sign-in days. */
    @Test
    public void videoShareShowsTheSignDays() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "sharer");
        launcher.openWindow(new VideoShareWindow(launcher, launcher.createWindowLayoutParams()), "ShareVideoCenter", "", "");
        VideoShareWindow share = TestApp.find(launcher, VideoShareWindow.class);
        assertTrue(TestApp.waitFor(() -> {
            GridView days = share.findViewById(R.id.gv_sign);
            return days != null && days.getAdapter() != null && days.getAdapter().getCount() > 0;
        }));
    }

    /** The search center shows the server's hot keywords. */
    @Test
    public void searchCenterShowsHotKeywords() throws Exception {
        Launcher launcher = TestApp.start();
        MobileToolUtils.showSearchCenter(launcher);
        NewSearchCenter search = TestApp.find(launcher, NewSearchCenter.class);
        assertNotNull(search);
        assertTrue(TestApp.waitFor(() -> TestApp.textContaining(search, "天气预报") != null));
    }

    /** A keyword with a space inside lists the installed app of that name. */
    @Test
    public void searchCenterFindsAnAppWithASpaceInItsName() throws Exception {
        TestApp.install("com.example.starmap", "Star Map", 1);
        Launcher launcher = TestApp.start();
        MobileToolUtils.showSearchCenter(launcher);
        NewSearchCenter search = TestApp.find(launcher, NewSearchCenter.class);
        Circle.type(search, R.id.et_search_input, "Star Map");
        ListView results = search.findViewById(R.id.lv_content);
        assertTrue(TestApp.waitFor(() -> {
            for (int i = 0; results.getAdapter() != null && i < results.getAdapter().getCount(); i++) {
                SearchContentEntity entry = (SearchContentEntity) results.getAdapter().getItem(i);
                if (entry.getAppInfo() != null && "Star Map".equals(entry.getAppInfo().appname)) {
                    return true;
                }
            }
            return false;
        }));
    }

    /** With more than fifty folders on the card, the search center finds the APK in every one of them. */
    @Test
    public void searchCenterFindsTheApksOfEveryFolder() throws Exception {
        File card = java.nio.file.Files.createTempDirectory("card").toFile();
        for (int i = 0; i < 60; i++) {
            File folder = new File(card, "folder" + i);
            folder.mkdirs();
            java.nio.file.Files.write(new File(folder, (i < 30 ? "alpha" : "beta") + i + ".apk").toPath(), new byte[]{1});
        }
        Launcher launcher = TestApp.start();
        // the search center's daily scan of the card
        SearchCache.refreshCache(launcher, card);
        MobileToolUtils.showSearchCenter(launcher);
        NewSearchCenter search = TestApp.find(launcher, NewSearchCenter.class);
        ListView results = search.findViewById(R.id.lv_content);
        // a category lists at most 50 matches, so the 60 are asked for by halves
        for (String name : new String[]{"alpha", "beta"}) {
            Circle.type(search, R.id.et_search_input, name);
            assertTrue(TestApp.waitForWithClock(() -> {
                int apks = 0;
                for (int i = 0; results.getAdapter() != null && i < results.getAdapter().getCount(); i++) {
                    SearchContentEntity entry = (SearchContentEntity) results.getAdapter().getItem(i);
                    if (entry.getFileInfo() != null && entry.getFileInfo().showName.startsWith(name)) {
                        apks++;
                    }
                }
                return apks == 30;
            }));
        }
    }
}
