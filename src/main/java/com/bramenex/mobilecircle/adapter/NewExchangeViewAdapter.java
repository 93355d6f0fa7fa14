/*
 * Lists price options with one highlighted position. setData swaps in a new list and selection
 * together, and setSelectedPosition moves only the highlight; both trigger a redraw. getView
 * reuses rows through a PriceHolder in the view tag and restyles each row on every bind, so a
 * recycled row never keeps a stale highlight.
 */
package com.bramenex.mobilecircle.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.bramenex.R;
import com.bramenex.mobilecircle.entity.NewExchangeInfo;
import com.sollanix.control.FontedTextView;

import java.util.ArrayList;
import java.util.List;

public class NewExchangeViewAdapter extends BaseAdapter {
	private Context context;
	private List<NewExchangeInfo.PriceInfo> priceList = new ArrayList<NewExchangeInfo.PriceInfo>();
	/**
	 * Starts at 0, so the first row is highlighted by default. No range check is made, so an index
	 * outside the list highlights no row.
	 */
	private int selectedPosition = 0;

	public NewExchangeViewAdapter(Context context) {
		this.context = context;
	}

	public void setSelectedPosition(int pos) {
		this.selectedPosition = pos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Guards against null because setData stores whatever list it is given.
		return priceList == null ? 0 : priceList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the PriceInfo at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    private class PriceHolder {
        private LinearLayout container;
        private FontedTextView titleText;
        private FontedTextView priceText;
    }

    @SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        PriceHolder holder;
        View view;

		if (convertView == null) {
            // Inflated without a root, so the item root's XML layout params are dropped and the
            // parent list decides its size.
            view = LayoutInflater.from(context).inflate(R.layout.view_list_item_exchange, null);
            holder = new PriceHolder();
            holder.container = (LinearLayout) view.findViewById(R.id.bg);
            holder.titleText = (FontedTextView) view.findViewById(R.id.tv_normal);
            holder.priceText = (FontedTextView) view.findViewById(R.id.tv_price);
			view.setTag(holder);
		} else {
            holder = (PriceHolder) convertView.getTag();
            view = convertView;
        }

        holder.titleText.setText(priceList.get(position).getTitle());
        holder.priceText.setText(priceList.get(position).getTips());

		// Both branches set the background and both text colours, because the recycled view may
		// have been the selected row before.
		if (selectedPosition == position) {
            holder.container.setBackgroundResource(R.drawable.bg_price_select);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.btn_pressed));
            holder.priceText.setTextColor(context.getResources().getColor(R.color.btn_pressed));
		} else {
            holder.container.setBackgroundResource(R.drawable.bg_price_normal);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.bind_select));
            holder.priceText.setTextColor(context.getResources().getColor(R.color.bind_select));
		}

		return view;
	}

	/**
	 * Stores the caller's list by reference; a null list shows zero rows through getCount.
	 */
	public void setData(List<NewExchangeInfo.PriceInfo> priceList, int selectIndex) {
		this.priceList = priceList;
		this.selectedPosition = selectIndex;
		notifyDataSetChanged();
	}

}
