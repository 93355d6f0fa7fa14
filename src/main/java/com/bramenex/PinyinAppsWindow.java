/*
 * Shows the installed apps in a grid grouped by the first letter of each app name's pinyin, with a
 * letter side bar for jumping and for highlighting the visible range. initListeners loads the
 * visible apps on a background executor, gives each a sort letter, sorts them, inserts header and
 * padding cells, and posts the result to the adapter through the handler. filterApps, reached
 * through setTitle, narrows that list by keyword and rebuilds the headers. relayout recomputes the
 * column count and reloads, because the padding depends on it.
 */
package com.bramenex;

import com.ixvaria.theme.ThemeManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Also acts as a SectionIndexer whose section index is the character code of a sort letter, such
 * as 'A' = 65.
 */
public class PinyinAppsWindow extends AbstractWindow implements SectionIndexer {

    private View rootView;
    private GridView gridView;
    private PinYinSideBar sideBar;
    private TextView dialogText;
    private AppGridAdapter adapter;
    private PInfoComparator comparator;
    /**
     * Display list, including "Letter" header cells and blank padding cells, that the background
     * loader replaces as a whole.
     */
    private List<SystemInfo.PInfo> apps;
    /**
     * Shared by the grid and insertSectionHeaders, so the padding lines up with the grid's rows
     * only while both use the same value.
     */
    private int columnCount;

    public PinyinAppsWindow(Context paramContext, Handler handler, AbsoluteLayout.LayoutParams params, InstalledAppsWnd mAppWnd) {
        super(paramContext, handler, params, mAppWnd);
    }

    private void initView() {
        rootView = View.inflate(this.context, R.layout.apps_pinyin, null);
        comparator = new PInfoComparator();
        sideBar = (PinYinSideBar) rootView.findViewById(R.id.sidrbar);
        dialogText = (TextView) rootView.findViewById(R.id.dialog);
        sideBar.setOverlayView(dialogText);
        sideBar.setOnLetterChangeListener(new PinYinSideBar.OnLetterChangeListener() {
            @Override
            public void onLetterChanged(String s) {
                // The side bar passes a letter string, and its first character becomes the section
                // index looked up in the adapter.
                int ret = adapter.getPositionForSection(s.charAt(0));
                if (ret != -1) {
                    gridView.setSelection(ret);
                }

            }
        });

        gridView = (GridView) rootView.findViewById(R.id.country_lvcountry);

        ViewGroup.LayoutParams gridParameter = gridView.getLayoutParams();
        // Leaves room on the right for the side bar: with a window 1000 px wide, a 80 px right
        // dimension and size10 = 10, the grid gets 910 px.
        gridParameter.width = layoutParams.width - context.getResources().getDimensionPixelSize(R.dimen.pinyin_grid_right) - Setting.size10;

        // Integer division drops the remainder, so 910 px with size96 = 96 gives 9 columns.
        columnCount = gridParameter.width / Setting.size96;

        gridView.setNumColumns(columnCount);
        gridView.setLayoutParams(gridParameter);
        // Gives the adapter a list to hold before the background load finishes.
        if (apps == null) {
            apps = new ArrayList<>();
        }
        adapter = new AppGridAdapter(this.context, apps, this.layoutParams, this);

        // 设置appitem adapter
        gridView.setAdapter(adapter);
        gridView.setSelector(R.color.transparent);
        gridView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView paramAnonymousAbsListView, int paramAnonymousInt) {

            }

            @Override
            public void onScroll(AbsListView paramAnonymousAbsListView, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {
                try {
                    if (adapter != null && adapter.getCount() > paramAnonymousInt1) {
                        String str1 = ((SystemInfo.PInfo) adapter.getItem(paramAnonymousInt1)).getSortLetters();
                        // Index of the last visible cell, clamped to 0 when no cells are visible
                        // (first 0 and count 0 would give -1).
                        String str2 = ((SystemInfo.PInfo) adapter.getItem(paramAnonymousInt1 + paramAnonymousInt2 - 1 < 0 ? 0 : paramAnonymousInt1 + paramAnonymousInt2 - 1)).getSortLetters();
                        // Marks the span of letters from the first to the last visible cell;
                        // exceptions here are swallowed, so a bad item does not break scrolling.
                        sideBar.setSelectedLetters(str1, str2);
                        sideBar.invalidate();
                    }
                } catch (Exception localException) {
                }
            }
        });

        // 设置appitem longpress click listener
        this.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View paramAnonymousView, int index, long clickID) {
                SystemInfo.PInfo item = (SystemInfo.PInfo) adapter.getItem(index);
                String appname2 = item.appname;
                // Header cells have no app behind them, so the long press is consumed without
                // opening the menu.
                if (appname2 != null && appname2.equals("Letter")) return true;

                getWindow().showAppMenu(item, null);
                return true;
            }

        });
        // 设置appitem clickListener
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View localView, int index, long arg3) {
                SystemInfo.PInfo item = (SystemInfo.PInfo) adapter.getItem(index);
                String appname = item.appname;
                if (appname != null && appname.equals("Letter")) return;
                // Starts the app from its package and class name, then hides the toolbar.
                ThemeManager.launchApp(PinyinAppsWindow.this.context, item.pname, item.cname);
                getWindow().hideToolBar();
            }
        });

    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan that returns the first item whose uppercased sort letter matches; -1 means
        // no item carries that letter.
        for (int i = 0; i < apps.size(); i++) {
            String sortStr = apps.get(i).getSortLetters().toString().toUpperCase();
            char firstChar = sortStr.charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (this.apps != null && this.apps.size() > position) {
            String sortStr = this.apps.get(position).getSortLetters();
            // Returns the letter's character code, and 0 for a position past the end.
            return sortStr.charAt(0);
        }

        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }


    /**
     * Blank padding cell; it carries only the sort letter, so the side bar still reports the right
     * letter when scrolling over it.
     */
    private SystemInfo.PInfo newAppItem(String str) {
        SystemInfo.PInfo appItem = new SystemInfo.PInfo();
        appItem.setSortLetters(str);
        return appItem;
    }

    /**
     * Header cell, told apart from apps by the name "Letter" in every click and filter check.
     */
    private SystemInfo.PInfo newLetterItem(String str) {
        SystemInfo.PInfo appItem = new SystemInfo.PInfo();
        appItem.setSortLetters(str);
        appItem.appname = "Letter";
        return appItem;
    }

    @Override
    public void initViews() {
        initView();
    }

    /**
     * Whitespace is stripped from the keyword; an empty or null keyword shows the full list,
     * otherwise matching apps are collected and regrouped.
     */
    public void filterApps(String keyword) {
        List<SystemInfo.PInfo> filterDateList;
        if (keyword != null) {
            keyword.replace(" ", "");
            keyword = keyword.replaceAll("\\s*", "");
        }
        filterDateList = new ArrayList<SystemInfo.PInfo>();
        if (TextUtils.isEmpty(keyword)) {
            // The stored list already holds headers, so it is shown as is.
            filterDateList = apps;
        } else {
            for (int i = 0; i < apps.size(); i++) {
                SystemInfo.PInfo appItem = apps.get(i);
                if (!TextUtils.isEmpty(appItem.appname)) {
                    String appName = appItem.appname.toString().trim();
                    // Skips headers; padding cells have no name and are already dropped by the
                    // empty check above.
                    if (appName == "Letter") {
                        continue;
                    }
                    // Matches either the raw name or its pinyin, so typing "wx" or a fragment of
                    // the characters can both find an app whose pinyin contains it.
                    if (appName.indexOf(keyword.toString()) != -1
                            || PinyinHelper.getInstance().toPinyin(appName).indexOf(PinyinHelper.getInstance().toPinyin(keyword)) != -1) {
                        filterDateList.add(appItem);
                    }

                }
            }
            // Headers are rebuilt for the filtered subset so each letter still starts its own row.
            filterDateList = this.insertSectionHeaders(filterDateList);
        }
        this.adapter.setItems(filterDateList, this.layoutParams);
    }

    /**
     * Expects apps sorted by sort letter and reserves column 0 of every row for a header or a
     * blank. With 4 columns and A1, A2, B1 the result is [Letter A, A1, A2, blank, Letter B, B1],
     * so Letter B lands at index 4, the start of row two.
     */
    private List<SystemInfo.PInfo> insertSectionHeaders(List<SystemInfo.PInfo> apps) {
        if (apps == null || apps.size() == 0) return apps;

        List<SystemInfo.PInfo> items = new ArrayList<>();

        // The first section always opens with its header at index 0.
        items.add(newLetterItem(apps.get(0).getSortLetters()));

        for (int i = 0; i < apps.size(); ) {
            SystemInfo.PInfo app = apps.get(i);
            // A single app cannot be paired with a next one, so it is added alone.
            if (apps.size() == 1) {
                items.add(app);
                break;
            }
            i++;
            SystemInfo.PInfo app2 = apps.get(i);

            items.add(app);
            if (!app.getSortLetters().equals(app2.getSortLetters())) {
                // On a letter change, blanks fill the rest of the row until the size is a multiple
                // of the column count, and then the next header takes column 0.
                for (int j = 0; j < columnCount; j++) {
                    if (items.size() % columnCount == 0) {
                        items.add(newLetterItem(app2.getSortLetters()));
                        break;
                    } else {
                        items.add(newAppItem(app.getSortLetters()));
                    }
                }
            } else {
                // Within one letter, a row that has just filled gets a blank in column 0 of the
                // next row, keeping that column free of apps.
                if (items.size() % columnCount == 0) {
                    items.add(newAppItem(app.getSortLetters()));
                }
            }
            // The pairing loop never adds the final app as app, so it is appended here.
            if (i == apps.size() - 1) {
                items.add(app2);
                break;
            }

        }

        // Empties the caller's input list; the caller must use the returned list from here on.
        apps.clear();
        return items;
    }

    @Override
    public View getView() {
        return this.rootView;
    }

    @Override
    public void initListeners() {
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Locking the window makes loads started again by relayout run one after another
                // rather than interleave.
                synchronized (PinyinAppsWindow.this) {
                    List<SystemInfo.PInfo> loaded = assignInitials(SystemInfo.getVisibleApps(context));
                    try {
                        // A failing comparator leaves the list in whatever order it reached,
                        // without stopping the load.
                        Collections.sort(loaded, comparator);
                    } catch (Exception localException) {
                    }
                    PinyinAppsWindow.this.apps = PinyinAppsWindow.this.insertSectionHeaders(loaded);
                    if (PinyinAppsWindow.this.handler != null) {
                        // The adapter is only touched inside the posted runnable, and only if it
                        // still exists when that runnable runs.
                        PinyinAppsWindow.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (PinyinAppsWindow.this.adapter != null) {
                                    PinyinAppsWindow.this.adapter.setItems(PinyinAppsWindow.this.apps, PinyinAppsWindow.this.layoutParams);
                                }
                            }
                        });
                    }
                    return;
                }
            }
        });
    }

    /**
     * Sort letter is the uppercased first character of the name's pinyin when it is A–Z; anything
     * else, or empty pinyin, becomes "#".
     */
    private List<SystemInfo.PInfo> assignInitials(ArrayList<SystemInfo.PInfo> apps) {
        List<SystemInfo.PInfo> items = new ArrayList<>();
        if (apps != null) {
            for (int i = 0; i < apps.size(); i++) {
                SystemInfo.PInfo appItem = apps.get(i);
                String pinyin = PinyinHelper.getInstance().toPinyin(appItem.appname.toString());
                if (!TextUtils.isEmpty(pinyin)) {
                    String sortString = pinyin.substring(0, 1).toUpperCase();
                    // A name whose pinyin starts with "w" gets "W"; one starting with a digit gets
                    // "#".
                    if (sortString.matches("[A-Z]")) {
                        appItem.setSortLetters(sortString.toUpperCase());
                    } else {
                        appItem.setSortLetters("#");
                    }
                } else {
                    appItem.setSortLetters("#");
                }

                items.add(appItem);
            }
        }

        return items;
    }

    @Override
    public void relayout(AbsoluteLayout.LayoutParams params) {
        // An unchanged size leaves the grid and its cached padding as they are.
        if (this.layoutParams.width == params.width && this.layoutParams.height == params.height) {
            return;
        }
        this.layoutParams = params;
        rootView.setLayoutParams(params);
        ViewGroup.LayoutParams gridParameter = this.gridView.getLayoutParams();
        gridParameter.width = params.width - context.getResources().getDimensionPixelSize(R.dimen.pinyin_grid_right) - Setting.size10;

        this.gridView.setLayoutParams(gridParameter);

        columnCount = gridParameter.width / Setting.size96;
        gridView.setNumColumns(columnCount);
        // Reloads and regroups, because the header padding was computed for the old column count.
        this.initListeners();
    }

    @Override
    public void release() {

        // Turns off the hardware layer set in initView before the references are dropped.
        if (this.gridView != null) {
            this.gridView.setLayerType(View.LAYER_TYPE_NONE, null);

        }
        if (this.apps != null) {
            this.apps.clear();
            this.apps = null;
        }
        this.gridView = null;

        this.sideBar = null;
        this.dialogText = null;
        this.adapter = null;
        this.comparator = null;
        this.rootView = null;
    }

    @Override
    public void setTitle(String title) {
        this.filterApps(title);
    }
}
