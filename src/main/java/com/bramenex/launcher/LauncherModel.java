/*
 * Loads the launcher's desktop layout from the MobanContract table and the list of launchable apps
 * from PackageManager, each on its own background thread, and hands the results to the Launcher on
 * its UI thread. DesktopItemsLoader turns every table row into a shortcut, folder, live folder,
 * widget or search widget. It posts copies to bindWorkspaceItems, stores the lists and the id map
 * in the model, and can then start an AppsLoader, which fills the shared static AppsAdapter in one
 * batch. Loader start, cancel and commit all synchronize on the model. A loadWorkspace call made
 * while a desktop load is still running queues its callback and marks that loader to refresh the
 * desktop when it ends. Static helpers insert, move, resize and delete rows in the table, while
 * the add and remove methods patch the in-memory lists.
 */
package com.bramenex.launcher;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.bramenex.R;
import com.bramenex.launcher.catalogue.CatalogueManager;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.newmobiletool.ComponentParser;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class LauncherModel {
    private static final AtomicInteger appsLoaderCount = new AtomicInteger(1);
    private static final AtomicInteger desktopLoaderCount = new AtomicInteger(1);
    private AppsLoader appsLoader;
    private DesktopItemsLoader desktopLoader;
    private Thread appsThread;
    private Thread desktopThread;
    /**
     * Set by AppsLoader to true when a run finishes without being stopped, and set to false when
     * the run throws. loadApps, when launching, then reuses the existing static apps list instead
     * of creating a new list.
     */
    private boolean appsStale;
    /**
     * Callbacks from loadWorkspace calls that arrived while a desktop load was in progress. They
     * are guarded by the model's monitor and drained by DesktopItemsLoader.run once no further
     * reload is pending.
     */
    private final ArrayList<ResultCallback> reloadCallbacks = new ArrayList<ResultCallback>();
    /**
     * Top-level items from the last completed desktop load. The field is null until the first load
     * commits and is replaced as a whole at the end of each later load. The add and remove methods
     * below edit it in place.
     */
    private ArrayList<ItemInfo> workspaceItems;
    /**
     * Maps row ids to folder and live-folder objects. It is built during the load so that child
     * shortcuts and their folder row meet on the same object, whatever order the rows come in.
     */
    private HashMap<Long, LauncherItem2> itemsById;
    private ArrayList<AppWidgetItem> appWidgets;
    /**
     * Static, so every model instance shares it. loadApps rebuilds it, reload sets it to null, and
     * AppsLoader reads it once when it posts its batch.
     */
    static AppsAdapter appsAdapter;
    /**
     * Static list that backs appsAdapter. loadApps replaces it with a new list whenever it builds
     * a new adapter on a launch or reload.
     */
    public static ArrayList<ShortcutInfo> apps;
    /**
     * Static flag, set true under the model lock when a desktop load commits. It is cleared when
     * loadWorkspace starts a new loader and when cancelLoaders stops a running one.
     */
    public static boolean loaded;
    /**
     * Runnable posted to the UI thread. It carries one batch of ShortcutInfo entries in pending
     * and moves them into the adapter with a single data-set update at the end.
     */
    private static class AppsAdapterUpdater implements Runnable {
        private final AppsAdapter adapter;
        private final ArrayList<ShortcutInfo> pending;
        private boolean clearFirst = true;

        AppsAdapterUpdater(AppsAdapter adapter, boolean clearFirst) {
            this.adapter = adapter;
            this.clearFirst = clearFirst;
            // Only an initial capacity. AppsLoader appends every resolved activity to this list
            // before the updater is posted.
            pending = new ArrayList<>(4);
        }

        public void run() {
            final AppsAdapter adapter = this.adapter;
            // The adapter is captured when AppsLoader builds the updater. If appsAdapter was null
            // at that moment, the whole batch is dropped here.
            if (adapter == null) {
                return;
            }

            // The clear happens only on the first run of an updater. A second run of the same
            // instance would append to the adapter instead of replacing its contents.
            if (clearFirst) {
                adapter.setNotifyOnChange(false);
                adapter.clear();
                clearFirst = false;
            }

            final ArrayList<ShortcutInfo> pending = this.pending;
            final int count = pending.size();
            for (int i = 0; i < count; i++) {
                // Notification stays off through every add, so the single refresh request comes
                // from updateDataSet after the loop.
                adapter.setNotifyOnChange(false);
                adapter.add(pending.get(i));
            }

            // Emptying pending means that running this updater again adds nothing a second time.
            pending.clear();

            adapter.updateDataSet();
        }
    }
    /**
     * True only after a desktop load has committed both lists and set the static flag.
     * loadWorkspace relies on it to rebind the cached items instead of reading the table again.
     */
    boolean isLoaded() {
        return workspaceItems != null && appWidgets != null && loaded;
    }
    /**
     * Queries every CATEGORY_LAUNCHER activity, builds a ShortcutInfo for each one that resolves,
     * and posts them all to the adapter in a single AppsAdapterUpdater.
     */
    private class AppsLoader implements Runnable {
        /**
         * A weak reference, so this loader does not keep the Launcher alive. detachLauncher sets
         * it to null, after which run fails inside its inner try.
         */
        private WeakReference<Launcher> launcherRef;
        private volatile boolean stopped;
        private final boolean highPriority;
        /**
         * Set in the constructor, so isRunning is already true before the thread starts. It
         * becomes false at the end of run.
         */
        private volatile boolean running;

        AppsLoader(Launcher launcher, boolean highPriority) {
            this.highPriority = highPriority;
            launcherRef = new WeakReference<Launcher>(launcher);
            running = true;
            appsLoaderCount.getAndIncrement();
        }

        boolean isRunning() {
            return running;
        }

        public void detachLauncher() {
            launcherRef = null;
        }

        void stop() {
            stopped = true;
        }

        @Override
        public void run() {

            try {
                // startAppsLoader passes its limit argument as highPriority. True keeps the
                // default priority and false drops the thread to background priority.
                android.os.Process.setThreadPriority(highPriority ? android.os.Process.THREAD_PRIORITY_DEFAULT :
                        android.os.Process.THREAD_PRIORITY_BACKGROUND);

                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);


                try {
                    // If launcherRef was detached or the Launcher was collected, the
                    // NullPointerException lands in the inner catch, which leaves appsStale false.
                    Launcher launcher = launcherRef.get();
                    final PackageManager pm = launcher.getPackageManager();
                    List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
                    // stopped is checked only once, before the loop. A stop that arrives during
                    // the loop still lets the batch be posted, but appsStale then ends up false.
                    if (apps != null && !stopped) {
                        final AppsAdapter adapter = appsAdapter;
                        final AppsAdapterUpdater updater = new AppsAdapterUpdater(adapter, true);
                        // Each activity becomes an app entry (itemType 0) with its label and icon.
                        for (ResolveInfo resolveInfo : apps) {
                            // Each entry gets a fresh explicit intent with the NEW_TASK and
                            // RESET_TASK_IF_NEEDED flags. Its toUri(0) string is the description
                            // createShortcut uses to find cached and custom icons.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                                    resolveInfo.activityInfo.name));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            ShortcutInfo info = createShortcut(null, pm, intent.toUri(0), intent, launcher);
                            // createShortcut returns null only when resolveActivity cannot resolve
                            // the explicit intent. Such an activity is left out of the batch.
                            if (info != null) {
                                info.intent = intent;
                                info.activityInfo = resolveInfo.activityInfo;
                                updater.pending.add(info);
                            }
                        }
                        // Posted once per run, so the adapter receives all entries together rather
                        // than one by one.
                        launcher.runOnUiThread(updater);
                    }
                    // true marks the list as complete, so the next launching loadApps can reuse
                    // it. Any exception in the block above clears the flag instead.
                    appsStale = !stopped;
                } catch (Exception e) {
                    appsStale = false;
                }
                running = false;
            } catch (Exception ex) {

            }
        }
    }
    /**
     * Reads every row of the desktop table and builds item objects from them. It posts copies of
     * the result to the Launcher and commits the new lists to the model. run then handles reload
     * requests and fires callbacks.
     */
    private class DesktopItemsLoader implements Runnable {
        /**
         * When true, a committed load starts the apps loader, with restartApps passed as that
         * loader's priority flag.
         */
        private final boolean bindOnFinish;
        private WeakReference<Launcher> launcherRef;
        /**
         * When true, prepareDb runs before the query. loadWorkspace passes its limit argument
         * here.
         */
        private final boolean clearDb;
        private final boolean restartApps;
        private volatile boolean stopped;
        private ResultCallback callback;
        /**
         * Set true by run, under the model lock, after loadItems returns. isFinished reads it from
         * other threads.
         */
        private volatile boolean finished;
        /** 读的时候又要求读：读完后再读一次 */
        private boolean reloadAfter;

        DesktopItemsLoader(Launcher launcher, boolean clearDb, boolean bindOnFinish, boolean restartApps, ResultCallback callback) {
            this.bindOnFinish = bindOnFinish;

            this.restartApps = restartApps;
            launcherRef = new WeakReference<Launcher>(launcher);
            this.clearDb = clearDb;
            this.callback = callback;
            desktopLoaderCount.getAndIncrement();
            finished = false;
        }
        private void prepareDb(ContentResolver cr, PackageManager pm) {

        }

        private void loadItems() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
            // After detachLauncher, or once the Launcher has been collected, nothing is read. The
            // model's lists stay as they were and loaded stays false.
            if (launcherRef == null) {
                return;
            }

            Launcher launcher = launcherRef.get();
            if (launcher == null) {
                return;
            }

            final ContentResolver cr = launcher.getContentResolver();
            final PackageManager pm = launcher.getPackageManager();

            if (clearDb) {
                prepareDb(cr, pm);
            }

            // Locals are filled first and assigned to the fields only at the commit, so readers of
            // the model never see a half-built list.
            final ArrayList<ItemInfo> workspaceItems = new ArrayList<ItemInfo>();
            final ArrayList<AppWidgetItem> appWidgets = new ArrayList<AppWidgetItem>();
            final HashMap<Long, LauncherItem2> itemsById = new HashMap<Long, LauncherItem2>();

            Cursor cursor = null;

            try {
                // The query reads the whole table with no projection or sort order. The cursor
                // order therefore decides the order in which items reach workspaceItems.
                cursor = cr.query(MobanContract.CONTENT_URI, null, null, null, null);
                if (cursor == null) {
                    return;
                }
            } catch (Exception e) {
                return;
            }

            try {
                // A missing column throws IllegalArgumentException. It is not caught here: the
                // finally block closes the cursor and the exception leaves loadItems.
                final int idindex = cursor.getColumnIndexOrThrow("_id");
                final int intentindex = cursor.getColumnIndexOrThrow("intent");
                final int titleIndex = cursor.getColumnIndexOrThrow("title");
                final int iconTypeIndex = cursor.getColumnIndexOrThrow("iconType");
                final int iconIndex = cursor.getColumnIndexOrThrow("icon");
                final int iconPackageIndex = cursor.getColumnIndexOrThrow("iconPackage");
                final int iconResourceIndex = cursor.getColumnIndexOrThrow("iconResource");
                final int containerIndex = cursor.getColumnIndexOrThrow("container");
                final int itemTypeIndex = cursor.getColumnIndexOrThrow("itemType");
                final int groupFlagIndex = cursor.getColumnIndexOrThrow("groupFlag");
                final int appWidgetIdIndex = cursor.getColumnIndexOrThrow("appWidgetId");
                final int screenIndex = cursor.getColumnIndexOrThrow("screen");
                final int directionIndex = cursor.getColumnIndexOrThrow("direction");
                final int cellXIndex = cursor.getColumnIndexOrThrow("cellX");
                final int cellYIndex = cursor.getColumnIndexOrThrow("cellY");
                final int positionspanXIndex = cursor.getColumnIndexOrThrow("spanX");
                final int positionspanYIndex = cursor.getColumnIndexOrThrow("spanY");
                final int positionuriIndex = cursor.getColumnIndexOrThrow("uri");
                final int positiondisplayModeIndex = cursor.getColumnIndexOrThrow("displayMode");

                ShortcutInfo info;
                String intentDescription;
                Intent intent;

                // stopped is checked before each row. A stop during the read ends the loop, and
                // the commit block below then returns without binding anything.
                while (!stopped && cursor.moveToNext()) {
                    // This per-row try makes any exception, such as a null title or a failed icon
                    // lookup, skip only the current row.
                    try {
                        final int itemType = cursor.getInt(itemTypeIndex);
                        switch (itemType) {
                            // These four item types share the shortcut path. Type 0 resolves
                            // through PackageManager, while the other types build their icon from
                            // the stored icon columns.
                            case 0:
                            case 1:
                            case 10001:
                            case 10002: {
                                try {
                                    intentDescription = cursor.getString(intentindex);
                                } catch (OutOfMemoryError ex) {
                                    continue;
                                } catch (Exception ex) {
                                    continue;
                                }

                                // Rows whose intent string contains either marker are left out of
                                // the desktop, but they stay in the table.
                                if (intentDescription.contains("android.wincustome.ClearMemory")) {
                                    continue;
                                }
                                if (intentDescription.contains("SideBarMobileLiveRadio")) {
                                    continue;
                                }

                                try {
                                    // A row whose intent string cannot be parsed is skipped, as is
                                    // one whose read ran out of memory.
                                    intent = Intent.parseUri(intentDescription, 0);
                                } catch (OutOfMemoryError ex) {
                                    continue;
                                } catch (Exception ex) {
                                    continue;
                                }

                                if (itemType == 0) {
                                    info = createShortcut(cursor, pm, intentDescription, intent, launcher);
                                } else {
                                    info = LauncherModel.this.loadShortcutIcon(cursor, launcher, iconTypeIndex, iconPackageIndex, iconResourceIndex, iconIndex);
                                }

                                // Reached when an app shortcut no longer resolves. If its package
                                // is listed in removedPackages and is no longer installed, the row
                                // counts as a removal: the entry is dropped, the Launcher is
                                // notified and the row is skipped. Otherwise a placeholder keeps
                                // the shortcut on the desktop.
                                if (info == null) {

                                    String packageName = ComponentParser.parseComponent(intentDescription);
                                    String className = SystemInfo.parseComponentName(intentDescription);
                                    // Both checks must pass. A package that is listed in
                                    // removedPackages but still installed keeps its placeholder
                                    // shortcut.
                                    if (!TextUtils.isEmpty(packageName) && com.bramenex.Setting.removedPackages.containsKey(packageName)) {
                                        if (!SystemInfo.isPackageInstalled(launcher, packageName)) {
                                            com.bramenex.Setting.removedPackages.remove(packageName);
                                            launcher.onPackageRemoved(packageName);
                                            continue;
                                        }
                                    }
                                    info = new ShortcutInfo();

                                    info.intentUri = intentDescription;
                                    info.icon = null;

                                    String iconPath = Setting.getLaunchIconPath(packageName, className);
                                    // The placeholder tries the cached launch icon for the parsed
                                    // package and class. A decode failure leaves icon null, so the
                                    // default activity icon is used.
                                    if ((new File(iconPath)).exists()) {
                                        try {
                                            info.icon = new BitmapDrawable(BitmapFactory.decodeFile(iconPath));
                                        } catch (OutOfMemoryError e) {
                                        } catch (Exception e) {
                                        }
                                    }
                                    if (info.icon == null) {
                                        info.icon = pm.getDefaultActivityIcon();
                                    }
                                }
                                if (info != null) {
                                    info.intentUri = intentDescription;
                                    final String disable = SystemInfo.parseWinCustomeName(intentDescription);
                                    // The stored title replaces the label that createShortcut set.
                                    // A null column makes the equals call throw, and the per-row
                                    // catch then drops the row.
                                    info.title = cursor.getString(titleIndex);
                                    if (info.title.equals("")) {
                                        // When the stored title is empty, the name parsed from the
                                        // intent string is looked up as a string resource. An
                                        // empty result keeps the empty title.
                                        String displayname = Setting.getStringResource(launcher, disable);
                                        if (!(displayname.equals(""))) {
                                            info.title = displayname;
                                        }
                                    }

                                    info.intent = intent;
                                    info.iconPackage = cursor.getString(iconPackageIndex);
                                    info.groupTag = cursor.getString(groupFlagIndex);
                                    info.id = cursor.getLong(idindex);
                                    info.container = cursor.getInt(containerIndex);
                                    info.screen = cursor.getInt(screenIndex);
                                    info.direction = cursor.getInt(directionIndex);
                                    info.cellX = cursor.getInt(cellXIndex);
                                    info.cellY = cursor.getInt(cellYIndex);
                                    info.spanX = cursor.getInt(positionspanXIndex);
                                    info.spanY = cursor.getInt(positionspanYIndex);

                                    // Items in these containers sit on the workspace, any other container is a folder id
                                    switch ((int) info.container) {
                                        case -100:
                                        case -200:
                                        case -300:
                                        case -400:
                                        case -500:
                                        case -600:
                                            workspaceItems.add(info);
                                            break;
                                        default:
                                            try {
                                                // getFolder creates an empty FolderInfo when the
                                                // folder's own row has not been read yet. When that
                                                // row arrives later, case 2 fills the same object,
                                                // so its children are kept whatever the row order.
                                                LauncherModel.this.getFolder(itemsById, info.container).addItem(info);
                                            } catch (Exception e) {

                                            }
                                            break;
                                    }
                                }
                                break;
                            }
                            // Folder rows. getFolder may return an object that already holds
                            // children added by earlier shortcut rows, and the fields below are
                            // written onto that object.
                            case 2: {
                                final long id;
                                final FolderInfo folderInfo;
                                try {
                                    id = cursor.getLong(idindex);
                                    folderInfo = getFolder(itemsById, id);
                                    folderInfo.title = cursor.getString(titleIndex);
                                    folderInfo.id = id;
                                    folderInfo.container = cursor.getInt(containerIndex);
                                    folderInfo.screen = cursor.getInt(screenIndex);
                                    folderInfo.direction = cursor.getInt(directionIndex);
                                    folderInfo.cellX = cursor.getInt(cellXIndex);
                                    folderInfo.cellY = cursor.getInt(cellYIndex);
                                    folderInfo.spanX = cursor.getInt(positionspanXIndex);
                                    folderInfo.spanY = cursor.getInt(positionspanYIndex);

                                } catch (Exception e) {
                                    continue;
                                }

                                // A folder whose container is not one of these codes is reachable
                                // only through itemsById and is not added to the workspace list.
                                switch ((int) folderInfo.container) {
                                    case -100:
                                    case -200:
                                    case -300:
                                    case -400:
                                    case -500:
                                    case -600:
                                        workspaceItems.add(folderInfo);
                                        break;
                                }

                                break;
                            }
                            case 3: {
                                final long id;
                                final LiveFolderInfo liveFolderInfo;
                                try {
                                    id = cursor.getLong(idindex);
                                    liveFolderInfo = getLiveFolder(itemsById, id);
                                    intentDescription = cursor.getString(intentindex);
                                } catch (Exception e) {
                                    continue;
                                }

                                // Reset so that a null or unparsable intent column does not leave
                                // the previous row's intent as this live folder's base intent.
                                intent = null;
                                if (intentDescription != null) {
                                    try {
                                        intent = Intent.parseUri(intentDescription, 0);
                                    } catch (Exception e) {
                                        // Ignore, a live folder might not have a base intent
                                    }
                                }

                                final int folderType;
                                try {
                                    liveFolderInfo.title = cursor.getString(titleIndex);
                                    liveFolderInfo.id = id;
                                    folderType = cursor.getInt(containerIndex);
                                    liveFolderInfo.container = folderType;
                                    liveFolderInfo.screen = cursor.getInt(screenIndex);
                                    liveFolderInfo.direction = cursor.getInt(directionIndex);
                                    liveFolderInfo.cellX = cursor.getInt(cellXIndex);
                                    liveFolderInfo.cellY = cursor.getInt(cellYIndex);
                                    // A null uri column makes Uri.parse throw, and the catch then
                                    // skips the row. The live folder object stays in itemsById.
                                    liveFolderInfo.uri = Uri.parse(cursor.getString(positionuriIndex));
                                    liveFolderInfo.baseIntent = intent;
                                    liveFolderInfo.displayMode = cursor.getInt(positiondisplayModeIndex);
                                    liveFolderInfo.spanX = cursor.getInt(positionspanXIndex);
                                    liveFolderInfo.spanY = cursor.getInt(positionspanYIndex);

                                } catch (Exception e1) {
                                    continue;
                                }

                                try {
                                    // An exception here leaves the live folder in itemsById but
                                    // keeps it off the workspace list.
                                    bindLiveFolderIcon(launcher, cursor, iconTypeIndex, iconPackageIndex, iconResourceIndex, liveFolderInfo);

                                    switch (folderType) {
                                        case -100:
                                        case -200:
                                        case -300:
                                        case -400:
                                        case -500:
                                        case -600:
                                            workspaceItems.add(liveFolderInfo);
                                            break;
                                    }
                                } catch (Exception e) {

                                }
                                break;
                            }
                            // Widget rows. Only widgets whose container is -100 are kept; any
                            // other container skips the row, and these rows never enter itemsById.
                            case 4: {
                                // Read all Launcher-specific widget details
                                AppWidgetItem appWidgetItem = null;
                                try {
                                    int appWidgetId = cursor.getInt(appWidgetIdIndex);
                                    appWidgetItem = new AppWidgetItem(appWidgetId);
                                } catch (Exception e) {
                                    continue;
                                }

                                try {
                                    appWidgetItem.id = cursor.getLong(idindex);
                                    appWidgetItem.screen = cursor.getInt(screenIndex);
                                    appWidgetItem.direction = cursor.getInt(directionIndex);
                                    appWidgetItem.cellX = cursor.getInt(cellXIndex);
                                    appWidgetItem.cellY = cursor.getInt(cellYIndex);
                                    appWidgetItem.spanX = cursor.getInt(positionspanXIndex);
                                    appWidgetItem.spanY = cursor.getInt(positionspanYIndex);

                                } catch (Exception ex) {
                                    continue;
                                }

                                final int folderType;
                                try {
                                    folderType = cursor.getInt(containerIndex);
                                    // The check runs after the position fields were read, so a
                                    // widget in another container costs those reads and is then
                                    // skipped.
                                    if (folderType != -100) {
                                        continue;
                                    }
                                    appWidgetItem.container = folderType;
                                } catch (Exception ex) {
                                    continue;
                                }

                                appWidgets.add(appWidgetItem);



                                break;
                            }
                            // Search widget rows follow the same rule: only container -100 is
                            // accepted, and the object is placed straight on the workspace list.
                            case 1001: {
                                // Read all Launcher-specific widget search details
                                ItemInfo searchWidgetInfo = SearchWidgetInfo.createSearchWidget();

                                final int folderType;
                                try {
                                    folderType = cursor.getInt(containerIndex);
                                    if (folderType != -100) {
                                        continue;
                                    }
                                    searchWidgetInfo.id = cursor.getLong(idindex);
                                    searchWidgetInfo.screen = cursor.getInt(screenIndex);
                                    searchWidgetInfo.direction = cursor.getInt(directionIndex);
                                    searchWidgetInfo.container = folderType;
                                    searchWidgetInfo.cellX = cursor.getInt(cellXIndex);
                                    searchWidgetInfo.cellY = cursor.getInt(cellYIndex);
                                    searchWidgetInfo.spanX = cursor.getInt(positionspanXIndex);
                                    searchWidgetInfo.spanY = cursor.getInt(positionspanYIndex);
                                } catch (Exception ex) {
                                    continue;
                                }

                                workspaceItems.add(searchWidgetInfo);
                                break;
                            }
                        }

                    } catch (Exception e) {

                    }
                }
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {

                    }
                }
            }

            // The commit holds the same lock as loadWorkspace's reload check and cancelLoaders. A
            // stop seen here therefore returns without touching the model's fields or binding
            // anything.
            synchronized (LauncherModel.this) {
                if (stopped) {
                    return;
                }
                // The UI thread gets its own copies, so later add and remove calls on the model's
                // lists do not change what bindWorkspaceItems is iterating.
                final ArrayList<ItemInfo> itemsCopy = new ArrayList<ItemInfo>(workspaceItems);
                final ArrayList<AppWidgetItem> addappwidgetsCopy = new ArrayList<AppWidgetItem>(appWidgets);
                if (!stopped) {
                    launcher.runOnUiThread(new Runnable() {
                        public void run() {
                            launcher.bindWorkspaceItems(itemsCopy, addappwidgetsCopy);
                        }
                    });
                }

                // The apps loader is started inside the lock, before the fields are assigned.
                // loadAppsAsync is synchronized on the same monitor and re-enters it without
                // blocking.
                if (bindOnFinish) {
                    LauncherModel.this.loadAppsAsync(launcher, restartApps);
                }
                LauncherModel.this.workspaceItems = workspaceItems;
                LauncherModel.this.appWidgets = appWidgets;
                LauncherModel.this.itemsById = itemsById;
                loaded = true;

            }
        }

        /**
         * Returns true while finished is still false, that is, from construction until run has
         * passed loadItems. loadWorkspace and cancelLoaders both treat true as a load in progress.
         */
        boolean isFinished() {
            return !finished;
        }


        /**
         * loadItems runs first. Then, under the lock, the loader marks itself finished and reads
         * reloadAfter. Callbacks run on this loader thread, not the UI thread.
         */
        @Override
        public void run() {
            loadItems();
            boolean again;
            final Launcher launcher = launcherRef == null ? null : launcherRef.get();
            ArrayList<ResultCallback> waiting = null;
            synchronized (LauncherModel.this) {
                finished = true;
                again = reloadAfter;
                // Example: if reloadAfter is true and the Launcher is reachable, waiting stays
                // null and the queued callbacks remain in reloadCallbacks for a later loader to
                // drain. In every other case the queue is copied and cleared here.
                if (!(again && launcher != null) && !reloadCallbacks.isEmpty()) {
                    waiting = new ArrayList<ResultCallback>(reloadCallbacks);
                    reloadCallbacks.clear();
                }
            }
            // The desktop refresh is posted to the UI thread only when another read was requested
            // during this load and the Launcher is still reachable.
            if (again && launcher != null) {
                launcher.runOnUiThread(new Runnable() {
                    public void run() {
                        launcher.refreshDesktop();
                    }
                });
            }
            // The loader's own callback fires whether the load committed, was stopped, or returned
            // early. It is cleared so that it fires only once.
            if (callback != null) {
                callback.onResult(null);
                callback = null;
            }
            if (waiting != null) {
                for (ResultCallback waitingCallback : waiting) {
                    waitingCallback.onResult(null);
                }
            }
        }

        /**
         * A load that has not yet reached the launcher check in loadItems returns early. A load
         * already past it keeps its local strong reference and carries on.
         */
        public void detachLauncher() {
            launcherRef = null;
        }

        /**
         * Read per row by the cursor loop and again at the commit, so a stop takes effect at the
         * next row or before the commit.
         */
        void stop() {
            stopped = true;
        }

    }

    /**
     * These edit the lists from the last completed load and do nothing before the first load. The
     * next load replaces the lists from the table, so edits made only in memory do not survive it.
     */
    void removeWorkspaceItem(ItemInfo info) {
        if (workspaceItems != null) {
            workspaceItems.remove(info);
        }
    }
    void removeAppWidget(AppWidgetItem appWidgetInfo) {
        if (appWidgets != null) {
            appWidgets.remove(appWidgetInfo);
        }
    }

    void addAppWidget(AppWidgetItem appWidgetInfo) {
        if (appWidgets != null) {
            appWidgets.add(appWidgetInfo);
        }
    }

    void addWorkspaceItem(ItemInfo info) {
        if (workspaceItems != null) {
            workspaceItems.add(info);
        }
    }

    /**
     * Icon type 0 loads a named drawable from another package. A failed lookup falls back to the
     * folder icon, and every other type uses that icon directly.
     */
    private static void bindLiveFolderIcon(Launcher launcher, Cursor c, int iconTypeIndex,
                                           int iconPackageIndex, int iconResourceIndex, LiveFolderInfo liveFolderInfo) {
        final int iconType = c.getInt(iconTypeIndex);
        switch (iconType) {
            // Icon taken from a resource of another package
            case 0:
                final String packageName = c.getString(iconPackageIndex);
                final String resourceName = c.getString(iconResourceIndex);
                final PackageManager packageManager = launcher.getPackageManager();
                try {
                    Resources resources = packageManager.getResourcesForApplication(packageName);
                    // With null type and package, getIdentifier needs a fully qualified
                    // "package:type/name". A name it cannot find yields 0, which makes getDrawable
                    // throw and selects the fallback icon.
                    int id = resources.getIdentifier(resourceName, null, null);
                    liveFolderInfo.icon = resources.getDrawable(id);
                } catch (Exception e) {
                    liveFolderInfo.icon = new BitmapDrawable(Setting.getDrawableBitmap(launcher, R.drawable.ic_launcher_folder));
                } catch (Error e) {
                    liveFolderInfo.icon = new BitmapDrawable(Setting.getDrawableBitmap(launcher, R.drawable.ic_launcher_folder));

                }

                // The package and resource names are recorded even when the lookup failed.
                Intent.ShortcutIconResource iconResource = new Intent.ShortcutIconResource();
                iconResource.packageName = packageName;
                iconResource.resourceName = resourceName;
                liveFolderInfo.iconResource = iconResource;
                break;
            default:
                liveFolderInfo.icon = new BitmapDrawable(Setting.getDrawableBitmap(launcher, R.drawable.ic_launcher_folder));
        }
    }
    /**
     * Builds an itemType 1 ShortcutInfo whose icon depends on the iconType column: 0 is a resource
     * in another package, 1 is custom icon files chosen from the intent string, and anything else
     * is the default icon. It never returns null; exceptions other than OutOfMemoryError reach the
     * caller's per-row catch.
     */
    private ShortcutInfo loadShortcutIcon(Cursor c, Context ct,
                                          int iconTypeIndex, int iconPackageIndex, int iconResourceIndex,
                                          int iconIndex) {
        final ShortcutInfo info = new ShortcutInfo();
        info.itemType = 1;
        final int iconType = c.getInt(iconTypeIndex);

        switch (iconType) {
            // Icon taken from a resource of another package
            case 0:
                String packageName = c.getString(iconPackageIndex);
                String resourceName = c.getString(iconResourceIndex);
                PackageManager packageManager = ct.getPackageManager();

                // An empty package gives the default activity icon. A null package throws here,
                // and the caller then drops the row.
                if (!packageName.equals("")) {
                    try {
                        Resources resources = packageManager.getResourcesForApplication(packageName);
                        final int id = resources.getIdentifier(resourceName, null, null);
                        info.icon = resources.getDrawable(id);
                    } catch (OutOfMemoryError ex) {
                    } catch (Exception e) {
                        info.icon = packageManager.getDefaultActivityIcon();
                    }
                } else {
                    info.icon = packageManager.getDefaultActivityIcon();
                }

                Drawable drawable = info.icon;
                Intent.ShortcutIconResource iconResource = new Intent.ShortcutIconResource();
                info.iconResource = iconResource;
                iconResource.packageName = packageName;
                iconResource.resourceName = resourceName;
                // filtered is false for resource icons and the default branch, and true for custom
                // icons.
                info.filtered = false;
                break;

            // Icon chosen from the launcher's own custom icons
            case 1:
                Drawable icondrawable = null;
                try {
                    String description = c.getString(c.getColumnIndexOrThrow("intent"));
                    c.getString(iconPackageIndex);

                    // Three paths follow. Intents naming a custom folder use path-based icons,
                    // DesktopIcon_ intents use a cached PNG chosen by name, and other custom
                    // actions are mapped through buildDesktopIconMap.
                    if (!description.contains("CustomeFileFolder") && !description.contains("CustomeFolder")) {
                        if (description.contains("DesktopIcon_")) {
                            String customIcon = Setting.urlDecode(description
                                    .replace("#Intent;action=android.wincustome.DesktopIcon_", "")
                                    .replace(";end", ""));
                            String iconName = customIcon.split("\\^")[0];
                            if (customIcon.toLowerCase(Locale.getDefault()).contains("://")) {
                                iconName = customIcon.split("\\^")[1];
                                if (iconName.toLowerCase(Locale.getDefault()).contains("#")) {
                                    iconName = iconName.split("#")[0];
                                }
                            }
                            // The "_new" file takes precedence over the plain file, and both are
                            // passed through getCustomIconBitmap. getCustomIconPath builds the
                            // same "_new" name.
                            String newIconPath = Setting.buildPngCachePath(iconName + "_new");
                            if (new File(newIconPath).exists()) {
                                icondrawable = new BitmapDrawable(SystemInfo.getCustomIconBitmap(ct, description,
                                        new BitmapDrawable(BitmapFactory.decodeFile(newIconPath))));
                            } else {
                                String iconPath = Setting.buildPngCachePath(iconName);
                                if (new File(iconPath).exists()) {
                                    icondrawable = new BitmapDrawable(SystemInfo.getCustomIconBitmap(ct, description,
                                            new BitmapDrawable(BitmapFactory.decodeFile(iconPath))));
                                }
                            }
                        } else {
                            // The action name after the prefix is cut at the percent-encoded "##"
                            // and at the first ';', then mapped through buildDesktopIconMap. A
                            // name that has no entry makes toString throw, so the row is dropped.
                            String packagename = description.replace("#Intent;action=android.wincustome.", "");
                            packagename = packagename.replace(";end", "");
                            if (packagename.contains("%23%23")) {
                                packagename = packagename.substring(0, packagename.indexOf("%23%23"));
                            }
                            if (packagename.contains(";")) {
                                packagename = packagename.substring(0, packagename.indexOf(";"));
                            }
                            packagename = com.bramenex.Setting.buildDesktopIconMap().get(packagename).toString();
                            String iconPath = Setting.buildPngCachePath(packagename);
                            // The lookup order is the cached PNG for the mapped name, then the
                            // theme resource map when themeResRoot is set, and otherwise the
                            // launch icon of a "##" component in the intent string.
                            if (new File(iconPath).exists()) {
                                icondrawable = new BitmapDrawable(BitmapFactory.decodeFile(iconPath));
                            } else if (!TextUtils.isEmpty(Setting.themeResRoot)) {
                                String homePath = Setting.themeResourceMap.get(packagename);
                                if (homePath != null && new File(homePath).exists()) {
                                    icondrawable = new BitmapDrawable(BitmapFactory.decodeFile(homePath));
                                }
                            } else {
                                String customIcon_ = Setting.urlDecode(description);

                                String disable = "";
                                if (customIcon_.contains("##")) {
                                    String packageName_ = ComponentParser.parseComponent(customIcon_);
                                    String className_ = SystemInfo.parseComponentName(customIcon_);
                                    if (className_.equals("")) {
                                        disable = Setting.buildPngCachePath(packageName_);
                                    } else {
                                        disable = Setting.getLaunchIconPath(packageName_, className_);
                                    }
                                }
                                if ((new File(disable)).exists()) {
                                    icondrawable = new BitmapDrawable(SystemInfo.getCustomIconBitmap(ct, description,
                                            new BitmapDrawable(BitmapFactory.decodeFile(disable))));
                                }
                            }
                            // Fallback when no file matched. With a theme package set, the theme
                            // icon is prepared and loaded from cache; otherwise a drawable with
                            // the mapped name is looked up in this app's own resources.
                            if (icondrawable == null) {
                                Bitmap icon;
                                if (!Setting.themePackage.equals("")) {
                                    Setting.prepareThemeIcon(ct, packagename);
                                    icon = Setting.loadBitmapCached(ct, packagename, true);
                                } else {
                                    icon =
                                            Setting.decodeResource(
                                                    ct.getResources(),
                                                    Setting.getDrawableIdCached(ct.getResources(),
                                                            ct.getPackageName(),
                                                            packagename)
                                            );
                                }
                                icon = SystemInfo.getCustomIconBitmap(ct, description, new BitmapDrawable(icon));
                                icondrawable = new BitmapDrawable(icon);
                            }
                        }
                    } else {
                        // Folder branch. The order tried is a PNG cached under the whole
                        // description, then the launch icon of a "##" component, then a fixed
                        // document icon for CustomeFolder, and finally the icon for the decoded
                        // path.
                        String path = Setting.buildPngCachePath(description);
                        File f = new File(path);

                        String customIcon_ = Setting.urlDecode(description);
                        String disable = "";
                        if (customIcon_.contains("##")) {
                            String packageName_ = ComponentParser.parseComponent(customIcon_);
                            String className_ = SystemInfo.parseComponentName(customIcon_);
                            if (className_.equals("")) {
                                disable = Setting.buildPngCachePath(packageName_);
                            }
                            else {
                                disable = Setting.getLaunchIconPath(packageName_, className_);
                            }
                        }
                        if (f.exists()) {
                            icondrawable = new BitmapDrawable(SystemInfo.getCustomIconBitmap(ct, description, new BitmapDrawable(BitmapFactory.decodeFile(path))));
                        } else if ((new File(disable)).exists()) {
                            icondrawable = new BitmapDrawable(SystemInfo.getCustomIconBitmap(ct, description, new BitmapDrawable(BitmapFactory.decodeFile(disable))));
                        } else if (description.contains("CustomeFolder")) {
                            icondrawable = new BitmapDrawable(SystemInfo.getCustomIconBitmap(ct, description,ct.getResources().getDrawable(R.drawable.desktop_mydocument)));
                        }
                        else {
                            // Only CustomeFileFolder rows reach this branch, since CustomeFolder
                            // rows were handled above. The path is the decoded text before '^'
                            // with "##" removed; a directory gets the folder icon and anything
                            // else gets a file thumbnail.
                            path = description.replace("#Intent;action=android.wincustome.CustomeFolder", "");
                            path = path.replace("#Intent;action=android.wincustome.CustomeFileFolder", "");
                            path = path.replace(";end", "");
                            path = Setting.urlDecode(path);
                            path = path.split("\\^")[0];
                            path = path.replace("##", "");
                            f = new File(path);
                            if(f.isDirectory()){
                                icondrawable = new BitmapDrawable(SystemInfo.getCustomIconBitmap(ct, description,ct.getResources().getDrawable(R.drawable.explorer_folder)));
                            }
                            else{
                                icondrawable = new BitmapDrawable(SystemInfo.getCustomIconBitmap(ct, description,new BitmapDrawable(Setting.getFileThumbnail(ct, f))));
                            }

                        }
                    }

                    // Covers every custom path that found no file: the default activity icon is
                    // wrapped through getCustomIconBitmap.
                    if (icondrawable == null) {
                        PackageManager packageManager1 = ct.getPackageManager();
                        icondrawable = new BitmapDrawable(SystemInfo.getCustomIconBitmap(ct, description, packageManager1.getDefaultActivityIcon()));
                    }
                } catch (OutOfMemoryError ex) {
                }

                info.icon = icondrawable;
                info.customIcon = true;
                info.filtered = true;
                break;


            default:
                info.icon = new BitmapDrawable(SystemInfo.getCustomIconBitmap(ct, "",
                        ct.getPackageManager().getDefaultActivityIcon()));
                info.filtered = false;
                break;
        }
        return info;
    }

    /**
     * Rewrites the whole row from fillContentValues, unlike updateItemPosition, which writes only
     * the position columns.
     */
    static void saveItem(Context context, ItemInfo info) {
        final ContentValues values = new ContentValues();
        final ContentResolver cr = context.getContentResolver();
        info.fillContentValues(values);
        cr.update(MobanContract.buildUri(info.id, false), values, null, null);
    }

    /**
     * Must only be called after a desktop load has committed, because itemsById is null until
     * then.
     */
    void addItem(LauncherItem2 item) {
        itemsById.put(item.id, item);
    }
    LauncherItem2 getItem(long itemId) {
        return itemsById.get(itemId);
    }
    /**
     * Returns the FolderInfo stored under the id, or puts a new one there. Example: if id 7 holds
     * a LiveFolderInfo, it is replaced by a fresh FolderInfo and the old object is no longer
     * mapped.
     */
    private FolderInfo getFolder(HashMap<Long, LauncherItem2> folders, long id) {
        LauncherItem2 folder = folders.get(id);
        if (folder == null || !(folder instanceof FolderInfo)) {
            folder = new FolderInfo();
            folders.put(id, folder);
        }

        return (FolderInfo) folder;
    }
    private LiveFolderInfo getLiveFolder(HashMap<Long, LauncherItem2> folders, long id) {
        LauncherItem2 folder = folders.get(id);
        if (folder == null || !(folder instanceof LiveFolderInfo)) {
            folder = new LiveFolderInfo();
            folders.put(id, folder);
        }

        return (LiveFolderInfo) folder;
    }
    void removeFolderItem(FolderInfo folder, ItemInfo info) {
        folder.items.remove(info);
    }
    /**
     * Removes only the map entry. The folder stays in workspaceItems until removeWorkspaceItem is
     * called.
     */
    void removeFolder(FolderInfo folder) {
        itemsById.remove(folder.id);
    }
    AppsAdapter getAppsAdapter() {
        return appsAdapter;
    }

    /**
     * Stops the apps loader and waits for its thread, drops the shared adapter, detaches drawable
     * callbacks and clears widget host views. The lists and the loaded flag are left unchanged.
     */
    void reload() {
        stopAppsLoader();
        appsAdapter = null;
        unbindApps(apps);
        unbindWorkspaceItems(workspaceItems);
        unbindAppWidgets(appWidgets);
        onLoadComplete();
    }
    private void unbindApps(ArrayList<ShortcutInfo> apps) {
        if (apps != null) {
            final int N = apps.size();
            for (int i = 0; i < N; i++) {
                // Every app entry is expected to have an icon; a null icon would throw here.
                apps.get(i).icon.setCallback(null);
            }
        }
    }

    private void unbindWorkspaceItems(ArrayList<ItemInfo> workspaceItems) {
        if (workspaceItems != null) {
            int N = workspaceItems.size();

            for (int i = 0; i < N; i++) {
                ItemInfo info = workspaceItems.get(i);
                // Only shortcut item types carry an icon
                switch (info.itemType) {
                    case 0:
                    case 1:
                    case 10001:
                    case 10002:
                        try {
                            // The cast is guarded by the catch, so an item whose type code does
                            // not match its class is skipped.
                            ShortcutInfo shortcutInfo = ((ShortcutInfo) info);
                            shortcutInfo.icon.setCallback(null);
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        }
    }

    private void unbindAppWidgets(ArrayList<AppWidgetItem> appWidgets) {
        if (appWidgets != null) {
            final int N = appWidgets.size();
            for (int i = 0; i < N; i++) {
                final AppWidgetItem appWidgetInfo = appWidgets.get(i);
                appWidgetInfo.hostView = null;
            }
        }
    }

    void loadWorkspace(boolean isLaunching, Launcher launcher, boolean limit, boolean bindAllApps) {
        loadWorkspace(isLaunching, launcher, limit, bindAllApps, null);
    }

    /**
     * CellSizeHelper is reset on every call, before the choice between cached and fresh data. A
     * launch with a loaded model rebinds the cached lists synchronously on the calling thread and
     * fires the callback at once.
     */
    void loadWorkspace(boolean isLaunching, Launcher launcher, boolean limit, boolean bindAllApps, ResultCallback callback) {
        CellSizeHelper.reset();
        CellSizeHelper.init();

        if (isLaunching && isLoaded()) {
            if (bindAllApps) {
                loadAppsAsync(launcher, true);
            }
            launcher.bindWorkspaceItems(workspaceItems, appWidgets);
            if (callback != null) {
                callback.onResult(null);
            }
        } else {
            // Given isFinished() above, a call while the previous desktop loader is still inside
            // run() starts no second loader: that one reads again when it ends.
            synchronized (this) {
                // Once a loader has finished, isFinished returns false, so this check lets a new
                // loader start.
                if (desktopLoader != null && desktopLoader.isFinished()) {
                    desktopLoader.reloadAfter = true;
                    if (callback != null) {
                        reloadCallbacks.add(callback);
                    }
                    return;
                }
            }
            // Cleared before the new loader starts, so isLoaded stays false until that loader
            // commits.
            loaded = false;
            // The arguments are mapped as follows: limit becomes clearDb, bindAllApps becomes
            // bindOnFinish, and isLaunching becomes restartApps, which later sets the apps
            // loader's priority.
            desktopLoader = new DesktopItemsLoader(launcher, limit, bindAllApps, isLaunching, callback);
            desktopThread = new Thread(desktopLoader, "Desktop Items Loader");
            desktopThread.start();
        }
    }

    private synchronized void onLoadComplete() {

    }

    private synchronized void onLoadStopped() {

    }

    private synchronized void loadAppsAsync(Launcher launcher, boolean limit) {
        startAppsLoader(launcher, limit);
    }

    /**
     * Stops a running apps loader without waiting for it, stops a desktop loader that is still
     * loading and clears loaded, then detaches both from the Launcher.
     */
    synchronized void cancelLoaders() {
        if (appsLoader != null) {
            if (appsLoader.isRunning()) {
                appsLoader.stop();
            }
        }
        if (desktopLoader != null) {
            if (desktopLoader.isFinished()) {
                desktopLoader.stop();
                loaded = false;

            }
        }
        stopLoaders();
    }

    /**
     * The result is true only on a launch that is not reusing a stale list. In that case a fresh
     * empty list and adapter are built and no loader is started here. Example: a non-launching
     * call starts a background-priority loader and returns false, while a launch with appsStale
     * set and no reload only rebuilds the adapter over the existing list and returns false.
     */
    synchronized boolean loadApps(boolean isLaunching, Launcher launcher, boolean reload) {
        boolean isAlreadyReloading = true;
        if (isLaunching && appsStale && !reload) {
            appsAdapter = new AppsAdapter(launcher, apps, CatalogueManager.getInstance().getCatalogue());
            return !isAlreadyReloading;
        }
        stopAppsLoader();

        if (reload) onLoadStopped();
        if (appsAdapter == null || isLaunching || reload) {
            // A new backing list is created whenever a new adapter is, so the old adapter and the
            // new one never share a list.
            apps = new ArrayList<ShortcutInfo>(42);
            appsAdapter = new AppsAdapter(launcher, apps, CatalogueManager.getInstance().getCatalogue());
        }
        appsStale = false;

        if (!isLaunching) {
            startAppsLoader(launcher, false);
            return !isAlreadyReloading;
        }
        return isAlreadyReloading;
    }
    /**
     * The join blocks the caller until the loader thread ends, and an interrupt just ends the
     * wait. AppsLoader.run takes no model lock, so holding the lock here does not stall that
     * thread.
     */
    private synchronized void stopAppsLoader() {
        if (appsLoader != null) {
            if (appsLoader.isRunning()) {
                appsLoader.stop();
                try {
                    appsThread.join();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Only drops the Launcher references. The threads themselves keep running until they finish or
     * see their stopped flag.
     */
    synchronized void stopLoaders() {
        if (appsLoader != null) appsLoader.detachLauncher();
        if (desktopLoader != null) desktopLoader.detachLauncher();
    }
    /**
     * Any running loader is stopped and joined first, so at most one apps thread is tracked by
     * appsThread.
     */
    private void startAppsLoader(Launcher launcher, boolean limit) {
        stopAppsLoader();
        appsLoader = new AppsLoader(launcher, limit);
        appsThread = new Thread(appsLoader, "Applications Loader");
        appsThread.start();
    }

    /**
     * Both flags are passed as false, so the row goes to the no-notify URI and screen is stored
     * unchanged.
     */
    static void insertItem(Context context, ItemInfo item, long container, int screen, int direction,
                           int cellX, int cellY, boolean anim) {
        insertItem(context, item, container, screen, direction, cellX, cellY, false, false);
    }

    /**
     * With notify set, a positive screen is stored one lower, so 3 becomes 2 while 0 stays 0.
     * commit chooses the notifying URI. A failed insert is swallowed and item.id keeps its old
     * value.
     */
    static void insertItem(Context context, ItemInfo item, long container, int screen,
                           int direction, int cellX, int cellY, boolean commit, boolean notify) {
        item.container = container;

        if (notify && screen > 0) {
            item.screen = screen - 1;
        } else {
            item.screen = screen;
        }
        item.cellX = cellX;
        item.cellY = cellY;
        item.direction = direction;
        final boolean isShortcut = (item instanceof ShortcutInfo);

        if (isShortcut) {
            item.groupFlag = ((ShortcutInfo) item).groupTag;
        }

        final ContentValues values = new ContentValues();
        final ContentResolver cr = context.getContentResolver();
        item.fillContentValues(values);
        Uri result = null;
        try {
            result = cr.insert(commit ? MobanContract.CONTENT_URI : MobanContract.CONTENT_URI_NO_NOTIFY, values);
        } catch (Exception e) {
        }
        if (result != null) {
            // The new row id is the second path segment of the returned Uri, parsed as an int. A
            // segment beyond Integer.MAX_VALUE would throw NumberFormatException.
            item.id = Integer.parseInt(result.getPathSegments().get(1));
            if (isShortcut) {
                final ShortcutInfo shortcutInfo = (ShortcutInfo) item;
                if (shortcutInfo != null) {
                    if (shortcutInfo.intent != null) {
                        shortcutInfo.intent.toUri(0);
                    }
                }
            }
        }
    }

    /**
     * Returns null only when the intent does not resolve. The icon is a scaled PNG cached under
     * the description, replaced by the launch-icon file when that exists, else the activity's own
     * icon. The result is wrapped through getCustomIconBitmap and marked as itemType 0.
     */
    private static ShortcutInfo createShortcut(Cursor c, PackageManager pm, String description, Intent intent, Context ct) {
        ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
        if (resolveInfo == null) {
            return null;
        }

        final ShortcutInfo info = new ShortcutInfo();
        final ActivityInfo activityInfo = resolveInfo.activityInfo;

        if (info.icon == null) {
            try {
                Bitmap iconbitmap = Setting.decodeScaledFile(Setting.buildPngCachePath(description), Setting.iconSize, Setting.iconSize);
                if (iconbitmap != null) {
                    info.icon = new BitmapDrawable(iconbitmap);
                }
            } catch (Exception ex) {

            }
        }

        // Assigned after the description-cached icon, so the launch-icon file wins when both
        // exist. Unlike the first decode, this one is not inside a try.
        final String disable = Setting.getLaunchIconPath(activityInfo.packageName, activityInfo.name);
        Bitmap iconbitmap = Setting.decodeScaledFile(disable, Setting.iconSize, Setting.iconSize);
        if (iconbitmap != null) {
            info.icon = new BitmapDrawable(iconbitmap);
        }

        if (info.icon == null) {
            info.icon = loadActivityIcon(pm, ct, activityInfo);
        }

        try {
            if (info.title == null || info.title.length() == 0) {
                // An OutOfMemoryError while loading the label leaves the title null, and the check
                // below then sets it to an empty string.
                info.title = activityInfo.loadLabel(pm);
            }
        } catch (OutOfMemoryError ex) {

        }
        if (info.title == null) {
            info.title = "";
        }

        if (info.icon != null) {
            info.icon = new BitmapDrawable(SystemInfo.getCustomIconBitmap(ct, description, info.icon));
        }
        info.itemType = 0;
        return info;
    }

    /**
     * Only OutOfMemoryError triggers the fallback to the default activity icon, and a second one
     * returns null. Other exceptions reach the caller.
     */
    static Drawable loadActivityIcon(PackageManager pm, Context ct, ActivityInfo activityInfo) {
        try {
            return activityInfo.loadIcon(pm);
        } catch (OutOfMemoryError e) {
            try {
                return pm.getDefaultActivityIcon();
            } catch (OutOfMemoryError e1) {
                return null;
            }
        }
    }
    static void deleteItem(Context context, ItemInfo item) {
        final ContentResolver cr = context.getContentResolver();
        cr.delete(MobanContract.buildUri(item.id, false), null, null);
    }
    /**
     * Deletes the folder's row and then every row whose container equals the folder id, which
     * removes the folder's children from the table.
     */
    static void deleteFolder(Context context, FolderInfo folderInfo) {
        final ContentResolver cr = context.getContentResolver();
        cr.delete(MobanContract.buildUri(folderInfo.id, false), null, null);
        cr.delete(MobanContract.CONTENT_URI, "container=" + folderInfo.id, null);
    }

    static void moveItem(Context context, ItemInfo item, long container, int screen, int direction, int cellX, int cellY, boolean anim) {
        // A container of -1 means the item has no row yet, so it is inserted, with anim acting as
        // notify and commit set to false.
        if (item.container == -1L) {
            insertItem(context, item, container, screen, direction, cellX, cellY, false, anim);
        } else {
            // Here anim is passed as commit, which also shifts a positive screen down by one. The
            // item takes the new direction, which is written along with the position.
            item.direction = direction;
            updateItemPosition(context, item, container, screen, cellX, cellY, anim);
        }
    }

    /**
     * Writes container, cells, screen and direction, but not the spans. pos becomes cellX and
     * cellIndex becomes cellY, and commit lowers a positive screen by one, as in insertItem.
     */
    static void updateItemPosition(Context context, ItemInfo item, long container, int screen,
                                   int pos, int cellIndex, boolean commit) {
        item.container = container;
        if (commit && screen > 0) {
            item.screen = screen - 1;
        } else {
            item.screen = screen;
        }
        item.cellX = pos;
        item.cellY = cellIndex;
        final ContentValues values = new ContentValues();
        final ContentResolver cr = context.getContentResolver();
        values.put("container", item.container);
        values.put("cellX", item.cellX);
        values.put("cellY", item.cellY);
        values.put("screen", item.screen);
        values.put("direction", item.direction);
        cr.update(MobanContract.buildUri(item.id, false), values, null, null);
    }

    /**
     * Passes commit as false, so the screen is written as given.
     */
    static void updateItemPosition(Context context, ItemInfo item, long container, int screen, int pos, int cellIndex) {
        updateItemPosition(context, item, container, screen, pos, cellIndex, false);
    }

    /**
     * Matches the exact intent URI string together with screen and direction, where page is
     * compared against direction. A failed query or a null cursor ends in the catch and gives
     * false.
     */
    static boolean hasShortcut(Context ct, Intent intent, int screen, int page) {
        final ContentResolver cr = ct.getContentResolver();
        boolean result = false;
        Cursor c = null;
        try {
            c = cr.query(MobanContract.CONTENT_URI,
                    new String[]{"intent"},
                    "intent=? and screen=? and  direction=?",
                    new String[]{intent.toUri(0), ("" + screen) ,("" + page)},
                    null);
            result = c.moveToFirst();
        } catch (Exception ex) {
            return result;
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Only rows of item type 2 or 3 match. The object is taken from, or created in, itemsById and
     * filled with the common fields. No row gives null, and any exception, including a null
     * itemsById, also gives null.
     */
    LauncherItem2 loadItem(Context context, long id) {
        LauncherItem2 item = null;
        Cursor c = context.getContentResolver().query(
                MobanContract.CONTENT_URI, null,
                "_id=? and (itemType=? or itemType=?)",
                new String[]{String.valueOf(id),
                        String.valueOf(2),
                        String.valueOf(3)},
                null);
        try {
            if (c.moveToFirst()) {
                final int itemTypeIndex = c.getColumnIndexOrThrow("itemType");
                final int titleIndex = c.getColumnIndexOrThrow("title");
                final int containerIndex = c.getColumnIndexOrThrow("container");
                final int screenIndex = c.getColumnIndexOrThrow("screen");
                final int directionIndex = c.getColumnIndexOrThrow("direction");
                final int cellXIndex = c.getColumnIndexOrThrow("cellX");
                final int cellYIndex = c.getColumnIndexOrThrow("cellY");
                switch (c.getInt(itemTypeIndex)) {
                    case 2:
                        item = getFolder(itemsById, id);
                        break;
                    case 3:
                        item = getLiveFolder(itemsById, id);
                        break;
                }

                item.title = c.getString(titleIndex);
                item.id = id;
                item.container = c.getInt(containerIndex);
                item.screen = c.getInt(screenIndex);
                item.direction = c.getInt(directionIndex);
                item.cellX = c.getInt(cellXIndex);
                item.cellY = c.getInt(cellYIndex);
            }
        } catch (Exception ex) {
            item = null;
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                }
            }
        }
        return item;
    }

    /**
     * Writes container, cells, spans and screen, with no screen shift. direction is not written.
     */
    static void updateItemSpan(Context context, ItemInfo item, long container, int screen,
                               int x, int y, int spanX, int spanY) {
        item.container = container;
        item.screen = screen;
        item.cellX = x;
        item.cellY = y;
        item.spanX = spanX;
        item.spanY = spanY;
        final ContentValues values = new ContentValues();
        final ContentResolver cr = context.getContentResolver();
        values.put("container", item.container);
        values.put("cellX", item.cellX);
        values.put("cellY", item.cellY);
        values.put("spanX", item.spanX);
        values.put("spanY", item.spanY);
        values.put("screen", item.screen);
        cr.update(MobanContract.buildUri(item.id, false), values, null, null);
    }

    /**
     * Uses the same parsing as the DesktopIcon_ branch of loadShortcutIcon, with Types completing
     * the action prefix. Example: with Types "DesktopIcon_" and decoded text "a^b", it returns
     * "a_new". It returns a name, not a file path.
     */
    public static String getCustomIconPath(String intentDescription, String Types) {
        String customIcon = intentDescription.replace("#Intent;action=android.wincustome." + Types, "");
        customIcon = customIcon.replace(";end", "");
        customIcon = Setting.urlDecode(customIcon);
        String customIcon2 = customIcon.split("\\^")[0];
        if (customIcon.toLowerCase(Locale.getDefault()).contains("://")) {
            String linkPart = customIcon.split("\\^")[1];
            customIcon2 = linkPart;
            if (linkPart.toLowerCase(Locale.getDefault()).contains("#")) {
                customIcon2 = linkPart.split("#")[0];
            }
        }
        customIcon2 = customIcon2 + "_new";
        return customIcon2;
    }

    /**
     * Tests the rectangle against items and widgets on the same screen; direction is not compared.
     * Rect.intersect needs a positive overlap, so (0,0,1,1) and (1,0,2,1) do not collide. On a
     * hit, checkCells is overwritten with the intersection. workspaceItems must already be loaded.
     */
    boolean isOccupied(int screen, int page, Rect checkCells) {
        final ArrayList<ItemInfo> items = workspaceItems;
        final int countw = items.size();
        Rect cellRect = new Rect();
        for (int i = 0; i < countw; i++) {
            if (items.get(i).screen == screen) {
                ItemInfo item = items.get(i);
                cellRect.set(item.cellX, item.cellY, item.cellX + item.spanX,
                        item.cellY + item.spanY);
                if (checkCells.intersect(cellRect)) {
                    return true;
                }
            }
        }
        final ArrayList<AppWidgetItem> apps__ = appWidgets;
        final int countw__w = apps__.size();
        for (int i = 0; i < countw__w; i++) {
            if (apps__.get(i).screen == screen) {
                AppWidgetItem item = apps__.get(i);
                // page is compared with appWidgetId, so the widget being placed does not collide
                // with itself.
                if (page != item.appWidgetId) { // Don't check self
                    cellRect.set(item.cellX, item.cellY, item.cellX + item.spanX,
                            item.cellY + item.spanY);
                    if (checkCells.intersect(cellRect)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * While the apps loader runs, it is restarted instead, which stops and joins the current
     * thread first. Otherwise statusFlag is set to the screen value on app entries of the package,
     * and the adapter is notified once, only if a value changed.
     */
    synchronized void updateAppsForPackage(Launcher launcher, String packageName, int screen) {
        boolean updated = false;
        if (appsLoader != null) {
            if (appsLoader.isRunning()) {
                startAppsLoader(launcher, false);
                return;
            }
        }
        if (packageName != null && packageName.length() > 0) {
            if (appsAdapter == null) {
                return;
            }
            final int findex = apps.size();
            for (int i = 0; i < findex; i++) {
                final ShortcutInfo info = apps.get(i);
                final ComponentName component = info.intent.getComponent();
                if ((info.itemType == 0)
                        && packageName.equals(component.getPackageName())) {
                    if (info.statusFlag != screen) {
                        info.statusFlag = screen;
                        updated = true;
                    }
                }
            }
        }
        if (updated) {
            appsAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Finds the item by equals in workspaceItems. If it is absent, indexOf gives -1, get throws,
     * and the catch ignores it.
     */
    void setItemFlag(ItemInfo info, int screen) {
        try {
            if (workspaceItems.get(workspaceItems.indexOf(info)) instanceof ShortcutInfo) {
                ((ShortcutInfo) workspaceItems.get(workspaceItems.indexOf(info))).statusFlag = screen;
            }
        } catch (Exception ex) {

        }
    }
}
