/*
 * Paints a grey block over the top-right quarter and a white X inside it, with inset and stroke
 * width scaled by strokeScale.
 */
package com.ixvaria.onekeyshare.themes.classic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class XView extends View {
	private float strokeScale;

	public XView(Context context) {
		super(context);
	}

	protected void onDraw(Canvas canvas) {
		int w = getWidth() / 2;
		int h = getHeight() / 2;

		Paint schemeP = new Paint();
		schemeP.setAntiAlias(true);
		schemeP.setColor(0xffa0a0a0);
		canvas.drawRect(w, 0, getWidth(), h, schemeP);

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStrokeWidth(strokeScale * 3);
		p.setColor(0xffffffff);

		float m = 8 * strokeScale;
		// The cross fits a square whose side is half the width: width 100 with scale 1 draws
		// (58,8) to (92,42) and (58,42) to (92,8).
		canvas.drawLine(w + m, m, getWidth() - m, w - m, p);
		canvas.drawLine(w + m, w - m, getWidth() - m, m, p);
	}
}
