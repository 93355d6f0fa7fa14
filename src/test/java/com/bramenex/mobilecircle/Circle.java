package com.bramenex.mobilecircle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bramenex.TestApp;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.entity.ArticleEntity;

import java.lang.reflect.Field;

/** What the circle tests share: opening the circle as the desktop does, menus, lists. */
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

    /** Lets the main looper's clock run on (delayed posts: tab selection, animations). */
    static void later(long millis) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Clicks the view, then lets the main looper run (ButterKnife takes no second click before that). */
    static void tap(View view) {
        view.performClick();
        TestApp.idle();
    }

    /** Clicks the view that shows this text (or the row around it that takes the click). */
    static void click(View root, String text) {
        View view = text(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        TestApp.idle();
    }

    /** The text view under root that shows this text, or null. */
    static android.widget.TextView text(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return (android.widget.TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.widget.TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger pulls the pull-to-refresh list under root down, far enough to refresh it. */
    static void pullDown(View root) {
        View view = find(root, com.sollanix.pulltorefresh.library.PullToRefreshBase.class);
        long now = android.os.SystemClock.uptimeMillis();
        float[] ys = {0, 50, 1000, 1000};
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, actions[i], 10, ys[i], 0));
        }
        TestApp.idle();
    }

    /** The user picks this picture in the album the Launcher opened (no crop program here). */
    static void pickImage(Launcher launcher, java.io.File picture) {
        org.robolectric.Shadows.shadowOf(launcher).callOnActivityResult(Launcher.lastPageIndex, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(picture)));
        TestApp.idle();
    }

    /** A small picture file. */
    static java.io.File picture(String name) throws java.io.IOException {
        java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A private field of the window (a view the code makes without an id). */
    static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        T value = (T) field.get(owner);
        return value;
    }

    /** Clicks the cancel (second) button of the dialog on top. */
    static void cancel() {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.bramenex.R.id.cancle).performClick();
        TestApp.idle();
    }

    /** The text view under root whose text contains part, or null. */
    static android.widget.TextView textContaining(View root, String part) {
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().contains(part)) {
            return (android.widget.TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.widget.TextView found = textContaining(((ViewGroup) root).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the confirm button of the dialog on top. */
    static void confirm() {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.bramenex.R.id.confirm).performClick();
        TestApp.idle();
    }

    /** Clicks the tab's title, as a user does. */
    static void tab(MobileCircleWindow2 circle, int index) {
        circle.getTabScrollView().findViewById(index).performClick();
        later(500);
    }

    /** The address a browser window (or any view with a web view) last loaded, or null. */
    static String url(View root) {
        android.webkit.WebView web = find(root, android.webkit.WebView.class);
        return web == null ? null : org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
    }

    /** Whether a web view under root last loaded an address that contains part. */
    static boolean loaded(View root, String part) {
        if (root instanceof android.webkit.WebView) {
            String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) root).getLastLoadedUrl();
            return url != null && url.contains(part);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (loaded(((ViewGroup) root).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a row of the list (as its adapter makes it) shows this text. */
    static boolean shows(android.widget.AdapterView<?> list, String text) {
        android.widget.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (text(adapter.getView(i, null, list), text) != null) {
                return true;
            }
        }
        return false;
    }

    /** The floating publish icon (the window's third child). */
    static View publishIcon(MobileCircleWindow2 circle) {
        return circle.getChildAt(2);
    }

    static View redPacketHint(MobileCircleWindow2 circle) {
        return circle.getChildAt(3);
    }

    /** The "mine" tab's header (its opening syncs my user info from the server). */
    static View mine(Launcher launcher) throws InterruptedException {
        MobileCircleWindow2 circle = open(launcher);
        tab(circle, 1);
        TestApp.waitFor(() -> circle.findViewById(com.bramenex.R.id.tv_fans) != null);
        return circle.findViewById(com.bramenex.R.id.tv_fans).getRootView();
    }

    /** Clicks the item with this key in the newest menu panel on the desktop. */
    static void menu(Launcher launcher, String key) throws Exception {
        ViewGroup desktop = launcher.desktopLayout;
        for (int i = desktop.getChildCount() - 1; i >= 0; i--) {
            View item = item(desktop.getChildAt(i), key);
            if (item != null) {
                item.performClick();
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + key);
    }

    private static View item(View view, String key) throws Exception {
        if (view.getClass().getSimpleName().equals("MenuItemView")) {
            Field field = view.getClass().getDeclaredField("menuKey");
            field.setAccessible(true);
            return key.equals(field.get(view)) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = item(((ViewGroup) view).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
    static View row(android.support.v7.widget.RecyclerView list, int position) {
        android.support.v7.widget.RecyclerView.Adapter adapter = list.getAdapter();
        android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Waits until the list in the view shows the post with this content. */
    static ArticleEntity waitPost(View root, String content) throws InterruptedException {
        TestApp.waitFor(() -> find(root, ListView.class) != null && post(find(root, ListView.class), content) != null);
        return post(find(root, ListView.class), content);
    }
}
