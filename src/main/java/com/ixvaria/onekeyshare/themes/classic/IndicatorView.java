/*
 * Draws a white strip with a row of dots, one per page, colouring the current page's dot
 * differently; with one page or none the view hides itself instead.
 */
package com.ixvaria.onekeyshare.themes.classic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class IndicatorView extends View {
	private int pageCount;
	private int currentIndex;

	public IndicatorView(Context context) {
		super(context);
	}

	protected void onDraw(Canvas canvas) {
		if (pageCount <= 1) {
			setVisibility(View.GONE);
			return;
		}

		// Radius and gap scale with height against 52 units: at 52px high the radius is 6 and the
		// gap 14, so three dots span 12*3 + 14*2 = 64px.
		float circleR = getHeight() * 6 / 52.0f;
		float circleSpace = getHeight() * 14 / 52.0f;
		float circleTotalWidth = circleR * 2 * pageCount
				+ (pageCount - 1) * circleSpace;
		float lx = (getWidth() - circleTotalWidth) / 2;
		float cy = getHeight() / 2.0f;
		canvas.drawColor(0xffffffff);
		Paint p = new Paint();
		p.setAntiAlias(true);
		for (int i = 0; i < pageCount; i++) {
			if (i == currentIndex) {
				p.setColor(0xff5d71a0);
			}
			else {
				p.setColor(0xffafb1b7);
			}
			// Each centre steps right by one diameter plus one gap.
			canvas.drawCircle(lx + (circleR * 2 + circleSpace) * i, cy, circleR,
					p);
		}
	}

}
