/*
 * Shows the visible installed apps in a grid whose column count follows the pane width, and
 * narrows the grid by typed text. initListeners loads the list on the TaskExecutors pool, then
 * posts the sort and the adapter update to handler. The adapter created in initViews must exist
 * before that posted update runs, because it is used there without a null check. apps holds the
 * full list and is shared by the load, filter and relayout. A tap launches the app and a long
 * press opens the window's app menu.
 */
package com.bramenex;

import com.ixvaria.theme.ThemeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bramenex.newmobiletool.AppIntents;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;
import com.sollanix.mobiletool.SystemInfo.PInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppListPane extends AbstractWindow implements View.OnClickListener {
    private AppGridAdapter adapter;
    private GridView gridContainer;
    /**
     * Read by AppInstallTimeComparator at every compare; true puts the newest install first.
     */
    boolean reverse = false;
    public AppListPane(Context context, Handler handler, AbsoluteLayout.LayoutParams layoutParams, InstalledAppsWnd window, boolean reverse) {
        super(context, handler, layoutParams, window);
        this.reverse = reverse;
    }

    private GridView appsGrid;
    /**
     * Full, unfiltered list, written from the executor thread in initListeners and set to null by
     * release.
     */
    private ArrayList<PInfo> apps;

    /**
     * Called on the executor thread. Sorting and the adapter update happen through a post to handler,
     * after the constructor has set reverse. If sorting throws, the list is shown in load order.
     */
    private void sortAndShow() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each comparison queries PackageManager for both packages on the handler's
                    // thread.
                    Collections.sort(apps, new AppInstallTimeComparator(context.getPackageManager()));
                } catch (Exception ex) {
                }
                // Passes apps itself, together with the layoutParams current at the time the post
                // runs.
                adapter.setItems(apps, layoutParams);
            }
        });
    }

    public void onClick(View v) {
    }

    @Override
    public void initListeners() {
        TaskExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, and the result replaces any empty list that initViews
                // installed.
                apps = SystemInfo.getVisibleApps(context);
                sortAndShow();
            }
        });
    }

    @Override
    public void initViews() {
        gridContainer = (GridView) View.inflate(context, R.layout.fos_vertical_apps_customize_pane, null);

        appsGrid = (GridView) gridContainer.findViewById(R.id.apps_customize_grid_content);
        if (apps == null)
            apps = new ArrayList<SystemInfo.PInfo>();
        // Uses integer division, so a width of 500 with a size96 of 96 gives 5 columns.
        appsGrid.setNumColumns(layoutParams.width / Setting.size96);
        adapter = new AppGridAdapter(context, apps, layoutParams, this);
        appsGrid.setAdapter(adapter);
        appsGrid.setSelector(R.color.transparent);
        appsGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Looks the item up through the adapter, whose list is whatever filter or the load
                // last set, not necessarily apps.
                PInfo item = (PInfo) adapter.getItem(position);
                if(item!=null){
                    getWindow().showAppMenu(item, null);
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
        appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Hides the toolbar first, then launches the tapped app by its package and class
                // name.
                getWindow().hideToolBar();
                PInfo info = (PInfo) adapter.getItem(position);
                ThemeManager.launchApp(context, info.pname, info.cname);
            }
        });
    }

    /**
     * Keeps the apps whose trimmed label contains the query as a case-sensitive substring, or
     * whose PinyinHelper.toPinyin form contains the query's pinyin form. Matches stay in apps'
     * order. A null or empty query shows the whole list, and a query with spaces such as "my app"
     * is matched as "myapp".
     */
    public void filter(String name) {
        if (adapter != null) {
            if (name != null) {
                name.replace(" ", "");
                // The pattern \s* removes every whitespace run anywhere in the query.
                name = name.replaceAll("\\s*", "");
            }
            List<PInfo> items = new ArrayList<PInfo>();
            if (TextUtils.isEmpty(name)) {
                // Shares apps itself rather than building a copy.
                items = apps;
            } else {
                for (int i = 0; i < apps.size(); i++) {
                    PInfo item = apps.get(i);
                    String labelString = item.appname.toString().trim();
                    if (labelString.indexOf(name.toString()) != -1
                            || PinyinHelper.getInstance().toPinyin(labelString).indexOf(PinyinHelper.getInstance().toPinyin(name)) != -1) {
                        items.add(item);
                    }
                }
            }
            adapter.setItems(items, layoutParams);
        }
    }

    @Override
    public View getView() {
        return gridContainer;
    }

    @Override
    public void relayout(AbsoluteLayout.LayoutParams size) {
        // Stores the new size so that later filter and sort updates lay out with it.
        this.layoutParams = size;
        gridContainer.setLayoutParams(size);
        if (adapter != null) {
            appsGrid.setNumColumns(size.width / Setting.size96);
            // Resets the adapter to the full list, so a relayout drops any filter in effect.
            adapter.setItems(apps, size);
        }
    }

    @Override
    public void release() {
        // Only drops the list reference; the grid and the adapter stay as they are.
        this.apps = null;
    }

    @Override
    public void setTitle(String name) {
        // The title text serves as the filter query.
        filter(name);
    }

    // Orders apps by first install time: oldest first, or newest first when reverse is set.
    public class AppInstallTimeComparator implements Comparator<PInfo> {
        private PackageManager packageManager;
        AppInstallTimeComparator(PackageManager pm){
            packageManager = pm;
        }

        @Override
        public int compare(PInfo o1, PInfo o2) {
            String packName1 = o1.pname;
            String packName2 = o2.pname;
            try {
                long time1 = packageManager.getPackageInfo(packName1, 0).firstInstallTime;
                long time2 = packageManager.getPackageInfo(packName2, 0).firstInstallTime;
                if(!reverse) {
                    if (time1 == time2) {
                        return 0;
                    } else {
                        // Uses explicit branches rather than subtraction; for example, times 2000
                        // and 1000 return 1, which places the later install after the earlier one.
                        return time1 > time2 ? 1 : -1;
                    }
                }else{
                    if (time1 == time2) {
                        return 0;
                    } else {
                        return time1 > time2 ? -1 : 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }
}
