/*
 * Image view that draws its drawable rotated by angle degrees around a pivot, and measures itself
 * as the bounding box of the rotated drawable. setAngle stores the angle and requests a redraw.
 * The pivot defaults to the view's centre on the first draw, and the anti-aliasing filter is
 * created on the first measure.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.sollanix.control.MyImageView;

/**
 * ImageView的旋转控件，可设置角度
 *
 */
@SuppressWarnings("deprecation")
public class RotateImageView extends MyImageView {

	private int angle;
	private PaintFlagsDrawFilter drawFilter = null;
	private int pivotX = 0;
	private int pivotY = 0;

	public RotateImageView(Context context) {
		super(context);
	}

	/**
	 * 设置旋转角度
	 * 
	 * @param angle
	 *            旋转的角度
	 */
	public void setAngle(int angle) {
		this.angle = angle;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.setDrawFilter(drawFilter);

		// Zero means unset; once a nonzero pivot is set it is kept, even if the view later changes
		// size.
		if (pivotX == 0)
			pivotX = getWidth() / 2;
		if (pivotY == 0)
			pivotY = getHeight() / 2;

		// The angle is reduced modulo 360, e.g. 450 draws as 90.
		canvas.rotate(angle % 360, pivotX, pivotY);
		getDrawable().draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int drawableWidth = getDrawable().getIntrinsicWidth();
		int drawableHeight = getDrawable().getIntrinsicHeight();

		// 旋转后的宽
		double rAngle = Math.toRadians(angle);
		// For a 100 by 50 drawable at 90 degrees this gives width 50 and height 100; at 45 degrees
		// both come to about 106 after truncation.
		int width = (int) (Math.abs(drawableWidth * Math.cos(rAngle))
				+ Math.abs(drawableHeight * Math.sin(rAngle)));
		// 旋转后的高
		int height = (int) (Math.abs(drawableWidth * Math.sin(rAngle))
				+ Math.abs(drawableHeight * Math.cos(rAngle)));
		if (drawFilter == null)
			drawFilter = new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		setMeasuredDimension(width, height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
