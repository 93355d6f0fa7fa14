/*
 * A FontedTextView that always reports itself focused. TextView's marquee runs only for focused or
 * selected views, so it scrolls here without real focus.
 */
package com.bramenex.mobilecircle.view;

import android.content.Context;
import android.util.AttributeSet;

import com.sollanix.control.FontedTextView;

public class TextViewMarquee extends FontedTextView {
	public TextViewMarquee(Context context) {
		super(context);
	}

	public TextViewMarquee(Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewMarquee(Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
