/*
 * Adapter for a String array that renders both the shown item and the dropdown rows with the
 * platform checked-list layout. Each row gets a scaled size-14 text and the shared custom typeface
 * when one is set.
 */
package com.sollanix.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollanix.mobiletool.Setting;

/*
 *  TypefaceArrayAdapter
 *  An adapter that shows its items in the custom typeface
 *
 */
public class TypefaceArrayAdapter extends ArrayAdapter<String>{
	/**
	 * Indexed directly by position; it is the array passed to the constructor.
	 */
	private String[] items = new String[0];
	private Context context;

	public TypefaceArrayAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.context = context;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when given; otherwise the checked list item is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_checked, parent, false);
		}

		TextView tv = null;
		tv = (TextView) convertView.findViewById(android.R.id.text1);

		Typeface typeface = Setting.customTypeface;
		// Rows keep the default typeface when none is set.
		if (typeface != null){
			tv.setTypeface(typeface);
		}

		tv.setText(items[position]);
		// Dropdown rows are forced to black text, while getView keeps the layout's default color.
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(Setting.scaleMedium(14));
		
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_checked, parent, false);
		}
		
		TextView tv = null;
		tv = (TextView) convertView.findViewById(android.R.id.text1);

		Typeface typeface = Setting.customTypeface;
		if (typeface != null){
			tv.setTypeface(typeface);
		}
		
		tv.setText(items[position]);
		tv.setTextSize(Setting.scaleMedium(14));

		return convertView;
	}
}
