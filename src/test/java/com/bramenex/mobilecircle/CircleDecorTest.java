package com.bramenex.mobilecircle;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.backend.BackendData;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.chatface.ChatMessage;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;

/** The theme, wallpaper and font centers, the theme detail, the DIY theme maker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CircleDecorTest {

    /** The row of the grid under root (as its adapter makes it) that shows the text. */
    private static View gridRow(View root, String text) {
        GridView grid = TestApp.find((ViewGroup) root, GridView.class);
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            if (TestApp.text(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    /** Another user comments on the theme through the server (comment numbers from..to-1). */
    private static void comment(String themeId, int from, int to) throws Exception {
        for (int i = from; i < to; i++) {
            new URL(Backend.baseUrl() + "tools/Functions.aspx?function=AddThemeComment&para1=" + themeId
                    + "&para2=fan&para3=comment" + i + "&para4=fan").openStream().close();
        }
    }

    /** The theme center lists the server's themes; a priced theme is refused without MoBi, then bought. */
    @Test
    public void themeCenterAndBuyingATheme() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "stylist");
        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.DeskThemeCenter;end");
        ThemeCenterWindow center = TestApp.find(launcher, ThemeCenterWindow.class);
        assertTrue(TestApp.waitFor(() -> gridRow(center, "暗夜黑") != null));
        gridRow(center, "暗夜黑").performClick();
        ThemeDetailWindow detail = TestApp.find(launcher, ThemeDetailWindow.class);
        assertTrue(TestApp.waitFor(() -> TestApp.text(detail, "黑色的夜间桌面") != null));
        detail.findViewById(R.id.detail_download).performClick();
        TestApp.waitFor(() -> false);
        assertEquals(0, BackendData.balance("stylist", "mobi"));
        Backend.setPaid("stylist", 30);
        MylHeadViewControl.syncUserInfo(launcher, null);
        assertTrue(TestApp.waitFor(() -> com.sollanix.mobiletool.Setting.loadUserInfo(launcher).MoBi == 30));
        detail.findViewById(R.id.detail_download).performClick();
        TestApp.confirm();
        assertTrue(TestApp.waitFor(() -> BackendData.balance("stylist", "mobi") == 10));
    }

    /** The wallpaper center lists the server's wallpapers; one opens in its detail. */
    @Test
    public void wallpaperCenterAndDetail() throws Exception {
        Launcher launcher = TestApp.start();
        WindowLauncher.showWallpaperCenter(launcher);
        ThemeWindow center = TestApp.find(launcher, ThemeWindow.class);
        GridView grid = TestApp.find(center, GridView.class);
        assertTrue(TestApp.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.performItemClick(null, 0, 0);
        assertTrue(TestApp.waitFor(() -> TestApp.find(launcher, WallpaperDetailWindow.class) != null));
    }

    /** The font center lists the server's fonts. */
    @Test
    public void fontCenterListsFonts() throws Exception {
        Launcher launcher = TestApp.start();
        WindowLauncher.showFontCenter(launcher);
        DecorThemeWindow center = TestApp.find(launcher, DecorThemeWindow.class);
        assertTrue(TestApp.waitFor(() -> gridRow(center, "清秀体") != null));
    }

    /** The DIY theme maker opens (its page is posted to the server's ThemeDIY/MobileIndex.aspx). */
    @Test
    public void diyThemeMakerLoadsTheMakingPage() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "maker");
        WindowLauncher.showMakeTheme(launcher);
        DiyWallpaperWindow maker = TestApp.find(launcher, DiyWallpaperWindow.class);
        assertNotNull(maker);
        assertNotNull(maker.findViewById(R.id.btn_release));
    }

    /** Pulling up for more comments, after a short page and new comments from others, keeps the comments shown on top. */
    @Test
    public void pullingUpForMoreCommentsKeepsTheTopOnes() throws Exception {
        Launcher launcher = TestApp.start();
        comment("105", 0, 12);
        ThemeDetailWindow.openTheme(launcher, "105");
        ThemeDetailWindow detail = TestApp.find(launcher, ThemeDetailWindow.class);
        ListAdapter comments = detail.commentList.getAdapter();
        assertTrue(TestApp.waitFor(() -> comments.getCount() == 9));
        ScrollView page = detail.scrollView.getRefreshableView();
        page.scrollTo(0, page.getChildAt(0).getHeight());
        TestApp.pullUp(detail);
        assertTrue(TestApp.waitFor(() -> comments.getCount() == 12));
        comment("105", 12, 19);
        page.scrollTo(0, page.getChildAt(0).getHeight());
        TestApp.pullUp(detail);
        assertTrue(TestApp.waitFor(() -> comments.getCount() != 12));
        assertEquals("comment11", ((ChatMessage) comments.getItem(0)).getMessage());
    }

    /** With the comment box closed, one back press (the window stays) and the add-comment button opens the box again. */
    @Test
    public void addingACommentAfterOneBackPressOpensTheInputAgain() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "critic");
        ThemeDetailWindow.openTheme(launcher, "105");
        ThemeDetailWindow detail = TestApp.find(launcher, ThemeDetailWindow.class);
        assertTrue(TestApp.waitFor(() -> detail.detailLoaded && detail.commentsLoaded));
        TestApp.tap(detail.findViewById(R.id.detail_add));
        TestApp.dialog().cancel();
        launcher.onBackPressed();
        TestApp.tap(detail.findViewById(R.id.detail_add));
        assertTrue(TestApp.dialog().isShowing());
    }

    /** A theme without an id opens no detail: the window closes itself and takes its loading dialog with it. */
    @Test
    public void aThemeWithoutAnIdOpensNoDetail() throws Exception {
        Launcher launcher = TestApp.start();
        ThemeDetailWindow.openTheme(launcher, null);
        TestApp.idle();
        assertNull(TestApp.find(launcher, ThemeDetailWindow.class));
        assertFalse(TestApp.dialog().isShowing());
    }
}
