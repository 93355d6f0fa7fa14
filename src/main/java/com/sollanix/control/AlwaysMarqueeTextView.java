/*
 * A TextView that applies the typeface held in Setting.customTypeface when one is set and always
 * reports itself focused, so its marquee scrolling runs without real focus.
 */
package com.sollanix.control;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.sollanix.mobiletool.Setting;

/**
 让TextView能自动滚动。
 */
public class AlwaysMarqueeTextView extends TextView {
    public AlwaysMarqueeTextView(Context context) {
        super(context);
        Typeface customTypeface = Setting.customTypeface;
        if (customTypeface!=null){
            setTypeface(customTypeface);
        }
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
