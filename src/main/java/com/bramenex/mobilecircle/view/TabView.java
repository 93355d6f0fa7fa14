/*
 * A TextView that can draw a small red dot near its top-right corner and caps its width at half of
 * the width it is offered.
 */
package com.bramenex.mobilecircle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bramenex.R;

public class TabView extends TextView {
	int dotPadding;
	public TabView(Context context) {
		super(context, null, R.attr.vpiTabPageIndicatorStyle);
		
        dotPadding = context.getResources().getDimensionPixelSize(R.dimen.padding_6);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
        dotPadding = context.getResources().getDimensionPixelSize(R.dimen.padding_6);
	}

	private boolean showDot = false;

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (showDot) {
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.RED);
			// Positions scale with dotPadding. With 12 px and a 200 px width, the centre is (164,
			// 15) and the radius is 8.
			int centerX = getMeasuredWidth() -  dotPadding *3;
			int centerY = dotPadding *5/4;
			int radius = dotPadding *2/3;
			canvas.drawCircle(centerX, centerY, radius, mPaint);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int max_w = w / 2;
		// Measures again at exactly half the offered width when the first pass comes out wider; a
		// 720 spec with a natural width of 400 becomes 360. A zero spec size skips the cap.
		if (max_w > 0 && getMeasuredWidth() > max_w)
			super.onMeasure(
					MeasureSpec.makeMeasureSpec(max_w, MeasureSpec.EXACTLY),
					heightMeasureSpec);
	}
}
