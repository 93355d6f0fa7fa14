/*
 * A ListView that records whether it is in the middle of measuring: onMeasure sets the flag before
 * delegating to ListView, and onLayout clears it, so isMeasuring reports true from a measure pass
 * until the next layout pass.
 */
package com.bramenex.download;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewEX extends ListView {
    // True between a measure pass and the following layout pass
    private boolean measuring = false;

    public ListViewEX(Context context) {
        super(context);
    }

    public boolean isMeasuring() {
        return this.measuring;
    }

    public ListViewEX(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListViewEX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        setMeasuring(false);
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuring(true);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Callers can set the flag too, but the next onMeasure or onLayout overwrites their value.
     */
    public void setMeasuring(boolean measuring) {
        this.measuring = measuring;
    }
}
