package com.bramenex.mobilecircle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.entity.ArticleEntity;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Predicate;

/** What the circle tests share: opening the circle as the desktop does, menus, lists, views. */
final class Circle {

    private Circle() {
    }

    /** The program's start; a user signed in by an earlier test of the class (statics) is gone. */
    static Launcher start() throws InterruptedException {
        Launcher launcher = TestApp.start();
        if (com.sollanix.mobiletool.Setting.isUserNameSet()) {
            launcher.clearUserData();
        }
        return launcher;
    }

    /** The desktop function "Forum" (the circle's desktop icon), as the Launcher runs it. */
    static MobileCircleWindow2 open(Launcher launcher) throws InterruptedException {
        launcher.handleShortcutAction(null, null, "#Intent;action=android.wincustome.Forum;end");
        later(500);
        return TestApp.find(launcher, MobileCircleWindow2.class);
    }

    /** The "mine" tab's header (opening it syncs my user info from the server). */
    static View mine(Launcher launcher) throws InterruptedException {
        MobileCircleWindow2 circle = open(launcher);
        tab(circle, 1);
        TestApp.waitFor(() -> circle.findViewById(R.id.tv_fans) != null);
        return circle.findViewById(R.id.tv_fans).getRootView();
    }

    /** Clicks the tab's title, as a user does (the selection is posted 400 ms later). */
    static void tab(MobileCircleWindow2 circle, int index) {
        circle.getTabScrollView().findViewById(index).performClick();
        later(500);
    }

    /** Lets the main looper's clock run on (delayed posts). */
    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks, then lets the main looper run (ButterKnife takes no second click before that). */
    static void tap(View view) {
        view.performClick();
        TestApp.idle();
    }

    /** Types the text into the view with this id. */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Clicks the view that shows this text, or the row around it that takes the click. */
    static void click(View root, String text) {
        View view = text(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** Clicks the confirm (first) or cancel button of the dialog on top. */
    static void confirm() {
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
    }

    static void cancel() {
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancle));
    }

    /** Clicks the item with this key in the newest menu panel on the desktop. */
    static void menu(Launcher launcher, String key) throws Exception {
        Field field = Class.forName("com.bramenex.control.MenuItemView").getDeclaredField("menuKey");
        field.setAccessible(true);
        ViewGroup desktop = launcher.desktopLayout;
        for (int i = desktop.getChildCount() - 1; i >= 0; i--) {
            View item = first(desktop.getChildAt(i), v -> {
                try {
                    return field.getDeclaringClass().isInstance(v) && key.equals(field.get(v));
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
            if (item != null) {
                tap(item);
                return;
            }
        }
        throw new AssertionError("no menu item " + key);
    }

    /** The first view under root (root included, depth first) that passes the test, or null. */
    static View first(View root, Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = first(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static <T extends View> T find(View root, Class<T> type) {
        return type.cast(first(root, type::isInstance));
    }

    /** The text view that shows exactly this text, or null. */
    static TextView text(View root, String text) {
        return (TextView) first(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    static TextView textContaining(View root, String part) {
        return (TextView) first(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(part));
    }

    /** Whether a web view under root last loaded an address that contains part. */
    static boolean loaded(View root, String part) {
        return first(root, v -> v instanceof WebView && String.valueOf(shadowOf((WebView) v).getLastLoadedUrl()).contains(part)) != null;
    }

    /** Whether a row of the list, as its adapter makes it, shows this text. */
    static boolean shows(AdapterView<?> list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list), text) != null) {
                return true;
            }
        }
        return false;
    }

    /** The post with this content in the list, or null. */
    static ArticleEntity post(ListView list, String content) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ArticleEntity && content.equals(((ArticleEntity) item).getmContent())) {
                return (ArticleEntity) item;
            }
        }
        return null;
    }

    /** Waits until the list under root shows the post with this content. */
    static ArticleEntity waitPost(View root, String content) throws InterruptedException {
        TestApp.waitFor(() -> find(root, ListView.class) != null && post(find(root, ListView.class), content) != null);
        return post(find(root, ListView.class), content);
    }

    /** The list's row for the post, as its adapter makes it (with the listeners it installs). */
    static View row(View root, ArticleEntity post) {
        ListView list = find(root, ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == post) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row for " + post.getmContent());
    }

    /** The recycler view's row at position, as its adapter makes and binds it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A finger pulls the pull-to-refresh list under root down, far enough to refresh it. */
    static void pullDown(View root) {
        View view = find(root, PullToRefreshBase.class);
        long now = SystemClock.uptimeMillis();
        float[] ys = {0, 50, 1000, 1000};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 10, ys[i], 0));
        }
        TestApp.idle();
    }

    /** The user picks this picture in the album the Launcher opened (no crop program here). */
    static void pickImage(Launcher launcher, File picture) {
        shadowOf(launcher).callOnActivityResult(Launcher.lastPageIndex, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestApp.idle();
    }

    /** A small picture file. */
    static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A private field of a window (a view the code makes without an id, a list it keeps). */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
