package com.bramenex.launcher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bramenex.launcher.catalogue.ChargeSettings;

import java.util.ArrayList;

/**
 * 应用列表：全部应用中属于当前分组的那些（没有分组时全部，如文件夹里的快捷方式），每个显示图标和名称。
 */
class AppsAdapter extends ArrayAdapter<ShortcutInfo> {
    private final ArrayList<ShortcutInfo> allApps;
    private final ChargeSettings catalogue;
    private final ArrayList<ShortcutInfo> shownApps = new ArrayList<ShortcutInfo>();

    AppsAdapter(Launcher launcher, ArrayList<ShortcutInfo> apps, ChargeSettings catalogue) {
        super(launcher, 0, apps);
        this.allApps = apps;
        this.catalogue = catalogue;
        updateDataSet();
    }

    /**
     * Picks again the apps of the current group (an app is in it when the group's flag for its
     * component is set) and announces the change.
     */
    void updateDataSet() {
        shownApps.clear();
        for (ShortcutInfo app : allApps) {
            if (catalogue == null || catalogue.getFlag(app.intent.getComponent().flattenToString())) {
                shownApps.add(app);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shownApps.size();
    }

    @Override
    public ShortcutInfo getItem(int position) {
        return shownApps.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BubbleTextView view = convertView instanceof BubbleTextView ? (BubbleTextView) convertView
                : new BubbleTextView(getContext());
        ShortcutInfo info = getItem(position);
        view.setCompoundDrawablesWithIntrinsicBounds(null, info.icon, null, null);
        view.setText(info.title);
        view.setTag(info);
        return view;
    }
}
