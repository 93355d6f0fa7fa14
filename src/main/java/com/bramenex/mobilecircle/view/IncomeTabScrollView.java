/*
 * Shows a row of text tabs over a RuleViewPager, with an indicator bar that slides under them, all
 * inflated from income_tab_view. setTabs creates one centred TextView per title, gives each an
 * equal share of the given width and makes the bar one tab wide. Pager callbacks then slide the
 * bar and recolour the titles. Taps and page selections both go through selectTab, which
 * highlights the title, moves the pager and reports the index to OnTabSelectListener through a
 * Runnable posted on the Launcher handler. setTabs must run before the bar can move.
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

@SuppressLint("NewApi")
public class IncomeTabScrollView extends LinearLayout implements View.OnClickListener{	

	/**
	 * Static, so every instance shares it. It holds the title count from the last setTabs call on
	 * any instance and is the divisor in setTotalWidth.
	 */
	private static int tabCount = 2;
	private RuleViewPager viewPager;
	private RelativeLayout topLayout;
	private LinearLayout tabContainer;
	private ImageView movingImage;
	private LinearLayout indicatorLayout;
	private LayoutInflater inflater;
	/**
	 * Pixel width of one tab. The page index times tabWidth gives the bar's x offset.
	 */
	private int tabWidth;

	private String[] titles;
	private ArrayList<TextView> tabViews;
	private LinearLayout rootView;
	private Context context;
	
	private int currentPage = 0;

	OnTabSelectListener listener;

	public IncomeTabScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public IncomeTabScrollView(Context context) {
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
		rootView = (LinearLayout) inflater.inflate(R.layout.income_tab_view,
				this, false);
		viewPager = (RuleViewPager) rootView.findViewById(R.id.pager);
		tabContainer = (LinearLayout) rootView.findViewById(R.id.ll_main);
		topLayout = (RelativeLayout)rootView.findViewById(R.id.rl_top);
		AppIntents.setViewSize(topLayout, -1, Setting.size75+Setting.size3);
		
		movingImage = (ImageView) rootView.findViewById(R.id.moveing_image);
		MobileCircleWindow2.applyStyle(movingImage, 0, 80, 2, new int[]{0,0,0,0}, new int[]{0,0,0,0});
		viewPager.clearAnimation();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				currentPage = position;
				selectTab(position);
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Slides the bar along with the swipe. Position 0, offset 0.5 and tabWidth 360 put
				// it at 180 px, half way to the second tab.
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
		// Does nothing until setTabs has looked up the bar. Otherwise it snaps the bar to the
		// current item; item 2 at tabWidth 360 gives 720 px.
		if(indicatorLayout!=null){
			ViewCompat.setTranslationX(indicatorLayout, viewPager.getCurrentItem() * tabWidth);
		}
	}

	public RuleViewPager getViewPager() {
		return viewPager;
	}
	
	public void setTotalWidth(int width){
		tabWidth = width/tabCount;
	}

	/**
	 * @param width 总宽度
	 */
	public void setTabs(final String[] titles, int width) {
		tabCount = titles.length;
		// Integer division rounds down, so 1000 px over 3 titles gives 333 px each with 1 px left
		// over. An empty titles array divides by zero and throws ArithmeticException.
		tabWidth = width/tabCount;
		if(indicatorLayout==null){
			indicatorLayout = (LinearLayout)rootView.findViewById(R.id.rl_moveing_image);
		}
		// This cast needs the bar's parent to be a RelativeLayout. The bar's width becomes one tab
		// and its margins are reset.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicatorLayout.getLayoutParams();
		layoutParams.width = tabWidth;
		layoutParams.height = Setting.scaleSmall(3);
		layoutParams.setMargins(0, 0, 0, 0);
		indicatorLayout.setLayoutParams(layoutParams);
		// Removing the old titles lets setTabs be called again to replace the tabs instead of
		// appending to them.
		if (tabContainer.getChildCount() > 0) {
			tabContainer.removeAllViews();
		}
		this.titles = titles;
		tabViews = new ArrayList<TextView>();
		for (int i = 0; i < titles.length; i++) {
			TextView view = (TextView) TextView.inflate(context,
					R.layout.textview, null);
			view.setText(titles[i]);
			view.setTextColor(Color.parseColor("#3e3e3e"));
			view.setWidth(tabWidth);
			view.setGravity(Gravity.CENTER);
			// The tab index doubles as the view id, which onClick reads back as the tab to select.
			view.setId(i);
			view.setOnClickListener(this);
			view.setTextSize(Setting.scaleMedium(16));
			tabViews.add(view);
			tabContainer.addView(view);
		}
		selectTab(currentPage);
	}
	
	/**
	 * Repeats selectTab's steps as a public entry point. An index outside the titles highlights no
	 * title and leaves the pager alone, yet it is still reported.
	 */
	public void switchTab(int position){
		if (titles != null) {
			for(int i=0;i<titles.length;i++){
				if(position == i){
					tabViews.get(position).setTextColor(Color.parseColor("#f9514e"));
					viewPager.setCurrentItem(position);
				}else{
					tabViews.get(i).setTextColor(Color.parseColor("#3e3e3e"));
				}
			}
		}
		selectedIndex = position;
		Launcher.getInstance(getContext()).getHandler().removeCallbacks(selectRunnable);
		if(firstSelect){
			firstSelect = false;
			Launcher.getInstance(getContext()).getHandler().post(selectRunnable);
		}else{
        	Launcher.getInstance(getContext()).getHandler().postDelayed(selectRunnable, 400);	
		}
	}

	int selectedIndex;	
	
	/**
	 * If setCurrentItem fires onPageSelected, this method runs a second time with the same index.
	 * The pending report is removed before each repost, so the listener still hears it once.
	 */
	@SuppressLint("ResourceAsColor")
	protected void selectTab(int tab) {
		if (titles != null) {
			for(int i=0;i<titles.length;i++){
				if(tab == i){
					tabViews.get(tab).setTextColor(Color.parseColor("#f9514e"));
					viewPager.setCurrentItem(i);
				}else{
					tabViews.get(i).setTextColor(Color.parseColor("#3e3e3e"));
				}
			}
		}
		selectedIndex = tab;
		// Debounce: any pending report is dropped. The very first selection is posted for the next
		// handler turn, and later ones wait 400 ms, so tapping tab 1 and then tab 2 within 400 ms
		// reports only 2.
		Launcher.getInstance(getContext()).getHandler().removeCallbacks(selectRunnable);
		if(firstSelect){
			firstSelect = false;
			Launcher.getInstance(getContext()).getHandler().post(selectRunnable);
		}else{
        	Launcher.getInstance(getContext()).getHandler().postDelayed(selectRunnable, 400);	
		}
	}

	@Override
	public void onClick(View v) {
		selectTab(v.getId());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels a pending report so the listener is not called after the view detaches. The
		// listener reference itself is kept.
		Launcher.getInstance(getContext()).getHandler().removeCallbacks(selectRunnable);		
	}
	
	Runnable selectRunnable = new Runnable(){
		@Override
		public void run(){
			if (listener != null){
				listener.onTabSelected(selectedIndex);
			}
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
