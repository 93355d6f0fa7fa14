/*
 * Shows the installed apps as an optional sort/search toolbar strip at the top with one list pane
 * below it, and the pane's class is picked from a sort mode read from settings. The constructor
 * works out the toolbar insets, loads the mode and then builds the pane. setMode and the two
 * layout-change handlers keep the pane placed under the toolbar, using the same inset arithmetic.
 * showAppMenu builds a nested menu of "label:command" strings for one app and sends the chosen
 * command to the launcher, the settings store or the current pane. The Handler is shared with
 * every pane built, and onRemoved releases the pane and clears its queued work.
 */
package com.bramenex;

import com.ixvaria.theme.ThemeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import com.bramenex.control.MenuPanel;
import com.bramenex.control.SortMenuBar;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.CellSizeHelper;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;
import com.umeng.analytics.MobclickAgent;

public class InstalledAppsWnd extends SuperWindow {

    /**
     * Chosen at construction; decides whether a toolbar is created, but later code tests toolBar
     * for null rather than this flag.
     */
    public boolean showTopBar;
    /**
     * Null when the window was built without a top bar, so every use is guarded.
     */
    private SortMenuBar toolBar;
    /**
     * Replaced on each rebuildList and nulled in onRemoved; isCancelable and the layout handlers
     * use it without a null check, so they rely on a pane existing between construction and
     * removal.
     */
    private AbstractWindow listPage;
    /**
     * Passed to every pane the window builds; onRemoved drops its pending callbacks and messages.
     */
    private Handler handler;
    /**
     * Whole-window size; rebuildList derives the pane's size from it, so the layout handlers must
     * update it before any rebuild.
     */
    private AbsoluteLayout.LayoutParams layoutParams;
    /**
     * Only bottom feeds layout here: it is the height the toolbar strip takes above the pane, or 0
     * without a toolbar.
     */
    private Setting.LayoutBounds insets;
    /**
     * Classify applies only until loadMode reads the saved choice.
     */
    private Mode mode = Mode.Classify;// 排序模式


    /**
     * The two-argument form always shows the toolbar.
     */
    public InstalledAppsWnd(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        this(context, layoutParams, true);
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // The pane is released and queued handler work dropped first, so no posted task reaches a
        // released pane.
        listPage.release();
        handler.removeCallbacksAndMessages(null);
        handler = null;
        // The search keyword is saved here, and this has to run before toolBar is nulled or
        // nothing would be saved.
        this.hideToolBar();
        this.listPage = null;
        this.toolBar = null;
        this.insets = null;
        // Only the two classify modes discard the shared app-info cache, and only when it holds
        // entries; other modes leave it in place.
        if (mode == Mode.Classify || mode == Mode.ClassifyAndroid) {
            if (SystemInfo.appInfoCache != null && SystemInfo.appInfoCache.size() > 0) {
                SystemInfo.appInfoCache.clear();
                SystemInfo.appInfoCache = null;
            }
        }
    }

    public void filterApps(String str) {
        if (listPage != null) {
            // The filter text is handed to the pane's setTitle; it does nothing while no pane
            // exists.
            listPage.setTitle(str);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any finger lift inside the window closes the toolbar's search-history list, and the
        // event still goes to super so children receive it.
        if (this.toolBar != null && ev.getAction() == MotionEvent.ACTION_UP) {
            this.toolBar.hideSearchHistory();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean isCancelable() {
        // A back or cancel request first just leaves edit mode and blocks closing; only a request
        // made with edit mode already off lets the window close.
        if (listPage.isEditMode()) {
            listPage.setEditMode(false);
            return false;
        } else {
            return true;
        }
    }

    //取排序页面
    public AbstractWindow getListPage() {
        return this.listPage;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * HideApps has no settings name in loadMode, so it is reached only through setMode.
     */
    public static enum Mode {
        Classify(1), Letter(2), InstallTimeFront(3), InstallTimeLater(4), HideApps(5), ClassifyAndroid(6);

        private int value;

        private Mode(int value) {
            this.value = value;
        }
    }

    public void loadMode() {
        // loadMode only sets the field; a pane for the new mode appears only after rebuildList,
        // which the constructor calls next.
        String modename = Setting.readSetting(context, "MenuAppsMode", "MenuClassify");
        Setting.setExclusiveFlag("MenuClassify,MenuClassifyAndroid,MenuLetter,MenuInstallTimeFront,MenuInstallTimeLater", modename);
        // A stored name matching none of these branches leaves mode as it was.
        if (modename.equals("MenuClassify"))
            mode = Mode.Classify;
        else if (modename.equals("MenuLetter"))
            mode = Mode.Letter;
        else if (modename.equals("MenuInstallTimeFront"))
            mode = Mode.InstallTimeFront;
        else if (modename.equals("MenuInstallTimeLater"))
            mode = Mode.InstallTimeLater;
        else if (modename.equals("MenuClassifyAndroid"))
            mode = Mode.ClassifyAndroid;
    }

    public void rebuildList() {
        // The old pane is detached and released before the new one is made, so only one pane is
        // ever attached.
        if (listPage != null) {
            removeView(listPage.getView());
            this.listPage.release();
            listPage = null;
        }

        // The list sits below the toolbar. With insets.bottom of 40, an 800-high window gives a
        // 760-high list at y 40, and with no toolbar it fills the window.
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height - insets.bottom, 0, insets.bottom);

        // Both install-time modes share AppListPane, which gets true for InstallTimeFront and
        // false for InstallTimeLater.
        if (mode == Mode.Classify)
            listPage = new AppCategory(context, handler, lp, this);
        else if (mode == Mode.Letter)
            listPage = new com.bramenex.PinyinAppsWindow(context,  handler, lp, this);
        else if (mode == Mode.InstallTimeFront)
            listPage = new com.bramenex.AppListPane(context, handler, lp, this, true);
        else if (mode == Mode.InstallTimeLater)
            listPage = new com.bramenex.AppListPane(context, handler, lp, this, false);
        else if (mode == Mode.HideApps)
            listPage = new com.bramenex.InstalledAppsPane(context,  handler, lp, this);
        else if (mode == Mode.ClassifyAndroid)
            listPage = new com.bramenex.AppListLoader(context, handler, lp, this);
        addView(listPage.getView(), lp);
        // The toolbar is relaid out at full width and Setting.size40 high at the top each time the
        // pane is replaced.
        if (toolBar != null)
            toolBar.relayout(new AbsoluteLayout.LayoutParams(layoutParams.width, Setting.size40, 0, 0));
    }

    public void refreshList() {
        // Refreshes the current pane in place without rebuilding it; no-op when there is none.
        if (listPage != null)
            listPage.refresh();
    }

    public void hideToolBar() {
        // Only stores the toolbar's search keyword; no views are hidden here.
        if (toolBar != null) {
            toolBar.saveSearchKeyword();
        }
    }


    public InstalledAppsWnd(Context context, AbsoluteLayout.LayoutParams layoutParams, boolean showTopBar) {
        super(context);
        this.showTopBar = showTopBar;
        setLayoutParams(layoutParams);
        MobclickAgent.onEvent(context, "Application_program");//启动某个界面或者菜单
        this.layoutParams = layoutParams;
        // Nothing assigns the field before this point, so a new Handler is always made, bound to
        // the constructing thread's Looper.
        if (handler == null)
            handler = new Handler();
        // Fills the inherited windowSettings field from the window's own layout parameters.
        windowSettings = Setting.getBounds(layoutParams);
        // insets must be set before rebuildList, which reads insets.bottom. Without a toolbar all
        // used edges are 0.
        if (showTopBar) {
            // The toolbar is added before the pane, and its bounds then become the insets that
            // push the pane down.
            toolBar = new SortMenuBar(context, new AbsoluteLayout.LayoutParams(layoutParams.width, Setting.size40, 0, 0), this);
            addView(toolBar);
            insets = Setting.getBounds(toolBar);
        } else {
            insets = new Setting.LayoutBounds();
            insets.top = 0;
            insets.left = 0;
            insets.bottom = 0;
        }

        // The mode must be known before rebuildList, which picks the pane class from it.
        loadMode();//读取排序模式
        rebuildList();//重构界面
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams lp) {
        // Recomputes insets from the relaid toolbar and resizes the existing pane exactly as
        // rebuildList would size a new one, without rebuilding it.
        super.onLayoutParamsChanged(lp);
        setLayoutParams(lp);
        layoutParams = lp;
        if (toolBar != null) {
            toolBar.relayout(new AbsoluteLayout.LayoutParams(lp.width, Setting.size40, 0, 0));
            insets = Setting.getBounds(toolBar);
        } else {
            insets = new Setting.LayoutBounds();
            insets.top = 0;
            insets.left = 0;
            insets.bottom = 0;
        }
        //重新布局
        listPage.relayout(new AbsoluteLayout.LayoutParams(lp.width, lp.height - insets.bottom, 0, insets.bottom));

    }


    private void saveCustomTitle(SystemInfo.PInfo p, String key, String title) {
        // Normalizes key to ",pkg:cls^"; for example "com.a:Main" becomes ",com.a:Main^", so an
        // entry reads ",com.a:Main^Mail,".
        if (!key.startsWith(",")) {
            key = "," + key;
        }
        if (!key.endsWith("^")) {
            key = key + "^";
        }
        String config = Setting.readSetting(context, "CustomeAppTitle", "");
        // An existing entry has its region from the key up to the next comma replaced with the new
        // one, with the caret escaped for replaceRegion; otherwise the entry is appended.
        if (config.contains(key))
            config = Setting.replaceRegion(config, key + title + ",", key.replace("^", "\\^"), ",");
        else
            config += key + title + ",";
        // Collapses any doubled comma left where entries meet.
        config = config.replace(",,", ",");
        Setting.saveSetting(context, "CustomeAppTitle", config);
        //更新本地List
        config = Setting.readSetting(context, "ListApp", "");
        // Matches on the app's old name, so this must run before p.appname is overwritten on the
        // next lines; every ListApp entry carrying that old name changes.
        config = config.replace("^" + p.appname + ",", "^" + title + ",");
        Setting.saveSetting(context, "ListApp", config);
        p.appname = title;
    }


    public void onLayoutParamsChanged(ViewGroup.LayoutParams elp) {
        // This overload stores fresh AbsoluteLayout params at 0,0 with the new size in
        // layoutParams, so a later rebuildList uses that size.
        super.onLayoutParamsChanged(layoutParams=new AbsoluteLayout.LayoutParams(elp.width, elp.height,0,0));
        setLayoutParams(elp);
        if (toolBar != null) {
            toolBar.relayout(new AbsoluteLayout.LayoutParams(elp.width, Setting.size40, 0, 0));
            insets = Setting.getBounds(toolBar);
        } else {
            insets = new Setting.LayoutBounds();
            insets.top = 0;
            insets.left = 0;
            insets.bottom = 0;
        }
        //重新布局
        listPage.relayout(new AbsoluteLayout.LayoutParams(elp.width, elp.height - insets.bottom, 0, insets.bottom));
    }

    public void setMode(Mode mode) {
        // The mode is not written back to MenuAppsMode, so a new window reloads the saved choice.
        this.mode = mode;
        this.rebuildList();
    }

    public void createShortcut(String pkg, String cls) {
        try {
            // When the launcher exists but has no free space nothing is shown; with no launcher
            // the failure toast appears; exceptions are ignored.
            if (Launcher.getInstance(context) == null || Launcher.getInstance(context).hasFreeSpace()) {
                if (Launcher.getInstance(context) != null && Launcher.getInstance(context).addAppShortcut(pkg, cls, null)) {
                    Setting.showToast(context, context.getString(R.string.CreateShutCutSuccess));
                    // reportTag runs only after a successful shortcut.
                    reportTag();
                } else
                    Setting.showToast(context, context.getString(R.string.MenuCreateShutCutFailure));
            }
        } catch (Exception e) {

        }
    }

    public void showRenameDialog(final SystemInfo.PInfo p, final String key, String appname) {
        final EditText et = new EditText(context);
        et.setText(appname);
        et.setTextSize(14);
        int padding = Setting.size5;
        et.setPadding(padding, padding, padding, padding);

        et.setBackgroundResource(R.drawable.bg_gray_edit);

        CommonDialog dialog = new CommonDialog(context);
        dialog.setIconId(R.drawable.icon_alert);
        dialog.setDialogTitle(context.getString(R.string.InputTips));
        dialog.setMessageText(context.getString(R.string.RenameAppTips));
        dialog.setConfirmButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface v, int which) {
                String str = et.getText().toString().trim();
                // Removes the characters the stored title formats use as separators, so "My,App:1"
                // is saved as "MyApp1".
                str = str.replace("|", "").replace("^", "").replace(",", "").replace(":", "");
                // A name that is empty after trimming and stripping shows the tip and leaves the
                // dialog open for another try.
                if (str.equals("")) {
                    Setting.showToast(context, context.getString(R.string.RenameAppTips));
                } else {
                    saveCustomTitle(p, key, str);
                    listPage.refresh();
                    v.cancel();
                }
            }
        });
        dialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface v, int which) {
                v.cancel();
            }
        });

        dialog.setCustomView(et);
        // Auto-dismiss is off so the confirm handler decides when to close; both buttons cancel
        // explicitly.
        dialog.setAutoDismiss(false);
        dialog.show();
    }


    public void showAppMenu(final SystemInfo.PInfo p, final String category) {
        // Nothing is shown for a null app, a package named "a", or while the desktop is locked.
        if (p == null || p.pname.equals("a") || com.bramenex.Setting.desktopLock)
            return;
        final String pkg = p.pname;
        final String cls = p.cname;
        final String appname = p.appname;

        // One slot per category plus a final OtherApp slot. For categories Games and Tools while
        // in Games, the result is [null, "Tools:MoveTo_Tools", "<OtherApp
        // label>:MoveTo_OtherApp"]; the current category's slot stays null.
        Object[] movetofolders = new Object[com.bramenex.Setting.sortList.size() + 1];

        // Stores the category on the pane so its moveApp knows where the app is moved from.
        if (listPage instanceof AppCategory) {
            ((AppCategory) listPage).category = category;
            for (int i = 0; i < com.bramenex.Setting.sortList.size(); i++) {
                String cate = ((String) com.bramenex.Setting.sortList.getKeyAt(i)).trim();
                if (!((AppCategory) listPage).category.equals(cate))
                    movetofolders[i] = cate + ":MoveTo_" + cate;
            }
            if (!((AppCategory) listPage).category.equals("OtherApp")) {
                movetofolders[com.bramenex.Setting.sortList.size()] = context.getString(R.string.MenuOtherApp) + ":MoveTo_OtherApp";
            }
        } else if (listPage instanceof AppListLoader) {
            ((AppListLoader) listPage).category = category;
            for (int i = 0; i < com.bramenex.Setting.sortList.size(); i++) {
                String cate = ((String) com.bramenex.Setting.sortList.getKeyAt(i)).trim();
                if (!((AppListLoader) listPage).category.equals(cate))
                    movetofolders[i] = cate + ":MoveTo_" + cate;
            }
            if (!((AppListLoader) listPage).category.equals("OtherApp")) {
                movetofolders[com.bramenex.Setting.sortList.size()] = context.getString(R.string.MenuOtherApp) + ":MoveTo_OtherApp";
            }
        }
        // Each entry is "label:command"; a nested array is a submenu whose first string heads it.
        // DetailApp gets a "-" before its colon whenever the pane is AppCategory and the category
        // is not OftenUsedApp. Entries 8 and 9 carry the move-to submenu for AppListLoader and
        // AppCategory panes, outside OftenUsedApp, and are otherwise "".
        Object[] menu_ = {context.getString(R.string.MenuOpenApp) + ":OpenApp",// 0 打开应用
                (listPage instanceof InstalledAppsPane) ? (context.getString(R.string.MenuCancelHideApp) + ":CancelHideApps") : (context.getString(R.string.MenuHideApp) + ":HideApps"),// 1 隐藏应用/取消隐藏
                new Object[]{context.getString(R.string.menu_gesture_open) + ":menu_gesture_open",
                        new Object[]{context.getString(R.string.pref_title_swipeup_actions) + ":pref_title_swipeup_actions",
                                context.getString(R.string.pref_title_swipedown_actions) + ":pref_title_swipedown_actions",
                                context.getString(R.string.gestory_custom_actions) + ":gestory_custom_actions"}
                },// 2 手势快捷打开
                context.getString(R.string.MenuUninstallApp) + ":UninstallApp",// 3 卸载
                context.getString(R.string.MenuCreateShutCut) + ":CreateShutCut",// 4 创建桌面快捷
                context.getString(R.string.MenuRenameFile) + ":Rename",// 5 重命名
                new Object[]{context.getString(R.string.MenuUpdateAppIconFun) + ":UpdateAppIconFun", new Object[]{
                        context.getString(R.string.MenuUpdateAppIconOnline) + ":UpdateAppIconOnline",
                        context.getString(R.string.MenuUpdateAppIconLocal) + ":UpdateAppIconLocal",
                        context.getString(R.string.MenuRestoreToDefault) + ":RestoreToDefaultAppIcon",
                }},// 6 图标修改
                context.getString(R.string.MenuDetailApp)
                        + ((listPage instanceof AppCategory && (!(listPage instanceof AppCategory) || category == null || !category.equals("OftenUsedApp")))
                        ? "-:DetailApp"
                        : ":DetailApp"),// 7 应用信息
                (listPage instanceof AppListLoader && category != null && !category.equals("OftenUsedApp")) ? new Object[]{
                        context.getString(R.string.MenuMoveTo) + ":MoveTo", movetofolders} : ""// 8
                , // 移动到
                (listPage instanceof AppCategory && category != null && !category.equals("OftenUsedApp")) ? new Object[]{
                        context.getString(R.string.MenuMoveTo) + ":MoveTo", movetofolders} : ""// 9
                // 移动到


        };
        MenuPanel menuPanel = new MenuPanel(context, menu_);
        menuPanel.setTag("MenuPanel_1");
        menuPanel.setListener(new EventPool().new NoOpListener() {

            @Override
            public void onOperate(EventPool.OperateEvent e) {
                // Each branch tests one command name from the entries above.
                String cmd = e.getPara().toString();
                if (cmd.equals("OpenApp"))
                    ThemeManager.launchApp(context, pkg, cls);
                else if (cmd.equals("UninstallApp"))
                    AppIntents.uninstallPackage(context, pkg);
                else if (cmd.equals("DetailApp"))
                    Setting.openAppDetails(context, pkg);
                else if (cmd.equals("CreateShutCut")) {
                    createShortcut(pkg, cls);
                } else if (cmd.contains("MoveTo_")) {
                    if (listPage instanceof AppCategory) {
                        ((AppCategory) listPage).moveApp(cmd, pkg + ":" + cls);
                    } else if (listPage instanceof AppListLoader) {
                        ((AppListLoader) listPage).moveApp(cmd, pkg + ":" + cls);
                    }
                } else if (cmd.equals("Rename")) {
                    showRenameDialog(p, pkg + ":" + cls, appname);
                } else if (cmd.equals("AppBackground")) {
                    if (Launcher.getInstance(context) != null)
                        Launcher.getInstance(context).setAppListBackground(true);
                } else if (cmd.equals("ClearAppBackground")) {
                    if (Launcher.getInstance(context) != null)
                        Launcher.getInstance(context).setAppListBackground(false);
                } else if (cmd.equals("UpdateAppIconOnline")) {
                    if (Launcher.getInstance(context) != null)
                        Launcher.getInstance(context).showDialog2(pkg, cls, true);
                } else if (cmd.equals("UpdateAppIconLocal")) {
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).showProgressThenRun(pkg, cls, true);
                    }
                } else if (cmd.equals("RestoreToDefaultAppIcon")) {
                    if (Launcher.getInstance(context) != null)
                        Launcher.getInstance(context).restoreDesktopIcon(pkg, cls, true);
                } else if (cmd.equals("HideApps")) {
                    // Appends "|pkg": an empty config becomes "|com.a", then "|com.a|com.b".
                    String config = Setting.readSetting(context, "HideApps_config", "");
                    config += "|" + p.pname;
                    Setting.saveSetting(context, "HideApps_config", config);
                    Launcher.getInstance(context).setAppHidden(true, p);
                } else if (cmd.equals("CancelHideApps")) {
                    String config = Setting.readSetting(context, "HideApps_config", "");
                    // Removes the "|pkg" entry that HideApps appended.
                    String padded = config + "|";
                    // Padding with a trailing pipe lets the last entry match too: "|com.a|com.b"
                    // becomes "|com.a|com.b|", removing "|com.a|" leaves "|com.b|", and the extra
                    // pipe is then cut to give "|com.b". The loop removes repeated entries, and a
                    // package that is only a prefix of another is left alone because pipes are
                    // needed on both sides.
                    while (padded.contains("|" + p.pname + "|"))
                        padded = padded.replace("|" + p.pname + "|", "|");
                    config = padded.substring(0, padded.length() - 1);
                    Setting.saveSetting(context, "HideApps_config", config);
                    Launcher.getInstance(context).setAppHidden(false, p);
                } else if (cmd.equals("pref_title_swipeup_actions")) {
                    // The swipe-up and swipe-down actions become 9 (launch the chosen app), both on
                    // the live launcher and in the saved setting.
                    Launcher.getInstance(context).swipeUpAction = 9;
                    CellSizeHelper.setSwipeUpAction(context, "9");
                    CellSizeHelper.setSwipeUpApp(context, pkg, cls);
                } else if (cmd.equals("pref_title_swipedown_actions")) {
                    Launcher.getInstance(context).swipeDownAction = 9;
                    CellSizeHelper.setSwipeDownAction(context, "9");
                    CellSizeHelper.setSwipeDownApp(context, pkg, cls);
                } else if (cmd.equals("gestory_custom_actions")) {
                    // Opens the launcher's add-gesture dialog for this app.
                    Launcher.getInstance(context).getGestureUtil().showAddGestureDialog(context, p);
                }
            }
        });
        try {
            // The menu is shown by adding it to the launcher's desktop layout; with no launcher it
            // is never shown, and exceptions while adding are ignored.
            if (Launcher.getInstance(context) != null)
                Launcher.getInstance(context).desktopLayout.addView(menuPanel);
        } catch (Exception e) {

        }
    }



}
