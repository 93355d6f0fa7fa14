/*
 * Text views that use the app typeface when set; the one-argument form also makes text black at
 * scaled size 14, while the two-argument form ignores its second argument.
 */
package com.sollanix.control;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.sollanix.mobiletool.Setting;

public class CustomTextView extends TextView {
	public CustomTextView(Context context) {
		super(context);
		setTextColor(Color.BLACK);
		setTextSize(Setting.scaleMedium(14));
		if (Setting.customTypeface != null) {
			setTypeface(Setting.customTypeface);
		}
	}

	public CustomTextView(Context context, Object obj) {
		super(context);
		if (Setting.customTypeface != null)
			setTypeface(Setting.customTypeface);
	}
}
