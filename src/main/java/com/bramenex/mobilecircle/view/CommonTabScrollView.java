/*
 * Tab strip over a RuleViewPager with a sliding indicator bar under the titles. setTabs builds one
 * clickable TextView per title, using each tab's index as its view id, and sizes the indicator to
 * one tab width. Taps and swipes both go through setSelectedPage, which recolours the titles,
 * moves the pager and schedules scrollRunnable on the Launcher handler to report the index to the
 * OnTabSelectListener. Pending reports are cancelled before each new one and on detach, so only
 * the latest selection is delivered.
 */
package com.bramenex.mobilecircle.view;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.MobileCircleWindow2;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.RuleViewPager;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;

public class CommonTabScrollView extends LinearLayout implements View.OnClickListener
{
	private int tabCount = 3;

	private LayoutInflater inflater;

	private int tabWidth;

	private LinearLayout indicatorLayout;

	private ArrayList<TextView> tabViews;

	private RuleViewPager viewPager;

	private LinearLayout contentView;

	private String[] tabTitles;

	private ImageView indicatorImage;

	private LinearLayout tabContainer;

	private RelativeLayout topBar;

	private View line;

	OnTabSelectListener listener;

	/**
	 * Last page the pager reported; setTabs re-applies it so rebuilding tabs keeps the selection.
	 */
	private int currentPage = 0;

	/**
	 * Only the first selection is reported immediately; later ones wait 400 ms.
	 */
	private boolean firstSelect = true;

	private Context context;

	/**
	 * Index delivered to the listener when scrollRunnable runs.
	 */
	int selectedIndex;

	public CommonTabScrollView(Context context)
	{
		super(context, null);
		this.context = context;
		init();
	}

	public CommonTabScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init()
	{
		inflater = LayoutInflater.from(getContext());
		initViews();
	}

	private void initViews()
	{
		super.onFinishInflate();

		contentView = (LinearLayout) inflater.inflate(R.layout.common_tab_view, this, false);

		viewPager = (RuleViewPager) contentView.findViewById(R.id.pager);

		tabContainer = (LinearLayout) contentView.findViewById(R.id.ll_main);

		line = contentView.findViewById(R.id.line);

		topBar = (RelativeLayout) contentView.findViewById(R.id.rl_top);

		AppIntents.setViewSize(topBar, LayoutParams.MATCH_PARENT, Setting.size75 + Setting.size3);

		AppIntents.setViewSize(line, LayoutParams.MATCH_PARENT, Setting.size5);

		indicatorImage = (ImageView) contentView.findViewById(R.id.moveing_image);
		MobileCircleWindow2.applyStyle(indicatorImage, 0, 55, 3, new int[] { 0, 0, 0, 0 }, new int[] { 0, 0, 0, 0 });

		viewPager.clearAnimation();

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// The indicator follows the finger: e.g. tabWidth 360, position 1 and offset 0.5
				// give a translation of 540 px. indicatorLayout is found in setTabs, so tabs must
				// be set before the pager scrolls.
				ViewCompat.setTranslationX(indicatorLayout, (position + positionOffset) * tabWidth);
			}

			@SuppressLint("NewApi")
			@Override
			public void onPageSelected(int position)
			{
				currentPage = position;
				setSelectedPage(currentPage);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});

		addView(contentView);

		super.onFinishInflate();
	}

	@Override
	public void onClick(View v)
	{
		// Tab ids are their indexes, set in setTabs, so the id selects the page.
		setSelectedPage(v.getId());
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		Launcher.getInstance(getContext()).getHandler().removeCallbacks(scrollRunnable);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		super.setLayoutParams(params);
	}

	public void updateIndicator()
	{
		// indicatorLayout is null until setTabs runs, so this does nothing before then.
		if (indicatorLayout != null)
		{
			ViewCompat.setTranslationX(indicatorLayout, viewPager.getCurrentItem() * tabWidth);
		}
	}

	public RuleViewPager getViewPager()
	{
		return viewPager;
	}

	/**
	 * Divides by the current tabCount, which is 3 until setTabs changes it.
	 */
	public void setTabWidth(int w)
	{
		tabWidth = w / tabCount;
	}

	public void setTabs(String[] tabs, int width)
	{
		tabCount = tabs.length;
		// Integer division; e.g. width 1000 with 3 tabs gives 333, leaving 1 px unused.
		tabWidth = width / tabCount;

		if (indicatorLayout == null)
		{
			indicatorLayout = (LinearLayout) contentView.findViewById(R.id.rl_moveing_image);
		}

		// The indicator's parent is a RelativeLayout; it is resized to one tab wide and a scaled 3
		// px tall.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) indicatorLayout.getLayoutParams();

		lp.width = tabWidth;
		lp.height = Setting.scaleSmall(3);
		lp.setMargins(0, 0, 0, 0);
		indicatorLayout.setLayoutParams(lp);

		if (tabContainer.getChildCount() > 0)
		{
			tabContainer.removeAllViews();
		}

		this.tabTitles = tabs;
		this.tabViews = new ArrayList<TextView>();

		for (int i = 0; i < tabs.length; i++)
		{
			TextView textView = (TextView) View.inflate(context, R.layout.textview, null);
			textView.setText(tabs[i]);
			textView.setWidth(tabWidth);
			textView.setGravity(Gravity.CENTER);
			textView.setId(i);
			textView.setOnClickListener(this);

			// Every tab but the last gets a divider drawable on its right edge.
			if (i != tabs.length - 1)
			{
				textView.setCompoundDrawables(null, null, AppIntents.getScaledDrawable(getContext(),
						R.drawable.bg_line_normal, Setting.size2, Setting.size70), null);
			}

			textView.setTextSize(Setting.scaleMedium(16));
			tabViews.add(textView);
			tabContainer.addView(textView);
		}

		setSelectedPage(currentPage);
	}

	/**
	 * Uses different colours from setSelectedPage and leaves selectedIndex unchanged, so the
	 * scheduled report carries whatever selectedIndex holds when it runs.
	 */
	public void selectTab(int index)
	{
		if (tabTitles != null)
		{
			for (int i = 0; i < tabTitles.length; i++)
			{
				if (index == i)
				{
					tabViews.get(index).setTextColor(Color.parseColor("#f9514e"));
					viewPager.setCurrentItem(index);
				} else tabViews.get(i).setTextColor(Color.parseColor("#3e3e3e"));
			}
		}

		Launcher.getInstance(getContext()).getHandler().removeCallbacks(scrollRunnable);
		if (firstSelect)
		{
			firstSelect = false;
			Launcher.getInstance(getContext()).getHandler().post(scrollRunnable);
		} else
		{
			Launcher.getInstance(getContext()).getHandler().postDelayed(scrollRunnable, 400);
		}
	}

	@SuppressLint("ResourceAsColor") 
	protected void setSelectedPage(int page)
	{
		// A page outside the tab range leaves every title grey but is still stored as
		// selectedIndex.
		if (tabTitles != null)
		{
			for (int i = 0; i < tabTitles.length; i++)
			{
				if (page == i)
				{
					tabViews.get(page).setTextColor(context.getResources().getColor(R.color.red));

					viewPager.setCurrentItem(i);
				} else
				{
					tabViews.get(i).setTextColor(Color.parseColor("#666666"));
				}
			}
		}
		this.selectedIndex = page;

		Launcher.getInstance(getContext()).getHandler().removeCallbacks(scrollRunnable);
		if (firstSelect)
		{
			firstSelect = false;
			Launcher.getInstance(getContext()).getHandler().post(scrollRunnable);
		} else
		{
			Launcher.getInstance(getContext()).getHandler().postDelayed(scrollRunnable, 400);
		}
	}

	public void setOnTabSelectListener(OnTabSelectListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Runs on the Launcher handler; the removeCallbacks at the end clears any duplicate post of
	 * itself still queued.
	 */
	Runnable scrollRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (listener != null)
			{
				listener.onTabSelected(selectedIndex);
			}
			Launcher.getInstance(getContext()).getHandler().removeCallbacks(this);
		}
	};

	public interface OnTabSelectListener
	{
		void onTabSelected(int position);
	}
}
