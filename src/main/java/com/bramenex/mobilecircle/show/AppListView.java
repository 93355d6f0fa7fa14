/*
 * Shows a list of apps on one panel and acts on the row the user picks. loadAppList fills the
 * inner adapter from usage stats on Lollipop and later, or from the running-app table on older
 * releases, and each load resets the selection. Tapping a row stores its index and redraws, and
 * the redraw records that row's package name. The three buttons then open that package's details
 * screen, launch it, or run the install check. onResume and dismiss both reload the list, and
 * onDestroy drops the adapter and clears Glide's memory cache.
 */
package com.bramenex.mobilecircle.show;

import com.ixvaria.theme.ThemeManager;
import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.MobileCircleWindow2;
import com.bramenex.mobilecircle.SubWindow;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.mobiletool.AppInstallChecker;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;

import java.util.List;

public class AppListView implements SubWindow {

    private View rootView;
    private Context context;
    private ListView listView;
    private AppListAdapter adapter;
    private TextView btnFirst, btnSecond, btnThird;


    /**
     * Size of the last list that was loaded; it keeps its old value when a load is skipped for
     * missing permission or null data.
     */
    public int itemCount = 0;
    private int mode;//0: app label and icon, otherwise package name only

    /**
     * The first two buttons read the adapter's current selection at click time; the third does not
     * depend on the list.
     */
    public AppListView(final Context context, AbsoluteLayout.LayoutParams layoutParams, int mode) {
        this.context = context;
        this.mode = mode;
        this.rootView = LayoutInflater.from(context).inflate(R.layout.view_list_applicattion, null);

        btnFirst = (TextView) rootView.findViewById(R.id.tv_btn1);
        MobileCircleWindow2.applyStyle(btnFirst, 14, 0, 40, new int[]{5, 5, 5, 5}, new int[]{0, 0, 10, 0});

        btnSecond = (TextView) rootView.findViewById(R.id.tv_btn2);
        MobileCircleWindow2.applyStyle(btnSecond, 14, 0, 40, new int[]{5, 5, 5, 5}, new int[]{0, 0, 10, 0});


        btnThird = (TextView) rootView.findViewById(R.id.tv_btn3);
        MobileCircleWindow2.applyStyle(btnThird, 14, 0, 40, new int[]{5, 5, 5, 5}, new int[]{0, 0, 10, 0});


        TextView tv_name = (TextView)rootView.findViewById(R.id.tv_name);
        MobileCircleWindow2.applyStyle(tv_name, 14, 0, 0, new int[]{10, 0, 0, 0}, new int[]{0, 0, 0, 0});

        TextView tv_status = (TextView)rootView.findViewById(R.id.tv_status);
        MobileCircleWindow2.applyStyle(tv_status, 14, 120, 0, new int[]{10, 0, 0, 0}, new int[]{0, 0, 0, 0});

        listView = (ListView) rootView.findViewById(R.id.lv_post);
        adapter = new AppListAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The redraw is needed because the selected package is captured only while rows
                // are bound in getView. Without it, getSelectedPackage could return the previously
                // selected package.
                adapter.setSelectedIndex(index);
                adapter.notifyDataSetChanged();
            }
        });
        btnFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // This is an empty string when nothing is selected, and it is passed on unchanged.
                String mSelectPkg = adapter.getSelectedPackage();
                Setting.openAppDetails(context, mSelectPkg);
            }
        });
        btnSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String packageName = adapter.getSelectedPackage();
                // Launching needs both a launcher instance and a non-empty selection; otherwise
                // the click does nothing.
                if(Launcher.getInstance(context) != null && !TextUtils.isEmpty(packageName)){
                    ThemeManager.launchPackage(context, packageName);
                }
            }
        });

        btnThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppInstallChecker.check(context);
            }
        });

    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // The list is reloaded on every resume, so it reflects apps used or started while the
        // panel was hidden.
        loadAppList();
    }

    @Override
    public void onDestroy() {
        if(adapter != null){
            adapter = null;
        }
        // Releases cached images held in memory by Glide.
        Glide.get(context).clearMemory();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void updateLayout(AbsoluteLayout.LayoutParams layoutParams) {
        // The layout params are not applied here; only the rows are rebound with the current data.
        // The null check matters once onDestroy has run.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    public void loadAppList() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Without a launcher instance or usage-access permission, no data is loaded. The
            // settings screen opens only when a launcher exists, and the current rows stay as they
            // are.
            if(Launcher.getInstance(context) == null || !Launcher.getInstance(context).hasUsageStatsPermission()){
                if(Launcher.getInstance(context) != null){
                    Launcher.getInstance(context).openUsageAccessSettings();
                }
            }else{
                List<UsageStats> usageStatsList = Setting.listRecentApps(context);
                itemCount = usageStatsList.size();
                adapter.setStatsList(usageStatsList);
            }
        }else{
            // A null table leaves the previous list and itemCount in place.
            NoSortHashtable appset = Setting.getRunningApps();
            if(appset!=null){
                itemCount = appset.size();
                adapter.setHashData(appset);
            }
        }
    }

    @Override
    public void dismiss() {
        // Closing the panel also triggers a reload.
        loadAppList();
    }

    /**
     * Holds one of two data sources at a time, because each setter clears the other. Row position
     * doubles as the selection key.
     */
    class AppListAdapter extends SafeAdapter {
        private Context context;
        /**
         * -1 equals AdapterView.INVALID_POSITION and means no row is selected.
         */
        private int selectedIndex = -1;
        private NoSortHashtable hashData;
        private List<UsageStats> statsList;
        /**
         * Set in getView when the selected row is bound, so it lags the selection until the next
         * redraw.
         */
        private String selectPkg = "";

        public AppListAdapter(Context context) {
            super();
            this.context = context;
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }

        @Override
        public int getCount() {
            // statsList is checked first, but since the setters keep only one source non-null, the
            // order does not change the count.
            int count = 0;
            if (statsList != null) {
                count = statsList.size();
            } else if (hashData != null) {
                count = hashData.size();
            }
            return count;
        }

        @Override
        public Object getItem(int index) {
            // Returns the position itself rather than package data; callers use getSelectedPackage
            // for the package.
            return index;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            private TextView nameView;
            private TextView statusView;
            private ImageView iconView;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            View userView;
            // New rows inflate the layout and cache their views in a ViewHolder tag; recycled rows
            // reuse that holder.
            if (view == null) {
                viewHolder = new ViewHolder();
                userView = LayoutInflater.from(context).inflate(R.layout.view_listitme_applicattion, null);
                viewHolder.nameView = (TextView) userView.findViewById(R.id.tv_name);
                MobileCircleWindow2.applyStyle(viewHolder.nameView, 14, 0, 0, new int[]{10, 0, 0, 0}, new int[]{0, 0, 0, 0});
                viewHolder.statusView = (TextView) userView.findViewById(R.id.tv_status);
                MobileCircleWindow2.applyStyle(viewHolder.statusView, 14, 120, 0, new int[]{10, 0, 0, 0}, new int[]{0, 0, 0, 0});
                viewHolder.iconView = (ImageView) userView.findViewById(R.id.iv_icon);
                MobileCircleWindow2.applyStyle(viewHolder.iconView, 0, 30, 30, new int[]{0, 0, 0, 0}, new int[]{5, 5, 5, 5});
                userView.setTag(viewHolder);
            } else {
                userView = view;
                viewHolder = (ViewHolder) view.getTag();
            }

            // The name stays empty if neither source is set.
            String packageName = "";
            if (hashData != null) {
                packageName = hashData.getKeyAt(i).toString();
            } else if (statsList != null) {
                packageName = statsList.get(i).getPackageName();
            }

            try {
                // Any "[pe]" text is stripped for the lookup only; the label call gets the full
                // name. If this lookup throws, the row is still bound, without an icon.
                ApplicationInfo lai = null;
                try {
                    lai = Setting.packageManager.getApplicationInfo(packageName.replace("[pe]", ""), PackageManager.GET_META_DATA);
                } catch (Exception e) {
                    lai = null;
                }
                if (mode == 0) {
                    viewHolder.nameView.setText(Setting.getAppLabel(packageName));
                    if (lai != null) {
                        viewHolder.iconView.setImageDrawable(lai.loadIcon(Setting.packageManager));
                        viewHolder.iconView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.iconView.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.iconView.setVisibility(View.GONE);
                    viewHolder.nameView.setText(packageName);
                }
                viewHolder.statusView.setText(context.getString(R.string.running));
                // Binding the selected row is what records selectPkg. For example, after tapping
                // row 3 and redrawing, selectPkg holds row 3's package.
                if (i == selectedIndex) {
                    selectPkg = packageName;
                    userView.setBackgroundColor(Color.parseColor("#DEEDFF"));
                } else {
                    // Every unselected row is painted white explicitly, so a recycled view does
                    // not keep an old highlight.
                    userView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            } catch (Exception ignored) {

            }
            return userView;
        }

        public String getSelectedPackage() {
            // After a reload, selectedIndex is -1, so this returns "" even though selectPkg still
            // holds the old name.
            if (selectedIndex != AdapterView.INVALID_POSITION) {
                return selectPkg;
            } else {
                return "";
            }
        }

        public void setStatsList(List<UsageStats> statsList) {
            if (statsList != null) {
                this.statsList = statsList;
                // Positions refer to the new list, so the old selection is cleared; null input is
                // ignored and keeps the current data.
                selectedIndex = -1;
                hashData = null;
                notifyDataSetChanged();
            }
        }

        public void setHashData(NoSortHashtable hashData) {
            if (hashData != null) {
                this.hashData = hashData;
                // Same reset as setStatsList, but for the running-app table; it clears statsList.
                selectedIndex = -1;
                statsList = null;
                notifyDataSetChanged();
            }
        }
    }

}
