package com.bramenex.mobilecircle;

import static org.junit.Assert.*;

import android.widget.GridView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.BackendData;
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

    /** M-66: the center shows the server's video categories. */
    @Test
    public void videoCenterShowsCategories() throws Exception {
        Launcher launcher = TestApp.start();
        WindowLauncher.showVideoWallpaperCenter(launcher);
        VideoWallpaperWindow center = TestApp.find(launcher, VideoWallpaperWindow.class);
        assertTrue(TestApp.waitFor(() -> TestApp.text(center, "风景") != null && TestApp.text(center, "动漫") != null));
    }

    /** M-67: a search in the center opens the video list for the keyword. */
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

    /** M-69: sharing videos for rewards shows the sign-in days. */
    @Test
    public void videoShareShowsTheSignDays() throws Exception {
        Launcher launcher = TestApp.start();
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
        Launcher launcher = TestApp.start();
        MobileToolUtils.showSearchCenter(launcher);
        NewSearchCenter search = TestApp.find(launcher, NewSearchCenter.class);
        assertNotNull(search);
        assertTrue(TestApp.waitFor(() -> TestApp.textContaining(search, "天气预报") != null));
    }
}
