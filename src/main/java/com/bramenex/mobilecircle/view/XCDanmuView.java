package com.bramenex.mobilecircle.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 弹幕：别人领到的奖励 ("昵称 获得了 N 金币") 一条条从右向左飘过，轮流播放
 */
public class XCDanmuView extends RelativeLayout {
	/** 两条弹幕之间的间隔和一条飘过的时间 */
	private static final long INTERVAL = 1500;
	private static final long DURATION = 6000;
	/** 弹幕的行数 */
	private static final int ROWS = 3;

	private List<String[]> danmuList = new ArrayList<String[]>();
	private final Random random = new Random();
	private int nextIndex;
	private boolean running;

	private final Runnable showNext = new Runnable() {
		@Override
		public void run() {
			if (!running || danmuList.isEmpty()) {
				return;
			}
			String[] item = danmuList.get(nextIndex % danmuList.size());
			nextIndex++;
			showItem(getContext().getString(R.string.danmu_reward, item[0], item[1]));
			postDelayed(this, INTERVAL);
		}
	};

	public XCDanmuView(Context context) {
		this(context, null);
	}

	public XCDanmuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param danmuList 每条为 {昵称, 金币数}
	 */
	public void setDanmuList(List<String[]> danmuList) {
		this.danmuList = danmuList;
		nextIndex = 0;
	}

	public void start() {
		if (!running) {
			running = true;
			post(showNext);
		}
	}

	public void stop() {
		running = false;
		removeCallbacks(showNext);
		removeAllViews();
	}

	private void showItem(String text) {
		final TextView textView = new TextView(getContext());
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		textView.setSingleLine();
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = getHeight() / ROWS * random.nextInt(ROWS);
		addView(textView, params);
		textView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		ObjectAnimator animator = ObjectAnimator.ofFloat(textView, "translationX", getWidth(), -textView.getMeasuredWidth());
		animator.setDuration(DURATION);
		animator.setInterpolator(new LinearInterpolator());
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				removeView(textView);
			}
		});
		animator.start();
	}
}
