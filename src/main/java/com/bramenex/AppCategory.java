package com.bramenex;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bramenex.mobilecircle.adapter.SubjectAdapter;
import com.bramenex.newmobiletool.TaskExecutors;
import com.ixvaria.theme.ThemeManager;
import com.sollanix.control.CommonDialog;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;
import com.sollanix.mobiletool.SystemInfo.PInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用程序窗口的"按分类"页：左边是分类列表（常用应用、用户分类、其他应用），右边是所选分类的应用格子。
 * 分类保存在设置 AppSortConfig（"分类名^包名:类名|包名:类名,..."），运行时放在 Setting.sortList
 * （分类名 -> 应用键列表）。按系统分类页（AppListLoader）用同一份分类。
 */
public class AppCategory extends AbstractWindow {
    /** 常用应用最多显示的个数 */
    static final int OFTEN_USED_COUNT = 10;

    /** 最近一次请求的检索词；晚到的旧结果按它丢弃 */
    public String currentKey;
    public boolean loading;
    /** 弹出应用菜单时该应用所在的分类 */
    public String category;
    /** 左边选中的分类 */
    public String selectedKey;

    private AbsoluteLayout rootView;
    private ListView sortList;
    private GridView appsGrid;
    private SubjectAdapter subjectAdapter;
    private AppGridAdapter appsAdapter;
    private volatile Map<String, List<PInfo>> groups;
    private volatile List<CategoryItem> items;

    /** 左边列表的一项：分类名和应用个数 */
    public static class CategoryItem {
        public String name;
        public int count;

        public CategoryItem(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    public AppCategory(Context context, Handler handler, AbsoluteLayout.LayoutParams lp, InstalledAppsWnd window) {
        super(context, handler, lp, window);
    }

    @Override
    public void initViews() {
        rootView = new AbsoluteLayout(context);
        sortList = new ListView(context);
        sortList.setDivider(null);
        sortList.setSelector(R.color.transparent);
        subjectAdapter = new SubjectAdapter(context, this);
        sortList.setAdapter(subjectAdapter);
        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryItem item = (CategoryItem) subjectAdapter.getItem(position);
                selectedKey = item.name;
                subjectAdapter.notifyDataSetChanged();
                showSelected();
            }
        });
        rootView.addView(sortList);
        appsGrid = new GridView(context);
        appsGrid.setSelector(R.color.transparent);
        appsAdapter = new AppGridAdapter(context, new ArrayList<PInfo>(), layoutParams, this);
        appsGrid.setAdapter(appsAdapter);
        appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getWindow().hideToolBar();
                PInfo info = (PInfo) appsAdapter.getItem(position);
                if (info != null)
                    ThemeManager.launchApp(context, info.pname, info.cname);
            }
        });
        appsGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                PInfo info = (PInfo) appsAdapter.getItem(position);
                if (info != null)
                    getWindow().showAppMenu(info, selectedKey);
                return true;
            }
        });
        rootView.addView(appsGrid);
        relayout(layoutParams);
    }

    @Override
    public void initListeners() {
        load(currentKey, false);
    }

    /** 在后台读应用表并分组，完成后回到界面线程显示 */
    private void load(String key, boolean refresh) {
        currentKey = key;
        loading = true;
        TaskExecutors.getInstance().execute(new AppLoadTask(this, key, refresh));
    }

    /**
     * Groups the apps (background thread): often used first when oftenUsed, then each user sort,
     * then OtherApp; a non-empty key keeps only the apps whose name or its pinyin contains it.
     */
    public void buildAppList(NoSortHashtable apps, int interval, boolean oftenUsed, String key) {
        Map<String, List<PInfo>> result = groupApps(context, apps, interval, oftenUsed, key, false);
        List<CategoryItem> list = new ArrayList<CategoryItem>();
        for (Map.Entry<String, List<PInfo>> e : result.entrySet()) {
            list.add(new CategoryItem(e.getKey(), e.getValue().size()));
        }
        groups = result;
        items = list;
    }

    /** 显示新结果，选中第一个有应用的分类 */
    public void showApps(String key) {
        selectedKey = null;
        refreshApps(key);
    }

    /** 显示新结果；选中的分类还在时保持选中 */
    public void refreshApps(String key) {
        if (items == null || subjectAdapter == null)
            return;
        if (selectedKey == null || !groups.containsKey(selectedKey)) {
            selectedKey = null;
            for (CategoryItem item : items) {
                if (item.count > 0) {
                    selectedKey = item.name;
                    break;
                }
            }
            if (selectedKey == null && !items.isEmpty())
                selectedKey = items.get(0).name;
        }
        subjectAdapter.setData(items);
        showSelected();
    }

    private void showSelected() {
        List<PInfo> apps = (selectedKey == null || groups == null) ? null : groups.get(selectedKey);
        appsAdapter.setItems(apps == null ? new ArrayList<PInfo>() : apps, layoutParams);
    }

    @Override
    public void setTitle(String text) {
        load(text, true);
    }

    @Override
    public void refresh() {
        load(currentKey, true);
    }

    /** 应用菜单"移动到"：cmd 为 "MoveTo_分类名"，appKey 为 "包名:类名" */
    public void moveApp(String cmd, String appKey) {
        moveToSort(context, cmd.substring(cmd.indexOf("MoveTo_") + "MoveTo_".length()), appKey);
        refresh();
    }

    public void createSort() {
        showSortNameDialog(context, null, new Runnable() {
            public void run() {
                refresh();
            }
        });
    }

    public void updateSort(String name) {
        showSortNameDialog(context, name, new Runnable() {
            public void run() {
                refresh();
            }
        });
    }

    public void deleteSort(String name) {
        removeSort(context, name);
        refresh();
    }

    public void smartSort(boolean keepSorts) {
        autoSort(context, keepSorts);
        refresh();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void relayout(AbsoluteLayout.LayoutParams lp) {
        this.layoutParams = lp;
        rootView.setLayoutParams(lp);
        int listWidth = Setting.sideBarWidth;
        sortList.setLayoutParams(new AbsoluteLayout.LayoutParams(listWidth, lp.height, 0, 0));
        appsGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width - listWidth, lp.height, listWidth, 0));
        appsGrid.setNumColumns(Math.max(1, (lp.width - listWidth) / Setting.size96));
        appsAdapter.setItems(null, lp);
    }

    @Override
    public void release() {
        groups = null;
        items = null;
        if (subjectAdapter != null)
            subjectAdapter.clear();
    }

    // ---- 分类的保存与分组，按分类页和按系统分类页共用 ----

    /** 读设置 AppSortConfig 到 Setting.sortList */
    static synchronized void loadSorts(Context context) {
        NoSortHashtable sorts = com.bramenex.Setting.sortList;
        sorts.clear();
        String config = Setting.readSetting(context, "AppSortConfig", "");
        for (String entry : config.split(",")) {
            if (TextUtils.isEmpty(entry) || !entry.contains("^"))
                continue;
            String name = entry.substring(0, entry.indexOf('^'));
            List<String> keys = new ArrayList<String>();
            for (String k : entry.substring(entry.indexOf('^') + 1).split("\\|")) {
                if (!TextUtils.isEmpty(k))
                    keys.add(k);
            }
            sorts.put(name, keys);
        }
    }

    /** 把 Setting.sortList 存回设置 AppSortConfig */
    @SuppressWarnings("unchecked")
    static synchronized void saveSorts(Context context) {
        NoSortHashtable sorts = com.bramenex.Setting.sortList;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sorts.size(); i++) {
            sb.append(sorts.getKeyAt(i)).append('^').append(TextUtils.join("|", (List<String>) sorts.getByIndex(i))).append(',');
        }
        Setting.saveSetting(context, "AppSortConfig", sb.toString());
    }

    /** 把应用移到分类 target（"OtherApp" 表示不属于任何分类） */
    @SuppressWarnings("unchecked")
    static synchronized void moveToSort(Context context, String target, String appKey) {
        loadSorts(context);
        NoSortHashtable sorts = com.bramenex.Setting.sortList;
        for (int i = 0; i < sorts.size(); i++) {
            ((List<String>) sorts.getByIndex(i)).remove(appKey);
        }
        if (sorts.containsKey(target))
            ((List<String>) sorts.get(target)).add(appKey);
        saveSorts(context);
    }

    /** 删除分类，其中的应用回到其他应用；删除"常用应用"即关闭它 */
    static synchronized void removeSort(Context context, String name) {
        if ("OftenUsedApp".equals(name)) {
            Setting.saveBoolSetting(context, "OftenUsedAppFlag", false);
            return;
        }
        loadSorts(context);
        com.bramenex.Setting.sortList.remove(name);
        saveSorts(context);
    }

    /**
     * Input dialog for a sort name: a new sort when oldName is null, else a rename of oldName.
     * The name may not be empty, hold a separator, or repeat another sort.
     */
    static void showSortNameDialog(final Context context, final String oldName, final Runnable done) {
        final EditText et = new EditText(context);
        et.setText(oldName == null ? "" : oldName);
        et.setTextSize(14);
        et.setSingleLine();
        et.setBackgroundResource(R.drawable.bg_gray_edit);
        CommonDialog dialog = new CommonDialog(context);
        dialog.setIconId(R.drawable.icon_alert);
        dialog.setDialogTitle(context.getString(oldName == null ? R.string.MenuCreateSort : R.string.MenuUpdateSort));
        dialog.setMessageText(context.getString(R.string.InputSortName));
        dialog.setConfirmButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(DialogInterface v, int which) {
                String name = et.getText().toString().trim().replace(",", "").replace("^", "").replace("|", "").replace(":", "");
                if (name.equals("")) {
                    Setting.showToast(context, context.getString(R.string.InputSortName));
                    return;
                }
                synchronized (AppCategory.class) {
                    loadSorts(context);
                    NoSortHashtable sorts = com.bramenex.Setting.sortList;
                    if (!name.equals(oldName) && (sorts.containsKey(name) || name.equals("OftenUsedApp") || name.equals("OtherApp"))) {
                        Setting.showToast(context, context.getString(R.string.SortNameExists));
                        return;
                    }
                    if (oldName == null) {
                        sorts.put(name, new ArrayList<String>());
                    } else if (!name.equals(oldName) && sorts.containsKey(oldName)) {
                        // NoSortHashtable keeps insertion order, so the renamed sort moves to the end.
                        Object keys = sorts.remove(oldName);
                        sorts.put(name, keys);
                    }
                    saveSorts(context);
                }
                v.cancel();
                done.run();
            }
        });
        dialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface v, int which) {
                v.cancel();
            }
        });
        dialog.setCustomView(et);
        dialog.setAutoDismiss(false);
        dialog.show();
    }

    /**
     * 智能分类：按应用在系统里的类别（游戏、音频、视频、图片、社交、新闻、地图、效率）建分类。
     * keepSorts 为 false 时先清空原有分类；为 true 时已在分类里的应用不动。
     */
    @SuppressWarnings("unchecked")
    static synchronized void autoSort(Context context, boolean keepSorts) {
        loadSorts(context);
        NoSortHashtable sorts = com.bramenex.Setting.sortList;
        if (!keepSorts)
            sorts.clear();
        NoSortHashtable apps = SystemInfo.getAppTable(context);
        for (int i = 0; i < apps.size(); i++) {
            String key = (String) apps.getKeyAt(i);
            if (keepSorts && findSort(key) != null)
                continue;
            String name = systemCategoryName(context, ((PInfo) apps.getByIndex(i)).pname);
            if (name == null)
                continue;
            if (!sorts.containsKey(name))
                sorts.put(name, new ArrayList<String>());
            ((List<String>) sorts.get(name)).add(key);
        }
        saveSorts(context);
    }

    /** 应用所在的用户分类，不在分类里时为 null */
    @SuppressWarnings("unchecked")
    static synchronized String findSort(String appKey) {
        NoSortHashtable sorts = com.bramenex.Setting.sortList;
        for (int i = 0; i < sorts.size(); i++) {
            if (((List<String>) sorts.getByIndex(i)).contains(appKey))
                return (String) sorts.getKeyAt(i);
        }
        return null;
    }

    /** 包在系统里的类别名（ApplicationInfo.category，Android 8 起），没有类别时为 null */
    static String systemCategoryName(Context context, String pkg) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return null;
        int category;
        try {
            category = context.getPackageManager().getApplicationInfo(pkg, 0).category;
        } catch (Exception e) {
            return null;
        }
        switch (category) {
            case ApplicationInfo.CATEGORY_GAME:
                return context.getString(R.string.SortGame);
            case ApplicationInfo.CATEGORY_AUDIO:
                return context.getString(R.string.SortAudio);
            case ApplicationInfo.CATEGORY_VIDEO:
                return context.getString(R.string.SortVideo);
            case ApplicationInfo.CATEGORY_IMAGE:
                return context.getString(R.string.SortImage);
            case ApplicationInfo.CATEGORY_SOCIAL:
                return context.getString(R.string.SortSocial);
            case ApplicationInfo.CATEGORY_NEWS:
                return context.getString(R.string.SortNews);
            case ApplicationInfo.CATEGORY_MAPS:
                return context.getString(R.string.SortMaps);
            case ApplicationInfo.CATEGORY_PRODUCTIVITY:
                return context.getString(R.string.SortProductivity);
            default:
                return null;
        }
    }

    /**
     * Groups apps in order: OftenUsedApp (when oftenUsed; the most used apps over the usage-stats
     * interval), each user sort, then the rest under their system category when bySystem, else
     * under OtherApp. A non-empty key keeps only apps whose name or name's pinyin contains it.
     */
    @SuppressWarnings("unchecked")
    static synchronized Map<String, List<PInfo>> groupApps(Context context, NoSortHashtable apps, int interval, boolean oftenUsed, String key, boolean bySystem) {
        loadSorts(context);
        Map<String, List<PInfo>> result = new LinkedHashMap<String, List<PInfo>>();
        String filter = TextUtils.isEmpty(key) ? null : PinyinHelper.getInstance().toPinyin(key.replaceAll("\\s*", ""));
        if (oftenUsed) {
            List<PInfo> often = new ArrayList<PInfo>();
            for (String pkg : mostUsedPackages(context, interval)) {
                for (int i = 0; i < apps.size() && often.size() < OFTEN_USED_COUNT; i++) {
                    PInfo p = (PInfo) apps.getByIndex(i);
                    if (p.pname.equals(pkg) && matches(p, key, filter)) {
                        often.add(p);
                        break;
                    }
                }
            }
            result.put("OftenUsedApp", often);
        }
        NoSortHashtable sorts = com.bramenex.Setting.sortList;
        for (int i = 0; i < sorts.size(); i++) {
            List<PInfo> list = new ArrayList<PInfo>();
            for (String appKey : (List<String>) sorts.getByIndex(i)) {
                PInfo p = (PInfo) apps.get(appKey);
                if (p != null && matches(p, key, filter))
                    list.add(p);
            }
            result.put((String) sorts.getKeyAt(i), list);
        }
        List<PInfo> others = new ArrayList<PInfo>();
        for (int i = 0; i < apps.size(); i++) {
            String appKey = (String) apps.getKeyAt(i);
            PInfo p = (PInfo) apps.getByIndex(i);
            if (findSort(appKey) != null || !matches(p, key, filter))
                continue;
            String name = bySystem ? systemCategoryName(context, p.pname) : null;
            if (name == null) {
                others.add(p);
            } else {
                if (!result.containsKey(name))
                    result.put(name, new ArrayList<PInfo>());
                result.get(name).add(p);
            }
        }
        result.put("OtherApp", others);
        return result;
    }

    private static boolean matches(PInfo p, String key, String filter) {
        if (filter == null)
            return true;
        String name = p.appname == null ? "" : p.appname.trim();
        return name.contains(key.trim()) || PinyinHelper.getInstance().toPinyin(name).contains(filter);
    }

    /** 在 interval（UsageStatsManager.INTERVAL_*）这段时间里用得最多的包，多的在前；没有使用情况权限时为空 */
    private static List<String> mostUsedPackages(Context context, int interval) {
        List<String> pkgs = new ArrayList<String>();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null)
            return pkgs;
        long days = interval == UsageStatsManager.INTERVAL_DAILY ? 1 : interval == UsageStatsManager.INTERVAL_WEEKLY ? 7 : interval == UsageStatsManager.INTERVAL_MONTHLY ? 30 : 365;
        long now = System.currentTimeMillis();
        List<UsageStats> stats;
        try {
            stats = usm.queryUsageStats(interval, now - days * 24L * 3600 * 1000, now);
        } catch (Exception e) {
            return pkgs;
        }
        if (stats == null)
            return pkgs;
        List<UsageStats> used = new ArrayList<UsageStats>();
        for (UsageStats s : stats) {
            if (s.getTotalTimeInForeground() > 0)
                used.add(s);
        }
        Collections.sort(used, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats a, UsageStats b) {
                return Long.compare(b.getTotalTimeInForeground(), a.getTotalTimeInForeground());
            }
        });
        for (UsageStats s : used) {
            if (!pkgs.contains(s.getPackageName()))
                pkgs.add(s.getPackageName());
        }
        return pkgs;
    }
}
