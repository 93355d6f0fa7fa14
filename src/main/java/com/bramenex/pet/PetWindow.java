/*
 * Hosts a four-page pager under a tab strip: pet detail, income details, pet income and ability
 * rank, each a BaseHolder that supplies a root view. The constructor inflates the layout at the
 * size in the given layout params; then initViews finds the tab strip and its pager, and initPages
 * builds the pages. Selecting a tab calls that page's bindData. When the layout params change, the
 * root view, the tabs and each page's root view are resized to the new width and height, and the
 * indicator is updated.
 */
package com.bramenex.pet;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.adapter.MyPagerAdapter;

import java.util.ArrayList;

public class PetWindow extends SuperWindow {
	private View rootView;
	private ArrayList<View> pageViews;

	/**
	 * Parallel to pageViews: index i holds the holder whose root view is page i, which lets
	 * selectPage map a tab index to its holder.
	 */
	private ArrayList<BaseHolder> pages;

	private MyPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private PetTabScrollView tabScroll;
	private Context context;
	private AbsoluteLayout.LayoutParams layoutParams;

	public PetWindow(Context ctx, AbsoluteLayout.LayoutParams layoutParams) {
		super(ctx);
		this.context = ctx;
		this.setLayoutParams(layoutParams);
		this.layoutParams = layoutParams;

		rootView = View.inflate(ctx, R.layout.view_pet_wnd, null);
		rootView.setLayoutParams(new AbsoluteLayout.LayoutParams(this.layoutParams.width, this.layoutParams.height, 0, 0));
		addView(rootView);
		setClickable(true);
		setFocusable(true);

		initViews();
	}

	/**
	 * item must be a page index from 0 to 3, the pages added by initPages.
	 */
	private void selectPage(int item) {
		pages.get(item).bindData();
	}

	/**
	 * Any exception while building the pages is caught and dropped, and the window keeps whatever
	 * pages were added before it.
	 */
	private void initPages() {
		try {
			String[] tabs = context.getResources().getStringArray(R.array.pet_tabs);
			tabScroll.setTabs(tabs, layoutParams.width);

			BaseHolder petDetail = new PetDetailView(context, layoutParams.width);
			BaseHolder tabDemo = new IncomeDetailTab(context, layoutParams.width);
			BaseHolder tabDemo2 = new PetIncomeTabView(context, layoutParams.width);
			BaseHolder rankDetail = new AbilityRankView(context, layoutParams.width);

			pageViews.add(petDetail.getRootView());
			pageViews.add(tabDemo.getRootView());
			pageViews.add(tabDemo2.getRootView());
			pageViews.add(rankDetail.getRootView());

			pages.add(petDetail);
			pages.add(tabDemo);
			pages.add(tabDemo2);
			pages.add(rankDetail);

			pagerAdapter = new MyPagerAdapter(pageViews);
			viewPager.setAdapter(pagerAdapter);
			tabScroll.setOnTabSelectedListener(new PetTabScrollView.OnTabSelectedListener() {
				@Override
				public void onTabSelected(int item) {
					selectPage(item);
				}
			});
		} catch (Exception ee) {

		}

	}

	private void initViews() {
		tabScroll = (PetTabScrollView) rootView.findViewById(R.id.tab);
		viewPager = tabScroll.getViewPager();

		if (null == pageViews) {
			pageViews = new ArrayList<View>();
		}
		if (null == pages) {
			pages = new ArrayList<>();
		}
		initPages();
	}

	@Override
	public void onRemoved() {
		super.onRemoved();
	}

	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
		super.onLayoutParamsChanged(layoutParams);
		setLayoutParams(layoutParams);
		this.layoutParams = layoutParams;
		rootView.setLayoutParams(new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height, 0, 0));
		if (null != tabScroll) {
			String[] tabs = context.getResources().getStringArray(R.array.pet_tabs);
			tabScroll.setTabs(tabs, layoutParams.width);
		}
		if (null != pages && pages.size() > 0) {
			for (int i = 0; i < pages.size(); i++) {
				BaseHolder p = pages.get(i);
				// Each page's root view gets new ViewPager params with the window's full width and
				// height.
				ViewGroup.LayoutParams lp = new ViewPager.LayoutParams();
				lp.height = layoutParams.height;
				lp.width = layoutParams.width;
				p.getRootView().setLayoutParams(lp);
			}
		}
		tabScroll.updateIndicator();
	}
}
