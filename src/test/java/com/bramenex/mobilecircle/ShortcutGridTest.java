package com.bramenex.mobilecircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.bramenex.Setting;
import com.bramenex.mobilecircle.adapter.ChannelPageAdapter;
import com.bramenex.mobilecircle.entity.ChannelItem;
import com.bramenex.mobilecircle.entity.ChannelManage;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home shortcut grid of the circle's home tab, its "more" window and the channel database behind it. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutGridTest {

    /** The shortcut grid's first page once the server's shortcuts show. */
    static GridView shortcuts(Launcher launcher) throws InterruptedException {
        WindowLauncher.showMobileCircleTab(launcher, 0);
        List<GridView> found = new ArrayList<>();
        TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            found.clear();
            for (GridView grid : SubUi.all(launcher.desktopLayout, GridView.class)) {
                if (grid.getAdapter() instanceof ChannelPageAdapter) {
                    found.add(grid);
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** Taps the cell of the shortcut with the code (null: the "more" cell). */
    static void tap(GridView grid, String code) {
        ChannelPageAdapter adapter = (ChannelPageAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (code == null ? adapter.getItem(i).getSelected() == 2 : code.equals(adapter.getItem(i).getCode())) {
                adapter.getView(i, null, grid).performClick();
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no shortcut " + code);
    }

    @Test
    public void addedChannelIsKeptInTheDatabaseAndShownLoggedOff() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "arranger");
        tap(shortcuts(launcher), null);
        ChannelWindow channels = SubUi.window(launcher, "ChannelViewControl", ChannelWindow.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        GridView mine = channels.findViewById(R.id.userGridView);
        GridView others = channels.findViewById(R.id.otherGridView);
        assertEquals(8, mine.getAdapter().getCount());
        String added = ((ChannelItem) others.getAdapter().getItem(0)).getCode();
        others.performItemClick(others.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        launcher.closeWindow("Wnd_ChannelViewControl");
        List<ChannelItem> kept = ChannelManage.getManage(Setting.getInstance().getDatabase()).getUserChannel();
        assertEquals(9, kept.size());
        assertEquals(added, kept.get(8).getCode());

        launcher.logoff();
        ChannelPageAdapter shown = (ChannelPageAdapter) shortcuts(launcher).getAdapter();
        assertEquals(10, shown.getCount());
        assertEquals(added, shown.getItem(8).getCode());
    }
}
