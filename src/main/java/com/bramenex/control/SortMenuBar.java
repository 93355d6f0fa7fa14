/*
 * Builds the top bar of the installed-apps window: a view-mode button, a sorts button that exists
 * only in the two classify modes, a help button, and a search box pinned to the right edge. The
 * buttons are laid out left to right, each placed from the bounds of the one before it. The view
 * and sorts buttons open MenuPanel menus on the launcher's desktop layout. Their handlers act on
 * InstalledAppsWnd and its current list page. Search text filters the app list on every change,
 * and saved keywords are kept as one tab-delimited setting that is shown as a drop-down list while
 * the box is empty.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.AbstractWindow;
import com.bramenex.AppCategory;
import com.bramenex.AppListLoader;
import com.bramenex.InstalledAppsWnd;
import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.launcher.Launcher;
import com.sollanix.control.EventPool;
import com.sollanix.control.FontedEditText;
import com.sollanix.control.FontedTextView;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;

/**
 * Uses absolute x/y placement, so every child position is worked out by hand from
 * layoutParams.width and the bounds of the button row.
 */
public class SortMenuBar extends AbsoluteLayout {
    private LayoutParams layoutParams;
    private Context context;
    /**
     * Bounds of the right-most button so far. The help button, search box and history list all
     * take their top, height or bottom from it.
     */
    private Setting.LayoutBounds layoutBounds;
    private FontedTextView viewButton;
    private FontedTextView sortsButton;
    private FontedTextView helpButton;
    private FontedEditText searchBox;
    private InstalledAppsWnd installedApps;
    private ListView searchResultList;
    // Set while the history list is being touched so that it is not hidden mid-tap
    private boolean listTouched;

    /**
     * The search box and history list are anchored to layoutParams.width, so that width must be a
     * real pixel value, not a wrap or match constant.
     */
    public SortMenuBar(Context context, LayoutParams layoutParams, InstalledAppsWnd installedApps) {
        super(context);
        this.layoutParams = layoutParams;
        this.installedApps = installedApps;
        setLayoutParams(layoutParams);
        this.context = context;
        if (!com.bramenex.Setting.transparentMenus) {
            setBackgroundResource(R.drawable.menubg);
        }

        viewButton = new FontedTextView(this.context);
        viewButton.setTextColor(-11184811);
        viewButton.setText(R.string.BtnView);
        viewButton.setTextSize(Setting.scaleMedium(14));
        viewButton.setGravity(Gravity.CENTER);
        // The view button sits at x = size4, y = 0. The locale check picks the width between
        // size85 and size80.
        addView(viewButton, new AbsoluteLayout.LayoutParams(Setting.isForeignLocale ? Setting.size85 : Setting.size80, Setting.size40, Setting.size4, 0));
        layoutBounds = Setting.getBounds(viewButton);
        viewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showModeMenu();
            }
        });

        // Must run after layoutBounds holds the view button's bounds. It may insert the sorts
        // button and returns the bounds the help button follows.
        layoutBounds = updateSortsButton(layoutBounds);

        helpButton = new FontedTextView(context);
        helpButton.setTextColor(-11184811);
        helpButton.setGravity(Gravity.CENTER);
        helpButton.setTextSize(Setting.scaleMedium(14));
        helpButton.setText(R.string.MenuHelp);
        helpButton.setLines(1);
        // The help button gets the row's height and top and sits size4 to the right of the last
        // button, with its width set by its text.
        addView(helpButton, new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, layoutBounds.height, layoutBounds.right + Setting.size4, layoutBounds.top));
        helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Setting.showAlertCore(SortMenuBar.this.context, SortMenuBar.this.context.getString(R.string.AppFileTips) + SortMenuBar.this.context.getString(R.string.AddAppTips), false, Setting.size240);
            }
        });
        searchBox = new FontedEditText(context);
        searchBox.setTextColor(-11184811);
        searchBox.setHintTextColor(-6710887);
        searchBox.setTextColor(Color.DKGRAY);
        searchBox.setTextSize(Setting.scaleMedium(10));
        searchBox.setHint(R.string.search_app);
        Drawable drawable = context.getResources().getDrawable(R.drawable.search_normal);
        drawable.setBounds(0, 0, Setting.size20, Setting.size20);
        searchBox.setCompoundDrawables(null, null, drawable, null);
        searchBox.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        searchBox.setBackgroundResource(R.drawable.bg_comm_search);
        searchBox.setPadding(Setting.size5, 0, Setting.size5, 0);
        // Returning false lets the edit box still take the touch for focus and cursor, while the
        // history list is shown as a side effect.
        searchBox.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showSearchHistory();
                return false;
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every change. showSearchHistory then hides the history once
                // any text is present and shows it again when the box is cleared.
                if (searchBox.getText() != null)
                    SortMenuBar.this.installedApps.filterApps(searchBox.getText().toString());
                showSearchHistory();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The box is size170 wide, and its left edge is size10 plus its own width in from the
        // bar's right edge. It is size8 shorter than the row and shifted down size4, which leaves
        // size4 of margin above and below.
        searchBox.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.size170, layoutBounds.height - Setting.size8, layoutParams.width - Setting.size170 - Setting.size10, layoutBounds.top + Setting.size4));
        addView(searchBox);
    }

    /**
     * Each menu entry is "label:key". The handler below picks a branch from the key text it
     * receives.
     */
    private void showModeMenu() {
        Object[] list = new Object[]{context.getString(R.string.MenuClassify) + ":" + "MenuClassify",
                context.getString(R.string.MenuClassifyAndroid) + ":" + "MenuClassifyAndroid",
                context.getString(R.string.MenuLetter) + ":" + "MenuLetter",
                context.getString(R.string.MenuInstallTimeFront) + ":" + "MenuInstallTimeFront",
                context.getString(R.string.MenuInstallTimeLater) + ":" + "MenuInstallTimeLater",
                context.getString(R.string.MenuListHideApp) + ":" + "MenuHideApp"};
        final MenuPanel menuPanel = new MenuPanel(context, list);
        menuPanel.setTag("MenuPanel_" + "1");
        menuPanel.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                String modeName = event.getPara().toString();
                // MenuClassifyAndroid must be tested before MenuClassify. The contains check for
                // "MenuClassify" also matches "MenuClassifyAndroid", so swapping the order would
                // send the Android choice into the plain classify branch.
                if (modeName.contains("MenuClassifyAndroid")) {
                    // Each sort branch first marks its key as the single set flag among the five
                    // listed keys. It then persists the key under MenuAppsMode and switches this
                    // window. The same mode is mirrored to the one-minus control's apps window
                    // only when that control and its appsWnd are both non-null.
                    Setting.setExclusiveFlag("MenuClassify,MenuClassifyAndroid,MenuLetter,MenuInstallTimeFront,MenuInstallTimeLater", "MenuClassifyAndroid");
                    Setting.saveSetting(context, "MenuAppsMode", "MenuClassifyAndroid");
                    installedApps.setMode(InstalledAppsWnd.Mode.ClassifyAndroid);

                    if (Launcher.getInstance(context).getOneMinusControl() != null && Launcher.getInstance(context).getOneMinusControl().appsWnd != null)
                        Launcher.getInstance(context).getOneMinusControl().appsWnd.setMode(InstalledAppsWnd.Mode.ClassifyAndroid);

                } else if (modeName.contains("MenuClassify")) {
                    Setting.setExclusiveFlag("MenuClassify,MenuClassifyAndroid,MenuLetter,MenuInstallTimeFront,MenuInstallTimeLater", "MenuClassify");
                    Setting.saveSetting(context, "MenuAppsMode", "MenuClassify");
                    installedApps.setMode(InstalledAppsWnd.Mode.Classify);

                    if (Launcher.getInstance(context).getOneMinusControl() != null && Launcher.getInstance(context).getOneMinusControl().appsWnd != null)
                        Launcher.getInstance(context).getOneMinusControl().appsWnd.setMode(InstalledAppsWnd.Mode.Classify);

                } else if (modeName.equals("MenuLetter")) {
                    Setting.setExclusiveFlag("MenuClassify,MenuClassifyAndroid,MenuLetter,MenuInstallTimeFront,MenuInstallTimeLater", "MenuLetter");
                    Setting.saveSetting(context, "MenuAppsMode", "MenuLetter");
                    installedApps.setMode(InstalledAppsWnd.Mode.Letter);

                    if (Launcher.getInstance(context).getOneMinusControl() != null && Launcher.getInstance(context).getOneMinusControl().appsWnd != null)
                        Launcher.getInstance(context).getOneMinusControl().appsWnd.setMode(InstalledAppsWnd.Mode.Letter);

                } else if (modeName.contains("MenuInstallTimeFront")) {
                    Setting.setExclusiveFlag("MenuClassify,MenuClassifyAndroid,MenuLetter,MenuInstallTimeFront,MenuInstallTimeLater", "MenuInstallTimeFront");
                    Setting.saveSetting(context, "MenuAppsMode", "MenuInstallTimeFront");
                    installedApps.setMode(InstalledAppsWnd.Mode.InstallTimeFront);

                    if (Launcher.getInstance(context).getOneMinusControl() != null && Launcher.getInstance(context).getOneMinusControl().appsWnd != null)
                        Launcher.getInstance(context).getOneMinusControl().appsWnd.setMode(InstalledAppsWnd.Mode.InstallTimeFront);

                } else if (modeName.contains("MenuInstallTimeLater")) {
                    Setting.setExclusiveFlag("MenuClassify,MenuClassifyAndroid,MenuLetter,MenuInstallTimeFront,MenuInstallTimeLater", "MenuInstallTimeLater");
                    Setting.saveSetting(context, "MenuAppsMode", "MenuInstallTimeLater");
                    installedApps.setMode(InstalledAppsWnd.Mode.InstallTimeLater);

                    if (Launcher.getInstance(context).getOneMinusControl() != null && Launcher.getInstance(context).getOneMinusControl().appsWnd != null)
                        Launcher.getInstance(context).getOneMinusControl().appsWnd.setMode(InstalledAppsWnd.Mode.InstallTimeLater);

                } else if (modeName.contains("MenuHideApp")) {
                    // Hide-apps mode only switches this window. It sets no flag, saves nothing and
                    // leaves the one-minus window alone.
                    installedApps.setMode(InstalledAppsWnd.Mode.HideApps);
                }
            }
        });
        // Any exception while attaching the panel is swallowed, so the menu simply does not
        // appear.
        try {
            if (Launcher.getInstance(context) != null)
                Launcher.getInstance(context).desktopLayout.addView(menuPanel);
        } catch (Exception ex) {
        }

    }

    private void showSortMenu() {
        Object[] updateItems;
        Object[] deleteItems;

        {
            // Index 0 of the delete list is reserved for the "often used" sort
            updateItems = new Object[com.bramenex.Setting.sortList.size() + 2];
            deleteItems = new Object[com.bramenex.Setting.sortList.size() + 2];
            for (int i = 0; i < com.bramenex.Setting.sortList.size(); i++) {
                String sName = ((String) com.bramenex.Setting.sortList.getKeyAt(i)).trim();
                deleteItems[i + 1] = sName + ":Delete_" + sName;
                updateItems[i + 1] = sName + ":Update_" + sName;
            }

            // The OftenUsedAppFlag setting defaults to true, so the often-used entry is offered
            // for deletion unless that flag has been stored as false.
            if (BooleanUtils.toBoolean(Setting.readSettingText(context, "OftenUsedAppFlag", true))) {
                deleteItems[0] = context.getString(R.string.OftenUsedApp) + ":Delete_" + "OftenUsedApp";
            }
        }

        // The nested arrays pair a submenu header with its item array, giving update and delete
        // their own submenus of per-sort entries.
        Object[] list = new Object[]{context.getString(R.string.MenuCreateSort) + ":" + "CreateSort",
                new Object[]{context.getString(R.string.MenuUpdateSort) + ":" + "UpdateSort", updateItems},
                new Object[]{context.getString(R.string.MenuDeleteSort) + "-:" + "DeleteSort", deleteItems},
                context.getString(R.string.MenuSmartSort) + ":" + "SmartSort"};
        final MenuPanel menuPanel = new MenuPanel(context, list);
        menuPanel.setTag("MenuPanel_" + "1");
        menuPanel.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                String menuCmd = event.getPara().toString();
                // The current list page may be an AppCategory, an AppListLoader or neither. At
                // most one of the two locals ends up non-null, so each command reaches at most one
                // page, and none when the page is of another type.
                AbstractWindow appPager = installedApps.getListPage();
                AppCategory appCategory = null;
                AppListLoader appListLoader = null;
                if (appPager instanceof AppCategory)
                    appCategory = (AppCategory) appPager;
                else if (appPager instanceof AppListLoader)
                    appListLoader = (AppListLoader) appPager;

                if (menuCmd.equals("CreateSort")) {
                    if (appCategory != null)
                        appCategory.createSort();

                    if (appListLoader != null)
                        appListLoader.createSort();

                } else if (menuCmd.contains("Delete_")) {
                    if (appCategory != null)
                        appCategory.deleteSort(menuCmd.replace("Delete_", ""));

                    if (appListLoader != null)
                        appListLoader.deleteSort(menuCmd.replace("Delete_", ""));

                } else if (menuCmd.contains("Update_")) {
                    if (appCategory != null)
                        appCategory.updateSort(menuCmd.replace("Update_", ""));

                    if (appListLoader != null)
                        appListLoader.updateSort(menuCmd.replace("Update_", ""));

                } else if (menuCmd.contains("SmartSort")) {
                    // The often-used flag is turned back on before the smart sort runs. As a
                    // result, the often-used entry shows up again in later delete menus.
                    Setting.saveBoolSetting(context, "OftenUsedAppFlag", true);
                    if (appCategory != null)
                        appCategory.smartSort(false);
                    if (appListLoader != null)
                        appListLoader.smartSort(false);
                }

            }
        });
        try {
            if (Launcher.getInstance(context) != null)
                Launcher.getInstance(context).desktopLayout.addView(menuPanel);
        } catch (Exception ex) {
        }
    }

    /**
     * Trims the box text and appends it to the saved history only if it is non-empty and not
     * already present as a whole tab-bounded entry.
     */
    public void saveSearchKeyword() {
        if (searchBox.getText() != null) {
            String keywords = searchBox.getText().toString().trim();
            if (!TextUtils.isEmpty(keywords)) {
                // History is stored as tab-delimited keywords: "\tkw1\tkw2\t"
                String history = Setting.readSetting(context, "apptopmenu_searchkey", "");
                // Wrapping the keyword in tabs makes the duplicate check match whole entries only.
                // With history "\tmaps\t", saving "map" is not treated as a duplicate.
                if (!history.contains("\t" + keywords + "\t")) {
                    // A non-empty history already ends in a tab, so only the keyword and a closing
                    // tab are added. For example, "\tmap\t" plus "cam" gives "\tmap\tcam\t".
                    if (!TextUtils.isEmpty(history))
                        history += keywords + "\t";
                    else
                        history = "\t" + keywords + "\t";

                    Setting.saveSetting(context, "apptopmenu_searchkey", history);
                }
            }
        }
    }

    /**
     * Shows the history only while the box is empty and hides it otherwise. The list view is
     * created on the first call that finds saved history and is reused on later calls.
     */
    public void showSearchHistory() {
        if (searchBox.getText() == null || TextUtils.isEmpty(searchBox.getText().toString())) {
            String history = Setting.readSetting(context, "apptopmenu_searchkey", "");
            if (!TextUtils.isEmpty(history) && searchResultList == null) {
                searchResultList = new ListView(this.context);
                // trim strips the outer tabs before splitting, so "\tmap\tcam\t" yields ["map",
                // "cam"]. This array is captured once, when the list is built.
                final String[] keywords = history.trim().split("\t");
                searchResultList.setAdapter(new SearchHistoryAdapter(keywords));
                searchResultList.setDivider(null);
                searchResultList.setSelector(R.color.translucent);
                int listHeight = LayoutParams.WRAP_CONTENT;
                // Up to 10 keywords let the list size to its content. More than 10 fix its height
                // at size300.
                if (keywords.length > 10)
                    listHeight = Setting.size300;

                searchResultList.setPadding(0, 0, 0, Setting.size4);
                // The list uses the search box's x and width and sits size2 below the button row.
                searchResultList.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.size170, listHeight, layoutParams.width - Setting.size170 - Setting.size10, layoutBounds.bottom + Setting.size2));
                searchResultList.setBackgroundResource(R.drawable.bg_comm_search);

                // The list is added to the apps window, not to this bar, so it can extend below
                // the bar's area. bringToFront keeps it above the app list.
                installedApps.addView(searchResultList);
                searchResultList.bringToFront();
                searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Setting the text fires the text watcher, which filters by the chosen
                        // keyword and hides the history because the box is no longer empty.
                        searchBox.setText(keywords[position]);
                    }
                });
                searchResultList.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Marks the list as in use from the first touch until ACTION_UP. This lets
                        // hideSearchHistory skip hiding it mid-gesture. Returning false keeps item
                        // clicks working.
                        listTouched = true;
                        if(event.getAction()==MotionEvent.ACTION_UP){

                            listTouched=false;
                        }
                        return false;
                    }
                });
            }
            if (searchResultList != null) {
                searchResultList.setVisibility(View.VISIBLE);
                searchResultList.bringToFront();
            }
        } else {
            hideSearchHistory();
        }

    }

    /**
     * Backs the history list with the keyword array, one row per keyword, using the position as
     * the id.
     */
    class SearchHistoryAdapter extends SafeAdapter {
        String[] keywords;

        public SearchHistoryAdapter(String[] keywords) {

            this.keywords = keywords;
        }

        @Override
        public int getCount() {
            return this.keywords.length;
        }

        @Override
        public Object getItem(int position) {
            return this.keywords[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the inflated layout must be a TextView. The text size is set
            // once, when a row is inflated, and the text is reset on every call.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.textview_list, null);
                ((TextView) convertView).setTextSize(Setting.scaleMedium(12));
            }
            ((TextView) convertView).setText(this.keywords[position]);
            return convertView;
        }
    }

    /**
     * Repeats the constructor's placement with new bar params, in the same order. Because the mode
     * may have changed, the sorts button can appear or disappear and the help button moves with
     * it.
     */
    public void relayout(LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        this.layoutParams = layoutParams;
        viewButton.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.isForeignLocale ? Setting.size85 : Setting.size80, Setting.size40, Setting.size4, 0));
        layoutBounds = Setting.getBounds(viewButton);
        layoutBounds = updateSortsButton(layoutBounds);
        helpButton.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, layoutBounds.height, layoutBounds.right + Setting.size4, layoutBounds.top));
        searchBox.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.size170, layoutBounds.height - Setting.size8, layoutParams.width - Setting.size170 - Setting.size10, layoutBounds.top + Setting.size4));
        if (searchResultList != null) {
            // The history list keeps the height it was given when built and only takes the new x
            // and y.
            AbsoluteLayout.LayoutParams sLayoutParams = (AbsoluteLayout.LayoutParams) searchResultList.getLayoutParams();
            this.searchResultList.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.size170, sLayoutParams.height, layoutParams.width - Setting.size170 - Setting.size10, layoutBounds.bottom + Setting.size2));
        }
    }

    // The sorts button only exists in the classify modes; returns the bounds the next button is placed after
    private Setting.LayoutBounds updateSortsButton(Setting.LayoutBounds laBounds) {
        if (installedApps.getMode() == InstalledAppsWnd.Mode.Classify
                || installedApps.getMode() == InstalledAppsWnd.Mode.ClassifyAndroid) {
            if (sortsButton == null) {
                sortsButton = new FontedTextView(context);
                sortsButton.setTextColor(-11184811);
                sortsButton.setText(R.string.sorts_menu);
                sortsButton.setTextSize(Setting.scaleMedium(14));
                sortsButton.setGravity(Gravity.CENTER);
                addView(sortsButton, new AbsoluteLayout.LayoutParams(laBounds.width, laBounds.height, laBounds.right + Setting.size4, laBounds.top));
            } else {
                sortsButton.setLayoutParams(new AbsoluteLayout.LayoutParams(laBounds.width, laBounds.height, laBounds.right + Setting.size4, laBounds.top));
            }
            laBounds = Setting.getBounds(sortsButton);
            // The click listener is set again on every call. Each new listener replaces the
            // previous one, so the button opens the sort menu once per click.
            sortsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showSortMenu();
                }
            });
        } else {
            if (sortsButton != null) {
                removeView(sortsButton);
                sortsButton = null;
            }
        }
        return laBounds;
    }

    /**
     * Hiding is skipped while the list is being touched, and the flag is then cleared. A later
     * call will hide the list even if no ACTION_UP arrived.
     */
    public void hideSearchHistory() {
        if (searchResultList != null && !listTouched) {
            searchResultList.setVisibility(View.GONE);
        }
        listTouched=false;
    }
}
