package com.bramenex.mobilecircle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.CircleData;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** M-66..M-70: the video-wallpaper center, its search and detail, sharing videos, the search center. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CircleVideoTest {

    /** M-66, M-68: the center shows the server's categories and videos; a priced video is not bought without MoBi. */
    @Test
    public void videoCenterAndAPricedVideo() throws Exception {
        Launcher launcher = Circle.start();
        TestApp.signIn(launcher, "watcher");
        String id = CircleData.video("日出", "1", 30);
        WindowLauncher.showVideoWallpaperCenter(launcher);
        VideoWallpaperWindow center = TestApp.find(launcher, VideoWallpaperWindow.class);
        assertTrue(TestApp.waitFor(() -> Circle.text(center, "风景") != null));
        GridView grid = Circle.find(center, GridView.class);
        assertTrue(TestApp.waitFor(() -> Circle.shows(grid, "日出")));
        grid.performItemClick(null, 0, 0);
        assertTrue(TestApp.waitFor(() -> TestApp.find(launcher, VideoWallpaperWindow2.class) != null));
        VideoWallpaperWindow2 detail = TestApp.find(launcher, VideoWallpaperWindow2.class);
        detail.findViewById(R.id.btn_download).performClick();
        TestApp.waitFor(() -> false);
        assertFalse(CircleData.bought("watcher", "video" + id));
    }

    /** M-67: a search in the center opens the list of the matching videos. */
    @Test
    public void searchOpensTheMatchingVideos() throws Exception {
        Launcher launcher = Circle.start();
        CircleData.video("海浪", "2", 0);
        WindowLauncher.showVideoWallpaperCenter(launcher);
        VideoWallpaperWindow center = TestApp.find(launcher, VideoWallpaperWindow.class);
        ((TextView) center.findViewById(R.id.et_search)).setText("海浪");
        center.findViewById(R.id.iv_search).performClick();
        VideoWallpaperView results = TestApp.find(launcher, VideoWallpaperView.class);
        assertNotNull(results);
        assertTrue(TestApp.waitFor(() -> Circle.shows(Circle.find(results, GridView.class), "海浪")));
    }

    /** M-69: sharing videos for rewards shows the sign-in days. */
    @Test
    public void videoShareShowsTheSignDays() throws Exception {
        Launcher launcher = Circle.start();
        TestApp.signIn(launcher, "sharer");
        launcher.openWindow2(new VideoShareWindow(launcher, launcher.createWindowLayoutParams()), "ShareVideoCenter", "", "");
        VideoShareWindow share = TestApp.find(launcher, VideoShareWindow.class);
        assertTrue(TestApp.waitFor(() -> {
            GridView days = share.findViewById(R.id.gv_sign);
            return days != null && days.getAdapter() != null && days.getAdapter().getCount() > 0;
        }));
    }

    /** M-70: the search center shows the server's hot keywords. */
    @Test
    public void searchCenterShowsHotKeywords() throws Exception {
        Launcher launcher = Circle.start();
        MobileToolUtils.showSearchCenter(launcher);
        NewSearchCenter search = TestApp.find(launcher, NewSearchCenter.class);
        assertNotNull(search);
        assertTrue(TestApp.waitFor(() -> Circle.textContaining(search, "天气预报") != null));
    }
}
