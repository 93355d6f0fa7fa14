package com.bramenex.mobilecircle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.control.BaseWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** What a user does in the feed's tools in these tests: tap a menu bar label, pick a menu row, find a window. */
public final class SubUi {

    private SubUi() {
    }

    /** The window opened under the name ("Wnd_" + name), or null. */
    public static <T> T window(Launcher launcher, String name, Class<T> type) {
        BaseWindow frame = WindowLauncher.findWindowByName(launcher, name);
        return frame == null ? null : type.cast(frame.getParentWindow());
    }

    /** Taps the view under the group whose text is the label; fails when there is none. */
    public static void tap(ViewGroup group, String label) {
        for (TextView text : all(group, TextView.class)) {
            if (label.contentEquals(text.getText())) {
                text.performClick();
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no label " + label);
    }

    /** Taps the row with the given key in the open menus (MenuPanel_1..3); fails when there is none. */
    public static void pick(Launcher launcher, String key) throws Exception {
        Class<? extends View> rowType = Class.forName("com.bramenex.control.MenuItemView").asSubclass(View.class);
        Field menuKey = rowType.getDeclaredField("menuKey");
        menuKey.setAccessible(true);
        List<? extends View> rows = all(launcher.desktopLayout, rowType);
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (key.equals(menuKey.get(rows.get(i)))) {
                rows.get(i).performClick();
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no menu row " + key);
    }

    /** Lets every sound play as on a device (Robolectric's media player knows no media by itself). */
    public static void sounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * The program restarts itself by starting the screen loader and exiting 100 ms later
     * (Setting.exitAfterDelay), which a test's JVM can't do: the queued exit is made a no-op.
     */
    public static void dropRestartExit() throws Exception {
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        Field callback = Message.class.getDeclaredField("callback");
        head.setAccessible(true);
        next.setAccessible(true);
        callback.setAccessible(true);
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            Runnable run = m.getCallback();
            if (run != null && run.getClass().getEnclosingMethod() != null
                    && run.getClass().getEnclosingMethod().getName().equals("exitAfterDelay")) {
                callback.set(m, (Runnable) () -> { });
            }
        }
    }

    /** Like TestApp.waitFor, letting the clock run meanwhile so that views are laid out (pager pages appear). */
    public static boolean waitLaidOut(BooleanSupplier condition) throws InterruptedException {
        return TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView message = (TextView) shown.get(i).findViewById(R.id.message);
            if (message != null) {
                return message.getText().toString();
            }
        }
        return null;
    }

    /** The view with the id in the last shown dialog that has one. */
    public static View dialogView(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i).findViewById(id);
            }
        }
        return null;
    }

    /** Taps the confirm button of the open dialog shown last. */
    public static void confirm() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.confirm) != null) {
                shown.get(i).findViewById(R.id.confirm).performClick();
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no dialog to confirm");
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

    /** Keeps what a MobileCircleApi request answers: its result, or "failed:" and the message. */
    public static final class Answer implements MobileCircleApi.ResultCallback {
        private final AtomicReference<Object> value = new AtomicReference<>();

        /** Waits for the answer and returns it. */
        public Object get() throws InterruptedException {
            TestApp.waitFor(() -> value.get() != null);
            return value.get();
        }

        @Override
        public void onSuccess(Object obj) {
            value.set(obj == null ? "null" : obj);
        }

        @Override
        public void onFailure2(String msg) {
            value.set("failed:" + msg);
        }

        @Override
        public void onCancel(String tab) {
        }

        @Override
        public void onStart2(String tab) {
        }
    }

    /** Keeps what an upload (MobileCircleApi.UploadCallback) answers: its result, or "failed:" and the message. */
    public static final class Upload implements MobileCircleApi.UploadCallback {
        public final AtomicReference<Object> value = new AtomicReference<>();

        /** Waits for the answer and returns it. */
        public Object get() throws InterruptedException {
            TestApp.waitFor(() -> value.get() != null);
            return value.get();
        }

        @Override
        public void onSuccess(Object obj) {
            value.set(obj);
        }

        @Override
        public void onFailure3(String msg) {
            value.set("failed:" + msg);
        }

        @Override
        public void onStart3(String tab) {
        }

        @Override
        public void onProgress(double progress) {
        }
    }
}
