/*
 * Builds and handles the pop-up menus of an absolute-positioned launcher panel: a main menu with
 * fixed entries plus one row per saved custom folder, and a per-app menu with open, hide, rename,
 * icon, gesture and shortcut commands. Each menu is a MenuPanel built from "label:tag" strings,
 * where a nested Object[] of label and children makes a submenu; it is added to the launcher's
 * desktopLayout. Its listener acts on the tag taken from the event's parameter. Most commands end
 * in updateView, which either hides the StartMenuContainer held in contentView or asks the
 * launcher to refresh its start menu. Renaming stores the new title in two delimited settings
 * strings and updates the PInfo in memory.
 */
package com.bramenex.control;

import com.ixvaria.theme.ThemeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import com.bramenex.R;
import com.bramenex.launcher.CellSizeHelper;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.EventPool;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Subclasses supply onLayoutChanged and onDataChanged and set contentView; the menu logic here
 * depends on whether contentView is a StartMenuContainer.
 */
public abstract class AppMenuLayout extends AbsoluteLayout {

    private Context context = null;
    /**
     * When this holds a StartMenuContainer, menu commands hide it; otherwise they ask the launcher
     * to refresh its start menu.
     */
    protected ViewGroup contentView = null;

    public AppMenuLayout(Context context, android.widget.AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.context = context;
    }

    public abstract void onLayoutChanged();

    public abstract void onDataChanged();

    protected void updateView() {
        updateContent(true);
    }

    protected void showMainMenu() {
        try {
            //get menu items
            Object[] items = new Object[]{
                    context.getString(R.string.MenuUsage) + "-:" + "Usage",
                    context.getString(R.string.MenuCheckNewVersion) + ":" + "CheckNewVersion",
                    context.getString(R.string.MenuReInstall) + "-:" + "ReInstall",
                    context.getString(R.string.comm_help) + ":" + "CommHelp",
                    context.getString(R.string.MenuAboutMe) + "..:" + "AboutMe",
            };

            // 自定义文件夹：各自一行（CustomMenu_<名称>），再加新建与编辑的子菜单
            ArrayList<Object> rows = new ArrayList<Object>(Arrays.asList(items));
            // Child entries of the folder submenu: a fixed "new folder" entry first, then one edit
            // entry per saved folder.
            ArrayList<Object> dirs = new ArrayList<Object>();
            dirs.add(context.getString(R.string.MenuNewFolder) + ":CustomDir");
            // Each comma-separated entry with a '~' contributes the name before it; for
            // "Work~a,Games~b" the rows gain "Work:CustomMenu_Work" and "Games:CustomMenu_Games",
            // and the submenu gains the matching CustomDir_ tags. Entries without '~' are skipped,
            // so an empty setting leaves only the new-folder entry.
            for (String entry : Setting.readSetting(context, "CustomMenuList", "").split(",")) {
                if (entry.contains("~")) {
                    String name = entry.substring(0, entry.indexOf('~'));
                    rows.add(name + ":CustomMenu_" + name);
                    dirs.add(name + ":CustomDir_" + name);
                }
            }
            // The folder submenu goes last, as a two-element array of its label and its children.
            rows.add(new Object[]{context.getString(R.string.custom_dir) + ":CustomDirs", dirs.toArray()});

            //create menu
            final MenuPanel menu = new MenuPanel(context, rows.toArray());
            menu.setTag("MenuPanel_1");

            //set listener
            menu.setListener(new EventPool().new NoOpListener() {
                @Override
                public void onOperate(EventPool.OperateEvent event) {

                    // The start menu is closed or refreshed before the command runs, so the
                    // command acts on an updated screen.
                    updateView();

                    String tag = event.getPara().toString();

                    // The launcher instance may be absent; the command is then dropped without any
                    // message.
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).handleMenuCommand(tag, false);//执行菜单动作
                    }
                }
            });

            //show menu
            dismissContentIfShown();
            // Any exception here or while building the menu is swallowed, so in that case no menu
            // appears.
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).desktopLayout.addView(menu);
            }

        } catch (Exception ex) {
        }
    }

    //关闭起始菜单并显示搜索栏
    protected void dismissContentIfShown() {
        // Nothing happens unless the start menu container is the current content. The search bar
        // is shown again before the container is hidden.
        if (contentView instanceof StartMenuContainer) {
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).setSearchBarVisible(true);
            }
            dismiss();
        }
    }

    //关闭起始菜单
    protected void dismiss() {
        dismissContent(true);
    }

    protected void dismissContent(boolean launchLauncher) {
        //关闭起始菜单
        if (contentView instanceof StartMenuContainer) {
            ((StartMenuContainer) contentView).hide();

            // The flag is set even when launchLauncher is false, so callers that only hide the
            // container still mark the return as coming from home.
            Launcher.launchedFromHome = true;
            if (launchLauncher) {
                AppIntents.openLauncher(context.getApplicationContext());
            }
        }
    }

    //关闭或刷新起始菜单
    protected void updateContent(boolean launchLauncher) {
        // Chooses between hiding the container, which also opens the launcher when the flag is
        // set, and a plain launcher refresh when another content view is shown.
        if (contentView instanceof StartMenuContainer) {
            dismissContent(launchLauncher);
        } else {
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).refreshStartMenu();
            }
        }
    }

    protected void showAppMenu(final SystemInfo.PInfo info) {
        // A null app info shows no menu at all.
        if (info == null) return;

        final String pname = info.pname;
        final String cname = info.cname;
        final String appname = info.appname;

        //get menu items
        Object[] items = new Object[]{
                context.getString(R.string.MenuOpenApp) + ":" + "OpenApp",
                context.getString(R.string.MenuHideApp) + ":" + "HideApps",
                (Setting.systemStyle == Setting.SystemStyle.Windows10) ? context.getString(R.string.menu_add_magnet) + ":" + "menu_add_magnet" : "",
                //手势打开应用
                new Object[]{context.getString(R.string.menu_gesture_open) + ":" + "menu_gesture_open",
                        new Object[]{
                                context.getString(R.string.pref_title_swipeup_actions) + ":" + "pref_title_swipeup_actions",
                                context.getString(R.string.pref_title_swipedown_actions) + ":" + "pref_title_swipedown_actions",
                                context.getString(R.string.gestory_custom_actions) + ":" + "gestory_custom_actions",
                        }
                },
                context.getString(R.string.MenuUninstallApp) + ":" + "UninstallApp",
                context.getString(R.string.MenuCreateShutCut) + ":" + "CreateShutCut",
                context.getString(R.string.MenuRenameFile) + ":" + "Rename",
                new Object[]{context.getString(R.string.MenuUpdateAppIconFun) + ":" + "UpdateAppIconFun",
                        new Object[]{
                                context.getString(R.string.MenuUpdateAppIconOnline) + ":" + "UpdateAppIconOnline",
                                context.getString(R.string.MenuUpdateAppIconLocal) + ":" + "UpdateAppIconLocal",
                                context.getString(R.string.MenuRestoreToDefault) + ":" + "RestoreToDefaultAppIcon"
                        }
                },
                context.getString(R.string.MenuDetailApp) + ":" + "DetailApp"
        };

        //create menu
        final MenuPanel menu = new MenuPanel(context, items);
        // Tag values inside the listener are matched with equals; any tag not listed below does
        // nothing except the trailing updateView.
        menu.setTag("MenuPanel_1");

        //set listener
        menu.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {

                String tag = event.getPara().toString();

                if (tag.equals("OpenApp")) {//打开App
                    ThemeManager.launchApp(context, pname, cname);
                } else if (tag.equals("UninstallApp")) {
                    AppIntents.uninstallPackage(context, pname);//卸载
                } else if (tag.equals("DetailApp")) {
                    Setting.openAppDetails(context, pname);//打开应用详情
                } else if (tag.equals("CreateShutCut")) {
                    createShortcut(pname, cname);//新增应用快捷方式
                } else if (tag.equals("Rename")) {
                    showRenameDialog(info, pname + ":" + cname, appname);
                } else if (tag.equals("UpdateAppIconOnline"))//App图标更新-在线
                {
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).showDialog2(pname, cname, false);
                    }
                } else if (tag.equals("UpdateAppIconLocal"))//App图标更新-本地
                {
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).showProgressThenRun(pname, cname, false);
                    }
                } else if (tag.equals("RestoreToDefaultAppIcon"))//App图标恢复默认
                {
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).restoreDesktopIcon(pname, cname, false);
                    }
                } else if (tag.equals("HideApps"))//隐藏app
                {
                    //save to config
                    String hideApps = Setting.readSetting(context, "HideApps_config", "");
                    // Package names are appended with a '|' separator, with no duplicate check:
                    // starting from "", hiding com.a then com.b gives "|com.a|com.b".
                    Setting.saveSetting(context, "HideApps_config", hideApps + "|" + info.pname);

                    //set hidden
                    Launcher.getInstance(context).setAppHidden(true, info);
                } else if (tag.equals("pref_title_swipeup_actions"))//上滑动作
                {
                    // The swipe action is set both on the running launcher field and in stored
                    // settings, and then the target app is stored.
                    Launcher.getInstance(context).swipeUpAction = 9;
                    CellSizeHelper.setSwipeUpAction(context, "9");

                    //set this app as swipe-up app
                    CellSizeHelper.setSwipeUpApp(context, pname, cname);
                } else if (tag.equals("pref_title_swipedown_actions"))//下滑动作
                {
                    Launcher.getInstance(context).swipeDownAction = 9;
                    CellSizeHelper.setSwipeDownAction(context, "9");

                    //set this app as swipe-down app
                    CellSizeHelper.setSwipeDownApp(context, pname, cname);
                } else if (tag.equals("menu_add_magnet"))//磁贴
                {
                    onAddMagnet(info.appname, info.pname, info.cname, "app", "");
                } else if (tag.equals("gestory_custom_actions"))//手势记录
                {
                    Launcher.getInstance(context).getGestureUtil().showAddGestureDialog(context, info);
                }

                // Every command except adding a magnet closes or refreshes the start menu
                // afterwards.
                if (!tag.equals("menu_add_magnet")) {
                    updateView();
                }
            }

        });

        //show menu
        dismiss();
        // The start menu has already been hidden by dismiss above; a failure while attaching the
        // menu is swallowed.
        try {
            if (Launcher.getInstance(context) != null) {
                Launcher.getInstance(context).desktopLayout.addView(menu);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * The default does nothing; subclasses can override it to handle the magnet command.
     */
    public void onAddMagnet(String title, String pname, String cname, String type, String text) {

    }

    //保存自定义appname
    private void saveCustomTitle(SystemInfo.PInfo info, String pname_cname, String newAppName) {
        // Normalises the key to ",pname:cname^" so a record reads ",pname:cname^Title," and the
        // key cannot match inside another record's title.
        if (!pname_cname.startsWith(",")) pname_cname = "," + pname_cname;
        if (!pname_cname.endsWith("^")) pname_cname += "^";

        String CustomeAppTitle = Setting.readSetting(context, "CustomeAppTitle", "");

        if (CustomeAppTitle.contains(pname_cname)) {//已存在原记录
            //替换新appname
            CustomeAppTitle = Setting.replaceRegion(CustomeAppTitle,
                    pname_cname + newAppName + ",",//新记录
                    pname_cname, ",");
        } else//不存在
        {
            //添加新记录
            CustomeAppTitle += pname_cname + newAppName + ",";
        }

        //去除,,
        CustomeAppTitle = CustomeAppTitle.replace(",,", ",");
        //save to setting file
        Setting.saveSetting(context, "CustomeAppTitle", CustomeAppTitle);

        //修改ListApp内容
        String ListAppStr = Setting.readSetting(context, "ListApp", "");
        // String.replace changes every occurrence of "^oldName," in ListApp, not just the entry
        // for this app.
        ListAppStr = ListAppStr.replace("^" + info.appname + ",", "^" + newAppName + ",");
        //save ListApp
        Setting.saveSetting(context, "ListApp", ListAppStr);

        // Updating the shared PInfo lets later menus and the rename dialog see the new name
        // without rereading settings.
        info.appname = newAppName;
    }

    private void showRenameDialog(final SystemInfo.PInfo info, final String pname_cname, final String oldAppname) {
        //edittext
        final EditText input = new EditText(context);
        input.setText(oldAppname);
        input.setText(oldAppname);
        input.setTextSize(14);
        int PadDip = Setting.size5;
        input.setPadding(PadDip, PadDip, PadDip, PadDip);

        input.setBackgroundResource(R.drawable.bg_gray_edit);

        CommonDialog dialog = new CommonDialog(context);
        dialog.setIconId(R.drawable.icon_alert);
        dialog.setDialogTitle(context.getString(R.string.InputTips));
        dialog.setMessageText(context.getString(R.string.RenameAppTips));

        dialog.setConfirmButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlgInterface, int arg1) {
                // The characters '|', '^', ',' and ':' are removed because they act as delimiters
                // in the stored title and app lists.
                String newName = input.getText().toString().trim().replace("|", "").replace("^", "")
                        .replace(",", "").replace(":", "");
                // An empty or unchanged name shows a toast, and cancel is skipped so the dialog
                // stays open for another try.
                if (newName.equals("") || newName.equals(oldAppname)) {
                    Setting.showToast(context, context.getString(R.string.RenameAppTips));
                } else {
                    saveCustomTitle(info, pname_cname, newName);

                    // Subclass data is reloaded before the launcher's windows are refreshed, so
                    // the refresh shows the new title.
                    onDataChanged();

                    Launcher.getInstance(context).refreshWindows();

                    dlgInterface.cancel();
                }

            }
        });
        dialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
            }
        });
        dialog.setCustomView(input);
        dialog.setAutoDismiss(false);
        dialog.show();
    }

    private void createShortcut(String pname, String cname) {
        try {
            // When the desktop has no free cell, it returns without a toast.
            if (Launcher.getInstance(context) != null
                    && !Launcher.getInstance(context).hasFreeSpace())//无空位
            {
                return;
            }

            // A missing launcher, a false result from addAppShortcut, or an exception leads to no
            // success toast; only the first two show the failure toast.
            if (Launcher.getInstance(context) != null
                    && Launcher.getInstance(context).addAppShortcut(pname, cname, null)) {
                Setting.showToast(context, context.getString(R.string.CreateShutCutSuccess));
            } else {
                Setting.showToast(context, context.getString(R.string.MenuCreateShutCutFailure));
            }
        } catch (Exception ex) {
        }
    }
}
