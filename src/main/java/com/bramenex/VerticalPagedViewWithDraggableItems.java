/*
 * A GridView that measures itself to the full height of its content, and opens the system app
 * details page for the app tagged on a long-pressed item.
 */
package com.bramenex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.SystemInfo;

public class VerticalPagedViewWithDraggableItems extends GridView implements View.OnLongClickListener, View.OnTouchListener {

	private Context hostContext;
	public VerticalPagedViewWithDraggableItems(Context context) {
		this(context,null);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so MAX_VALUE >> 2 is the largest size
		// that fits; with AT_MOST the grid reports the height of every row, so an enclosing scroll
		// view does the scrolling.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	/**
	 * 构造函数
	 */
	public VerticalPagedViewWithDraggableItems(Context context, AttributeSet attrs) {
		this(context, attrs,0);
		// The three-argument constructor already sets hostContext, so this assignment repeats it.
		this.hostContext= context;
	}

	public VerticalPagedViewWithDraggableItems(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.hostContext= context;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	@Override
	public boolean onLongClick(View v) {
		// The item's tag must be a SystemInfo.PInfo; any other tag throws ClassCastException, and
		// no tag throws NullPointerException at pname.
		SystemInfo.PInfo application=(SystemInfo.PInfo)v.getTag();
		Setting.openAppDetails(hostContext, application.pname);
		return true;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the touch go on to normal handling.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}


}
