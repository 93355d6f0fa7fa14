package com.bramenex.mobilecircle.chatface;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bramenex.R;
import com.sollanix.lib.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

/**
 * 表情面板的翻页适配器，每页是一个已建好的表情格子视图
 */
public class ChatViewPagerAdapter extends PagerAdapter implements IconPagerAdapter {
	private ArrayList<View> pageViews;

	public ChatViewPagerAdapter(ArrayList<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public int getIconResId(int index) {
		return R.drawable.fos_common_indicator;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pageViews.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
