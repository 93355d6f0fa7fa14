/*
 * A RelativeLayout that reports every incoming touch event to an optional listener before normal
 * dispatch. When interceptAll is true, it takes over all touches from its children.
 */
package com.bramenex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class CustomToutiaoRelativeLayout extends RelativeLayout {
    View.OnTouchListener touchListener;
    boolean interceptAll = false;

    public CustomToutiaoRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomToutiaoRelativeLayout(Context context) {
        super(context);
    }

    public CustomToutiaoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            // The listener's return value is ignored, and the event is still dispatched to the
            // children as usual.
            touchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!interceptAll) {
            return super.onInterceptTouchEvent(ev);
        }

        // The base call still runs, but returning true diverts the gesture to this layout, and the
        // children receive a cancel event.
        super.onInterceptTouchEvent(ev);
        return true;
    }
}
