package com.sollanix.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that also hands every touch it receives to a TouchListener (taps and long presses on
 * the pages), before paging as usual.
 */
public class RuleViewPager extends ViewPager {

    /** Sees each touch event of the pager. */
    public interface TouchListener {
        void onTouch(MotionEvent ev);
    }

    private TouchListener touchListener;

    public RuleViewPager(Context context) {
        super(context);
    }

    public RuleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
