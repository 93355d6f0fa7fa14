/*
 * Builds the screen to the left of the desktop: a search box, a row of up to five recommended
 * shortcuts, and an InstalledAppsWnd app list below them. show() creates the list once. When
 * mobile data is connected it loads the shortcuts; otherwise it collapses the row. loadShortcuts
 * reuses XML saved in settings or requests it from the server with the installed package names,
 * and applyShortcutXml fills the shortcut views, downloading any missing icons. updateLayout
 * derives the row height, list height and sort-drag range from hasShortcutXml, so it runs after
 * every load. The back button opens a menu whose commands switch the list mode, edit categories or
 * turn this screen off.
 */
package com.bramenex.control;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bramenex.AppCategory;
import com.bramenex.AbstractWindow;
import com.bramenex.AppListLoader;
import com.bramenex.CustomToutiaoRelativeLayout;
import com.bramenex.InstalledAppsWnd;
import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.control.FileDownloader;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.FileCopier;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;

import java.io.File;
import java.util.List;
import java.util.Objects;

@SuppressWarnings({"deprecation", "FieldCanBeLocal", "unchecked", "rawtypes"})
public class OneMinusControl {
    private final View rootView;
    private final TextView searchInput;
    private final LinearLayout appsContainer;
    private final View backButton;
    private final TextView shortcutView1;
    private final TextView shortcutView2;
    private final TextView shortcutView3;
    private final TextView shortcutView4;
    private final TextView shortcutView5;
    private Context context;
    private CustomToutiaoRelativeLayout rootLayout;
    // Null until show() runs and again after destroy(); showMenu and isInSortRange dereference it,
    // so they require show() to have run first.
    public InstalledAppsWnd appsWnd;
    // Read once at construction; while true, resume() does not refresh the list.
    public boolean smartSortAlert = false;
    // Incremented each time a shortcut icon finishes loading, including downloads whose copy step
    // failed.
    private int loadedCount = 0;
    // Set only once applyShortcutXml has found at least one App entry; until then resume() keeps
    // retrying the shortcut load.
    private boolean listLoaded = false;
    // Vertical range set by updateLayout: topBound is the shortcut row height plus the search bar
    // height, and bottomBound lies Setting.size40 pixels below it.
    int bottomBound;
    int topBound;

    public OneMinusControl(Context context) {
        this.context = context;
        rootView = View.inflate(context, R.layout.layout_toutiao_sdk, null);
        // The inflated root must be a CustomToutiaoRelativeLayout, because its touch hook and
        // child list are used through this reference.
        rootLayout = (CustomToutiaoRelativeLayout) rootView;
        searchInput = rootView.findViewById(R.id.et_search_input);
        appsContainer = rootView.findViewById(R.id.ll_apps);
        backButton = rootView.findViewById(R.id.tv_back);
        shortcutView1 = rootView.findViewById(R.id.tv_1);
        shortcutView2 = rootView.findViewById(R.id.tv_2);
        shortcutView3 = rootView.findViewById(R.id.tv_3);
        shortcutView4 = rootView.findViewById(R.id.tv_4);
        shortcutView5 = rootView.findViewById(R.id.tv_5);
        shortcutView1.setTextSize(Setting.scaleMedium(14));
        shortcutView2.setTextSize(Setting.scaleMedium(14));
        shortcutView3.setTextSize(Setting.scaleMedium(14));
        shortcutView4.setTextSize(Setting.scaleMedium(14));
        shortcutView5.setTextSize(Setting.scaleMedium(14));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobileToolUtils.showSearchCenter(context);
            }
        });
        rootLayout.setBackgroundColor(Color.WHITE);
        // A touch-down anywhere closes open launcher menu panels and hides the search bar;
        // returning false lets the touch continue to child views.
        rootLayout.setTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Launcher.getInstance(context).removeMenuPanels();
                    Launcher.getInstance(context).setSearchBarVisible(false);
                }
                return false;
            }
        });
        // Only the exact text "true" enables the flag; any other stored value leaves it false.
        smartSortAlert = Setting.readSettingText(context, "AppsFirstSmartSortAlert", false).equals("true");
    }

    private void showMenu() {
        // Each array has two more slots than there are categories. Categories fill indexes 1 to
        // size, and index 0 of the delete list holds the often-used entry when that flag is on.
        // For example, 3 categories give length 5, with indexes 1 to 3 filled and index 4 null.
        Object[] apps = new Object[com.bramenex.Setting.sortList.size() + 2];
        Object[] delApps = new Object[com.bramenex.Setting.sortList.size() + 2];
        for (int i = 0; i < com.bramenex.Setting.sortList.size(); i++) {
            String appcate = (String) com.bramenex.Setting.sortList.getKeyAt(i);
            appcate = appcate.trim();
            // A category "Games" produces "Games:Delete_Games"; the listener compares the part
            // after the colon, and stripping "Delete_" gives back the name "Games".
            delApps[i + 1] = appcate + ":Delete_" + appcate;
            apps[i + 1] = appcate + ":Update_" + appcate;
        }
        if (BooleanUtils.toBoolean(Setting.readSettingText(context, "OftenUsedAppFlag", true)))
            delApps[0] = context.getString(R.string.OftenUsedApp) + ":Delete_OftenUsedApp";

        // The category submenu is built only in the Classify and ClassifyAndroid modes; in other
        // modes an empty string takes its place.
        Object[] menuitems = new Object[]{
                context.getString(R.string.MenuClassify) + ":MenuClassify",
                context.getString(R.string.MenuClassifyAndroid) + ":MenuClassifyAndroid",
                context.getString(R.string.MenuLetter) + ":MenuLetter",
                context.getString(R.string.MenuInstallTimeFront) + ":MenuInstallTimeFront",
                context.getString(R.string.MenuInstallTimeLater) + "-:MenuInstallTimeLater",
                context.getString(R.string.MenuListHideApp) + "-:MenuHideApp",
                appsWnd.getMode() == InstalledAppsWnd.Mode.Classify || appsWnd.getMode() == InstalledAppsWnd.Mode.ClassifyAndroid ? new Object[]{
                        context.getString(R.string.cate) + "-:MenuCate", new Object[]{
                        context.getString(R.string.MenuCreateSort) + ":CreateSort", new Object[]{
                        context.getString(R.string.MenuUpdateSort) + ":UpdateSort", apps
                }, new Object[]{
                        context.getString(R.string.MenuDeleteSort) + "-:DeleteSort", delApps
                }, context.getString(R.string.MenuSmartSort) + ":SmartSort"
                }
                } : "",
                context.getString(R.string.close_fu_screen) + ":MenuClose"};

        final MenuPanel m = new MenuPanel(context, menuitems);
        m.setTag("MenuPanel_1");
        m.setListener(Objects.requireNonNull(new EventPool()).new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                String cmd = event.getPara().toString();
                // This must be tested before MenuClassify, because contains("MenuClassify") also
                // matches "MenuClassifyAndroid" and would pick the wrong mode.
                if (cmd.contains("MenuClassifyAndroid")) {
                    // The chosen mode is flagged as the single one among the five listed, saved
                    // under MenuAppsMode, and applied to the list.
                    Setting.setExclusiveFlag("MenuClassify,MenuClassifyAndroid,MenuLetter,MenuInstallTimeFront,MenuInstallTimeLater", "MenuClassifyAndroid");
                    Setting.saveSetting(context, "MenuAppsMode", "MenuClassifyAndroid");
                    appsWnd.setMode(InstalledAppsWnd.Mode.ClassifyAndroid);
                } else if (cmd.contains("MenuClassify")) {
                    Setting.setExclusiveFlag("MenuClassify,MenuClassifyAndroid,MenuLetter,MenuInstallTimeFront,MenuInstallTimeLater", "MenuClassify");
                    Setting.saveSetting(context, "MenuAppsMode", "MenuClassify");
                    appsWnd.setMode(InstalledAppsWnd.Mode.Classify);
                } else if (cmd.equals("MenuLetter")) {
                    Setting.setExclusiveFlag("MenuClassify,MenuClassifyAndroid,MenuLetter,MenuInstallTimeFront,MenuInstallTimeLater", "MenuLetter");
                    Setting.saveSetting(context, "MenuAppsMode", "MenuLetter");
                    appsWnd.setMode(InstalledAppsWnd.Mode.Letter);
                } else if (cmd.contains("MenuInstallTimeFront")) {
                    Setting.setExclusiveFlag("MenuClassify,MenuClassifyAndroid,MenuLetter,MenuInstallTimeFront,MenuInstallTimeLater", "MenuInstallTimeFront");
                    Setting.saveSetting(context, "MenuAppsMode", "MenuInstallTimeFront");
                    appsWnd.setMode(InstalledAppsWnd.Mode.InstallTimeFront);
                } else if (cmd.contains("MenuInstallTimeLater")) {
                    Setting.setExclusiveFlag("MenuClassify,MenuClassifyAndroid,MenuLetter,MenuInstallTimeFront,MenuInstallTimeLater", "MenuInstallTimeLater");
                    Setting.saveSetting(context, "MenuAppsMode", "MenuInstallTimeLater");
                    appsWnd.setMode(InstalledAppsWnd.Mode.InstallTimeLater);
                } else if (cmd.contains("MenuHideApp")) {
                    // Hidden-apps mode only changes the list; unlike the other modes it is not
                    // flagged or saved.
                    appsWnd.setMode(InstalledAppsWnd.Mode.HideApps);
                } else if (cmd.contains("MenuClose")) {
                    // Closing asks for confirmation. "Yes" clears HasCustomContentToLeft and asks
                    // the launcher to update this screen; "No" only cancels.
                    CommonDialog d = new CommonDialog(context);
                    d.setDialogTitle(context.getString(R.string.Alarm));
                    d.setMessageText(context.getString(R.string.close_fu_screen_tips));
                    d.setIconId(R.drawable.icon_question);
                    d.setConfirmButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Setting.saveBoolSetting(context, "HasCustomContentToLeft", false);
                            Launcher.getInstance(context).updateOneMinusControl();
                        }
                    });
                    d.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.cancel();
                        }
                    });
                    d.show();
                } else {
                    // The remaining commands act on the current list page, which may be an
                    // AppCategory or an AppListLoader; for any other page type they do nothing.
                    AbstractWindow v = appsWnd.getListPage();
                    AppCategory cate = null;
                    AppListLoader apps = null;
                    if (v instanceof AppCategory) {
                        cate = (AppCategory) v;
                    } else if (v instanceof AppListLoader) {
                        apps = (AppListLoader) v;
                    }

                    if (cmd.equals("CreateSort")) {
                        if (cate != null) cate.createSort();
                        if (apps != null) apps.createSort();
                    } else if (cmd.contains("Delete_")) {
                        // replace removes every occurrence of the prefix, so "Delete_Games" passes
                        // "Games".
                        if (cate != null) cate.deleteSort(cmd.replace("Delete_", ""));
                        if (apps != null) apps.deleteSort(cmd.replace("Delete_", ""));
                    } else if (cmd.contains("Update_")) {
                        if (cate != null) cate.updateSort(cmd.replace("Update_", ""));
                        if (apps != null) apps.updateSort(cmd.replace("Update_", ""));
                    } else if (cmd.contains("SmartSort")) {
                        // The often-used flag is switched on before sorting, so the often-used
                        // entry appears in later delete menus.
                        Setting.saveBoolSetting(context, "OftenUsedAppFlag", true);
                        if (cate != null) cate.smartSort(false);
                        if (apps != null) apps.smartSort(false);
                    }
                }
            }
        });
        try {
            // The panel is added to the launcher's desktop layout; any exception is swallowed, so
            // a failed add simply shows no menu.
            if (Launcher.getInstance(context) != null)
                Launcher.getInstance(context).desktopLayout.addView(m);
        } catch (Exception ignored) {
        }
    }


    public View getView() {
        return rootView;
    }

    public void show() {
        if (appsWnd == null) {
            // The list takes the listHeight computed by the most recent updateLayout (0 if it has
            // not run yet), and is placed below the view with id line.
            appsWnd = new InstalledAppsWnd(context, new AbsoluteLayout.LayoutParams(Setting.screenWidth, listHeight, 0, 0), false);
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(Setting.screenWidth, listHeight);
            l.addRule(RelativeLayout.BELOW, R.id.line);
            rootLayout.addView(appsWnd, l);
        }
        if (NetworkUtils.mobileConnected) {
            loadShortcuts();
        } else {
            // Offline, the shortcut row is marked empty so updateLayout collapses it and gives its
            // height to the list.
            hasShortcutXml = false;
            updateLayout();
        }
    }

    public void pause() {
        if (appsWnd != null) appsWnd.refreshList();
    }

    public void resume() {
        // Shortcut loading is retried on each resume until some entries have been applied, but
        // only while mobile data is connected.
        if ((!listLoaded) && NetworkUtils.mobileConnected) loadShortcuts();

        if (!smartSortAlert) {
            if (appsWnd != null && NetworkUtils.mobileConnected) appsWnd.refreshList();
        }
    }

    public void destroy() {
        if (appsWnd != null) {
            // The list is told it is removed and then dropped, so a later show() builds a new one.
            appsWnd.onRemoved();
            appsWnd = null;
        }
    }

    // True when the shortcut row holds entries; updateLayout gives the row height only in that
    // case.
    boolean hasShortcutXml = false;
    // Set when a load starts and cleared in onResponse of the network request; while set,
    // loadShortcuts returns at once.
    boolean loading = false;

    public void loadShortcuts() {
        if (loading) return;
        loading = true;
        // Non-empty XML saved by an earlier successful request is reused without contacting the
        // server.
        String oldxml = Setting.readSetting(context, "DesktopShortcutXml", "");
        if (TextUtils.isEmpty(oldxml)) {
            // The installed package list is built and the request made from the shared task
            // executor.
            TaskExecutors.getInstance().execute(new Runnable() {
                public void run() {
                    try {
                        NoSortHashtable pinfos = SystemInfo.getAppTable(context);
                        String apps = "";
                        // AppLoadTask takes this app out of the shared table under the same lock
                        synchronized (pinfos) {
                            for (int i = 0; i < pinfos.size(); i++) {
                                SystemInfo.PInfo info = (SystemInfo.PInfo) pinfos.getByIndex(i);
                                // Builds a comma-separated list with no trailing comma, e.g. three
                                // packages give "a,b,c".
                                apps += info.pname + (i < pinfos.size() - 1 ? "," : "");
                            }
                        }

                        // The package list is appended to the query string as it is.
                        final String url = Setting.serverBaseUrl + "tools/getappslist.aspx?type=2&ver=" + Setting.getVersionCode() + "&pagesize=2&apps=" + apps;
                        NetworkUtils.request(context, url, null, XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>() {
                            @Override
                            public void onRequestSent(String tag) {
                            }

                            @Override
                            public void onSuccess(XmlDom response, String tag) {
                                if (response != null) {
                                    // applyShortcutXml returns true when there are no App entries;
                                    // such a response is not cached, so the next load asks the
                                    // server again.
                                    if (applyShortcutXml(response)) {
                                        hasShortcutXml = false;
                                    } else {
                                        hasShortcutXml = true;
                                        // Only a response that produced shortcuts is saved for
                                        // reuse.
                                        Setting.saveSetting(context, "DesktopShortcutXml", response.toString());
                                    }
                                } else {
                                    hasShortcutXml = false;
                                }
                                // The layout update is posted to the launcher's handler instead of
                                // running inside the network callback.
                                Launcher.getInstance(context).getHandler().post(new Runnable() {
                                    public void run() {
                                        updateLayout();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(NetworkUtils.NetworkFialEnum error, String message, String tag) {
                                hasShortcutXml = false;
                                Launcher.getInstance(context).getHandler().post(new Runnable() {
                                    public void run() {
                                        updateLayout();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(String tag) {
                                // Clearing the flag here is what allows the next loadShortcuts
                                // call to run.
                                loading = false;
                            }
                        });
                    } catch (Exception ignored) {
                    }
                }
            });
        } else {
            try {
                // A saved XML string that fails to parse is treated the same as having no
                // shortcuts.
                if (applyShortcutXml(new XmlDom(oldxml))) {
                    hasShortcutXml = false;
                } else {
                    hasShortcutXml = true;
                }
            } catch (Exception ignored) {
                hasShortcutXml = false;
            }
            updateLayout();
        }
    }

    // The app list height: Setting.maxHeight minus topBound, set by updateLayout.
    int listHeight;

    public boolean isInSortRange(float r) {
        // Only ClassifyAndroid mode has a sort range; r is compared inclusively against both
        // bounds.
        if (appsWnd.getMode() != InstalledAppsWnd.Mode.ClassifyAndroid) return false;
        return (r >= topBound && r <= bottomBound);
    }

    public void updateLayout() {
        // For example, if scaleSmall(100) gives 100 and the search bar is 120 pixels, then
        // topBound is 220, listHeight is maxHeight minus 220, and the sort range is 220 to 220 +
        // size40. Without shortcuts the row is 0 and topBound is 120.
        int top5ContainerHeight = hasShortcutXml ? Setting.scaleSmall(100) : 0, top5Height = top5ContainerHeight;
        topBound = top5Height + context.getResources().getDimensionPixelSize(R.dimen.rl_top_search_content_height);
        listHeight = Setting.maxHeight - topBound;
        bottomBound = topBound + Setting.size40;
        AppIntents.setViewSize(appsContainer, LinearLayout.LayoutParams.MATCH_PARENT, top5ContainerHeight);
        if (appsWnd != null) {
            AppIntents.setViewSize(appsWnd, Setting.screenWidth, listHeight);
            // After resizing, the list is handed its updated layout params so it can lay itself
            // out again.
            appsWnd.onLayoutParamsChanged(appsWnd.getLayoutParams());
        }
    }

    // Returns true when the XML has no App entries and nothing was applied, and false once
    // shortcuts were set, so true means empty.
    private boolean applyShortcutXml(XmlDom root) {
        List<XmlDom> apps = root.tags("App");
        if (apps == null || apps.size() == 0) return true;
        listLoaded = true;

        // At most five entries are used, one for each shortcut view; extra entries are ignored.
        int loopCount = apps.size() > 5 ? 5 : apps.size();
        for (int i = 0; i < loopCount; i++) {
            XmlDom xml = apps.get(i);
            final String packageName = xml.text("packagename");
            final String title = xml.text("title");
            final String downUrl = xml.text("downurl");
            String iconUrl = xml.text("iconurl");
            // The icon cache path is derived from downUrl, not iconUrl, so setShortcutIcon can
            // find the icon again from downUrl alone.
            final String pngPath = Setting.buildPngCachePath(downUrl);
            // A final copy of the index lets the download listener know which view to update.
            final int j = i;
            // A cached icon is shown at once. A missing one is downloaded and copied into the
            // cache; if the copy fails, the icon is still set from whatever that path holds.
            if (!new File(pngPath).exists()) {
                FileDownloader downloader = new FileDownloader(context, iconUrl, "");
                downloader.setListener(Objects.requireNonNull(new EventPool()).new NoOpListener() {
                    @Override
                    public void onOperate(EventPool.OperateEvent event) {
                        String f = event.getPara().toString();
                        FileCopier copier = new FileCopier();
                        try {
                            copier.copyFile(new File(f), new File(pngPath));
                        } catch (Exception ignored) {
                        }
                        loadedCount++;
                        setShortcutIcon(j, downUrl);
                    }
                });
            } else {
                loadedCount++;
                setShortcutIcon(j, downUrl);
            }

            // The index selects the view. Each view shows the title and, on click, has the
            // launcher open the entry by package name, download URL and title.
            if (i == 0) {
                shortcutView1.setText(title);
                shortcutView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Launcher.getInstance(context).openUrlOrApp(packageName, downUrl, title);
                    }
                });
                shortcutView1.setVisibility(View.VISIBLE);
            } else if (i == 1) {
                shortcutView2.setText(title);
                shortcutView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Launcher.getInstance(context).openUrlOrApp(packageName, downUrl, title);
                    }
                });
                shortcutView2.setVisibility(View.VISIBLE);
            } else if (i == 2) {
                shortcutView3.setText(title);
                shortcutView3.setVisibility(View.VISIBLE);
                shortcutView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Launcher.getInstance(context).openUrlOrApp(packageName, downUrl, title);
                    }
                });
            } else if (i == 3) {
                shortcutView4.setText(title);
                shortcutView4.setVisibility(View.VISIBLE);
                shortcutView4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Launcher.getInstance(context).openUrlOrApp(packageName, downUrl, title);
                    }
                });
            } else if (i == 4) {
                shortcutView5.setText(title);
                shortcutView5.setVisibility(View.VISIBLE);
                shortcutView5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Launcher.getInstance(context).openUrlOrApp(packageName, downUrl, title);
                    }
                });
            }
        }
        return false;
    }

    private void setShortcutIcon(int i, String downUrl) {
        String pngPath = Setting.buildPngCachePath(downUrl);
        // The cached PNG is decoded with a 256 by 256 limit and drawn as a size56 square above the
        // text; an index outside 0 to 4 changes nothing.
        Bitmap bitmap = Setting.decodeScaledFile(pngPath, 256, 256);
        Drawable drawable = new BitmapDrawable(bitmap);
        drawable.setBounds(0, 0, Setting.size56, Setting.size56);
        if (i == 0)
            shortcutView1.setCompoundDrawables(null, drawable, null, null);
        else if (i == 1)
            shortcutView2.setCompoundDrawables(null, drawable, null, null);
        else if (i == 2)
            shortcutView3.setCompoundDrawables(null, drawable, null, null);
        else if (i == 3)
            shortcutView4.setCompoundDrawables(null, drawable, null, null);
        else if (i == 4) shortcutView5.setCompoundDrawables(null, drawable, null, null);
    }
}
