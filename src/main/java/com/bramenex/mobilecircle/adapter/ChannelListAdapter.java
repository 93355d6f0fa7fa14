/*
 * Backs an editable channel grid over a mutable list of ChannelItem, supporting add, move and
 * deferred removal, each of which rebuilds the grid through notifyDataSetChanged. Three display
 * states shape how cells render: a one-time highlight on the cell just moved, a hidden label on
 * the last item, and a blank label on the position marked for removal. hasChanges reports whether
 * any edit ran, since addItem, moveItem and removePendingItem set changed and no method here
 * clears it.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.mobilecircle.MobileCircleWindow2;
import com.bramenex.mobilecircle.entity.ChannelItem;
import com.bramenex.mobilecircle.tool.GlideUtil;

import java.util.List;

public class ChannelListAdapter extends BaseAdapter {
    public List<ChannelItem> items;
    /**
     * Point at the views of the cell built most recently by getView; each call overwrites them.
     */
    private TextView selectedText;
    private ImageView selectedIcon;
    private boolean suppressHighlight = false;
    /** 移动之后为true，被移动的格子显示一次选中标记 */
    private boolean highlightPending = false;
    private int movedPosition;
    private boolean changed = false;
    private Context context;
    boolean showLastItem = true;
    /**
     * -1 means no removal is pending; setPendingRemove marks a position and removePendingItem
     * deletes it.
     */
    public int pendingRemovePosition = -1;

    public ChannelListAdapter(Context context, List<ChannelItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<ChannelItem> channels) {
        this.items = channels;
        this.notifyDataSetChanged();
    }

    public boolean hasChanges() {
        return this.changed;
    }

    /**
     * Deletes the item only when the marked index is inside the list, but resets the marker and
     * sets changed either way.
     */
    public void removePendingItem() {
        if (this.pendingRemovePosition >= 0 && this.items.size() > this.pendingRemovePosition) {
            this.items.remove(this.pendingRemovePosition);
        }
        this.pendingRemovePosition = -1;
        this.changed = true;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh layout is inflated on every call; convertView is never reused.
        View view = LayoutInflater.from(this.context).inflate(R.layout.channel_item, null);
        this.selectedText = (TextView) view.findViewById(R.id.text_item);
        this.selectedIcon = (ImageView) view.findViewById(R.id.iv_icon);
        MobileCircleWindow2.styleView(this.selectedText, 12, 0, 38, new int[]{5, 5, 5, 5}, new int[]{0, 0, 0, 0});
        MobileCircleWindow2.styleView(this.selectedIcon, 0, 40, 40, new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});
        final ChannelItem channel = getItem(position);
        this.selectedText.setText(channel.getName());
        GlideUtil.loadImage(this.context,channel.getImage(),this.selectedIcon);
        // The moved cell is drawn once with an empty, selected label; clearing highlightPending
        // here means the next rebuild draws it normally. While setSuppressHighlight(true) is in
        // effect the branch is skipped and the flag stays pending.
        if (this.highlightPending && position == this.movedPosition && !this.suppressHighlight) {
            this.selectedText.setText("");
            this.selectedText.setSelected(true);
            this.selectedText.setEnabled(true);
            this.highlightPending = false;
        }
        // With setShowLastItem(false) the final cell keeps its icon but shows an empty, selected
        // label on every rebuild.
        if (!this.showLastItem && position == items.size() - 1) {
            this.selectedText.setText("");
            this.selectedText.setSelected(true);
            this.selectedText.setEnabled(true);
        }
        if (this.pendingRemovePosition == position) {
            this.selectedText.setText("");
        }
        return view;
    }

    public void setShowLastItem(boolean show) {
        showLastItem = show;
    }

    @Override
    public ChannelItem getItem(int position) {
        if (items == null || items.size() == 0) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItem(ChannelItem item) {
        items.add(item);
        this.changed = true;
        this.notifyDataSetChanged();
    }

    /**
     * Ends with the item at index to in both directions. Moving forward, the copy goes in past to
     * before the original is removed, so the removal shifts it back onto to: from 1 to 3 on
     * [A,B,C,D,E] gives [A,B,C,D,B,E] and then [A,C,D,B,E]. Moving back from 3 to 1 gives
     * [A,D,B,C,D,E] and then [A,D,B,C,E]. When from equals to, the list ends up unchanged.
     */
    public void moveItem(int from, int to) {
        this.movedPosition = to;
        ChannelItem removed = getItem(from);
        if (from < to) {
            int insertAt = to + 1;
            if (insertAt >= 0) {
                items.add(insertAt, removed);
            }
            if (from >= 0 && items.size() > from) {
                items.remove(from);
            }
        } else {
            // The copy goes in first, which shifts the original to from + 1 before it is removed.
            if (to >= 0) {
                items.add(to, removed);
            }
            int removeAt = from + 1;
            if (removeAt >= 0 && items.size() > removeAt) {
                items.remove(removeAt);
            }
        }
        this.highlightPending = true;
        this.changed = true;
        this.notifyDataSetChanged();
    }

    public List<ChannelItem> getItems() {
        return items;
    }

    /**
     * Only marks the position; getView blanks its label until removePendingItem deletes the item.
     */
    public void setPendingRemove(int position) {
        this.pendingRemovePosition = position;
        notifyDataSetChanged();
    }

    public void setSuppressHighlight(boolean suppress) {
        this.suppressHighlight = suppress;
    }
}
