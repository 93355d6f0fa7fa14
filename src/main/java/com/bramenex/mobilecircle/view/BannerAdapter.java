/*
 * Pager adapter that loops a fixed list of views endlessly by reporting Integer.MAX_VALUE pages
 * and mapping each position to position % count.
 */
package com.bramenex.mobilecircle.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BannerAdapter extends PagerAdapter
{
	private List<View> views;

	/**
	 * Fixed at construction; an empty list makes every position % count throw.
	 */
	private int count;

	public BannerAdapter(List<View> views)
	{
		this.views = views;
		this.count = views.size();
	}

	// Effectively endless paging; positions wrap around the view list.
	@Override
	public int getCount()
	{
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		if (views.size() > 3)
		{
			container.removeView(views.get(position % count));
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{

		// With few views one View can back two positions, e.g. 3 views at positions 1 and 4, so it
		// is detached from any previous parent before being added.
		ViewGroup vp = (ViewGroup) views.get(position % count).getParent();
		if (vp != null)
		{
			vp.removeView(views.get(position % count));
		}
		container.addView(views.get(position % count));

		return views.get(position % count);
	}
}
