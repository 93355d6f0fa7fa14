/*
 * Lists group titles as plain TextViews, one per entry of a list the caller supplies through
 * setGroups.
 */
package com.bramenex.launcher.catalogue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramenex.QQGroupListInfo;
import com.bramenex.SafeAdapter;

import java.util.ArrayList;
import java.util.List;

public class QQGroupAdapter extends SafeAdapter {
    /**
     * Starts empty so getCount is 0 before setGroups is called.
     */
    private List<QQGroupListInfo> groups = new ArrayList<QQGroupListInfo>();

    /**
     * The list is kept, not copied, so entries the caller adds later show after
     * notifyDataSetChanged.
     */
    public void setGroups(List<QQGroupListInfo> mainGroupListInfo) {
        groups = mainGroupListInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    /**
     * One line with the group's title.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused; anything else gets a new one.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        view.setText(groups.get(position).getTitle());
        return view;
    }
}
