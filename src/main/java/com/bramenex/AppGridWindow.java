/*
 * Shows the apps of one desktop folder in a grid whose column count is the window width divided by
 * Setting.appCellWidth. The folder key comes from the view tag on first attach. loadApps then
 * takes the folder's list from the SystemInfo.appsByPackage cache, or parses the saved setting
 * string of comma-separated "package:activity^name" entries, and appends a placeholder item with
 * empty package and class names. Tapping an app launches it, tapping the placeholder opens
 * AddShortcutWindow, and a long press shows a MenuPanel on the launcher desktop. Edits save the
 * new string, parse it back into the cache, then reload the grid.
 */
package com.bramenex;

import com.ixvaria.theme.ThemeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramenex.control.AddShortcutWindow;
import com.bramenex.control.BaseWindow;
import com.bramenex.control.MenuPanel;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.CustomTextView;
import com.sollanix.control.EventPool;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppGridWindow extends SuperWindow {
    private Context mContext;
    private GridView gridView;
    /**
     * The list the grid shows. After parseAppList, or a cache hit in loadApps, it is the same
     * object held in SystemInfo.appsByPackage under dirKey, so clearing or appending here changes
     * the cached list too.
     */
    private List<SystemInfo.PInfo> apps = new ArrayList<>();
    private int cellWidth;
    private int columns;
    private Setting.LayoutBounds sizeInfo;
    /**
     * When equal to "MoreApps", this selects the shorter long-press menu and skips the reload on
     * resize; it starts empty.
     */
    private String mode = "";
    /**
     * Serves as both the setting key and the cache key for this folder. It is set from the tag in
     * onAttachedToWindow and is null until then.
     */
    private String dirKey;
    /**
     * Makes the tag parse and first load run on the first attach only, not on every reattach.
     */
    private boolean firstAttach = true;
    /**
     * Kept so loadApps can recompute columns from the latest width.
     */
    private android.widget.AbsoluteLayout.LayoutParams layoutParams;

    public AppGridWindow(Context context, android.widget.AbsoluteLayout.LayoutParams lp) {
        super(context);
        this.mContext = context;
        setLayoutParams(lp);
        layoutParams = lp;
        sizeInfo = Setting.getBounds(lp);
        cellWidth = Setting.appCellWidth;
        // Integer division drops the remainder, so a 500-pixel width with 120-pixel cells gives 4
        // columns; cellWidth must be positive or this division throws.
        columns = lp.width / cellWidth;
        gridView  = new GridView(context);
        gridView.setNumColumns(columns);
        gridView.setHorizontalSpacing(0);
        gridView.setSelector(R.color.translucent);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    SystemInfo.PInfo app = (SystemInfo.PInfo)parent.getItemAtPosition(position);
                    // An empty package name marks the placeholder appended by addUninstalledEntry,
                    // so tapping it opens the add/remove panel instead of launching an app.
                    if(app.pname.equals("")) {
                        showShortCutPanel();
                    }else{
                        ThemeManager.launchApp(context, app.pname, app.cname);
                    }

                }catch(Exception e){
                    // Any exception from the item lookup or the launch ends here as a toast
                    // instead of propagating.
                    Setting.showToast(context, context.getString(R.string.OpenAppError));
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MenuPanel menuPanel;
                SystemInfo.PInfo app = (SystemInfo.PInfo)parent.getItemAtPosition(position);
                String pname = app.pname;
                String cname = app.cname;
                final String appName = app.appname;
                // Real apps get a full menu whose size depends on mode, while the placeholder only
                // offers AddRemove.
                if(!pname.equals("") && !app.pname.equals("") ) {
                    if(mode.equals("MoreApps")){
                        // Each item is a label followed by a command name after the colon; those
                        // names are the ones compared in onOperate below.
                        Object[] items = {context.getString(R.string.MenuOpenApp)+":OpenApp",
                                context.getString(R.string.MenuUninstallApp)+":UninstallApp",
                                context.getString(R.string.MenuDetailApp)+":DetailApp"
                        };
                        menuPanel = new MenuPanel(context, items);
                    }else{
                        Object[] items = {context.getString(R.string.MenuOpenApp)+":OpenApp",
                                context.getString(R.string.MenuUninstallApp)+":UninstallApp",
                                context.getString(R.string.MenuDetailApp)+"-:DetailApp",
                                context.getString(R.string.MenuAddRemove)+":AddRemove",
                                context.getString(R.string.MenuDeleteIcon)+"-:DeleteIcon",
                                context.getString(R.string.MenuSetAsDirIcon)+":SetAsDirIcon",
                                context.getString(R.string.MenuRestoreDirIcon)+":RestoreDirIcon"};
                        menuPanel = new MenuPanel(context, items);
                    }
                }else {
                    Object[] items = {context.getString(R.string.MenuAddRemove)+":AddRemove" };
                    menuPanel = new MenuPanel(context, items);
                }
                menuPanel.setTag("MenuPanel_1");
                menuPanel.setListener(new EventPool().new NoOpListener() {

                    @Override
                    public void onOperate(EventPool.OperateEvent event) {
                        // pname, cname and appName were captured when the menu opened, so each
                        // command acts on the pressed item even if the list is reloaded meanwhile.
                        final String cmd = event.getPara().toString();
                        if(cmd.equals("OpenApp")){
                            ThemeManager.launchApp(context, pname, cname);
                        }else if(cmd.equals("UninstallApp")){
                            AppIntents.uninstallPackage(context, pname);
                        }else if(cmd.equals("DetailApp")){
                            Setting.openAppDetails(context, pname);
                        } else if(cmd.equals("CreateShutCut")){
                            createShortcut(pname, cname, appName);
                        } else if(cmd.equals("AddRemove")){
                            showShortCutPanel();
                        } else if(cmd.equals("DeleteIcon")){
                            // The argument rebuilds the saved entry form "package:activity^name"
                            // so that confirmRemove can cut it out of the setting string.
                            confirmRemove(pname+":"+cname+"^"+appName);
                        } else if(cmd.equals("SetAsDirIcon")){
                            // parent is the grid itself; confirmSetDirIcon climbs two parents from
                            // it to reach the hosting BaseWindow.
                            confirmSetDirIcon(parent, SystemInfo.getActivityIcon(pname, cname));
                        } else if(cmd.equals("RestoreDirIcon")){
                            confirmRestoreDefault(parent);
                        }
                    }
                });
                // The menu goes into the launcher's desktop layout, not into this window. If no
                // launcher instance exists or adding fails, no menu appears.
                try{
                    if(Launcher.getInstance(context)!=null){
                        Launcher.getInstance(context).desktopLayout.addView(menuPanel);
                    }
                }catch(Exception e){};
                // Returning true consumes the long press so the item click does not also fire.
                return true;
            }
        });
    gridView.setOnTouchListener(new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the initial touch is handled. It notifies the launcher of a desktop click and
            // records the raw screen position in Setting.popupX/popupY. When the list is empty,
            // for example before the first load, it also offers the add/remove menu.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {

                try {
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).handleDesktopClick();
                    }
                } catch (Exception e) {
                }

                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                Setting.popupX = x;
                Setting.popupY = y;
                if (apps != null && apps.size() > 0) {

                } else
                    showAddRemoveMenu();
            }
            // Returning false leaves the event to the GridView, so item clicks and long presses
            // still work.
            return false;
        }});


        // The grid fills the window from offset 0,0, sized by the bounds computed from the layout
        // params.
        addView(gridView, new AbsoluteLayout.LayoutParams(sizeInfo.width, sizeInfo.height, 0, 0));
    };
    /**
     * Removes every existing placeholder before appending a new one, so repeated loads keep
     * exactly one, at the end of the list. Because apps may be the cached list, this edits the
     * cache too.
     */
    private void addUninstalledEntry(){
        Iterator<SystemInfo.PInfo> it = apps.iterator();
        while (it.hasNext()) {
            SystemInfo.PInfo p = it.next();
            if(p.pname.equals("")) {
                it.remove();
            }
        }
        SystemInfo.PInfo ui = new SystemInfo.PInfo();
        ui.appname = mContext.getString(R.string.WndUnInstalledApps);
        ui.pname = "";
        ui.cname = "";
        apps.add(ui);
    }
    /**
     * A cache hit under dirKey reuses that list directly. A miss, including a null dirKey, parses
     * the saved setting instead. Callers that change the setting parse first, so the cache already
     * holds the new list when this runs.
     */
    private void loadApps() {
        columns = layoutParams.width / cellWidth;
        if(dirKey != null && SystemInfo.appsByPackage.containsKey(dirKey)){
            apps = SystemInfo.appsByPackage.get(dirKey);

            addUninstalledEntry();
            gridView.setAdapter(new AppAdapter(mContext, apps));
        } else {
            loadFromSettings();
        }
    }
    /**
     * Reads the string saved under dirKey (empty if none), rebuilds apps from it, appends the
     * placeholder and sets a fresh adapter.
     */
    private void loadFromSettings() {
    	String ctx = Setting.readSetting(mContext, dirKey, "");
        parseAppList(ctx);    
        addUninstalledEntry();
        if(gridView != null)
            gridView.setAdapter(new AppAdapter(mContext, apps));
    }
    /**
     * Keeps the list reference it was built with, so a replaced list only shows after a new
     * adapter is set, as both load paths do.
     */
    private class AppAdapter extends SafeAdapter {
        private List<SystemInfo.PInfo> apps;
        private AppAdapter(Context ctx, List<SystemInfo.PInfo> apps) {
            this.apps = apps;
        }
        @Override
        public int getCount() {
            return apps.size();
        }
        @Override
        public Object getItem(int pos) {
            return apps.get(pos);
        }
        @Override
        public long getItemId(int pos) {
            return pos;
        }
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // First use builds a vertical cell, with a Setting.size60 square icon over a
            // single-line label cut with an ellipsis, and stores the holder in the view tag.
            // Recycled views reuse the holder and only get a new icon and text.
            ViewHolder holder;
            if (convertView == null) {
                LinearLayout item = new LinearLayout(mContext);
                item.setOrientation(LinearLayout.VERTICAL);
                item.setGravity(Gravity.CENTER);
                holder = new ViewHolder();
                holder.icon = new MyImageView(mContext);// 图标
                holder.icon.setLayoutParams(new LinearLayout.LayoutParams(Setting.size60,
                        Setting.size60));
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.label = new CustomTextView(mContext);// 名称
                holder.label.setGravity(Gravity.CENTER);
                holder.label.setTextColor(Color.BLACK);
                holder.label.setSingleLine();
                holder.label.setEllipsize(TextUtils.TruncateAt.END);
                holder.label.setTextSize(Setting.scaleMedium(13));
                holder.label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                item.addView(holder.icon);
                item.addView(holder.label);
                item.setPadding(0, Setting.size8, 0, Setting.size8);
                convertView = item;
                convertView.setBackgroundResource(R.drawable.touch_bg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SystemInfo.PInfo info = apps.get(pos);
            holder.icon.setImageBitmap(SystemInfo.getAppIcon(mContext, info));
            holder.label.setText(info.appname);
            return convertView;
        }
        private class ViewHolder {
            MyImageView icon;
            TextView label;
        }
    }
    /**
     * Opens AddShortcutWindow over the whole window, seeded with the saved string for dirKey. Its
     * callback first removes the panel. CloseEvent stops there; any other value is taken as the
     * new list string, then saved, parsed into the cache and loaded.
     */
    private void showShortCutPanel(){
        AddShortcutWindow wnd = new AddShortcutWindow(mContext,new android.widget.AbsoluteLayout.LayoutParams(sizeInfo.width, sizeInfo.height,0, 0), Setting.readSetting(mContext, dirKey, ""));
        wnd.bringToFront();
        wnd.setTag("SettingShortCut");
        wnd.setListener3(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                String cmd = event.getPara().toString();
                removeTaggedViewSilently("SettingShortCut");
                if(cmd.equals("CloseEvent"))
                    return;
                Setting.saveSetting(mContext, dirKey, cmd);
                // Parsing before loadApps refreshes the cached list, which loadApps then finds
                // under dirKey and shows.
                parseAppList(Setting.readSetting(mContext, dirKey, ""));
                loadApps();
            }
        });
        addView(wnd);
    }
    /**
     * Offers only AddRemove; the touch handler uses it when a touch lands on an empty grid.
     */
    private void showAddRemoveMenu(){
        Object[] items = {mContext.getString(R.string.MenuAddRemove)+":AddRemove" };
        MenuPanel menuPanel = new MenuPanel(mContext, items);
        menuPanel.setTag("MenuPanel_1");
        menuPanel.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                String cmd = event.getPara().toString();
                if(cmd.equals("AddRemove")){
                    showShortCutPanel();
                }
            }});
        try{
            if(Launcher.getInstance(mContext)!=null){
                Launcher.getInstance(mContext).desktopLayout.addView(menuPanel);
            }
        }catch(Exception e){};
    }	
    @Override
    protected void onAttachedToWindow() {
        // Runs once. dirKey is the text after the first "_Para_" in the tag, so a tag
        // "Dir_Para_games" gives "games". The tag must be set before attaching; without the
        // marker, dirKey stays null.
        if(firstAttach){
            // the directory key follows "_Para_" in the tag
            String startup = getTag().toString();
            String v = "_Para_";
            if(startup.indexOf(v)!=-1){
                dirKey = startup.substring(startup.indexOf(v)+v.length());
            }
            firstAttach = false;
            loadApps();
        }
        super.onAttachedToWindow();
    }

	/**
	 * On confirm, deletes every occurrence of entry from the saved string. A removed entry leaves
	 * an extra comma: "a:A^X,b:B^Y" becomes ",b:B^Y", and parseAppList skips the empty piece.
	 */
	private void confirmRemove(final String entry){
        CommonDialog choiceMethodDialog = new CommonDialog(mContext);
        choiceMethodDialog.setDialogTitle(mContext.getString(R.string.Alarm));
        choiceMethodDialog.setMessageText(mContext.getString(R.string.RemoveDirAppTips));
        choiceMethodDialog.setIconId(R.drawable.icon_question);
        choiceMethodDialog.setConfirmButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String ctx = Setting.readSetting(mContext, dirKey, "");
                ctx = ctx.replace(entry, "");
                Setting.saveSetting(mContext, dirKey, ctx);
                parseAppList(Setting.readSetting(mContext, dirKey, ""));
                loadApps();
            }
        });
        choiceMethodDialog.setCancelButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        choiceMethodDialog.show();

    }
    /**
     * Splits the string on commas, skips empty pieces, and splits each piece with
     * Setting.splitCaretPair. A piece yielding two parts is kept only if its first part equals
     * "package:activity" of an entry in the table from SystemInfo.getAppTable. That entry's
     * appname is overwritten with the saved name, and entries are added in saved order. The result
     * is stored in the cache under dirKey.
     */
    private void parseAppList(String ctx){
        String[] appsList = ctx.split(",");
        apps.clear();

        NoSortHashtable apptable = SystemInfo.getAppTable(mContext);
        for(int i = 0;i<appsList.length;i++){
            String appInfo =appsList[i];
            if(appInfo.equals(""))
                continue;
            String[] parts = Setting.splitCaretPair(appInfo);
            if(parts!=null && parts.length == 2){
                String packageActivity = parts[0];
                // Each saved entry scans the whole table linearly; the first match wins and ends
                // the scan.
                for (int j=0; j<apptable.size(); j++) {
                    SystemInfo.PInfo app = (SystemInfo.PInfo) apptable.getByIndex(j);
                    String item = app.pname + ":" + app.cname;
                    if (packageActivity.equals(item)) {
                        app.appname = parts[1];
                        apps.add(app);
                        break;
                    }
                }
            }
        }
        SystemInfo.appsByPackage.put(dirKey, apps);
    }
    /**
     * On confirm, resets the folder's desktop shortcut icon to the desktop_mydocument drawable.
     */
    private void confirmRestoreDefault(final View anchor) {

        CommonDialog choiceMethodDialog = new CommonDialog(mContext);
        choiceMethodDialog.setDialogTitle(mContext.getString(R.string.Alarm));
        choiceMethodDialog.setMessageText(mContext.getString(R.string.RestoreDefaultDirIcon));
        choiceMethodDialog.setIconId(R.drawable.icon_question);
        choiceMethodDialog.setConfirmButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // anchor is the grid, and its parent is this window. The next parent must be a
                // BaseWindow, and its extra must be an ImageButtonEx for anything to change.
                BaseWindow container = (BaseWindow)anchor.getParent().getParent();
                if(container.extra instanceof ImageButtonEx) {
                    ImageButtonEx shortcutButton = (ImageButtonEx) container.extra;
                    try {
                        if (Launcher.getInstance(mContext) != null) {
                            Launcher.getInstance(mContext).updateShortcutIcon(shortcutButton,new BitmapDrawable(Setting.getDrawableBitmap(mContext, R.drawable.desktop_mydocument)));
                        }
                    } catch (Exception e) {
                    }
                    reportTag();
                }
            }
        });
        choiceMethodDialog.setCancelButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        choiceMethodDialog.show();

    }
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
        setLayoutParams(params);
        layoutParams = params;
        sizeInfo = Setting.getBounds(params);

        columns = params.width/cellWidth;
        // The reload is posted to run after the current layout work and is skipped in MoreApps
        // mode.
        post(new Runnable() {
            @Override
            public void run() {
                if(!mode.equals("MoreApps"))
                    loadApps();
            }
        });
        gridView.setNumColumns(columns);
        gridView.setLayoutParams(new AbsoluteLayout.LayoutParams(sizeInfo.width, sizeInfo.height, 0, 0));
        for(int i = 0; i < getChildCount(); i++){
            // Untagged children, such as the grid, are skipped.
            if(getChildAt(i).getTag() == null)
                continue;
            if(getChildAt(i).getTag().toString().startsWith("SettingShortCut")){
                AddShortcutWindow wnd = (AddShortcutWindow)getChildAt(i);
                wnd.onLayoutParamsChanged(new AbsoluteLayout.LayoutParams(sizeInfo.width, sizeInfo.height, 0, 0));
            }
        }
    }
    /**
     * On confirm, gives the folder's desktop shortcut the pressed app's activity icon. It finds
     * the shortcut through the same BaseWindow lookup as confirmRestoreDefault.
     */
    private void confirmSetDirIcon(final View anchor, final Drawable icon) {
        CommonDialog choiceMethodDialog = new CommonDialog(mContext);
        choiceMethodDialog.setDialogTitle(mContext.getString(R.string.Alarm));
        choiceMethodDialog.setMessageText(mContext.getString(R.string.SetAsDefaultDirIcon));
        choiceMethodDialog.setIconId(R.drawable.icon_question);
        choiceMethodDialog.setConfirmButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseWindow container = (BaseWindow)anchor.getParent().getParent();
                if(container.extra instanceof ImageButtonEx){
                    ImageButtonEx shortcutButton = (ImageButtonEx)container.extra;
                    try{
                        if(Launcher.getInstance(mContext)!=null){
                            Launcher.getInstance(mContext).updateShortcutIcon(shortcutButton, icon);
                        }
                    }catch(Exception e){};
                    reportTag();
                }
            }});
        choiceMethodDialog.setCancelButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }});
        choiceMethodDialog.show();
    }
    /**
     * Asks the launcher to add a desktop shortcut for the app; with no launcher instance the
     * result counts as a failure. Only a success calls reportTag.
     */
    private void createShortcut(String pname, String cname, String appName){
    	boolean ret = Launcher.getInstance(mContext) != null && Launcher.getInstance(mContext).addAppShortcut(pname, cname, null);
		if(ret){
			reportTag();
			Setting.showToast(mContext, mContext.getString(R.string.CreateShutCutSuccess));
		}else
			Setting.showToast(mContext, mContext.getString(R.string.MenuCreateShutCutFailure));
    }
}
