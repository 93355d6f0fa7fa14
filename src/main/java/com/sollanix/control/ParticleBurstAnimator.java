/*
 * Animates a burst of coloured dots sampled from a bitmap, drawn by the host view. The constructor
 * samples a 15 by 15 grid of pixel colours and gives each particle a random start near the centre
 * of bounds, plus a velocity, a size and a fade window. The animator runs from 0 to 1.4 over
 * DURATION ms. After start, the view must call drawParticles from onDraw; each call moves every
 * particle to the current value, paints the visible ones and invalidates the view for the next
 * frame.
 */
package com.sollanix.control;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Random;

@SuppressLint("NewApi") public class ParticleBurstAnimator extends ValueAnimator {

	/**
	 * Read by each constructor, so changing it affects only animators built afterwards.
	 */
	public static long DURATION = 1024;
	private static final float SPREAD = ViewUtils.dpToPx(20);
	private static final float MAX_SIZE = ViewUtils.dpToPx(5);
	private static final float MIN_SIZE = ViewUtils.dpToPx(2);
	private static final float MIN_SIZE_SMALL = ViewUtils.dpToPx(1);

	private Paint paint = new Paint();
	private Rect bounds;
	private Particle[] particles;
	private static final Interpolator INTERPOLATOR = new AccelerateInterpolator(0.6f);
	private View view;

	public ParticleBurstAnimator(View view, Bitmap image, Rect bounds) {

		this.bounds = new Rect(bounds);
		particles = new Particle[15 * 15];

		// sample image and turn into particle set
		Random random = new Random(System.currentTimeMillis());
		// Splitting into 17 steps and sampling steps 1 to 15 skips the edges: a 170-pixel-wide
		// image has xStep 10, so columns 10 to 150 are read. Under 17 pixels the step is 0, and
		// every sample comes from pixel 0.
		int xStep = image.getWidth() / (15 + 2);
		int yStep = image.getHeight() / (15 + 2);

		for (int x = 0; x < 15; x++) {
			for (int y = 0; y < 15; y++) {
				particles[y * 15 + x] = createParticle(image.getPixel((x + 1) * xStep, (y + 1) * yStep), random);
			}
		}

		// set view and configure animation
		this.view = view;
		setFloatValues(0.0f, 1.4f);
		setInterpolator(INTERPOLATOR);
		setDuration(DURATION);
	}

	public void start() {
		super.start();
		// invalidate rectangle around sampled bitmap to start
		view.invalidate(bounds);
	}

	private Particle createParticle(int color, Random random) {

		Particle p = new Particle();
		p.color = color;
		p.radius = MIN_SIZE;
		// About one particle in five can grow to MAX_SIZE; the rest have a maxRadius below
		// MIN_SIZE, so they shrink as t grows.
		if (random.nextFloat() < 0.2f) {
			p.maxRadius = MIN_SIZE + (MAX_SIZE - MIN_SIZE) * random.nextFloat();
		} else {
			p.maxRadius = MIN_SIZE_SMALL + (MIN_SIZE - MIN_SIZE_SMALL) * random.nextFloat();
		}

		// cpv scales both speeds together: below 0.2 both are kept at full speed, from 0.2 to 0.8
		// vx is scaled by 0.6, and above 0.8 by 0.3.
		float cpv = random.nextFloat();
		p.vy = 0.2f * bounds.height() + 0.18f * bounds.height() * random.nextFloat();
		if (cpv < 0.2f) {
			p.vy = p.vy * 1.0f;
		} else {
			p.vy = p.vy * (1.0f + 0.2f * random.nextFloat());
		}

		p.vx = 1.8f * (random.nextFloat() - 0.5f) * bounds.height();
		if (cpv < 0.2f) {
			p.vx = p.vx * 1.0f;
		} else if (cpv < 0.8f) {
			p.vx = p.vx * 0.6f;
		} else {
			p.vx = p.vx * 0.3f;
		}

		// These give update a parabola in the horizontal offset dx, y = startY - gravity*dx^2 -
		// gravityFactor*dx. With vx 50 and vy 100, gravityFactor is 8 and gravity -0.16, so the
		// particle rises 100 at dx 25 and is back at startY at dx 50.
		p.gravityFactor = 4.0f * p.vy / p.vx;
		p.gravity = -p.gravityFactor / p.vx;

		p.startX = bounds.centerX() + SPREAD * (random.nextFloat() - 0.5f);
		p.startY = bounds.centerY() + SPREAD * (random.nextFloat() - 0.5f);
		p.x = p.startX;
		p.y = p.startY;

		p.fadeInEnd = 0.000f + 0.14f * random.nextFloat();
		p.fadeOutStart = 0.4f * random.nextFloat();
		p.alpha = 1.0f;

		return p;
	}

	public boolean drawParticles(Canvas canvas) {

		// don't draw anything if not started
		if (!isStarted()) {
			return false;
		}

		// loop through and update/draw particles
		for (Particle p : particles) {
			p.update((Float) getAnimatedValue());
			if (p.alpha > 0) {
				paint.setColor(p.color);
				paint.setAlpha((int) (p.alpha * Color.alpha(p.color)));
				canvas.drawCircle(p.x, p.y, p.radius, paint);
			}
		}

		// invalidate entire view to cause onDraw to be called asap
		view.invalidate();
		return true;
	}

	private class Particle {
		float x;
		float y;
		float vx;
		float vy;

		float maxRadius;
		float radius;

		float gravity;
		float gravityFactor;

		float alpha;

		float fadeInEnd;
		float fadeOutStart;

		int color;

		float startX;
		float startY;

		public void update(float time) {

			float t = time / 1.4f;

			if (t < fadeInEnd || t > 1 - fadeOutStart) {
				alpha = 0;

			} else {

				// adjust t for visible time
				t = (t - fadeInEnd);
				// Rescales the visible window to 0..1: with fadeInEnd 0.1 and fadeOutStart 0.3, t
				// 0.4 becomes 0.3 / 0.6 = 0.5, and t 0.85 then gives alpha 0.5.
				t = t / (1 - fadeInEnd - fadeOutStart);

				// alpha fades out linearly at the end
				alpha = 1.0f;
				if (t >= 0.7f) {
					alpha = 1.0f - (t - 0.7f) / 0.3f;
				}

				t = t * 1.4f;

				x = startX + vx * t;

				double p2 = Math.pow((x - startX), 2);
				y = (float) (startY - gravity * p2) - (gravityFactor * (x - startX));

				radius = MIN_SIZE + (maxRadius - MIN_SIZE) * t;
			}
		}

	}

}
