package com.sollanix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that sits inside a scroll view: it measures to the height of all its rows, so the
 * scroll view around it scrolls them.
 */
public class GridViewEX extends GridView {

    public GridViewEX(Context context) {
        super(context);
    }

    public GridViewEX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewEX(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
