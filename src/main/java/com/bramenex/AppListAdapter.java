/*
 * Feeds an alphabetical app list to a ListView with two kinds of row: header rows that show an
 * entry's sort letters, and app rows with an icon and a name. getItemViewType picks the kind from
 * the entry's appname, and getView sends each position to the matching builder. Because of this, a
 * recycled view handed to a builder is of that builder's kind. The SectionIndexer methods map a
 * character code to the first row whose sort letters start with it, so a letter bar can jump to a
 * group. setApps replaces the contents in place and notifies the list.
 */
package com.bramenex;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bramenex.control.StartMenuView;
import com.sollanix.control.FontedTextView;
import com.sollanix.mobiletool.IconCache;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends SafeAdapter implements SectionIndexer {
    private Context context;
    /**
     * Never null after construction, because a null list passed in is replaced by an empty one. A
     * non-null list from the caller is used directly, so setApps clears and refills that same list
     * object.
     */
    private List<SystemInfo.PInfo> apps = null;
    private LayoutInflater inflater;

    public AppListAdapter(Context context, List<SystemInfo.PInfo> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        apps = list;
        if (list == null) {
            apps = new ArrayList<SystemInfo.PInfo>();
        }
    }

    /**
     * Builds a header row for position i. A new FontedTextView is styled once here, and a recycled
     * one keeps that styling and only gets new text. The cast is sound because getView calls this
     * only for type 0 rows.
     */
    private View buildLetterView(int i, View view) {
        FontedTextView fontedTextView;
        View view2;
        SystemInfo.PInfo pInfo = apps.get(i);
        if (view == null) {
            view2 = new FontedTextView(context);
            fontedTextView = (FontedTextView) view2;
            fontedTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            fontedTextView.setPadding(Setting.size8, Setting.size8, 0, Setting.size5);
            fontedTextView.setTextColor(Color.WHITE);
            fontedTextView.setTextSize(Setting.scaleMedium(12));
            fontedTextView.setBackgroundResource(R.drawable.startmenu_listview_item_click_selector);
        } else {
            fontedTextView = (FontedTextView) view;
            view2 = view;
        }
        fontedTextView.setText(pInfo.getSortLetters());
        return view2;
    }

    /**
     * Copies the new entries into the existing list instead of swapping the reference. A null
     * argument is ignored and leaves the current rows shown.
     */
    public void setApps(List<SystemInfo.PInfo> list) {
        if (list != null) {
            apps.clear();
            apps.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int i) {
        return apps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        SystemInfo.PInfo pInfo = apps.get(i);
        if (TextUtils.isEmpty(pInfo.appname) || !pInfo.appname.equals("Letter")) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so the ListView keeps a separate
        // recycle pool for each row kind.
        return 2;
    }

    @Override
    public int getPositionForSection(int i) {
        for (int i2 = 0; i2 < getCount(); i2++) {
            if (apps.get(i2).getSortLetters().charAt(0) == i) {
                return i2;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int i) {
        return apps.get(i).getSortLetters().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (getItemViewType(i) == 1) {
            return buildAppView(i, view);
        }
        return buildLetterView(i, view);
    }

    final class AppViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public FrameLayout iconBackground;
    }

    /**
     * Builds an app row and keeps its child views in a holder stored as the view's tag, so
     * findViewById runs only when a row is first inflated. A position past the end returns
     * convertView as given.
     */
    private View buildAppView(int position, View convertView) {
        AppViewHolder holder;
        if (apps == null || position >= apps.size()) {
            return convertView;
        }
        SystemInfo.PInfo appInfo = apps.get(position);
        
        if (convertView == null) {
            holder = new AppViewHolder();
            convertView = inflater.inflate(R.layout.startmenu_apps_list_item, null, false);
            
            holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
            holder.nameView.setTextSize(Setting.scaleMedium(12));
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.iconBackground = (FrameLayout) convertView.findViewById(R.id.fl_icon_bg);
            
            convertView.setPadding(Setting.size5, Setting.size2, 0, Setting.size3);
            convertView.setTag(holder);
            
            // The icon is made square at size30 inside a square size40 background. Both sizes come
            // from Setting.
            FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) holder.iconView.getLayoutParams();
            iconParams.width = Setting.size30;
            iconParams.height = iconParams.width;
            holder.iconView.setLayoutParams(iconParams);

            LinearLayout.LayoutParams bgParams = (LinearLayout.LayoutParams) holder.iconBackground.getLayoutParams();
            bgParams.width = Setting.size40;
            bgParams.height = bgParams.width;
            holder.iconBackground.setLayoutParams(bgParams);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }
        
        // Colour, icon and name are set on every bind, because a recycled row still shows the
        // previous app's data.
        holder.iconBackground.setBackgroundColor(StartMenuView.defaultColor);
        // The icon is looked up by package name and class name through the shared IconCache
        // instance.
        holder.iconView.setImageBitmap(IconCache.getInstance(context).getIcon(appInfo.pname, appInfo.cname));
        holder.nameView.setText(appInfo.appname);
        
        return convertView;
    }
}
