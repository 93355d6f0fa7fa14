package com.bramenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.bramenex.AppGridWindow;
import com.bramenex.CustomDirWindow;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.bramenex.widget.MagnetImageView;
import com.sollanix.control.LabeledEditText;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** Both start menus: app list, tiles, side menu, shortcuts, app menu and main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartMenuTest {

    private static View openStartMenu(Launcher launcher) {
        launcher.desktopLayout.findViewWithTag("TaskBar").findViewWithTag("StartBtn").performClick();
        return TestApp.tagged(launcher, "StartMenu");
    }

    /** The first app row of the Windows 10 menu's A-Z list, once the list has loaded. */
    private static int firstAppRow(ListView list) throws Exception {
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 1) {
                return i;
            }
        }
        throw new AssertionError("no app in the list");
    }

    @Test
    public void windows10MenuLaunchesAnAppAndItsTilesOpenWindows() throws Exception {
        Launcher launcher = TestApp.start();
        Setting.systemStyle = Setting.SystemStyle.Windows10;
        StartMenuView menu = (StartMenuView) openStartMenu(launcher);

        ListView apps = TestApp.field(menu, "appListView");
        int row = firstAppRow(apps);
        SystemInfo.PInfo app = (SystemInfo.PInfo) apps.getAdapter().getItem(row);
        apps.performItemClick(null, row, 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(app.cname, started.getComponent().getClassName());

        // The first default tile is My Computer.
        TestApp.waitFor(() -> !TestApp.all(menu, MagnetImageView.class).isEmpty());
        MagnetImageView computer = TestApp.all(menu, MagnetImageView.class).get(0);
        MagnetImageView.ClickCallback tap = TestApp.field(computer, "clickListener");
        tap.onClick();
        TestApp.idle();
        assertNotNull(TestApp.tagged(launcher, "Wnd_MyComputer"));
    }

    @Test
    public void aRemovedTileStaysRemovedAndRestoreBringsTheDefaultsBack() throws Exception {
        Launcher launcher = TestApp.start();
        Setting.systemStyle = Setting.SystemStyle.Windows10;
        StartMenuView menu = (StartMenuView) openStartMenu(launcher);
        TestApp.waitFor(() -> !TestApp.all(menu, MagnetImageView.class).isEmpty());
        int tiles = TestApp.all(menu, MagnetImageView.class).size();

        TestApp.all(menu, MagnetImageView.class).get(0).performLongClick();
        TestApp.pick(launcher, "menu_remove_magnet");
        assertTrue(TestApp.waitFor(() -> TestApp.all(menu, MagnetImageView.class).size() == tiles - 1));
        File saved = new File(Setting.decorConfigDir + "startmenu_magnets_file");
        List<SystemInfo.PInfo> kept = StartMenuView.loadMagnetFile(saved);
        assertEquals(tiles - 1, kept.size());

        TestApp.all(menu, MagnetImageView.class).get(0).performLongClick();
        TestApp.pick(launcher, "MenuRestoreToDefault");
        assertTrue(TestApp.waitFor(() -> TestApp.all(menu, MagnetImageView.class).size() == tiles));
    }

    @Test
    public void appMenuHidesAnAppAndTheMainMenuRunsItsCommand() throws Exception {
        Launcher launcher = TestApp.start();
        Setting.systemStyle = Setting.SystemStyle.Windows10;
        StartMenuView menu = (StartMenuView) openStartMenu(launcher);
        ListView apps = TestApp.field(menu, "appListView");
        int row = firstAppRow(apps);
        SystemInfo.PInfo app = (SystemInfo.PInfo) apps.getAdapter().getItem(row);

        apps.getOnItemLongClickListener().onItemLongClick(apps, null, row, 0);
        TestApp.pick(launcher, "HideApps");
        assertTrue(Setting.readSetting(launcher, "HideApps_config", "").contains("|" + app.pname));

        // The side menu's third row is the main menu; "about" opens its window.
        menu = (StartMenuView) openStartMenu(launcher);
        ListView side = TestApp.field(menu, "menuListView");
        side.performItemClick(null, 2, 0);
        TestApp.pick(launcher, "AboutMe");
        assertNotNull(TestApp.tagged(launcher, "Wnd_AboutMe"));
    }

    @Test
    public void classicMenuShortcutsOpenTheComputerAndTheSettings() throws Exception {
        Launcher launcher = TestApp.start();
        Setting.systemStyle = Setting.SystemStyle.Windows7;
        View menu = openStartMenu(launcher);
        assertTrue(menu instanceof StartMenuPage);

        menu.findViewWithTag(0).performClick();
        assertNotNull(TestApp.tagged(launcher, "Wnd_MyComputer"));

        menu = openStartMenu(launcher);
        for (MenuButton button : TestApp.all((android.view.ViewGroup) menu, MenuButton.class)) {
            button.performClick();
        }
        assertNotNull(TestApp.tagged(launcher, "Wnd_MobileConfig"));
    }

    /** The Windows 10 start menu's main menu (its side menu's third row). */
    static void openMainMenu(Launcher launcher) {
        Setting.systemStyle = Setting.SystemStyle.Windows10;
        ListView side = TestApp.field(openStartMenu(launcher), "menuListView");
        side.performItemClick(null, 2, 0);
    }

    /** A custom folder of the two apps, made through the main menu's CustomDirWindow. */
    static void makeFolder(Launcher launcher, String name) throws Exception {
        openMainMenu(launcher);
        TestApp.pick(launcher, "CustomDirs");
        TestApp.pick(launcher, "CustomDir");
        CustomDirWindow window = TestApp.find(launcher, CustomDirWindow.class);
        GridView apps = TestApp.field(window, "appGrid");
        assertTrue(TestApp.waitFor(() -> apps.getAdapter() != null && apps.getAdapter().getCount() >= 2));
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            View row = apps.getAdapter().getView(i, null, apps);
            if (TestApp.textContaining(row, "应用") != null) {
                TestApp.tap(TestApp.find((ViewGroup) row, CheckBox.class));
            }
        }
        TestApp.<LabeledEditText>field(window, "nameInput").getInput().setText(name);
        TestApp.tapField(window, "confirmButton");
    }

    /** Makes the folder 常用, opens it from the main menu and taps its add/remove placeholder. */
    static AddShortcutWindow openAddWindowOfNewFolder(Launcher launcher) throws Exception {
        makeFolder(launcher, "常用");
        openMainMenu(launcher);
        TestApp.pick(launcher, "CustomMenu_常用");
        AppGridWindow folder = TestApp.find(launcher, AppGridWindow.class);
        // the last cell is the add/remove placeholder
        GridView grid = TestApp.field(folder, "gridView");
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        AddShortcutWindow add = TestApp.find(folder, AddShortcutWindow.class);
        GridView apps = TestApp.field(add, "appGrid");
        assertTrue(TestApp.waitFor(() -> apps.getAdapter() != null && apps.getAdapter().getCount() >= 3));
        return add;
    }

    /** Taps the row of the add window's app grid that shows name. */
    static void tapApp(AddShortcutWindow add, String name) {
        GridView apps = TestApp.field(add, "appGrid");
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            View row = apps.getAdapter().getView(i, null, apps);
            if (TestApp.text(row, name) != null) {
                TestApp.click(row, name);
            }
        }
    }

    @Test
    public void aCustomFolderIsListedInTheMainMenuOpensItsAppsAndCanBeDeleted() throws Exception {
        TestApp.install("com.example.one", "应用一", 1);
        TestApp.install("com.example.two", "应用二", 2);
        Launcher launcher = TestApp.start();
        makeFolder(launcher, "常用");

        openMainMenu(launcher);
        TestApp.pick(launcher, "CustomMenu_常用");
        AppGridWindow folder = TestApp.find(launcher, AppGridWindow.class);
        assertNotNull(TestApp.text(folder, "应用一"));
        assertNotNull(TestApp.text(folder, "应用二"));

        openMainMenu(launcher);
        TestApp.pick(launcher, "CustomDirs");
        TestApp.pick(launcher, "CustomDir_常用");
        TestApp.tapField(TestApp.find(launcher, CustomDirWindow.class), "deleteButton");
        TestApp.confirm();
        openMainMenu(launcher);
        assertNull(TestApp.menuItem(launcher, "CustomMenu_常用"));
    }

    @Test
    public void appsAddedToAnOpenedCustomFolderAreSavedAndShown() throws Exception {
        TestApp.install("com.example.one", "应用一", 1);
        TestApp.install("com.example.two", "应用二", 2);
        TestApp.install("com.example.three", "其他", 3);
        Launcher launcher = TestApp.start();
        AddShortcutWindow add = openAddWindowOfNewFolder(launcher);
        tapApp(add, "其他");
        TestApp.tapField(add, "sureButton");
        assertTrue(Setting.readSetting(launcher, "CustomMenu_常用", "").contains("com.example.three"));
        GridView grid = TestApp.field(TestApp.find(launcher, AppGridWindow.class), "gridView");
        assertNotNull(TestApp.text(grid, "其他"));
    }

    @Test
    public void anAppAddedToACustomFolderCanBeTakenOutAgain() throws Exception {
        TestApp.install("com.example.one", "应用一", 1);
        TestApp.install("com.example.two", "应用二", 2);
        TestApp.install("com.example.three", "其_他", 3);
        Launcher launcher = TestApp.start();
        AddShortcutWindow add = openAddWindowOfNewFolder(launcher);
        // checked, then unchecked again before confirming
        tapApp(add, "其_他");
        tapApp(add, "其_他");
        TestApp.tapField(add, "sureButton");
        assertFalse(Setting.readSetting(launcher, "CustomMenu_常用", "").contains("com.example.three"));
    }

    @Test
    public void theAppPickedAsAFoldersIconStaysItsIconWhenAnotherAppIsUnticked() throws Exception {
        TestApp.install("com.example.one", "应用一", 1);
        TestApp.install("com.example.two", "应用二", 2);
        TestApp.install("com.example.three", "应用三", 3);
        Launcher launcher = TestApp.start();
        openMainMenu(launcher);
        TestApp.pick(launcher, "CustomDirs");
        TestApp.pick(launcher, "CustomDir");
        CustomDirWindow window = TestApp.find(launcher, CustomDirWindow.class);
        GridView apps = TestApp.field(window, "appGrid");
        assertTrue(TestApp.waitFor(() -> apps.getAdapter() != null && apps.getAdapter().getCount() >= 3));
        List<Integer> ticked = new java.util.ArrayList<>();
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            View row = apps.getAdapter().getView(i, null, apps);
            if (TestApp.textContaining(row, "应用") != null) {
                TestApp.tap(TestApp.find((ViewGroup) row, CheckBox.class));
                ticked.add(i);
            }
        }
        // the last ticked app becomes the icon, then the first one is unticked
        GridView selected = TestApp.field(window, "selectedGrid");
        TestApp.tap(TestApp.find((ViewGroup) selected.getAdapter().getView(2, null, selected), CheckBox.class));
        TestApp.tap(TestApp.find((ViewGroup) apps.getAdapter().getView(ticked.get(0), null, apps), CheckBox.class));
        TestApp.<LabeledEditText>field(window, "nameInput").getInput().setText("常用");
        TestApp.tapField(window, "confirmButton");

        String icon = ((SystemInfo.PInfo) apps.getAdapter().getItem(ticked.get(2))).pname;
        assertTrue(Setting.readSetting(launcher, "CustomMenuList", "").contains(",常用~" + icon + ":"));
    }
}
