/*
 * Shows text tabs over a RuleViewPager with a sliding indicator, inflated from tab_view_theme and
 * styled through MobileCircleWindow2. setTabs creates equal-width title views and makes the
 * indicator one tab wide, and swipes slide it via onPageScrolled. Taps and page selections go
 * through selectTab, which colours the chosen title, moves the pager and reports the index to
 * OnTabSelectListener through a debounced Runnable on the Launcher handler. setTabs must run
 * before updateIndicator or any swipe, because the indicator is looked up there.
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
import com.sollanix.control.RuleViewPager;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class TabScrollView extends LinearLayout implements View.OnClickListener{	

	/**
	 * Static and shared by all instances. setTabs overwrites it before dividing, so this class
	 * never reads the initial 3.
	 */
	private static int tabCount = 3;
	private RuleViewPager viewPager;
	private RelativeLayout topLayout;
	private LinearLayout tabContainer;
	private ImageView movingImage;
	private LinearLayout indicatorLayout;
	private LayoutInflater inflater;
	private int tabWidth;

	private String[] titles;
	private ArrayList<TextView> tabViews;
	private LinearLayout rootView;
	private Context context;
	
	private int currentPage = 0;

	OnTabSelectListener listener;

	public TabScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public TabScrollView(Context context) {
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
		rootView = (LinearLayout) inflater.inflate(R.layout.tab_view_theme,
				this, false);
		viewPager = (RuleViewPager) rootView.findViewById(R.id.pager);
		tabContainer = (LinearLayout) rootView.findViewById(R.id.ll_main);
		topLayout = (RelativeLayout)rootView.findViewById(R.id.rl_top);
		movingImage = (ImageView) rootView.findViewById(R.id.moveing_image);
		MobileCircleWindow2.applyStyle(topLayout, 0, 0, 38, new int[]{0,0,0,0}, new int[]{0,0,0,0});
		MobileCircleWindow2.styleView(tabContainer, 0, 0, 35, new int[]{0,0,0,0}, new int[]{0,3,0,0});
		MobileCircleWindow2.applyStyle(movingImage, 0, 55, 35, new int[]{0,0,0,0}, new int[]{0,0,0,0});
		viewPager.clearAnimation();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				currentPage = position;
				selectTab(position);
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Slides the bar along with the swipe. Position 1, offset 0.25 and tabWidth 240
				// put it at 300 px.
				ViewCompat.setTranslationX(indicatorLayout,
						(position + positionOffset) * tabWidth);
			}

			@Override
			public void onPageScrollStateChanged(int position) {

			}
		});
		addView(rootView);
		super.onFinishInflate();
	}

	public void updateIndicator() {
		// Snaps the bar to the current item; item 2 at tabWidth 240 gives 480 px. indicatorLayout
		// stays null until setTabs runs.
		ViewCompat.setTranslationX(indicatorLayout, viewPager.getCurrentItem() * tabWidth);
	}

	public RuleViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * @param width 总宽度
	 */
	public void setTabs(final String[] titles, int width) {
		tabCount = titles.length;
		// Rounds down, so 720 px over 3 titles gives 240 px per tab. An empty titles array divides
		// by zero and throws ArithmeticException.
		tabWidth = width/tabCount;
		if(indicatorLayout==null){
			indicatorLayout = (LinearLayout)rootView.findViewById(R.id.rl_moveing_image);
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicatorLayout.getLayoutParams();
		layoutParams.width = tabWidth;
		layoutParams.height = Setting.scaleSmall(35);
		int margin = Setting.scaleSmall(3);
		// Height and top margin come from Setting.scaleSmall. The RelativeLayout.LayoutParams cast
		// needs the bar's parent to be a RelativeLayout.
		layoutParams.setMargins(0, margin, 0, 0);
		indicatorLayout.setLayoutParams(layoutParams);
		// Removing the old titles lets a later setTabs replace the tabs instead of appending to
		// them.
		if (tabContainer.getChildCount() > 0) {
			tabContainer.removeAllViews();
		}
		this.titles = titles;
		tabViews = new ArrayList<TextView>();
		for (int i = 0; i < titles.length; i++) {
			TextView view = (TextView) TextView.inflate(context,
					R.layout.textview, null);
			view.setText(titles[i]);
			view.setWidth(tabWidth);
			view.setGravity(Gravity.CENTER);
			// The index is also the view id, which onClick turns back into the tab to select.
			view.setId(i);
			view.setOnClickListener(this);
			view.setTextSize(Setting.scaleMedium(14));
			tabViews.add(view);
			tabContainer.addView(view);
		}
		selectTab(currentPage);
	}

	@Override
	public void onClick(View v) {
		selectTab(v.getId());
	}

	int selectedIndex;	
	
	/**
	 * The selected title takes its colour from a colour resource and the others use a fixed
	 * colour. An index outside the titles highlights nothing and leaves the pager alone, but it is
	 * still reported.
	 */
	@SuppressLint("ResourceAsColor")
	protected void selectTab(int tab) {
		if (titles != null) {
			for(int i=0;i<titles.length;i++){
				if(tab == i){
					tabViews.get(tab).setTextColor(context.getResources().getColor(R.color.color_launcher_blue));
					viewPager.setCurrentItem(i);
				}else{
					tabViews.get(i).setTextColor(Color.parseColor("#666666"));
				}
			}
		}
		selectedIndex = tab;
		
		// Debounce: the pending report is dropped. The first selection posts at once and later
		// ones after 400 ms, so taps on tab 0 and then tab 2 within 400 ms report only 2.
		Launcher.getInstance(getContext()).getHandler().removeCallbacks(selectRunnable);
		if(firstSelect){
			firstSelect = false;
			Launcher.getInstance(getContext()).getHandler().post(selectRunnable);
		}else{
        	Launcher.getInstance(getContext()).getHandler().postDelayed(selectRunnable, 400);	
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Launcher.getInstance(getContext()).getHandler().removeCallbacks(selectRunnable);		
		// Because the listener is cleared here, a reattached view must have it set again.
		setOnTabSelectListener(null);
	}
	
	Runnable selectRunnable = new Runnable(){
		@Override
		public void run(){
			if (listener != null){
				listener.onTabSelected(selectedIndex);
			}
			// Drops any other queued copy, so one selection gives one callback.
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
