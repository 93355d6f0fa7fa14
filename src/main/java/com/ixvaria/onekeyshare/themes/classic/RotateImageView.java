/*
 * An ImageView whose drawing is turned about its centre by the angle passed to setRotation, which
 * also repaints at once.
 */
package com.ixvaria.onekeyshare.themes.classic;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

public class RotateImageView extends ImageView {
	private float rotation;

	public RotateImageView(Context context) {
		super(context);
	}

	protected void onDraw(Canvas canvas) {
		canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
		super.onDraw(canvas);
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
		invalidate();
	}
}
