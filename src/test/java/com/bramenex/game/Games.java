package com.bramenex.game;

import android.view.View;
import android.view.ViewGroup;

import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;

/** What the game tests share: opening a game from the desktop's "classic_game" code, the game menu, the close button. */
public final class Games {

    private Games() {
    }

    /** The desktop function "classic_game" (the start menu's game tile), then the game's row in its menu. */
    public static <T extends View> T open(Launcher launcher, String game, Class<T> type) {
        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.classic_game;end");
        TestApp.idle();
        TestApp.pick(launcher, game);
        TestApp.idle();
        T window = TestApp.find(launcher, type);
        if (window == null) {
            throw new AssertionError("no " + type.getSimpleName() + " on the desktop");
        }
        return window;
    }

    /** The game window's menu bar: Game, then the row with the key. */
    public static void menu(Launcher launcher, View game, String key) {
        TestApp.tapField(TestApp.find((ViewGroup) game, GameMenuView.class), "gameButton");
        TestApp.pick(launcher, key);
    }

    /** Taps the close button of the window's frame. */
    public static void close(View window) {
        TestApp.tapField(window.getParent(), "closeButton");
    }
}
