package com.bramenex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.ad.SplashAd;
import com.bramenex.backend.Backend;
import com.bramenex.control.BaseWindow;
import com.bramenex.control.DesktopIconButton;
import com.bramenex.control.MobileQQIconView;
import com.bramenex.download.DownLoadService;
import com.bramenex.launcher.Launcher;
import com.bramenex.launcher.LauncherModel;
import com.bramenex.launcher.QQMessageStore;
import com.bramenex.launcher.ShortcutInfo;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.api.XmlResponseParser;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.MessageStore;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.Setting;
import com.sollanix.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The program's start for the tests of the jobs (the backend stand-in on the loopback, a new process,
 * WelcomeActivity as a later start runs it, the Launcher's desktop), and what the tests of every part
 * do in it: wait for the work, find views and tap them, pick a menu row, answer a dialog, read a
 * private field, play media, run a service as Android would.
 */
public final class TestApp {

    private TestApp() {
    }

    /** The password of the users that signIn makes. */
    public static final String PASSWORD = "pass1234";

    /**
     * Starts the backend stand-in and the program as a new process (nothing of an earlier start in
     * memory, its files and database kept), and returns the Launcher once its desktop shows and has settled
     * (a reload asked while the first load ran, as the first layout and the storage permission ask, has run).
     */
    public static Launcher start() throws InterruptedException {
        Backend.start();
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        Setting.saveSetting(app, "hasAgreedLaw", "true");
        // 存储权限在以前的启动里已给了
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idleFor(SplashAd.splashTimeout + 100);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        shown = Robolectric.buildActivity(Launcher.class, next).setup();
        Launcher launcher = shown.get();
        waitForDesktopIcons(launcher);
        waitFor(() -> settled(Launcher.getFolderRegistry()));
        return launcher;
    }

    /** The Launcher of the running process, which goes to the background when the process ends. */
    private static ActivityController<Launcher> shown;

    /** The app closed and opened again: the Launcher finishes, then the program starts as a new process. */
    public static Launcher restart(Launcher old) throws InterruptedException {
        old.finish();
        return start();
    }

    /**
     * The app's process ends and Android starts a new one, as between two starts of the app: its Launcher
     * goes to the background, what the process held in memory goes (the settings read from the database,
     * the signed-in user, where its folders are, the desktop model and its loaders, queued downloads and
     * messages, the chat client), its files and database stay; then the Application is created again.
     */
    private static void newProcess() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // the ending process goes to the background first: its Launcher pauses and stops
        if (shown != null && shown.get().getApplication() == app) {
            shown.pause().stop();
        }
        shown = null;
        // the threads of the ending process end with it: its desktop loaders finish first
        LauncherModel model = Launcher.getFolderRegistry();
        if (model != null) {
            waitFor(() -> settled(model));
            ReflectionHelpers.setStaticField(Launcher.class, "model", null);
        }
        LauncherModel.loaded = false;
        // and so do the threads of its pool (TaskExecutors): a coin toast's BombView draws there until its
        // surface, which Robolectric never makes, is gone, so three toasts of earlier starts would fill it
        ReflectionHelpers.setStaticField(TaskExecutors.class, "executor", null);
        app.onTerminate();
        if (Setting.database != null) {
            Setting.database.close();
            Setting.database = null;
        }
        Setting.configValues.clear();
        Setting.clearStringCache();
        com.ixvaria.ConfigCache.cache.clear();
        Setting.applyUserInfo(null);
        Setting.userName = "";
        Setting.password = "";
        Setting.nickName = "";
        Setting.isLoggedIn = false;
        Setting.isGoldenMember = false;
        // its chat client: the messaging user's listener (the old chat icon) and the messages not yet stored
        ReflectionHelpers.setStaticField(MimcManager.class, "instance", null);
        MobileQQIconView.pendingMsgs.clear();
        ReflectionHelpers.setStaticField(QQMessageStore.class, "lastInsertKey", "");
        Setting.sdcardRoot = "/";
        Setting.decorConfigDir = null;
        com.bramenex.Setting.removedPackages.clear();
        MessageStore.qqMessages.clear();
        MessageStore.pendingMessages.clear();
        for (String queue : new String[]{"downloadTasks", "taskUrls"}) {
            ReflectionHelpers.<List<?>>getStaticField(DownLoadService.class, queue).clear();
        }
        for (String tasks : new String[]{"taskInfos", "taskListeners"}) {
            ReflectionHelpers.<Map<?, ?>>getStaticField(DownLoadService.class, tasks).clear();
        }
        app.onCreate();
    }

    /** The desktop's loaders have ended and what they posted (the bind, a reload asked meanwhile) has run. */
    private static boolean settled(LauncherModel model) {
        return !alive(field(model, "desktopThread")) && !alive(field(model, "appsThread")) && shadowOf(Looper.getMainLooper()).isIdle();
    }

    private static boolean alive(Object thread) {
        return thread != null && ((Thread) thread).isAlive();
    }

    /** The desktop loads on its own thread and binds on the main looper: waits up to 20 s for the first icons; returns how many. */
    public static int waitForDesktopIcons(Launcher launcher) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        int icons = 0;
        while (icons == 0 && System.currentTimeMillis() < end) {
            idle();
            icons = all(launcher.workspace, DesktopIconButton.class).size();
            if (icons == 0) {
                Thread.sleep(20);
            }
        }
        return icons;
    }

    /**
     * Registers the user (RegisterWindow's request, MobileCircleApi.register) with PASSWORD, then logs it
     * in (LoginWindow's request, MobileCircleApi.login) and saves it as LoginWindow does; returns the
     * user name. A user already registered is only logged in.
     */
    public static String signIn(Launcher launcher, String userName) throws InterruptedException {
        Answer registered = new Answer();
        MobileCircleApi.register(launcher, userName, PASSWORD, userName + "昵称", userName + "@mail.example", "男", true,
                registered);
        registered.get();
        Answer answer = new Answer();
        MobileCircleApi.login(launcher, userName, PASSWORD, answer);
        UserInfo user = XmlResponseParser.parseUserInfo(launcher, String.valueOf(answer.get()), userName, PASSWORD, true);
        Setting.saveUserInfoWithContext(launcher, user);
        Setting.applyUserInfo(user);
        launcher.refreshUser();
        launcher.refreshUserViews();
        MobileToolUtils.initUserData(launcher);
        MobileToolUtils.initUserServices(launcher);
        idle();
        if (!userName.equals(Setting.userName)) {
            throw new AssertionError("not signed in: " + answer.get());
        }
        return userName;
    }

    /** Keeps what a MobileCircleApi request answers: its result ("null" for none), or "failed:" and the message. */
    public static final class Answer implements MobileCircleApi.ResultCallback {
        private final AtomicReference<Object> value = new AtomicReference<>();

        /** Waits (up to 20 s) for the answer and returns it. */
        public Object get() throws InterruptedException {
            waitFor(() -> value.get() != null);
            return value.get();
        }

        @Override
        public void onSuccess(Object obj) {
            value.set(obj == null ? "null" : obj);
        }

        @Override
        public void onFailure(String msg) {
            value.set("failed:" + msg);
        }

        @Override
        public void onCancel(String tab) {
        }

        @Override
        public void onStart(String tab) {
        }
    }

    /** Keeps what an upload (MobileCircleApi.UploadCallback) answers: its result, or "failed:" and the message. */
    public static final class Upload implements MobileCircleApi.UploadCallback {
        private final AtomicReference<Object> value = new AtomicReference<>();

        /** Waits (up to 20 s) for the answer and returns it. */
        public Object get() throws InterruptedException {
            waitFor(() -> value.get() != null);
            return value.get();
        }

        @Override
        public void onSuccess(Object obj) {
            value.set(obj);
        }

        @Override
        public void onFailure(String msg) {
            value.set("failed:" + msg);
        }

        @Override
        public void onStart(String tab) {
        }

        @Override
        public void onProgress(double progress) {
        }
    }

    // ---- time: the main looper, background work ----

    /** Runs what is queued on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on by the given time (delayed posts run). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits up to 20 s for work on other threads (the backend, loaders) that posts back to the main
     * looper, until the condition holds; returns whether it did.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        idle();
        return condition.getAsBoolean();
    }

    /**
     * Like waitFor, with the main looper's clock running on meanwhile, so that delayed posts run and
     * views are laid out (pager pages appear).
     */
    public static boolean waitForWithClock(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idleFor(50);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Lets background work go on for the given real time, the main looper and its clock running. */
    public static void pass(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        waitForWithClock(() -> System.currentTimeMillis() >= end);
    }

    // ---- views ----

    /** The first view of the given type on the desktop layout (windows, menus, popups), or null. */
    public static <T extends View> T find(Launcher launcher, Class<T> type) {
        return find(launcher.desktopLayout, type);
    }

    /** The first view of the given type inside the group, or null. */
    public static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /** A finger pulls the pull-to-refresh list under root down, far enough to refresh it. */
    public static void pullDown(View root) {
        pull(root, new float[] {0, 50, 1000, 1000});
    }

    /** A finger scrolls the list under root to its end (the last row's bottom, of a tall row too) and pulls it up, far enough to load more. */
    public static void pullUp(View root) {
        ListView list = (ListView) first(root, ListView.class::isInstance);
        list.setSelection(list.getCount() - 1);
        idle();
        for (int i = 0; i < 100 && list.canScrollList(1); i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        pull(root, new float[] {1000, 950, 0, 0});
    }

    private static void pull(View root, float[] ys) {
        View view = first(root, PullToRefreshBase.class::isInstance);
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 10, ys[i], 0));
        }
        idle();
    }

    /** The first view under root (root included, depth first) that passes the test, or null. */
    public static View first(View root, Predicate<View> test) {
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

    /** The text view under root (root included) that shows exactly this text, or null. */
    public static TextView text(View root, String text) {
        return (TextView) first(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** The text view under root (root included) whose text contains part, or null. */
    public static TextView textContaining(View root, String part) {
        return (TextView) first(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(part));
    }

    /** All texts shown inside the view, one a line. */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /**
     * From now on keeps the texts of what is added to the screen's content (a coin toast, which comes
     * and goes within one step of the clock); returns the list they go in.
     */
    public static List<String> shownOnContent(Launcher launcher) {
        List<String> shown = new ArrayList<String>();
        ((ViewGroup) launcher.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add(texts(child));
                if (child instanceof ViewGroup) {
                    ((ViewGroup) child).setOnHierarchyChangeListener(this);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return shown;
    }

    /** Clicks, then runs what the click posts (ButterKnife takes no second click before that). */
    public static void tap(View view) {
        view.performClick();
        idle();
    }

    /** Clicks the view under root that shows this text (a label, a menu row), or the row around it that takes the click. */
    public static void click(View root, String text) {
        View view = text(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** Clicks the view that the object keeps in the named field (a button the code makes without an id). */
    public static void tapField(Object owner, String name) {
        tap((View) field(owner, name));
    }

    /** The desktop child whose tag (before "|") is the given one (a window's frame "Wnd_...", a panel), or null. */
    public static View tagged(Launcher launcher, String tag) {
        ViewGroup desk = launcher.desktopLayout;
        for (int i = 0; i < desk.getChildCount(); i++) {
            Object t = desk.getChildAt(i).getTag();
            if (t != null && t.toString().split("\\|")[0].equals(tag)) {
                return desk.getChildAt(i);
            }
        }
        return null;
    }

    /** The window opened under the name ("Wnd_" + name), or null. */
    public static <T> T window(Launcher launcher, String name, Class<T> type) {
        BaseWindow frame = WindowLauncher.findWindowByName(launcher, name);
        return frame == null ? null : type.cast(frame.getParentWindow());
    }

    /** The desktop icon with the given title, or null. */
    public static DesktopIconButton desktopIcon(Launcher launcher, String title) {
        for (DesktopIconButton icon : all(launcher.workspace, DesktopIconButton.class)) {
            if (icon.getTag() instanceof ShortcutInfo && title.equals(String.valueOf(((ShortcutInfo) icon.getTag()).title))) {
                return icon;
            }
        }
        return null;
    }

    /** The row with the given key in the open menus (MenuPanel_1..3), the newest menu's first, or null. */
    public static View menuItem(Launcher launcher, String key) {
        List<View> rows = all(launcher.desktopLayout, View.class);
        for (int i = rows.size() - 1; i >= 0; i--) {
            View row = rows.get(i);
            if (row.getClass().getName().equals("com.bramenex.control.MenuItemView") && key.equals(field(row, "menuKey"))) {
                return row;
            }
        }
        return null;
    }

    /** Taps the row with the given key in the open menus; fails when the menus have no such row. */
    public static void pick(Launcher launcher, String key) {
        View row = menuItem(launcher, key);
        if (row == null) {
            throw new AssertionError("no menu row " + key);
        }
        row.performClick();
        idleFor(10);
    }

    /** The page shown in the web view under the group sets its title, as the app's pages do for "cmd:" commands. */
    public static void pageTitle(ViewGroup group, String title) {
        WebView web = all(group, WebView.class).get(0);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        idle();
    }

    /** The value of a field that the code keeps private (a view, a listener, a list), declared in the object's class or one it extends. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // not declared here: look in the class it extends
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    // ---- dialogs ----

    /** The dialog shown last. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The view with the id in the newest open dialog that has one (else in the newest dialog that has one), or null. */
    public static View dialogView(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i).findViewById(id);
            }
        }
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i).findViewById(id);
            }
        }
        return null;
    }

    /** Taps the confirm button of the newest dialog (CommonDialog and the like). */
    public static void confirm() {
        View button = dialogView(R.id.confirm);
        if (button == null) {
            throw new AssertionError("no dialog to confirm");
        }
        tap(button);
    }

    /** Taps the cancel button of the newest dialog. */
    public static void cancel() {
        View button = dialogView(R.id.cancle);
        if (button == null) {
            throw new AssertionError("no dialog to cancel");
        }
        tap(button);
    }

    /** Types into the text field of the newest dialog that asks for one and taps its confirm button. */
    public static void answer(String text) {
        View confirm = dialogView(R.id.confirm);
        if (confirm == null) {
            throw new AssertionError("no dialog to answer");
        }
        all((ViewGroup) confirm.getRootView(), EditText.class).get(0).setText(text);
        confirm();
    }

    /** The message of the newest open dialog that shows one, or null when none is open. */
    public static String dialogMessage() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView message = shown.get(i).isShowing() ? (TextView) shown.get(i).findViewById(R.id.message) : null;
            if (message != null) {
                return message.getText().toString();
            }
        }
        return null;
    }

    /** The texts shown in the dialog shown last, one a line. */
    public static String dialogText() {
        idle();
        return texts(dialog().getWindow().getDecorView());
    }

    // ---- what Android gives the app: installed apps, files, media, services ----

    /** Puts an app with a launcher activity pkg.Main on the phone, installed on the given day. */
    public static ComponentName install(String pkg, String label, int day) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = day * 86400000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        return main;
    }

    /** A small picture file in the app's cache folder (PNG when the name says so, else JPEG). */
    public static File picture(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(name.endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Lets MediaPlayer play every sound the program gives it, as a device does (Robolectric knows no media by itself). */
    public static void playableMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * The program restarts itself by starting the screen loader and exiting 100 ms later
     * (Setting.exitAfterDelay), which a test's JVM can't do: the queued exit is made a no-op.
     */
    public static void dropRestartExit() throws ReflectiveOperationException {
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

    /** The starts of the given service that the program asked Android for, in order. */
    public static List<Intent> serviceStarts(Class<? extends Service> type) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (started.getComponent() != null && type.getName().equals(started.getComponent().getClassName())) {
                found.add(started);
            }
        }
        return found;
    }

    /**
     * Creates the given service as Android would for a bindService with BIND_AUTO_CREATE: later
     * binds of the program get its binder.
     */
    public static <T extends Service> T createService(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        T service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(intent));
        return service;
    }

    private static final Map<Service, Integer> delivered = new WeakHashMap<Service, Integer>();

    /**
     * Delivers to the service, as Android would, each new start of it that the program asked for
     * (without running what they post); returns how many.
     */
    public static int deliverStarts(Service service) {
        List<Intent> all = serviceStarts(service.getClass());
        int done = delivered.containsKey(service) ? delivered.get(service) : 0;
        for (int i = done; i < all.size(); i++) {
            service.onStartCommand(all.get(i), 0, i + 1);
        }
        delivered.put(service, all.size());
        return all.size() - done;
    }


    /** Another app's provider that only answers queries: the test gives query(). */
    public abstract static class QueryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
