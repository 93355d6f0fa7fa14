/*
 * Generic list adapter that holds a caller's list and an item layout id. getView gets a row holder
 * from ViewHolder.get, passing convertView so rows can be reused, then calls the subclass's
 * bindView with the item at that position. It returns the holder's view.
 */
package com.bramenex.mobilecircle.imageloader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bramenex.SafeAdapter;

import java.util.List;

public abstract class BaseListAdapter<T>  extends SafeAdapter {
    protected Context context;
    protected final int itemLayoutRes;
    protected List<T> items;

    public BaseListAdapter(Context context, List<T> items, int itemLayout) {
        this.context = context;
        LayoutInflater.from(context);
        this.items = items;
        itemLayoutRes = itemLayout;
    }


    private ViewHolder createHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.get(context, convertView, parent, itemLayoutRes, position);
    }

    @Override
    public int getCount() {
        // items must be non-null. The adapter keeps the caller's list itself, so count and items
        // follow that list's contents.
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = createHolder(position, convertView, parent);
        bindView(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void bindView(ViewHolder holder, T obj);

}
