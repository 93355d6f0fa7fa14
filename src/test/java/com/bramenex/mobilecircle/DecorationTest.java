package com.bramenex.mobilecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.backend.BackendData;
import com.bramenex.download.DownLoadService;
import com.bramenex.download.DownloadInfo;
import com.bramenex.download.DownloadUtils;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.local.ThemeLocal;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.ixvaria.DecorCatalog;
import com.sollanix.mobiletool.Setting;
import com.sollanix.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Fonts, themes and wallpapers: downloading, buying with MoBi, the local tabs, the albums. */
@RunWith(RobolectricTestRunner.class)
public class DecorationTest {

    /** The grid shown in the window (the online list or a local tab). */
    private static GridView grid(View window) {
        List<PullToRefreshGridView> grids = TestApp.all((android.view.ViewGroup) window, PullToRefreshGridView.class);
        return grids.get(grids.size() - 1).getRefreshableView();
    }

    /** Taps the grid's cell at the position as a user does (the cell's own listener, else the grid's). */
    private static void tapCell(GridView grid, int position) {
        ListAdapter adapter = grid.getAdapter();
        View cell = adapter.getView(position, null, grid);
        if (cell.hasOnClickListeners()) {
            cell.performClick();
        } else {
            grid.performItemClick(cell, position, adapter.getItemId(position));
        }
        TestApp.idle();
    }

    /** The screen loader that the program starts to restart itself with the new font. */
    private static Intent restart(Launcher launcher) throws Exception {
        Intent loader = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.bramenex.ScreenLoader", loader.getComponent().getClassName());
        TestApp.dropRestartExit();
        return loader;
    }

    private static int fontAt(DecorThemeWindow centre, String title) {
        for (int i = 0; i < centre.themes.size(); i++) {
            if (title.equals(centre.themes.get(i).title)) {
                return i;
            }
        }
        throw new AssertionError("no font " + title);
    }

    @Test
    public void downloadedFontIsListedLocallyAndApplied() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "fontfan");
        DownLoadService downloads = TestApp.createService(DownLoadService.class);
        WindowLauncher.showFontCenter(launcher);
        DecorThemeWindow centre = TestApp.window(launcher, "MobileFontCenter", DecorThemeWindow.class);
        assertTrue(TestApp.waitFor(() -> centre.themes.size() == 3));
        tapCell(grid(centre), fontAt(centre, "清秀体"));
        assertEquals(launcher.getString(R.string.ex_font_downloading1), TestApp.dialogMessage());
        TestApp.confirm();
        TestApp.deliverStarts(downloads);
        ListView tasks = DownloadUtils.findDownloadWindow(launcher).findViewById(R.id.download_listView);
        assertTrue(TestApp.waitFor(() -> tasks.getAdapter().getCount() == 1
                && "0".equals(((DownloadInfo) tasks.getAdapter().getItem(0)).getState())));
        tasks.performItemClick(tasks.getAdapter().getView(0, null, tasks), 0, 0);
        String font = Setting.readSetting(launcher, "DecorCurrentFont", "");
        assertTrue(font, font.endsWith(".ttf") && new File(font).length() > 0);
        assertTrue(Setting.readSetting(launcher, "DecorFontList", "").contains(font));
        assertEquals("DecorCurrentFont_" + font, restart(launcher).getStringExtra("Para"));

        TestApp.click(centre, launcher.getString(R.string.local_menu));
        GridView local = grid(centre);
        assertEquals(2, local.getAdapter().getCount());
        tapCell(local, 1);
        assertEquals(launcher.getString(R.string.ex_font_set), TestApp.dialogMessage());
        tapCell(local, 0);
        assertEquals(launcher.getString(R.string.decor_local_font_del1), TestApp.dialogMessage());
        TestApp.confirm();
        assertEquals("", Setting.readSetting(launcher, "DecorCurrentFont", ""));
    }

    @Test
    public void theFontTaskIsReportedOnceOnly() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "fonttask");
        TestApp.playableMedia();
        WindowLauncher.showFontCenter(launcher);
        DecorThemeWindow centre = TestApp.window(launcher, "MobileFontCenter", DecorThemeWindow.class);
        assertTrue(TestApp.waitFor(() -> centre.themes.size() == 3));
        tapCell(grid(centre), fontAt(centre, "清秀体"));
        TestApp.confirm();
        assertTrue(TestApp.waitFor(() -> "true".equals(Setting.readSetting(launcher, "MobileFontCenter", ""))));

        // the task done, the next font sends no report: with the server gone one would fail with net_error
        Backend.stop();
        tapCell(grid(centre), fontAt(centre, "等宽体"));
        TestApp.confirm();
        TestApp.pass(1000);
        assertFalse(launcher.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void freeThemeIsDownloadedAppliedAndListedLocally() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "themefan");
        DownLoadService downloads = TestApp.createService(DownLoadService.class);
        WindowLauncher.showThemeCenter(launcher);
        ThemeCenterWindow centre = TestApp.window(launcher, "MobileThemeCenter", ThemeCenterWindow.class);
        assertTrue(TestApp.waitFor(() -> centre.themeItems.size() > 0));
        int position = 0;
        while (!"经典蓝".equals(centre.themeItems.get(position).title)) {
            position++;
        }
        GridView grid = grid(centre);
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.bottom).performClick();
        TestApp.confirm();
        TestApp.deliverStarts(downloads);
        ListView tasks = DownloadUtils.findDownloadWindow(launcher).findViewById(R.id.download_listView);
        assertTrue(TestApp.waitFor(() -> tasks.getAdapter().getCount() == 1
                && "0".equals(((DownloadInfo) tasks.getAdapter().getItem(0)).getState())));
        tasks.performItemClick(tasks.getAdapter().getView(0, null, tasks), 0, 0);
        restart(launcher);

        TestApp.click(centre, launcher.getString(R.string.mine_menu));
        TestApp.pick(launcher, "ThemeLocal");
        assertTrue(TestApp.waitFor(() -> grid(centre).getAdapter() != null && grid(centre).getAdapter().getCount() == 2));
        tapCell(grid(centre), 1);
        restart(launcher);
    }

    /** The local themes tab, left for another tab and shown again, leaves no package receiver behind once the centre closes. */
    @Test
    public void localThemesLeaveNoReceiverBehind() throws Exception {
        Launcher launcher = TestApp.start();
        WindowLauncher.showThemeCenter(launcher);
        ThemeCenterWindow centre = TestApp.window(launcher, "MobileThemeCenter", ThemeCenterWindow.class);
        TestApp.click(centre, launcher.getString(R.string.mine_menu));
        TestApp.pick(launcher, "ThemeLocal");
        TestApp.click(centre, launcher.getString(R.string.theme_library));
        TestApp.pick(launcher, "ThemeHot");
        TestApp.click(centre, launcher.getString(R.string.mine_menu));
        TestApp.pick(launcher, "ThemeLocal");
        launcher.closeWindow("Wnd_MobileThemeCenter");
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver().getClass().getName().startsWith(ThemeLocal.class.getName())));
    }

    @Test
    public void pricedFontIsRefusedWithoutEnoughMoBiThenBought() throws Exception {
        Launcher launcher = TestApp.start();
        String user = TestApp.signIn(launcher, "fontbuyer");
        WindowLauncher.showFontCenter(launcher);
        DecorThemeWindow centre = TestApp.window(launcher, "MobileFontCenter", DecorThemeWindow.class);
        assertTrue(TestApp.waitFor(() -> centre.themes.size() == 3));
        tapCell(grid(centre), fontAt(centre, "雅黑体"));
        assertFalse(launcher.getString(R.string.ex_font_style_need_buy, "10").equals(TestApp.dialogMessage()));
        assertFalse(BackendData.bought(user, "font2"));

        Backend.setPaid(user, 30);
        MobileCircleApi.getMobiInfo(launcher, null);
        assertTrue(TestApp.waitFor(() -> Setting.loadUserInfo(launcher).MoBi == 30));
        tapCell(grid(centre), fontAt(centre, "雅黑体"));
        assertEquals(launcher.getString(R.string.ex_font_style_need_buy, "10"), TestApp.dialogMessage());
        TestApp.confirm();
        assertTrue(TestApp.waitFor(() -> BackendData.bought(user, "font2")));
        assertEquals(20, BackendData.balance(user, "mobi"));
        assertTrue(TestApp.waitFor(() -> launcher.getString(R.string.ex_font_downloading1).equals(TestApp.dialogMessage())));
        TestApp.click(centre, launcher.getString(R.string.mine_menu));
        assertTrue(TestApp.waitFor(() -> centre.themes.size() == 1 && "雅黑体".equals(centre.themes.get(0).title)));
    }

    @Test
    public void localWallpapersResetToTheDefaultAndDeleteAFile() throws Exception {
        Launcher launcher = TestApp.start();
        File saved = new File(Setting.wallpaperDir, "sea.jpg");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[64]);
        WindowLauncher.showWallpaperCenter(launcher);
        ThemeWindow centre = TestApp.window(launcher, "MobileWallpaperCenter", ThemeWindow.class);
        TestApp.click(centre, launcher.getString(R.string.recommend_menu));
        TestApp.pick(launcher, "Local");
        GridView local = grid(centre);
        assertEquals(4, local.getAdapter().getCount());

        tapCell(local, 2);
        TestApp.confirm();
        assertEquals("mrbz", Setting.readSetting(launcher, "DecorCurrentWallpaper", ""));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(6, sent.get(sent.size() - 1).getIntExtra("FAVOR_FLAG_UPDATE_DATA", 0));

        AdapterView.OnItemLongClickListener longClick = local.getOnItemLongClickListener();
        longClick.onItemLongClick(local, null, 3, 0);
        TestApp.confirm();
        assertFalse(saved.exists());
        assertEquals(3, local.getAdapter().getCount());
    }

    @Test
    public void wallpaperAlbumOpensItsSubject() throws Exception {
        Launcher launcher = TestApp.start();
        WindowLauncher.showWallpaperCenter(launcher);
        ThemeWindow centre = TestApp.window(launcher, "MobileWallpaperCenter", ThemeWindow.class);
        TestApp.click(centre, launcher.getString(R.string.recommend_menu));
        TestApp.pick(launcher, "Album");
        assertTrue(TestApp.waitFor(() -> grid(centre).getAdapter().getCount() > 0));
        tapCell(grid(centre), 0);
        List<ThemeWindow> windows = TestApp.all(launcher.desktopLayout, ThemeWindow.class);
        windows.remove(centre);
        ThemeWindow subject = windows.get(0);
        assertTrue(TestApp.waitFor(() -> subject.items.size() == 3));
        for (DecorCatalog.WallpaperItem item : subject.items) {
            assertEquals("sea", item.dirName);
        }
    }
}
