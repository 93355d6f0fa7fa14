/*
 * Supplies the rows of a group picker: two fixed entries, add with value -3 and all with -1, then
 * one entry per registry slot that has a title, in the registry's order. Each row is a TextView
 * whose tag holds its GroupItem, so code handling a click can read the label and value.
 */
package com.bramenex.launcher.catalogue;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.launcher.Launcher;

import java.util.ArrayList;

public class AppGroupAdapter extends SafeAdapter {
    private final ArrayList<GroupItem> items;

    private final LayoutInflater inflater;

    /**
     * Label and value pair; value is -3 or -1 for the fixed entries and the slot index otherwise.
     */
    public class GroupItem {
        public final CharSequence label;
        public final int value;

        public GroupItem(Resources res, int title, int index) {
            this.label = res.getString(title);
            this.value = index;
        }

        public GroupItem(Resources res, String title, int index) {
            this.label = title;
            this.value = index;
        }
    }

    public AppGroupAdapter(Launcher context) {
        this.items = new ArrayList<GroupItem>();
        this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        Resources res = context.getResources();

        this.items.add(new GroupItem(res,
                R.string.AppGroupAdd,
                -3));

        this.items.add(new GroupItem(res,
                R.string.AppGroupAll,
                -1));


        for (CatalogueManager.ProfileSlot slot : CatalogueManager.getRegistry().getSlots()) {
            addGroup(res, slot);
        }
    }

    /**
     * Slots without a title are skipped, so list positions do not line up with slot indexes.
     */
    private void addGroup(Resources res, CatalogueManager.ProfileSlot slot) {
        String title = slot.getTitle();
        if (title != null) {
            this.items.add(new GroupItem(res, title, slot.getIndex()));
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final GroupItem item = (GroupItem) getItem(position);
        if (convertView == null) {
            // Inflated against parent without attaching. The layout's root must be a TextView for
            // the cast below to hold.
            convertView = this.inflater.inflate(R.layout.add_list_item, parent, false);
        }

        final TextView txt = (TextView) convertView;
        txt.setTag(item);
        txt.setText(item.label);

        return convertView;
    }

}
