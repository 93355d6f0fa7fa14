package com.bramenex.launcher;

import static com.bramenex.launcher.Desktop.icon;
import static com.bramenex.launcher.Desktop.item;
import static com.bramenex.launcher.Desktop.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import com.bramenex.TestApp;
import com.bramenex.R;
import com.bramenex.WelcomeActivity;
import com.bramenex.control.ClockWidget;
import com.bramenex.control.DesktopIconButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The desktop database (LauncherProvider), loading it (LauncherModel), the app list, shortcuts that
 * other apps add and unread counts.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopDataTest {

    @Test
    public void theFirstStartSeedsBothDirectionsAndTheDesktopShowsThem() throws Exception {
        Launcher launcher = TestApp.start();

        for (int direction = 1; direction <= 2; direction++) {
            assertEquals(1, rows(launcher, "direction=" + direction + " and intent like '%android.wincustome.DeskMyComputer;%' and itemType=10001"));
            assertEquals(1, rows(launcher, "direction=" + direction + " and intent like '%android.customwidget.SideBarMobileCircleIcon;%' and itemType=10002"));
        }
        assertEquals(1, rows(launcher, "direction=1 and intent like '%android.customwidget.SideBarCalendarStyle1;%' and itemType=10002"));
        assertTrue(icon(launcher, "DeskMyComputer") instanceof DesktopIconButton);
        assertTrue(item(launcher, "android.customwidget.SideBarCalendarStyle1") instanceof SideBarView);
    }

    @Test
    public void theAppListIsLoadedAfterTheDesktop() throws Exception {
        Launcher launcher = TestApp.start();

        assertTrue(TestApp.waitFor(() -> LauncherModel.appsAdapter != null && LauncherModel.appsAdapter.getCount() > 0));
        ShortcutInfo app = LauncherModel.appsAdapter.getItem(0);
        assertEquals(new ComponentName(launcher, WelcomeActivity.class), app.intent.getComponent());
        assertNotNull(app.icon);
    }

    @Test
    public void theDesktopIconOfAFavouriteAppShowsItsIcon() throws Exception {
        Launcher launcher = TestApp.start();
        // the host resolves the music app to this app, so its desktop icon is the music one
        Bitmap icon = ((BitmapDrawable) TestApp.desktopIcon(launcher, "桌面").getImageView().getDrawable()).getBitmap();
        assertTrue(Color.alpha(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)) > 0);
    }

    @Test
    public void aShortcutAnotherAppAddsLandsOnTheDesktopWithItsBitmapIconAndOnlyOnce() throws Exception {
        Launcher launcher = TestApp.start();
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("http://notes.example/today"));

        launcher.sendBroadcast(installShortcut(target));
        assertTrue(TestApp.waitFor(() -> item(launcher, "notes.example") != null));

        View shortcut = item(launcher, "notes.example");
        assertEquals("今日笔记", ((ShortcutInfo) shortcut.getTag()).title.toString());
        assertEquals(2, rows(launcher, "intent like '%notes.example%'"));
        launcher.sendBroadcast(installShortcut(target));
        TestApp.idle();
        assertEquals(2, rows(launcher, "intent like '%notes.example%'"));
    }

    @Test
    public void bothCopiesOfAnAddedShortcutCarryTheSameGroupMark() throws Exception {
        Launcher launcher = TestApp.start();

        launcher.sendBroadcast(installShortcut(new Intent(Intent.ACTION_VIEW, Uri.parse("http://mark.example/"))));
        TestApp.idle();

        assertEquals(1, rows(launcher, "direction=1 and intent like '%mark.example%' and length(groupFlag)=6"));
        assertEquals(1, rows(launcher, "direction=2 and intent like '%mark.example%' and groupFlag=(select groupFlag from moban where direction=1 and intent like '%mark.example%')"));
    }

    @Test
    public void aFullPageTakesNoFurtherShortcut() throws Exception {
        Launcher launcher = TestApp.start();
        ShortcutInfo wide = new ShortcutInfo();
        wide.title = "满";
        wide.intent = new Intent("android.wincustome.DeskIE");
        wide.itemType = 10001;
        wide.spanX = CellSizeHelper.getColumnCount();
        wide.spanY = CellSizeHelper.getRowCount();
        Desktop.add(launcher, wide, Launcher.getMode(), 0, 0);
        TestApp.idle();

        launcher.addFileShortcut("/sdcard/full.txt");
        launcher.sendBroadcast(installShortcut(new Intent(Intent.ACTION_VIEW, Uri.parse("http://full.example/"))));
        TestApp.idle();

        assertEquals(0, rows(launcher, "intent like '%full.txt%'"));
        assertEquals(0, rows(launcher, "intent like '%full.example%'"));
    }

    @Test
    public void aSkinPickedOnOneClockTileLeavesTheOtherTilesFace() throws Exception {
        Launcher launcher = TestApp.start();
        Desktop.addSideBar(launcher, "SideBarClock", "31");
        assertTrue(TestApp.waitFor(() -> TestApp.all(launcher.workspace, ClockWidget.class).size() == 1));
        Desktop.addSideBar(launcher, "SideBarClock", "32");
        assertTrue(TestApp.waitFor(() -> TestApp.all(launcher.workspace, ClockWidget.class).size() == 2));

        java.util.List<ClockWidget> shown = TestApp.all(launcher.workspace, ClockWidget.class);
        shown.get(0).onClick();
        TestApp.pick(launcher, "BlueStyle");
        launcher.refreshDesktop();
        assertTrue(TestApp.waitFor(() -> TestApp.all(launcher.workspace, ClockWidget.class).size() == 2
                && !TestApp.all(launcher.workspace, ClockWidget.class).contains(shown.get(1))));

        int blue = 0;
        for (ClockWidget clock : TestApp.all(launcher.workspace, ClockWidget.class)) {
            blue += TestApp.<Integer>field(clock, "clockBgId") == R.drawable.clock_bg_bluestyle ? 1 : 0;
        }
        assertEquals(1, blue);
    }

    @Test
    public void anUnreadCountIsShownAfterTheAppsIconLabelAndClearedAtZero() throws Exception {
        Launcher launcher = TestApp.start();
        DesktopIconButton app = (DesktopIconButton) item(launcher, "WelcomeActivity");

        launcher.sendBroadcast(new Intent("com.bramenex.launcher.counter.SEND").putExtra("PNAME", "com.bramenex").putExtra("COUNT", 5));
        TestApp.idle();
        assertEquals("桌面(5)", app.getTextView().getText().toString());

        launcher.sendBroadcast(new Intent("com.bramenex.launcher.counter.SEND").putExtra("PNAME", "com.bramenex").putExtra("COUNT", 0));
        TestApp.idle();
        assertEquals("桌面", app.getTextView().getText().toString());
    }

    @Test
    public void anUnreadCountOnALaterStartGoesOnTheIconsThatStay() throws Exception {
        // a later start's desktop is bound again for the reloads asked while it loaded (first layout, storage permission)
        for (int i = 0; i < 8; i++) {
            anUnreadCountIsShownAfterTheAppsIconLabelAndClearedAtZero();
        }
    }

    @Test
    public void aRowOfAMissingAppKeepsAPlaceholderUntilThatAppIsReportedRemoved() throws Exception {
        Launcher launcher = TestApp.start();
        ShortcutInfo gone = new ShortcutInfo();
        gone.title = "旧应用";
        gone.intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.example.gone", "com.example.gone.Main"));
        Desktop.add(launcher, gone, 0, 3, 2);
        assertTrue(TestApp.waitFor(() -> item(launcher, "com.example.gone") != null));

        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
        TestApp.idle();
        launcher.refreshDesktop();

        assertTrue(TestApp.waitFor(() -> item(launcher, "com.example.gone") == null));
        assertNull(item(launcher, "com.example.gone"));
        // its row goes too, so the next load shows no placeholder again
        assertEquals(0, rows(launcher, "intent like '%com.example.gone%'"));
    }

    private static Intent installShortcut(Intent target) {
        return new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "今日笔记")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
    }
}
