package com.bramenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bramenex.launcher.Launcher;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a user does in the windows of these tests: pick a menu row, answer a dialog, wait for the work. */
final class RootUi {

    private RootUi() {
    }

    /**
     * Waits up to 10 s, letting the main looper's clock run on (delayed posts, e.g. a listing queued
     * 100 ms later), until the condition holds; returns whether it did.
     */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Lets background work (a request to the backend) go on for the given real time, the main looper running. */
    static void pass(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Lets the main looper's clock run on by the given time. */
    static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the row with the given key in the open menus (MenuPanel_1..3); fails when there is none. */
    static void pick(Launcher launcher, String key) throws Exception {
        for (View row : all(launcher.desktopLayout, View.class)) {
            if (row.getClass().getSimpleName().equals("MenuItemView")) {
                Field field = row.getClass().getDeclaredField("menuKey");
                field.setAccessible(true);
                if (key.equals(field.get(row))) {
                    row.performClick();
                    settle(10);
                    return;
                }
            }
        }
        throw new AssertionError("no menu row " + key);
    }

    /** The dialog shown last. */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the dialog's text field (the name to give) and taps its confirm button. */
    static void answer(String text) {
        EditText input = all((ViewGroup) dialog().getWindow().getDecorView(), EditText.class).get(0);
        input.setText(text);
        confirm();
    }

    /** Taps the confirm button of the dialog shown last. */
    static void confirm() {
        dialog().findViewById(R.id.confirm).performClick();
        settle(10);
    }

    /** Every view of the type under the group. */
    static <T extends View> List<T> all(ViewGroup group, Class<T> type) {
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
}
