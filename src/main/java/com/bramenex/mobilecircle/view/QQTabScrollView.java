/*
 * Shows a row of icon tabs over a RuleViewPager, inflated from tab_view_qq. setTabs fills the row
 * with equal-weight items from tab_item_qq, each showing its normal icon. selectTab swaps the
 * chosen tab to its selected icon, jumps the pager there without animation and reports the index
 * to OnTabSelectListener through a debounced Runnable on the Launcher handler. Page swipes reach
 * selectTab through onPageSelected.
 */
package com.bramenex.mobilecircle.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.sollanix.control.RuleViewPager;

import java.util.ArrayList;

public class QQTabScrollView extends LinearLayout implements View.OnClickListener{	

	private RuleViewPager viewPager;
	private LinearLayout tabContainer;
	private LayoutInflater inflater;

	private ArrayList<ImageView> tabIcons;

	private LinearLayout rootView;
	private Context context;
	
	private int currentPage = 0;

	OnTabSelectListener listener;

	public QQTabScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public QQTabScrollView(Context context) {
		super(context, null);
		this.context = context;
		init();
	}

	private void init() {
		inflater = LayoutInflater.from(getContext());
		initViews();
	}

	private void initViews() {
		super.onFinishInflate();
		rootView = (LinearLayout) inflater.inflate(R.layout.tab_view_qq,
				this, false);
		viewPager = (RuleViewPager) rootView.findViewById(R.id.pager);
		tabContainer = (LinearLayout) rootView.findViewById(R.id.ll_main);
		viewPager.clearAnimation();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				currentPage = position;
				selectTab(position);
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int position) {

			}
		});
		addView(rootView);
		super.onFinishInflate();
	}

	public RuleViewPager getViewPager() {
		return viewPager;
	}
	
	/**
	 * Parallel arrays indexed by tab. selectedIcons must be at least as long as normalIcons,
	 * because selectTab reads selectedIcons[i] for each i in normalIcons.
	 */
	private int [] normalIcons;
	private int [] selectedIcons;

	public void setTabs(int [] normalIcons,int [] selectedIcons) {
		if (tabContainer.getChildCount() > 0) {
			tabContainer.removeAllViews();
		}
		this.normalIcons = normalIcons;
		this.selectedIcons = selectedIcons;
		tabIcons = new ArrayList<ImageView>();
		for (int i = 0; i < normalIcons.length; i++) {
			View view = View.inflate(context,
					R.layout.tab_item_qq, null);
			ImageView imageView  = (ImageView) view.findViewById(R.id.iv_icon);
			imageView.setImageResource(normalIcons[i]);
			// The id is the tab index that onClick passes to selectTab. The whole item view takes
			// the tap, not just the icon.
			view.setId(i);
			view.setOnClickListener(this);
			// Zero width with weight 1 splits the row evenly; four items in 1080 px get 270 px
			// each.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 1;
			tabContainer.addView(view,params);
			tabIcons.add(imageView);
		}
		selectTab(currentPage);
	}

	@SuppressLint("ResourceAsColor")
	protected void selectTab(int tab) {
		if (normalIcons != null) {
			for(int i=0;i<normalIcons.length;i++){
				if(tab == i){
					tabIcons.get(tab).setImageResource(selectedIcons[i]);
					// Passing false jumps straight to the page, so no scroll animation plays when
					// a tab is tapped.
					viewPager.setCurrentItem(i,false);
				}else{
					tabIcons.get(i).setImageResource(normalIcons[i]);
				}
			}
		}
		selectedIndex = tab;
		// Any pending report is replaced. The first selection is posted at once and later ones
		// after 400 ms, so quick taps on 1 and then 3 report only 3.
		Launcher.getInstance(getContext()).getHandler().removeCallbacks(selectRunnable);
		if(firstSelect){
			firstSelect = false;
			Launcher.getInstance(getContext()).getHandler().post(selectRunnable);
		}else{
        	Launcher.getInstance(getContext()).getHandler().postDelayed(selectRunnable, 400);	
		}
	}

	int selectedIndex;	

	@Override
	public void onClick(View v) {
		selectTab(v.getId());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Launcher.getInstance(getContext()).getHandler().removeCallbacks(selectRunnable);		
		// Clears the listener too, so a reattached view reports nothing until
		// setOnTabSelectListener is called again.
		setOnTabSelectListener(null);
	}
	
	Runnable selectRunnable = new Runnable(){
		@Override
		public void run(){
			if (listener != null){
				listener.onTabSelected(selectedIndex);
			}
			// Removes any other queued copy, so one selection gives one callback.
			Launcher.getInstance(getContext()).getHandler().removeCallbacks(this);
		}
	};

	private boolean firstSelect = true;
	
	public interface OnTabSelectListener {
		public void onTabSelected(int tab);
	}
	
	public void setOnTabSelectListener(OnTabSelectListener listener){
		this.listener = listener;
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
	}
}
