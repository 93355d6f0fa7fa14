/*
 * FrameLayout that lets a package-visible touch listener see every touch event before normal
 * dispatch.
 */
package com.bramenex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MyFrameLayout extends FrameLayout {
    View.OnTouchListener touchListener;

    public MyFrameLayout(Context context) {
        super(context);
    }

    public MyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            // The listener's return value is ignored, so it can watch events but never consume
            // them; children still receive each one.
            touchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
