/*
 * Keeps the state of a scroll: startScroll clears the finished flag and records the target
 * position and duration, and abortScroll sets the flag again for isFinished to report. easeOut is
 * a curve that rises linearly with exponential damping, scaled so that it reaches exactly 1 at t =
 * 1.
 */
package com.bramenex.launcher;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

class Scroller2 {

	private boolean finished;

	private int duration;

	private float stiffness;

	private float normalization;

	private int finalX;

	private int finalY;

	Scroller2(Context context, Interpolator interpolator) {
		finished = true;

		float density = context.getResources().getDisplayMetrics().density;

		ViewConfiguration.getScrollFriction();
	}

	void abortScroll() {
		finished = true;
	}

	public final boolean isFinished() {
		return finished;
	}

	@SuppressWarnings("unused")
	public void setInterpolator(Interpolator interpolator) {
	}

	void startScroll(int startX, int startY, int dx, int dy, int duration) {
		finished = false;
		this.duration = duration;

		AnimationUtils.currentAnimationTimeMillis();

		finalX = startX + dx;
		finalY = startY + dy;

		stiffness = 8.0f;
		// Reset to 1 first because easeOut multiplies by normalization, so the raw end value must
		// be measured without the old factor. With stiffness 8, easeOut(1) comes out near 0.99942,
		// giving a factor near 1.00058.
		normalization = 1.0f;

		// normalize so that easeOut(1) = 1
		normalization = 1.0f / easeOut(1.0f);
	}

	private float easeOut(float t) {
		float value = t * stiffness;
		// Both branches give about 0.3679 when value is 1, since 0.632120558 is 1 - 1/e and
		// 0.367879441 is 1/e, so the curve is continuous where the branches meet.
		if (value < 1.0f)
			value = value - (1.0f - (float) Math.exp(-value));
		else
			value = (1.0f - (float) Math.exp(1.0f - value)) * 0.632120558f
					+ 0.367879441f;

		return value * normalization;
	}
}
