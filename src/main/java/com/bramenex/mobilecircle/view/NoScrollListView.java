/*
 * A ListView that measures itself to the height of all its rows, and that allows touch
 * interception again once a finger has moved more than 10 px.
 */
package com.bramenex.mobilecircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class NoScrollListView extends ListView {
	private int downX;
	private int downY;
    public NoScrollListView(Context context) {
        super(context);
    }
 
    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
 
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	int action = ev.getAction();
		int moveX, moveY;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getRawX();
			downY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = (int) ev.getRawX();
			moveY = (int) ev.getRawY();
			// Uses raw screen coordinates, so scrolling the list does not shift them. A down at
			// (100,200) and a move to (105,215) give dy 15 > 10, which allows interception again.
			if (Math.abs(moveX - downX) > 10 || Math.abs(moveY - downY) > 10) {
				requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_UP:
			moveX = (int) ev.getRawX();
			moveY = (int) ev.getRawY();
			if (Math.abs(moveX - downX) > 10 || Math.abs(moveY - downY) > 10) {
				requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
    	return super.dispatchTouchEvent(ev);
    }
 
    /**
     * 重写该方法，达到使ListView适应ScrollView的效果
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MEASURED_SIZE_MASK is the largest size a spec can carry. AT_MOST with it lets ListView
        // measure every row and take its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK
                , MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
