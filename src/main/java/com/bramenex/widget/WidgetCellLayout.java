/*
 * Abstract ViewGroup base that adds nothing beyond the three standard constructors. onDraw only
 * defers to ViewGroup and onLayout is empty, so children stay unpositioned unless a subclass
 * overrides onLayout.
 */
package com.bramenex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

public abstract class WidgetCellLayout extends ViewGroup {

    public WidgetCellLayout(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }


    public WidgetCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public WidgetCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }
}
