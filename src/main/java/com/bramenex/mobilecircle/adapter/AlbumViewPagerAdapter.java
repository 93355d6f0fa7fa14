/*
 * Pages a ViewPager through prebuilt views paired by index with SubjectItem entries.
 * instantiateItem attaches the view at a position, loads the item's image into it and, for some
 * items, makes a tap open the theme center window; destroyItem detaches the same indexed view. The
 * page count comes from subjects, so the views list must hold at least as many entries. Every
 * indicator dot uses one fixed drawable.
 */
package com.bramenex.mobilecircle.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.ThemeCenterWindow;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.ixvaria.DecorCatalog.SubjectItem;
import com.ixvaria.DecorCatalog.UrlBuilder;
import com.sollanix.lib.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlbumViewPagerAdapter extends PagerAdapter implements IconPagerAdapter {
	private ArrayList<SubjectItem> subjects;
	private Context context;
	private List<View> views;
	
	/**
	 * Both lists are kept by reference, not copied; page i always uses views.get(i) together with
	 * subjects.get(i).
	 */
	public AlbumViewPagerAdapter(List<View> views,ArrayList<SubjectItem> subjects,Context context,int indicator,int currentItem){
		
		this.subjects = subjects;
		this.views = views;
		this.context = context;
	}
	
	@Override
	public int getIconResId(int position) {
		// The same drawable is returned for every position.
		return R.drawable.fos_common_indicator;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// The view to remove is looked up by position in the views list, not taken from the object
		// argument.
		if(views != null && views.get(position) != null)
			((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public int getCount() {
		// Count follows subjects, so if views is shorter, instantiateItem throws
		// IndexOutOfBoundsException for the extra positions.
		return subjects == null ? 0: subjects.size();
	}

	@Override
	public int getItemPosition(Object object) {
		
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		
		// This view is later cast to ImageView, so every page view must be an ImageView.
		View view = views.get(position);
	
		((ViewPager)container).addView(view);
		
		if(subjects != null){
			final SubjectItem item = subjects.get(position);
			
			if(item != null){
				// An explicit imageUrl wins; otherwise a preview URL is built from the item's dir.
				String url = item.imageUrl != null ? item.imageUrl : UrlBuilder.getWallpaperPreviewUrl(item.dir);
				GlideUtil.loadCropped(context, url, (ImageView)view, R.drawable.fos_dc_none);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only items with a null dir and a category that is null, "windows" or
						// "android" react; the theme center is closed first, then reopened on that
						// category and key through the Launcher, so the context must be a
						// Launcher.
						if(item.dir == null && (item.category == null || item.category.equals("windows") || item.category.equals("android"))) {
							MobileToolUtils.closeThemeCenter(context);
							
							Launcher.getInstance(context).openWindow(new ThemeCenterWindow(context,((Launcher)context).createWindowLayoutParams(),item.category,null,item.key,null), "MobileThemeCenter", context.getString(R.string.theme_center), "");
						}
					}
				});
			}
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself, so the key matches its view by identity.
		return arg0 == arg1;
	} 

}
