/*
 * Lists an AppCategory's items as single-line, centered text rows. Each row shows the item's name
 * followed by its count in parentheses, and the count suffix gets its own color and size. setData
 * copies the given items into the adapter's own list and refreshes the view. clear empties that
 * list and drops it, after which getCount reports zero. The row whose name matches the category's
 * selectedKey gets a highlighted background that depends on the dark mode setting.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bramenex.AppCategory;
import com.bramenex.AppCategory.CategoryItem;
import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.bramenex.mobilecircle.tool.NoUnderlineSpan;
import com.sollanix.control.FontedTextView;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.List;

public class SubjectAdapter extends SafeAdapter {
    private Context context;
    private AppCategory category = null;
    /**
     * The adapter owns this list: setData copies into it rather than keeping the caller's list.
     */
    private List<CategoryItem> items = new ArrayList<CategoryItem>();
    
    public SubjectAdapter(Context context, AppCategory category) {
	this.context = context;
	this.category = category;
    }

    public void setData(List<CategoryItem> items) {
	this.items.clear();
	this.items.addAll(items);
	this.notifyDataSetChanged();
    }
    

    @Override
    public int getCount() {
	return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
	return items.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    private class ItemViewHolder {
	FontedTextView textView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	ItemViewHolder itemViewHolder;
	if (convertView == null) {
	    itemViewHolder = new ItemViewHolder();
	    // The row is a bare FontedTextView, which is also the holder's only view.
	    convertView = itemViewHolder.textView = new FontedTextView(context);
	    itemViewHolder.textView.setGravity(Gravity.CENTER);
	    itemViewHolder.textView.setTextColor(Color.BLACK);
	    itemViewHolder.textView.setTextSize(Setting.scaleMedium(14));// 字体大小
	    itemViewHolder.textView.setPadding(Setting.size2, Setting.size18, Setting.size2, Setting.size18);
	    itemViewHolder.textView.setSingleLine();
	    convertView.setTag(itemViewHolder);
	} else {
	    itemViewHolder = (ItemViewHolder) convertView.getTag();
	}
	CategoryItem item = items.get(position);

	if (item != null) {
	    String name = item.name;
	    // The two built-in keys are shown with localized strings; every other name is shown as
	    // stored.
	    if (name.equals("OftenUsedApp")) {
		name = context.getString(R.string.OftenUsedApp);	    	
	    } else if (name.equals("OtherApp")){
		name = context.getString(R.string.MenuOtherApp);	    		    	
	    }
	    String str = name + "(" + item.count + ")";
	    // Selection compares the raw item name, not the localized one, against selectedKey.
	    if (null != category.selectedKey && category.selectedKey.equals(item.name)) {
		if (com.bramenex.Setting.darkMode) {
		    convertView.setBackgroundColor(0x20FFFFFF);
		} else {
		    convertView.setBackgroundResource(R.drawable.list_item_pressed_gray_color);		    
		}
	    }else {
		// Non-selected rows are reset to transparent because a recycled view may still hold the
		// selected background.
		convertView.setBackgroundResource(R.color.transparent);		
	    }
	    SpannableString msp= new SpannableString(str);
	    // Both spans cover only the suffix after the name: for the name Games and a count of 12
	    // the text is Games(12), and indices 5 to 9 cover (12).
	    msp.setSpan(new NoUnderlineSpan(context.getResources().getColor(R.color.text_color_666)), name.length(), str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	    int size = Setting.scaleMedium(20);
	    msp.setSpan(new AbsoluteSizeSpan(size), name.length(), str.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE );
	    itemViewHolder.textView.setText(msp);
	}
	return convertView;
    }

    public void clear() {
	if (null != items) {
	    items.clear();
	    items = null;
	}
    }

}
