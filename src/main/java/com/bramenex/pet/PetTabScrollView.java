/*
 * A tab bar over a RuleViewPager with a sliding indicator, which reports the chosen tab to a
 * listener after a short delay. The constructors inflate the layout and hook up the pager. setTabs
 * must run next, since it finds the indicator and builds the tab views that selectTab and the
 * pager callbacks use. Tab clicks and page changes both go through selectTab, which recolors the
 * tabs, moves the pager and schedules scrollRunnable on the Launcher handler.
 */
package com.bramenex.pet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.RuleViewPager;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;

public class PetTabScrollView extends LinearLayout implements android.view.View.OnClickListener{
	private FrameLayout 		rootView;			/* 根布局 */
	private ArrayList<TextView> tabViews;
	private int 				currentIndex = 0;		/* 当前页面索引 */
	private LinearLayout		tabContainer;
	private RuleViewPager   	viewPager;
	private View 				line;
	private ImageView 			movingImage;
	private LinearLayout 		indicator;
	private int 				tabWidth;			/* 每个tab宽度 */
	/**
	 * Static, so every instance shares it; setTabs overwrites it with its own tab count.
	 */
	private static int 			tabCount = 3;		/* tab个数  */
	private String[] 			tabTitles;
	private Context 			context;
	private LayoutInflater      inflater;
	private RelativeLayout		topBar;

	public PetTabScrollView(Context context) {
		super(context, null);
		this.context = context;
		initFields();
	}

	public PetTabScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initFields();
	}

	private void initFields() {
		inflater = LayoutInflater.from(getContext());
		inflateLayout();
	}

	/**
	 * 初始化控件
	 */
	private void inflateLayout() {
		super.onFinishInflate();
		// Inflated with attachToRoot false, then added by addView below once its children are set
		// up.
		rootView = (FrameLayout) inflater.inflate(R.layout.pet_tab_view , this, false);

		viewPager = (RuleViewPager) rootView.findViewById(R.id.pager);
		tabContainer = (LinearLayout) rootView.findViewById(R.id.ll_main);

		line = rootView.findViewById(R.id.line);

		topBar = (RelativeLayout) rootView.findViewById(R.id.rl_top);
		AppIntents.setViewSize(topBar, ViewGroup.LayoutParams.MATCH_PARENT, Setting.size70);

		movingImage = (ImageView) rootView.findViewById(R.id.moveing_image);
		AppIntents.setViewSize(movingImage, Setting.scaleSmall(55), Setting.size3);

		FrameLayout.LayoutParams mainlayoutParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
		mainlayoutParams.gravity = Gravity.TOP;
		mainlayoutParams.bottomMargin = Setting.size70;
		mainlayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		viewPager.setLayoutParams(mainlayoutParams);
		viewPager.clearAnimation();

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onPageSelected(int index) {
				// Swipes arrive here too, so a swipe selects its tab the same way a click does.
				currentIndex = index;
				selectTab(index);
			}

			@SuppressLint("NewApi")
			@Override
			public void onPageScrolled(int index, float args, int position) {
				// The indicator follows the finger: with tabWidth 240, halfway from page 1 to page
				// 2 it sits at 1.5 * 240 = 360 px. indicator stays null until setTabs runs.
				ViewCompat.setTranslationX(indicator, (index + args) * tabWidth);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		this.addView(rootView);
		line.bringToFront();
		super.onFinishInflate();
	}

	private boolean firstSelect = true;

	int selectedIndex;
	/**
	 * Reports selectedIndex as it stands when the runnable runs, so of several quick selections
	 * only the last is reported. removeCallbacks then drops any other pending posting of this
	 * runnable.
	 */
	Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onTabSelected(selectedIndex);
			}
			Launcher.getInstance(getContext()).getHandler().removeCallbacks(this);
		}
	};

	@Override
	public void onClick(View view) {
		selectTab(view.getId());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops a pending report so the listener is not called after the view leaves the window.
		Launcher.getInstance(getContext()).getHandler().removeCallbacks(scrollRunnable);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
	}

	/**
	 * 将指示器移到当前页面的位置
	 */
	public void updateIndicator(){
		// Snaps the indicator to the current page: page 2 with tabWidth 240 puts it at 480.
		ViewCompat.setTranslationX(indicator, viewPager.getCurrentItem() * tabWidth);
	}

	public RuleViewPager getViewPager() {
		return viewPager;
	}
	
	public void setTabs(String[] tabsText, final int width) {
		tabCount = tabsText.length;
		// Integer division: width 720 with 3 tabs gives 240, and width 721 also gives 240, leaving
		// the extra pixel unused.
		tabWidth = width / tabCount;
		if (indicator == null) {
			indicator = (LinearLayout) rootView.findViewById(R.id.rl_moveing_image);
		}

		RelativeLayout.LayoutParams indicatorLl = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
		indicatorLl.width = tabWidth;
		indicatorLl.height = Setting.scaleSmall(3);
		indicatorLl.setMargins(0, 0, 0, 0);
		indicator.setLayoutParams(indicatorLl);

		if (tabContainer.getChildCount() > 0) {
			tabContainer.removeAllViews();
		}
		tabTitles = tabsText;
		tabViews = new ArrayList<TextView>();
		TextView tabChild;
		for (int i = 0 ; i < tabsText.length; i++) {
			tabChild = (TextView) View.inflate(context, R.layout.textview, null);
			tabChild.setText(tabsText[i]);
			tabChild.setWidth(tabWidth);
			tabChild.setGravity(Gravity.CENTER);
			// The index doubles as the view id, so onClick can pass view.getId() straight to
			// selectTab.
			tabChild.setId(i);
			tabChild.setOnClickListener(this);
			// Every tab except the last gets a divider drawable on its right.
			if (i != tabsText.length - 1) {
				tabChild.setCompoundDrawables(null, null, AppIntents.getScaledDrawable(getContext(), R.drawable.bg_line_normal, Setting.size2, Setting.size70), null);
			}
			tabChild.setTextSize(Setting.scaleMedium(16));
			tabViews.add(tabChild);
			tabContainer.addView(tabChild);
		}
		// Reapplies the current selection to the new tab views and schedules a report.
		selectTab(currentIndex);
	}

	@SuppressLint("ResourceAsColor")
	protected void selectTab(int index) {
		// Before setTabs nothing is recolored, but the index is still stored and reported. An
		// index with no tab turns every tab gray.
		if (tabTitles != null) {
			for (int i = 0; i < tabTitles.length; i++) {
				if (index == i) {
					tabViews.get(index).setTextColor(context.getResources().getColor(R.color.red));
					viewPager.setCurrentItem(i);
				} else {
					tabViews.get(i).setTextColor(Color.parseColor("#666666"));
				}
			}
		}
		selectedIndex = index;
		Launcher.getInstance(getContext()).getHandler().removeCallbacks(scrollRunnable);
		// The first selection is reported at once. Later ones wait 400 ms, and each new selection
		// restarts that wait.
		if (firstSelect) {
			firstSelect = false;
			Launcher.getInstance(getContext()).getHandler().post(scrollRunnable);
		} else {
			Launcher.getInstance(getContext()).getHandler().postDelayed(scrollRunnable, 400);
		}
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		this.listener = listener;
	}

	OnTabSelectedListener listener;

	public interface OnTabSelectedListener {
		public void onTabSelected(int index);
	}
}
