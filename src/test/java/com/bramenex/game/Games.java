package com.bramenex.game;

import android.view.View;
import android.view.ViewGroup;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the game tests share: opening a game from the desktop's "classic_game" code, picking menu rows, dialogs. */
public final class Games {

    private Games() {
    }

    /** The desktop function "classic_game" (the start menu's game tile), then the game's row in its menu. */
    public static <T extends View> T open(Launcher launcher, String game, Class<T> type) {
        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.classic_game;end");
        TestApp.idle();
        pick(launcher, game);
        TestApp.idle();
        T window = TestApp.find(launcher, type);
        if (window == null) {
            throw new AssertionError("no " + type.getSimpleName() + " on the desktop");
        }
        return window;
    }

    /** The game window's menu bar: Game, then the row with the key. */
    public static void menu(Launcher launcher, View game, String key) {
        View gameButton = field(TestApp.find((ViewGroup) game, GameMenuView.class), "gameButton");
        gameButton.performClick();
        TestApp.idle();
        pick(launcher, key);
    }

    /** Taps the close button of the window's frame. */
    public static void close(View window) {
        ((View) field(window.getParent(), "closeButton")).performClick();
        TestApp.idle();
    }

    /** Taps the row with the given key in the open menus. */
    public static void pick(Launcher launcher, String key) {
        for (View row : all(launcher.desktopLayout, View.class)) {
            if (row.getClass().getSimpleName().equals("MenuItemView") && key.equals(field(row, "menuKey"))) {
                row.performClick();
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no menu row " + key);
    }

    /** The message of the dialog shown last, or null when none is showing. */
    public static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        android.widget.TextView message = dialog.findViewById(R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps the confirm (or the cancel) button of the dialog shown last. */
    public static void answer(boolean yes) {
        ShadowDialog.getLatestDialog().findViewById(yes ? R.id.confirm : R.id.cancle).performClick();
        TestApp.idle();
    }

    /** Every view of the type under the group. */
    public static <T extends View> List<T> all(ViewGroup group, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof ViewGroup) {
                found.addAll(all((ViewGroup) child, type));
            }
        }
        return found;
    }

    /** The value of a field that the code keeps private. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
