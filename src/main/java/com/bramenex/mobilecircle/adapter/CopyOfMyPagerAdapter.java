/*
 * Pages a ViewPager through its own list of views, using each view itself as the page key. Before
 * a view is added, instantiateItem first detaches it if it already has a parent.
 */
package com.bramenex.mobilecircle.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class CopyOfMyPagerAdapter extends PagerAdapter {
	private ArrayList<View> views = new ArrayList<View>(); 
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if(views.get(position) != null){
			((ViewPager) container).removeView(views.get(position));
		}
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Adding a child that already has a parent throws IllegalStateException, so a view still
		// attached is removed from this container first.
		if(views.get(position) != null && views.get(position).getParent() != null){
			((ViewPager) container).removeView(views.get(position));
		}
		((ViewPager) container).addView(views.get(position));
		return views.get(position);  
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {

		// instantiateItem returns the view itself, so pages match by identity.
		return arg0 == arg1;
	}		
}
