/*
 * Feeds a grid with one cell per MenuItem, each inflated from grid_item with an image sized to
 * Setting.size40 and the item's title in scaled text. setItems swaps the backing list and notifies
 * the grid, and positions double as ids.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

import java.util.List;

class GridAdapter extends SafeAdapter{

	private LayoutInflater inflater;
	private List<MenuItem> items;

	private int selectedIndex = -1;
	GridAdapter(Context context, List<MenuItem> items){
		this.items=items;
		inflater = LayoutInflater.from(context);
	}

	public void setItems(List<MenuItem> items){
		this.items = items;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return items.size();
	}
	
	public Object getItem(int position) {
		return items.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int i, View convertView, ViewGroup parent) {
		// A fresh cell is inflated on every call; convertView is not reused.
		convertView = inflater.inflate(R.layout.grid_item, null);
		final MyImageView iv = (MyImageView) convertView.findViewById(R.id.item_image);
		TextView tv = (TextView) convertView.findViewById(R.id.item_text);
		MenuItem item = items.get(i);
		
		try {
			// The sum of the item's index and level is passed as the background resource id; an
			// OutOfMemoryError while loading it leaves the image blank.
			iv.setBackgroundResource(item.getIndex() + item.getLevel());
		} catch(OutOfMemoryError e) {}

		ViewGroup.LayoutParams p = iv.getLayoutParams();
		p.height = p.width = Setting.size40;
		iv.setLayoutParams(p);

		tv.setText(item.getTitle());
		
		tv.setTextSize(Setting.scaleMedium(12));
		
		convertView.setBackgroundColor(Color.TRANSPARENT);
		
		// The cell at selectedIndex stays in the grid but is invisible; with the initial -1 no
		// cell matches.
		if(i == selectedIndex)
			convertView.setVisibility(View.INVISIBLE);

		return convertView;
	}


}
