/*
 * Backs a list or grid of channels: each row shows a ChannelItem's name and its image loaded
 * through GlideUtil. The adapter keeps the caller's list by reference, so addItem and
 * removeSelectedItem change that same list and then redraw through notifyDataSetChanged.
 * selectedPosition and showLastItemText only blank a row's title during getView; its icon is still
 * loaded.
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

/**
 * 频道列表模块
 */

public class ChannelAdapter extends BaseAdapter {
    /**
     * Same list object the caller passed in. It is not copied, so outside changes appear after the
     * next notifyDataSetChanged.
     */
    public List<ChannelItem> items;
    boolean showLastItemText = true;
    /**
     * -1 means no row is selected; any other value blanks that row's title.
     */
    public int selectedPosition = -1;
    private Context context;

    public ChannelAdapter(Context context, List<ChannelItem> items) {
        super();
        this.context = context;
        this.items = items;
    }

    public void setItems(List<ChannelItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Needs a valid selectedPosition. With the default -1, List.remove throws
     * IndexOutOfBoundsException. After a removal the selection resets to -1.
     */
    public void removeSelectedItem() {
        items.remove(selectedPosition);
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns null only for a null or empty list; otherwise an index past the end makes get throw.
     */
    public ChannelItem getItem(int position) {
        if (items == null || items.size() == 0) {
            return null;
        } else {
            return items.get(position);
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public List<ChannelItem> getItems() {
        return items;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelViewHolder holder;
        if (convertView == null) {
            holder = new ChannelViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.channel_item, null);

            holder.title = (TextView) convertView.findViewById(R.id.text_item);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            //添加适配
            MobileCircleWindow2.styleView(holder.title, 12, 0, 38, new int[]{5, 5, 5, 5}, new int[]{0, 0, 0, 0});
            MobileCircleWindow2.styleView(holder.icon, 0, 40, 40, new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});
            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder) convertView.getTag();
        }
        // The title is set on every bind before the blanking checks, so a recycled row that was
        // blank before gets its name back.
        ChannelItem item = getItem(position);
        holder.title.setText(item.getName());
        GlideUtil.loadImage(context, item.getImage(), holder.icon);
        // With showLastItemText false and 4 items, the row at position 3 shows no title.
        if (!showLastItemText && position == items.size() - 1) {
            holder.title.setText("");
        }
        if (selectedPosition == position) {
            holder.title.setText("");
        }
        return convertView;
    }

    /**
     * 添加
     */
    public void addItem(ChannelItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the change shows only when the list next redraws.
     */
    public void setShowLastItemText(boolean showLastItemText) {
        this.showLastItemText = showLastItemText;
    }

    static class ChannelViewHolder {
        TextView title;
        ImageView icon;
    }
}
