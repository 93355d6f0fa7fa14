/*
 * An ImageView kept square by forcing its height to match its width.
 */
package com.bramenex.mobilecircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareCenterImageView extends ImageView {

	public SquareCenterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareCenterImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareCenterImageView(Context context) {
		super(context);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize takes the spec's size for AT_MOST or EXACTLY and 0 for UNSPECIFIED. That
		// width then becomes an EXACTLY spec for both sides, so a 300 px width yields 300 x 300.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		int childWidthSize = getMeasuredWidth();
		getMeasuredHeight();

		//高度和宽度一样
		heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(
				childWidthSize, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
}
