package com.bramenex;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bramenex.newmobiletool.TaskExecutors;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo.PInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用程序窗口的"按系统分类"页：一个格子列表，按分类分段，每段前有分类标题。用户分类（与按分类页共用）在前，
 * 不在用户分类里的应用按它在系统里的类别分段，没有类别的归入其他应用。
 */
public class AppListLoader extends AbstractWindow {
    /** 最近一次请求的检索词；晚到的旧结果按它丢弃 */
    public String currentKey;
    /** 弹出应用菜单时该应用所在的分类 */
    public String category;

    private GridView appsGrid;
    private AppGridAdapter adapter;
    private int columnCount;
    private volatile Map<String, List<PInfo>> groups;
    /** 格子里每一格所在的分类名，与适配器的项一一对应 */
    private List<String> cellGroups;

    public AppListLoader(Context context, Handler handler, AbsoluteLayout.LayoutParams lp, InstalledAppsWnd window) {
        super(context, handler, lp, window);
    }

    @Override
    public void initViews() {
        appsGrid = new GridView(context);
        appsGrid.setSelector(R.color.transparent);
        adapter = new AppGridAdapter(context, new ArrayList<PInfo>(), layoutParams, this);
        appsGrid.setAdapter(adapter);
        appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PInfo info = (PInfo) adapter.getItem(position);
                if (isApp(info)) {
                    getWindow().hideToolBar();
                    ThemeManager.launchApp(context, info.pname, info.cname);
                }
            }
        });
        appsGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                PInfo info = (PInfo) adapter.getItem(position);
                if (isApp(info))
                    getWindow().showAppMenu(info, cellGroups.get(position));
                return true;
            }
        });
        relayout(layoutParams);
    }

    private static boolean isApp(PInfo info) {
        return info != null && !TextUtils.isEmpty(info.appname) && !info.appname.equals("Letter");
    }

    @Override
    public void initListeners() {
        load(currentKey);
    }

    private void load(String key) {
        currentKey = key;
        TaskExecutors.getInstance().execute(new LoadAppsTask(this, key));
    }

    /** 在后台分组（见 AppCategory.groupApps，未归入用户分类的按系统类别） */
    public void loadApps(NoSortHashtable apps, int interval, boolean oftenUsed, String key) {
        groups = AppCategory.groupApps(context, apps, interval, oftenUsed, key, true);
    }

    /** 把分组排成格子：每段先补满上一行，再放标题并补满标题行，然后是应用 */
    public void showApps(String key) {
        Map<String, List<PInfo>> result = groups;
        if (result == null || adapter == null)
            return;
        List<PInfo> cells = new ArrayList<PInfo>();
        List<String> names = new ArrayList<String>();
        for (Map.Entry<String, List<PInfo>> e : result.entrySet()) {
            if (e.getValue().isEmpty())
                continue;
            padRow(cells, names, e.getKey());
            PInfo header = new PInfo();
            header.appname = "Letter";
            header.setSortLetters(label(e.getKey()));
            cells.add(header);
            names.add(e.getKey());
            padRow(cells, names, e.getKey());
            for (PInfo p : e.getValue()) {
                cells.add(p);
                names.add(e.getKey());
            }
        }
        cellGroups = names;
        adapter.setItems(cells, layoutParams);
    }

    private void padRow(List<PInfo> cells, List<String> names, String group) {
        while (cells.size() % columnCount != 0) {
            cells.add(new PInfo());
            names.add(group);
        }
    }

    private String label(String name) {
        if (name.equals("OftenUsedApp"))
            return context.getString(R.string.OftenUsedApp);
        if (name.equals("OtherApp"))
            return context.getString(R.string.MenuOtherApp);
        return name;
    }

    @Override
    public void setTitle(String text) {
        load(text);
    }

    @Override
    public void refresh() {
        load(currentKey);
    }

    /** 应用菜单"移动到"：cmd 为 "MoveTo_分类名"，appKey 为 "包名:类名" */
    public void moveApp(String cmd, String appKey) {
        AppCategory.moveToSort(context, cmd.substring(cmd.indexOf("MoveTo_") + "MoveTo_".length()), appKey);
        refresh();
    }

    public void createSort() {
        AppCategory.showSortNameDialog(context, null, new Runnable() {
            public void run() {
                refresh();
            }
        });
    }

    public void updateSort(String name) {
        AppCategory.showSortNameDialog(context, name, new Runnable() {
            public void run() {
                refresh();
            }
        });
    }

    public void deleteSort(String name) {
        AppCategory.removeSort(context, name);
        refresh();
    }

    public void smartSort(boolean keepSorts) {
        AppCategory.autoSort(context, keepSorts);
        refresh();
    }

    @Override
    public View getView() {
        return appsGrid;
    }

    @Override
    public void relayout(AbsoluteLayout.LayoutParams lp) {
        this.layoutParams = lp;
        appsGrid.setLayoutParams(lp);
        columnCount = Math.max(1, lp.width / Setting.size96);
        appsGrid.setNumColumns(columnCount);
        showApps(currentKey);
    }

    @Override
    public void release() {
        groups = null;
    }
}
