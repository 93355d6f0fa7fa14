/*
 * Binds a list of app entries, cast to SystemInfo.PInfo, to grid cells and supports fast-scroll
 * lookup by each entry's first sort letter. Entries named "Letter" render as section headers
 * showing their sort letters. Named entries show a cached icon and their name. Entries with an
 * empty name become transparent placeholders. Cells are inflated when no reusable view is given,
 * sized from Setting values and reused through a ViewHolder stored as the view tag, while setItems
 * swaps the list and redraws.
 */
package com.bramenex;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sollanix.mobiletool.IconCache;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序，格子列表适配器
 */
public class AppGridAdapter extends SafeAdapter implements SectionIndexer {
	final class ViewHolder {
		public TextView titleView;
		public TextView nameView;
		public ImageView iconView;
	}

	private Context context;
	private List<? extends Object> items = null;
	private LayoutInflater inflater;
	private int itemWidth;
	private int itemHeight;

	public AppGridAdapter(Context appContext,
			List<? extends Object> items, AbsoluteLayout.LayoutParams alp,
			AbstractWindow window) {
		this.context = appContext;
		inflater = LayoutInflater.from(appContext);
		this.items = items;
		// Replacing a null list with an empty one lets getCount call size() without a null check.
		if (this.items == null) this.items = new ArrayList<Object>();
		itemWidth = Setting.size96;
		itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * 更新页面列表数据
	 */
	public void setItems(List<? extends Object> items,
			AbsoluteLayout.LayoutParams alp) {
		itemWidth = Setting.size96;
		// A null argument keeps the current list, but the redraw still runs with the reset width.
		if (items != null) this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		if (items == null) return null;
		if (position >= this.items.size()) return null;
		return this.items.get(position);
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan comparing the section as a char code: section 66 matches the first item
		// whose sort letters start with 'B'. Every item's sort letters must be non-empty because
		// charAt(0) is read.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = ((SystemInfo.PInfo) items.get(i)).getSortLetters();
			char firstChar = sortStr.charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the first sort character as an int, the same value getPositionForSection looks
		// for.
		return ((SystemInfo.PInfo) items.get(position)).getSortLetters().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView);
	}

	private View bindView(int position, View convertView) {
		View view = convertView;
		// With no list or an out-of-range position, the incoming view is returned as is, which may
		// be null.
		if (items == null) return view;
		if (position >= items.size()) return view;
		SystemInfo.PInfo info = (SystemInfo.PInfo) items.get(position);
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the AbsListView params are set explicitly just below.
			view = inflater.inflate(R.layout.vertical_grid_item, null, false);
			holder.nameView = (TextView) view.findViewById(R.id.item_name);
			holder.nameView.setTextSize(Setting.scaleMedium(12));
			holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
			holder.titleView = (TextView) view
					.findViewById(R.id.title_layout_catalog);
			view.setTag(holder);
			view.setLayoutParams(new AbsListView.LayoutParams(this.itemWidth,
					this.itemHeight));

			FrameLayout.LayoutParams nameParams = (FrameLayout.LayoutParams) holder.nameView
					.getLayoutParams();
			nameParams.topMargin = Setting.size56;
			holder.nameView.setLayoutParams(nameParams);

			FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) holder.iconView
					.getLayoutParams();
			iconParams.width = Setting.size56;
			iconParams.height = Setting.size56;
			holder.iconView.setLayoutParams(iconParams);

			FrameLayout.LayoutParams titleViewParams = (FrameLayout.LayoutParams) holder.titleView
					.getLayoutParams();
			titleViewParams.width = Setting.size40;
			titleViewParams.height = Setting.size40;
			holder.titleView.setLayoutParams(titleViewParams);
			holder.titleView.setTextSize(Setting.scaleMedium(16));
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// A reused cell whose width differs from itemWidth gets fresh params, for example after
		// setItems.
		if (view.getWidth() != this.itemWidth) {
			view.setLayoutParams(new AbsListView.LayoutParams(this.itemWidth,
					this.itemHeight));
		}
		if (info != null) {
			if (info.appname != null && !TextUtils.isEmpty(info.appname)) {
				// An appname of "Letter" marks a header entry, which shows only the title view.
				if (info.appname.equals("Letter")) {
					resetItem(view, info, holder);
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText(info.getSortLetters());
				} else {
					holder.titleView.setVisibility(View.GONE);
					holder.iconView.setImageBitmap(IconCache.getInstance(context).getIcon(
							info.pname, info.cname));
					holder.nameView.setText(info.appname);
					holder.nameView.setVisibility(View.VISIBLE);
					holder.iconView.setVisibility(View.VISIBLE);
				}
				view.setAlpha(1);
			} else {
				resetItem(view, info, holder);
				// Alpha 0 hides an empty-named entry while keeping its grid slot.
				view.setAlpha(0);
			}
		}
		return view;
	}

	private void resetItem(View view, SystemInfo.PInfo info, ViewHolder holder) {
		holder.nameView.setText("");
		// INVISIBLE rather than GONE keeps the icon and name space, so header cells stay the same
		// size as app cells.
		holder.nameView.setVisibility(View.INVISIBLE);
		holder.iconView.setVisibility(View.INVISIBLE);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids are not stable across setItems.
		return position;
	}

}
