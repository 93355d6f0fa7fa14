package com.bramenex.mobilecircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bramenex.mobilecircle.adapter.ChannelListAdapter;

/**
 * 可以拖动排序的频道网格：长按一个格子后拖到别的格子上松开，频道就移到那个位置
 * (ChannelListAdapter.moveItem)。和 OtherGridView 一样把所有的行都量出来，放在滚动的页面里。
 */
public class DragGrid extends GridView {
	private View dragView;
	private int dragPosition = INVALID_POSITION;
	private float downX, downY;

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragPosition = position;
				dragView = view;
				dragView.setAlpha(0.6f);
				return true;
			}
		});
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragView != null || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		if (dragView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// 拖着的格子跟着手指走，并且不让外面的页面滚动
				getParent().requestDisallowInterceptTouchEvent(true);
				dragView.setTranslationX(ev.getX() - downX);
				dragView.setTranslationY(ev.getY() - downY);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int target = pointToPosition((int) ev.getX(), (int) ev.getY());
				dragView.setTranslationX(0);
				dragView.setTranslationY(0);
				dragView.setAlpha(1f);
				dragView = null;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && target != INVALID_POSITION
						&& target != dragPosition && getAdapter() instanceof ChannelListAdapter) {
					((ChannelListAdapter) getAdapter()).moveItem(dragPosition, target);
				}
				dragPosition = INVALID_POSITION;
				break;
		}
		return true;
	}
}
