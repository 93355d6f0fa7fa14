package com.bramenex.mobilecircle.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * 图片轮播：一组视图左右翻页 (BannerAdapter 首尾相接)，可以每隔几秒自动翻到下一张
 */
public class BannerView extends FrameLayout {
	/** 自动翻页的间隔 */
	private static final long INTERVAL = 3000;
	private final ViewPager viewPager;
	private int count;
	private int firstItem;
	private boolean autoPlay;
	private boolean loopPlay;

	private final Runnable playNext = new Runnable() {
		@Override
		public void run() {
			if (count > 1) {
				int item = viewPager.getCurrentItem() + 1;
				// 不循环时播完最后一张回到第一张
				if (!loopPlay && item >= firstItem + count) {
					item = firstItem;
				}
				viewPager.setCurrentItem(item, true);
			}
			if (autoPlay) {
				postDelayed(this, INTERVAL);
			}
		}
	};

	public BannerView(Context context) {
		this(context, null);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 换上要轮播的视图，从第一张开始
	 */
	public void setViews(List<View> views) {
		count = views.size();
		viewPager.setAdapter(new BannerAdapter(views));
		// 从中间开始，两个方向都能一直翻
		firstItem = count * 1000;
		viewPager.setCurrentItem(firstItem, false);
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
		removeCallbacks(playNext);
		if (autoPlay) {
			postDelayed(playNext, INTERVAL);
		}
	}

	/**
	 * 自动播放时是否一直向后翻 (否则播完最后一张回到第一张)
	 */
	public void setLoopPlay(boolean loopPlay) {
		this.loopPlay = loopPlay;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoPlay) {
			removeCallbacks(playNext);
			postDelayed(playNext, INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(playNext);
		super.onDetachedFromWindow();
	}
}
