/*
 * Fills a grid of theme cards, each with an image, a title and a bottom bar, from a list of
 * DecorCatalog.ThemeItem, sizing every card to the width and image height given at construction.
 * Clicking either the card or its bottom bar passes that card's item to MobileToolUtils.applyFont.
 * getItem returns null and getItemId returns 0, so positions are not mapped back to items through
 * the adapter.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.ixvaria.DecorCatalog;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.sollanix.control.MyImageView;

import java.util.ArrayList;

public class ThemeListAdapter extends SafeAdapter {
	/**
	 * One AQuery created for the context and re-pointed at each card through recycle in getView.
	 */
	final AQuery query;
	int itemWidth;
	int imageHeight;
	ArrayList<DecorCatalog.ThemeItem> themes;
	Context context;

	@Override
	public int getCount() {
		return themes != null ? themes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public ThemeListAdapter(Context context, ArrayList<DecorCatalog.ThemeItem> themes, int itemWidth, int imageHeight) {
		this.context = context;
		this.themes = themes;
		this.itemWidth = itemWidth;
		this.imageHeight = imageHeight;
		query = new AQuery(this.context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThemeViewHolder h;
		FrameLayout flContainer = null;

		if (convertView == null) {
			// If the decor layout cannot be inflated, getView returns null for this position.
			flContainer = DecorCatalog.UrlBuilder.inflateThemeDecor(this.context);
			if (flContainer == null)
				return null;
			View imgView = flContainer.findViewById(R.id.theme_image);
			// The image height and card width are fixed here only on inflate; the card's height
			// wraps its content.
			ViewGroup.LayoutParams lp = imgView.getLayoutParams();
			lp.height = this.imageHeight;
			imgView.setLayoutParams(lp);
			h = new ThemeViewHolder();
			h.image = (MyImageView) flContainer.findViewById(R.id.theme_image);
			h.name = (TextView) flContainer.findViewById(R.id.theme_name);
			h.bottomBar = (LinearLayout) flContainer.findViewById(R.id.bottom);

			flContainer.setLayoutParams(new AbsListView.LayoutParams(this.itemWidth, AbsListView.LayoutParams.WRAP_CONTENT));
			flContainer.setTag(h);
			convertView = flContainer;
		}
		AQuery aq = this.query.recycle(convertView);
		// Both listeners are replaced on each bind, so a recycled card applies the item it
		// currently shows.
		if (position < themes.size()) {

			final DecorCatalog.ThemeItem item = themes.get(position);
			h = (ThemeViewHolder) convertView.getTag();
			GlideUtil.loadImage(this.context,item.imageUrl, h.image);
			aq.id(h.name).text(item.title);
			convertView.setClickable(true);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobileToolUtils.applyFont(context,item);
				}
			});
			aq.id(h.bottomBar).clickable(true).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobileToolUtils.applyFont(context,item);
				}
			});
		}
		return convertView;
	}

	private class ThemeViewHolder {
		MyImageView image;
		TextView name;
		LinearLayout bottomBar;
	}

}
