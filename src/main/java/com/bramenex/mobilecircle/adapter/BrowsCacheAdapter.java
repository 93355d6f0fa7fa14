/*
 * Shows a list of strings, one per row, in a text view whose size comes from Setting.scaleMedium.
 * setItems replaces the adapter's own copy of the strings and refreshes. getView reuses inflated
 * rows through a holder kept in the view tag.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.List;

public class BrowsCacheAdapter extends SafeAdapter {

	private List<String> items = new ArrayList<String>();
	private Context context;
	
	public BrowsCacheAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * A null argument is ignored: the current rows stay and no refresh happens.
	 */
	public void setItems(List<String> items){
		if(items != null){
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return items == null ? 0: items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the string itself, so callers can read a clicked row's text through getItem.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CacheHolder hodler = null;
		if(convertView == null){
			
			hodler = new CacheHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_browscache_item, null);
			hodler.textView = (TextView) convertView.findViewById(R.id.tv_content);
			// Text size is set once per inflated row, not on reuse.
			hodler.textView.setTextSize(Setting.scaleMedium(10));
			convertView.setTag(hodler);
		}else{
			hodler = (CacheHolder) convertView.getTag();
		}
		
		// For a null entry the text is left untouched, so a recycled row keeps the text it last
		// showed.
		if(items != null && items.get(position) != null)
		{
			hodler.textView.setText(items.get(position));
		}
		return convertView;
	}
	
	class CacheHolder{
		TextView textView;
	}

}
