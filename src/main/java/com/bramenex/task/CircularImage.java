/*
 * Supplies MaskedImage with a mask: an opaque black, anti-aliased oval that fills the view's
 * bounds, which is a circle when the view is square.
 */
package com.bramenex.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircularImage extends MaskedImage {
	public CircularImage(Context context) {

		super(context);
	 
	}


	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Bitmap createMask() {
		// Width and height are read at call time, so the view must already be laid out;
		// Bitmap.createBitmap throws when either size is zero.
		Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mask);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setColor(0xff000000);

		float width = (float) getWidth();
		float height = (float) getHeight();
		RectF oval = new RectF(0, 0, width, height);
		canvas.drawOval(oval, paint);

		return mask;
	}
}
