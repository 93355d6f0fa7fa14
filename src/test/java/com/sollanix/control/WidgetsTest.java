package com.sollanix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.control.AppBar;
import com.bramenex.control.TaskBar;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.ThemeWindow;
import com.sollanix.mobiletool.Setting;
import com.sollanix.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shared widgets as the windows use them: events to listeners, dialogs, pull-to-refresh lists. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * The task bar's alpha dialog: the slider's events reach the task bar, which previews the alpha;
     * leaving the dialog with Back posts "Cancel", and its listener puts the old alpha back.
     */
    @Test
    public void dialogEventsReachTheirListeners() throws Exception {
        Launcher launcher = TestApp.start();
        AppBar appBar = ((TaskBar) launcher.desktopLayout.findViewWithTag("TaskBar")).getAppBar();
        int before = com.bramenex.Setting.appBarAlpha;
        appBar.performLongClick();
        TestApp.click(launcher.desktopLayout, launcher.getString(R.string.MenuAlphaSetting));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seek)).setProgress(40);
        assertEquals(40, com.bramenex.Setting.appBarAlpha);

        dialog.onBackPressed();
        TestApp.idle();
        assertEquals(before, com.bramenex.Setting.appBarAlpha);
        assertEquals("" + before, Setting.readSetting(launcher, "AppBarAlpha", ""));
    }

    /** A confirm button whose listener closes the dialog itself reports one "Confirm", not "Cancel". */
    @Test
    public void aDialogClosedByItsConfirmListenerReportsOneConfirm() throws Exception {
        Launcher launcher = TestApp.start();
        List<Object> events = new ArrayList<>();
        CommonDialog dialog = new CommonDialog(launcher);
        dialog.setDialogTitle(launcher.getString(R.string.Tips));
        dialog.setConfirmButton(launcher.getString(R.string.confirm), (d, which) -> d.dismiss());
        dialog.setOperationListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                events.add(event.getPara());
            }
        });
        dialog.show();
        TestApp.confirm();
        assertEquals(Arrays.asList("Confirm"), events);
    }

    /** The local wallpapers (wallpaper centre, menu "本地"): a pull down rescans the wallpaper folder. */
    @Test
    public void pullingTheLocalWallpapersRescansTheFolder() throws Exception {
        Launcher launcher = TestApp.start();
        launcher.handleShortcutAction(null, null, "DeskWallpaper");
        ThemeWindow window = TestApp.find(launcher, ThemeWindow.class);
        TestApp.click(window, launcher.getString(R.string.recommend_menu));
        TestApp.click(launcher.desktopLayout, launcher.getString(R.string.local));
        PullToRefreshGridView grid = TestApp.find(window, PullToRefreshGridView.class);
        int shown = grid.getAdapter().getCount();

        File wallpaper = new File(Setting.wallpaperDir, "beach.jpg");
        wallpaper.getParentFile().mkdirs();
        assertTrue(wallpaper.createNewFile());
        assertEquals(shown, grid.getAdapter().getCount());
        pull(grid);
        assertTrue(TestApp.waitFor(() -> grid.getAdapter().getCount() == shown + 1 && !grid.isRefreshing()));
    }

    /** A finger drawn down the list well past the refresh height, then lifted. */
    private static void pull(View view) {
        float step = 100 * view.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, 10 + step * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 10 + step * 4, 0));
        TestApp.idle();
    }
}
