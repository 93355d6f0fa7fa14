/*
 * Builds a window where the user picks installed apps and built-in desktop functions to place on
 * the launcher desktop. The constructor lays out a tip label, an app grid, a function title and
 * grid, and three buttons, and then calls loadApps. loadApps reads the desktop list from the
 * Launcher, drops entries already present, fills both grids through the two adapters and hides the
 * function section when it is empty. Taps on rows toggle position strings in selectedApps and
 * selectedShortcuts, and confirmSelection turns those positions into one colon-separated string
 * for the Launcher. onLayoutParamsChanged repeats the constructor's layout arithmetic for a new
 * size.
 */
package com.bramenex;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.sollanix.control.CustomCheckBox;
import com.sollanix.control.CustomTextView;
import com.sollanix.control.MyImageView;
import com.sollanix.control.WindowButton;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DesktopIconWindow extends SuperWindow {

    /**
     * Function entries not yet on the desktop, each a map with "Code" and "Name" keys.
     * loadShortcuts fills it, ShortcutAdapter shows this same list object, and the positions in
     * selectedShortcuts index into it.
     */
    private List<Map<String, Object>> shortcutItems = new ArrayList();
    private GridView appGrid;
    private Context windowContext;
    private WindowButton confirmButton;
    private WindowButton helpButton;
    /**
     * Text from the Launcher's getDesktopIconList, searched by substring to leave out apps and
     * functions already on the desktop. It stays empty unless loadApps finds a Launcher instance.
     */
    private String existingShortcuts = "";
    private Setting.LayoutBounds frameBounds;
    private WindowButton cancelButton;
    private GridView shortcutGrid;
    private TextView shortcutTitle;
    /**
     * Selected rows of the app grid, stored as decimal position strings such as "3". A row click
     * adds or removes its string, and confirmSelection parses each one back into an index into
     * appTable.
     */
    private List<String> selectedApps = new ArrayList();
    /**
     * Selected rows of the function grid in the same position-string form; they index
     * shortcutItems.
     */
    private List<String> selectedShortcuts = new ArrayList();
    /**
     * Rebuilt from scratch on every confirm, as one "favorite,..." entry per selected app, each
     * ending in ':'.
     */
    private String selectedAppsData = "";
    private TextView tipText;
    /**
     * Installed apps minus those already on the desktop, in the order they were added. Keys have
     * the form "package:component" as split in loadApps, and values are PInfo objects.
     */
    private NoSortHashtable appTable;
    /**
     * One third of the height left below the title bar after fixed gaps. The app grid gets two of
     * these rows and the function grid starts with one.
     */
    private int rowHeight;

    /**
     * Shows each appTable entry as a horizontal row of icon, checkbox and label, with row clicks
     * toggling the selection.
     */
    private class AppAdapter extends SafeAdapter {

        /**
         * The table given to the constructor, kept as the same reference, so the row count always
         * follows its current size.
         */
        private NoSortHashtable table;

        @Override
        public int getCount() {
            return table.size();
        }

        @Override
        public Object getItem(int index) {
            return table.getByIndex(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        private AppAdapter(Context context, NoSortHashtable data) {
            table = data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final AppViewHolder holder;
            // A row is built only when no recycled view is offered. Its holder is stored as the
            // view tag, so recycled rows skip the build and only rebind.
            if (convertView == null) {
                LinearLayout v = new LinearLayout(DesktopIconWindow.this.windowContext);
                v.setOrientation(LinearLayout.HORIZONTAL);
                holder = new AppViewHolder();
                holder.checkBox = new CustomCheckBox(DesktopIconWindow.this.windowContext);
                // The checkbox is made unfocusable and disabled so it cannot take the tap itself.
                // The row's click listener handles selection and the checkbox only mirrors it.
                holder.checkBox.setFocusable(false);
                holder.checkBox.setFocusableInTouchMode(false);
                holder.checkBox.setEnabled(false);
                holder.checkBox.setTextColor(Color.BLACK);
                holder.checkBox.setSingleLine();
                holder.checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                holder.label = new CustomTextView(DesktopIconWindow.this.windowContext);
                holder.label.setTextColor(Color.BLACK);
                holder.label.setTextSize(Setting.scaleMedium(13));
                holder.label.setSingleLine();
                holder.label.setEnabled(false);
                holder.label.setEllipsize(TextUtils.TruncateAt.END);
                holder.label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Setting.itemHeight));
                holder.label.setGravity(Gravity.CENTER_VERTICAL);
                holder.icon = new MyImageView(DesktopIconWindow.this.windowContext);
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(Setting.iconSize, Setting.iconSize);
                layout.gravity = Gravity.CENTER_VERTICAL;
                layout.rightMargin = Setting.iconMargin;
                holder.icon.setEnabled(false);
                holder.icon.setLayoutParams(layout);
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

                v.addView(holder.icon);
                v.addView(holder.checkBox);
                v.addView(holder.label);

                v.setTag(holder);
                convertView = v;
            } else {
                holder = (AppViewHolder) convertView.getTag();
            }

            // The listener is set again on every bind because a recycled row may now show a
            // different position. It captures this call's final position, toggles that string in
            // selectedApps and calls notifyDataSetChanged so every checkbox is redrawn.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DesktopIconWindow.this.selectedApps.contains("" + position)) {
                        DesktopIconWindow.this.selectedApps.remove("" + position);
                    } else {
                        DesktopIconWindow.this.selectedApps.add("" + position);
                    }
                    AppAdapter.this.notifyDataSetChanged();
                }
            });
            SystemInfo.PInfo pinfo = (SystemInfo.PInfo) this.table.getByIndex(position);
            // The checked state comes from selectedApps on each bind, not from the view, so a
            // recycled row never carries another position's check.
            holder.checkBox.setChecked(DesktopIconWindow.this.selectedApps.contains("" + position));
            // The app name is cut by Setting.truncateText with a limit of 10 and a ".." suffix, on
            // top of the label's single-line end ellipsis.
            holder.label.setText(Setting.truncateText(pinfo.appname, 10, ".."));
            holder.icon.setImageBitmap(SystemInfo.getAppIcon(DesktopIconWindow.this.windowContext, pinfo));
            return convertView;
        }

        /**
         * Holds the row's three child views so rebinding does not have to search the row for them.
         */
        private class AppViewHolder {

            CheckBox checkBox;
            MyImageView icon;
            TextView label;
        }
    }

    /**
     * Shows function entries from shortcutItems in the same icon, checkbox and label row layout.
     * Row clicks toggle positions in selectedShortcuts.
     */
    private class ShortcutAdapter extends SafeAdapter {

        /**
         * The list passed in, which is the window's own shortcutItems, not a copy.
         */
        private List<Map<String, Object>> items;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        private ShortcutAdapter(Context context, List<Map<String, Object>> data) {
            items = data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Same one-time row build as in AppAdapter. The holder in the tag lets recycled rows
            // rebind without rebuilding.
            if (convertView == null) {
                LinearLayout v = new LinearLayout(DesktopIconWindow.this.windowContext);
                v.setOrientation(LinearLayout.HORIZONTAL);
                holder = new ViewHolder();
                holder.checkBox = new CustomCheckBox(DesktopIconWindow.this.windowContext);
                holder.checkBox.setFocusable(false);
                holder.checkBox.setEnabled(false);
                holder.checkBox.setFocusableInTouchMode(false);
                holder.checkBox.setTextColor(Color.BLACK);
                holder.checkBox.setSingleLine();
                holder.checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                holder.label = new CustomTextView(DesktopIconWindow.this.windowContext);
                holder.label.setTextColor(Color.BLACK);
                holder.label.setTextSize(Setting.scaleMedium(13));
                holder.label.setEnabled(false);
                holder.label.setSingleLine();
                holder.label.setGravity(Gravity.CENTER_VERTICAL);
                holder.label.setEllipsize(TextUtils.TruncateAt.END);
                holder.label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Setting.itemHeight));
                holder.icon = new MyImageView(DesktopIconWindow.this.windowContext);
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(Setting.iconSize, Setting.iconSize);
                layout.gravity = Gravity.CENTER_VERTICAL;
                layout.rightMargin = Setting.iconMargin;
                holder.icon.setEnabled(false);
                holder.icon.setLayoutParams(layout);
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

                v.addView(holder.icon);
                v.addView(holder.checkBox);
                v.addView(holder.label);

                v.setTag(holder);
                convertView = v;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Re-set on each bind for the same reason as in AppAdapter: the captured position must
            // match the data the recycled row now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DesktopIconWindow.this.selectedShortcuts.contains("" + position)) {
                        DesktopIconWindow.this.selectedShortcuts.remove("" + position);
                    } else {
                        DesktopIconWindow.this.selectedShortcuts.add("" + position);
                    }
                    notifyDataSetChanged();
                }
            });
            Map<String, Object> tempMap = (Map) this.items.get(position);
            holder.checkBox.setChecked(DesktopIconWindow.this.selectedShortcuts.contains("" + position));
            // The visible label is a localized string looked up by the entry's Code, not the
            // stored Name.
            holder.label.setText(Setting.getLocalizedString(DesktopIconWindow.this.windowContext, tempMap.get("Code").toString()));
            // The icon's cache path comes from looking the Code up in the desktop icon map, the
            // same kind of map loadShortcuts took Name from.
            String path2 = Setting.buildPngCachePath(com.bramenex.Setting.buildDesktopIconMap().get(tempMap.get("Code").toString()).toString());
            try {
                // A cached PNG on disk is used when it exists. Otherwise a theme icon is prepared
                // under the lower-cased Name and then loaded by that same name.
                if ((new File(path2)).exists()) {
                    holder.icon.setImageBitmap(BitmapFactory.decodeFile(path2));
                } else {
                    String name = tempMap.get("Name").toString().toLowerCase(Locale.getDefault());
                    Setting.prepareThemeIcon(DesktopIconWindow.this.windowContext, name);
                    holder.icon.setImageBitmap(Setting.loadBitmap(DesktopIconWindow.this.windowContext, name));
                }
            } catch (OutOfMemoryError e) {
            }
            return convertView;
        }

        /**
         * Holds one function row's child views, stored in the row's tag.
         */
        private class ViewHolder {

            CustomCheckBox checkBox;
            MyImageView icon;
            TextView label;

            private ViewHolder() {
            }
        }
    }

    /**
     * Views are placed top-down, and each one's bounds are read back with getBounds to place the
     * next below it, so the order of these steps matters. The buttons are first added at temporary
     * spots only to learn their sizes, then moved into a centred row.
     */
    public DesktopIconWindow(final Context context, AbsoluteLayout.LayoutParams layout) {
        super(context);
        windowContext = context;
        setLayoutParams(layout);
        frameBounds = Setting.getBounds(layout);
        // Example: height 500, titleBarHeight 40, spacing 10 and paddingSmall 5 give (500 - 40 - 5
        // - 30 - 10) / 3 = 415 / 3 = 138 by integer division.
        rowHeight = ((layout.height - Setting.titleBarHeight) - 5 - (Setting.spacing * 3) - (Setting.paddingSmall * 2)) / 3;
        tipText = Setting.addLabelView(context, this, context.getString(R.string.SelectDesktopIconTips), 0, 0, layout.width, Setting.labelHeight, true);
        tipText.setTextColor(-6710887);
        tipText.setPadding(Setting.paddingSmall, 0, 0, 0);
        tipText.setTextSize(Setting.scaleMedium(12));
        Setting.LayoutBounds tipBounds = Setting.getBounds(tipText);
        appGrid = new GridView(context);
        // The column count uses integer division of screen width by column width, for example 720
        // / 160 = 4 columns.
        appGrid.setNumColumns(Setting.screenWidth / Setting.columnWidth);
        appGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Open popups are closed and the raw touch point is recorded. Returning false lets
                // the grid still scroll and receive item clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        // The instance is checked for null before use. Any exception is swallowed
                        // so a touch never fails on it.
                        if (Launcher.getInstance(context) != null) {
                            Launcher.getInstance(context).closePopups();
                        }
                    } catch (Exception e) {
                    }
                    // Raw screen coordinates go into the shared static Setting fields popupX and
                    // popupY, overwritten by each down-touch in either grid.
                    Setting.popupX = ((int) event.getRawX());
                    Setting.popupY = ((int) event.getRawY());
                }
                return false;
            }
        });
        appGrid.setTag("lvApp");
        // The app grid spans the window width, is two rowHeights tall and starts at the tip
        // label's bottom edge.
        addView(appGrid, new AbsoluteLayout.LayoutParams(frameBounds.width, rowHeight * 2, 0, tipBounds.bottom));
        Setting.LayoutBounds appGridBounds = Setting.getBounds(appGrid);
        // The function title sits directly under the app grid and takes the tip label's width and
        // height.
        shortcutTitle = Setting.addLabelView(context, this, context.getString(R.string.DeskFunctionList), 0, appGridBounds.bottom, tipBounds.width, tipBounds.height, true);
        shortcutTitle.setTextColor(-6710887);
        shortcutTitle.setTextSize(Setting.scaleMedium(12));
        shortcutTitle.setPadding(Setting.paddingSmall, 0, 0, 0);
        Setting.LayoutBounds shortcutTitleBounds = Setting.getBounds(shortcutTitle);
        shortcutGrid = new GridView(context);
        shortcutGrid.setNumColumns(Setting.screenWidth / Setting.columnWidth);
        // Same behaviour as the app grid's touch listener: close popups on a down-touch, record
        // the raw point and return false so the grid keeps scrolling and clicking.
        shortcutGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        if (Launcher.getInstance(context) != null) {
                            Launcher.getInstance(context).closePopups();
                        }
                    } catch (Exception e) {
                    }
                    Setting.popupX = ((int) event.getRawX());
                    Setting.popupY = ((int) event.getRawY());
                }
                return false;
            }
        });
        // The one-row height here is temporary; the grid is resized later to fill the space down
        // to the button row.
        addView(shortcutGrid, new AbsoluteLayout.LayoutParams(frameBounds.width, rowHeight, 0, shortcutTitleBounds.bottom + Setting.paddingSmall));
        shortcutGrid.setTag("lvSelected");
        shortcutGrid.setVisibility(View.VISIBLE);
        // This spot, 10 from the left below the app grid, is temporary. Only the button's measured
        // width and height are used before it is moved.
        confirmButton = Setting.addWindowButton(context, this, R.drawable.btn_save, context.getString(R.string.Confirm), 10, appGridBounds.bottom + 5);
        Setting.LayoutBounds confirmBounds = Setting.getBounds(confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DesktopIconWindow.this.confirmSelection();
            }
        });
        // Also a temporary spot; the help button is re-placed just right of the confirm button
        // once all widths are known.
        helpButton = Setting.addWindowButton(context, this, R.drawable.btn_help, context.getString(R.string.BtnHelp), (confirmBounds.width * 2) + 10, confirmBounds.top);
        Setting.LayoutBounds helpBounds = Setting.getBounds(helpButton);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Setting.showToast(context, context.getString(R.string.DesktopIconHelp));
            }
        });
        cancelButton = Setting.addWindowButton(context, this, R.drawable.btn_close, context.getString(R.string.Cancel), (confirmBounds.width * 3) + 10, confirmBounds.top);
        Setting.LayoutBounds cancelBounds = Setting.getBounds(cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button's own view is passed to removeItemOnView, which closes the
                // window without adding anything.
                com.bramenex.Setting.removeItemOnView(context, v);
            }
        });
        // This centres the three buttons horizontally. With width 600, buttons 100 wide and
        // two gaps of 10: (600-300-20)/2 = 140.
        AbsoluteLayout.LayoutParams btnLayou = new AbsoluteLayout.LayoutParams(confirmBounds.width, confirmBounds.height, (((layout.width - confirmBounds.width) - helpBounds.width) - cancelBounds.width - (10 * 2)) / 2, layout.height - confirmBounds.height);
        confirmButton.setLayoutParams(btnLayou);
        // Bounds are read again after the move, because the help button is placed 10 pixels right
        // of the confirm button's new right edge.
        confirmBounds = Setting.getBounds(confirmButton);
        helpButton.setLayoutParams(new AbsoluteLayout.LayoutParams(helpBounds.width, confirmBounds.height, confirmBounds.right + 10, confirmBounds.top));
        helpBounds = Setting.getBounds(helpButton);
        // The cancel button is chained 10 pixels right of the help button and shares its top, so
        // the three buttons form one row.
        cancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(cancelBounds.width, helpBounds.height, helpBounds.right + 10, helpBounds.top));
        // Stretches the function grid from just below its title to bottomSpacing above the
        // buttons. Example: title bottom 320, paddingSmall 5, button top 450 and bottomSpacing 10
        // give a grid at y 325 that is 450 - 320 - 10 = 120 tall.
        shortcutGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(frameBounds.width, (helpBounds.top - shortcutTitleBounds.bottom) - Setting.bottomSpacing, 0, shortcutTitleBounds.bottom + Setting.paddingSmall));
        // Runs last because it sets adapters on both grids and may hide and resize them, so the
        // grids must already exist.
        loadApps();
    }

    /**
     * When no function entries are left, hides the function title and grid and resizes the app
     * grid to half the window height. INVISIBLE keeps their layout space. The app grid keeps its
     * left, top and width.
     */
    private void updateEmptyState() {
        if (shortcutItems.size() <= 0) {
            shortcutGrid.setVisibility(View.INVISIBLE);
            shortcutTitle.setVisibility(View.INVISIBLE);
            Setting.LayoutBounds bounds = Setting.getBounds(appGrid);
            appGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(bounds.width, frameBounds.height / 2, bounds.left, bounds.top));
            Setting.getBounds(appGrid);
        }
    }

    /**
     * Walks the desktop icon map in index order and appends each code not yet on the desktop to
     * shortcutItems. It appends without clearing the list, and loadApps is its only caller.
     */
    private void loadShortcuts() {
        NoSortHashtable hs = com.bramenex.Setting.buildDesktopIconMap();
        for (int i = 0; i < hs.size(); i++) {
            String code = (String) hs.getKeyAt(i);
            String name = (String) hs.getByIndex(i);
            // only functions that are not already on the desktop
            if (this.existingShortcuts.indexOf("android.wincustome." + code + ";") == -1) {
                Map<String, Object> map = new HashMap();
                map.put("Code", code);
                map.put("Name", name);
                this.shortcutItems.add(map);
            }
        }
        // Empties the map once its entries have been copied into shortcutItems.
        hs.clear();
    }

    /**
     * Builds app entries first and then function entries, each ending in ':'. Within each group,
     * entries follow the order in which rows were first selected. Example: one app and one
     * function give "favorite,p,c:fixshortcut,X,Y:" with count 2.
     */
    private void confirmSelection() {
        String str = "";
        int count = 0;
        this.selectedAppsData = "";
        for (int i = 0; i < this.selectedApps.size(); i++) {
            String k = this.selectedApps.get(i);
            // The stored position string is parsed back into an int and used as an index into
            // appTable, the same table the app grid shows.
            SystemInfo.PInfo pinfo = (SystemInfo.PInfo) this.appTable.getByIndex(Setting.parseLeadingInt(k));
            String entry = "favorite," + pinfo.pname + "," + pinfo.cname;
            this.selectedAppsData += (entry + ":");
            count++;
        }
        for (int i = 0; i < this.selectedShortcuts.size(); i++) {
            int j = Setting.parseLeadingInt(this.selectedShortcuts.get(i));
            // The parsed position indexes shortcutItems, which the function grid shows in the same
            // order.
            Map<String, Object> tempMap = (Map) this.shortcutItems.get(j);
            str += ("fixshortcut," + tempMap.get("Code").toString() + "," + tempMap.get("Name").toString() + ":");
            count++;
        }
        try {
            if (Launcher.getInstance(this.windowContext) != null) {
                // count is the total number of selected apps and functions. If it is more than the
                // free desktop slots, a toast shows the free number and the method returns early,
                // leaving the window open and skipping reportTag.
                int msk = Launcher.getInstance(this.windowContext).getFreeIconSlots();
                // not enough free places on the desktop for the selection
                if (count > msk) {
                    Setting.showToast(this.windowContext, this.windowContext.getString(R.string.set_desktopicon_space_notenogth,
                            new Object[]{Integer.valueOf(msk)}));
                    return;
                }
                // Apps and functions are added together in one call, with the app entries first.
                Launcher.getInstance(this.windowContext).addDesktopIcons(this.selectedAppsData + str);
            }
        } catch (Exception e) {
        }
        // Reached after a successful add, when there is no Launcher instance, or after a swallowed
        // exception, but not after the early return for too few slots.
        reportTag();
    }

    /**
     * All loading happens inside the Launcher null check. Without an instance, existingShortcuts
     * stays empty and neither grid gets an adapter.
     */
    private void loadApps() {
        try {
            if (Launcher.getInstance(this.windowContext) != null) {
                this.existingShortcuts = Launcher.getInstance(this.windowContext).getDesktopIconList();
                // Each installed app is copied into appTable only if its component does not appear
                // in existingShortcuts.
                NoSortHashtable appHash = SystemInfo.getAppTable(this.windowContext);
                this.appTable = new NoSortHashtable();
                for (int i = 0; i < appHash.size(); i++) {
                    String k = (String) appHash.getKeyAt(i);
                    SystemInfo.PInfo pinfo = (SystemInfo.PInfo) appHash.getByIndex(i);
                    // The key is split on ':'. The package name is removed from the second part
                    // and the two are joined by '/'. Example: "com.a:com.a.Main" gives
                    // "com.a/.Main".
                    String pname = k.split(":")[0];
                    String cname = pname + "/" + k.split(":")[1].replace(pname, "");
                    // skip apps whose component is already on the desktop
                    if (this.existingShortcuts.indexOf(cname) == -1) {
                        this.appTable.put(k, pinfo);
                    }
                }
                // Must run after existingShortcuts is set, because it filters by that text.
                loadShortcuts();
                this.appGrid.setAdapter(new AppAdapter(this.windowContext, this.appTable));
                this.shortcutGrid.setAdapter(new ShortcutAdapter(this.windowContext, this.shortcutItems));
                // Runs after shortcutItems is filled, so the empty check sees the final count.
                updateEmptyState();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Repeats the constructor's layout steps for new window bounds. The buttons keep their current
     * sizes, and each is re-placed from freshly read bounds.
     */
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layout) {
        setLayoutParams(layout);
        this.frameBounds = Setting.getBounds(layout);
        // Same formula as in the constructor, so the app and function grids again share the space
        // 2 : 1.
        this.rowHeight = ((layout.height - Setting.titleBarHeight) - 5 - (Setting.spacing * 3) - (Setting.paddingSmall * 2)) / 3;
        this.tipText.setLayoutParams(Setting.makeLayoutParams(0, 0, layout.width, Setting.labelHeight));
        Setting.LayoutBounds tipBounds = Setting.getBounds(this.tipText);
        this.appGrid.setNumColumns(Setting.screenWidth / Setting.columnWidth);
        // Gives the app grid its two-row height again.
        this.appGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(this.frameBounds.width, this.rowHeight * 2, 0, tipBounds.bottom));
        Setting.LayoutBounds appGridBounds = Setting.getBounds(this.appGrid);
        this.shortcutTitle.setLayoutParams(Setting.makeLayoutParams(0, appGridBounds.bottom, tipBounds.width, tipBounds.height));
        Setting.LayoutBounds shortcutTitleBounds = Setting.getBounds(this.shortcutTitle);
        this.shortcutGrid.setNumColumns(Setting.screenWidth / Setting.columnWidth);
        // Temporary one-row placement; the function grid is given its final height once the button
        // row has been placed.
        this.shortcutGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(this.frameBounds.width, this.rowHeight, 0, shortcutTitleBounds.bottom + Setting.paddingSmall));
        Setting.LayoutBounds confirmBounds = Setting.getBounds(this.confirmButton);
        Setting.LayoutBounds helpBounds = Setting.getBounds(this.helpButton);
        Setting.LayoutBounds cancelBounds = Setting.getBounds(this.cancelButton);
        // Centres the three buttons in the new width. Example: width 600, buttons 100 wide and two
        // 10-pixel gaps give (600 - 300 - 20) / 2 = 140.
        AbsoluteLayout.LayoutParams btnLayou = new AbsoluteLayout.LayoutParams(confirmBounds.width, confirmBounds.height, (((layout.width - confirmBounds.width) - helpBounds.width) - cancelBounds.width - (10 * 2)) / 2, layout.height - confirmBounds.height);
        this.confirmButton.setLayoutParams(btnLayou);
        confirmBounds = Setting.getBounds(this.confirmButton);
        this.helpButton.setLayoutParams(new AbsoluteLayout.LayoutParams(helpBounds.width, confirmBounds.height, confirmBounds.right + 10, confirmBounds.top));
        helpBounds = Setting.getBounds(this.helpButton);
        this.cancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(cancelBounds.width, helpBounds.height, helpBounds.right + 10, helpBounds.top));
        // The final height runs from the function title's bottom to bottomSpacing above the
        // re-placed buttons, replacing the one-row height set earlier.
        this.shortcutGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(this.frameBounds.width, (helpBounds.top - shortcutTitleBounds.bottom) - Setting.bottomSpacing, 0, shortcutTitleBounds.bottom + Setting.paddingSmall));
    }
}
