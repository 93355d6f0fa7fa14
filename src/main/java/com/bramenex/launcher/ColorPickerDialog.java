/*
 * Builds a dialog with a prompt, a gradient ring with a center dot showing the current color, an
 * alpha seek bar and a hex text field, and keeps the three controls in step. Dragging on the ring
 * picks a color from the gradient and writes it into the text field; moving the bar rewrites the
 * dot's alpha and the field; typing six or eight hex digits sets the dot and the bar. Pressing the
 * center dot and releasing on it hands the dot's color to the caller's listener and closes the
 * dialog. The alpha bar draws its label through a drawable that slides the text across the track
 * with a short decelerating animation.
 */
package com.bramenex.launcher;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.bramenex.R;
import com.sollanix.control.CustomTextView;
import com.sollanix.mobiletool.Setting;

class ColorPickerDialog extends Dialog {

	private Context context;

	private OnColorSelectedListener listener;

	private ColorWheelView wheel;

	private EditText hexInput;

	private SeekBar alphaBar;

	private int initialColor;

	/**
	 * Static and shared by every instance; the constructor overwrites these three from dimension
	 * resources, and the wheel reads them for measuring, drawing and hit testing, so a dialog must
	 * be constructed before its wheel.
	 */
	private static int centerX = 100;

	private static int centerY = 100;

	private static int radius = 32;

	/**
	 * Passed to the wheel so that a confirmed pick reaches the caller's listener and then closes
	 * this dialog.
	 */
	private OnColorSelectedListener colorListener = new OnColorSelectedListener() {
		@Override
		public void onColorSelected(int color) {
			listener.onColorSelected(color);
			dismiss();
		}
	};

	/**
	 * Every progress change, including setProgress calls made by the hex watcher, is pushed into
	 * the dot's alpha, which also rewrites the text field.
	 */
	private OnSeekBarChangeListener alphaListener = new OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			wheel.applyAlpha(progress);
		}
	};

	/**
	 * Parses the field on each edit; text of any other length is ignored, and bad hex digits throw
	 * NumberFormatException from parseColor, which the empty catch swallows so the dot and bar
	 * keep their last values.
	 */
	private TextWatcher hexWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				String altered = s.toString().replace("#", "");

				// The "#" is stripped first, so "#80FF0000" counts as eight digits and "FF0000" as
				// six.
				if (altered.length() == 6 || altered.length() == 8) {
					int color = parseColor(altered);
					// Six digits keep the bar's alpha, so the field is not rewritten while an
					// eight-digit value is still being typed.
					if (altered.length() == 6) {
						color = Color.argb(alphaBar.getProgress(), Color.red(color),
								Color.green(color), Color.blue(color));
					}
					// The dot takes the parsed color, then the bar is moved to its alpha so both
					// show the same value.
					wheel.setDotColor(color);
					alphaBar.setProgress(Color.alpha(color));
				}
			} catch (Exception ex) {
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	ColorPickerDialog(Context context, OnColorSelectedListener listener,
			int initialColor) {
		super(context);

		this.context = context;
		this.listener = listener;
		this.initialColor = initialColor;
		// The wheel is square: its center sits at the same offset on both axes.
		centerY = centerX = context.getResources().getDimensionPixelSize(
				R.dimen.color_picker_center);
		radius = context.getResources().getDimensionPixelSize(
				R.dimen.color_picker_radius);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layer = new LinearLayout(context);
		layer.setOrientation(LinearLayout.VERTICAL);
		layer.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0, 10, 5);

		CustomTextView tv = new CustomTextView(context);
		tv.setText(context
				.getString(R.string.pref_dialog_message_color_picker));
		layer.addView(tv, lp);

		// The wheel must exist before the bar and the field, because their listeners call into it.
		wheel = new ColorWheelView(context, colorListener, initialColor);
		layer.addView(wheel, lp);

		alphaBar = new SeekBar(context);
		// 255 is the top of one color channel, so the bar's progress is used directly as an alpha
		// value.
		alphaBar.setMax(255);
		alphaBar.setProgressDrawable(new ShimmerTextDrawable(context
				.getResources(), context
				.getString(R.string.pref_dialog_color_picker_alpha), true));
		alphaBar.setProgress(Color.alpha(initialColor));
		alphaBar.setOnSeekBarChangeListener(alphaListener);
		layer.addView(alphaBar, lp);

		hexInput = new EditText(context);
		// The watcher is attached before the initial text is set, so the text written here already
		// runs through parsing and sets the dot and bar from the initial color.
		hexInput.addTextChangedListener(hexWatcher);
		hexInput.setText(toHex(initialColor));
		layer.addView(hexInput, lp);

		setContentView(layer);
		setTitle(context.getString(R.string.pref_dialog_title_color_picker));
	}

	/**
	 * Writes "#" plus two lowercase hex digits each for alpha, red, green and blue, padding single
	 * digits with a zero; for example 0x0A00FF10 becomes "#0a00ff10", which the watcher reads back
	 * as eight digits.
	 */
	private String toHex(int color) {
		String alpha = Integer.toHexString(Color.alpha(color));
		String red = Integer.toHexString(Color.red(color));
		String green = Integer.toHexString(Color.green(color));
		String blue = Integer.toHexString(Color.blue(color));

		StringBuilder result = new StringBuilder("#");
		result.append(alpha.length() == 1 ? "0" + alpha : alpha);
		result.append(red.length() == 1 ? "0" + red : red);
		result.append(green.length() == 1 ? "0" + green : green);
		result.append(blue.length() == 1 ? "0" + blue : blue);

		return result.toString();
	}

	/**
	 * Takes six or eight hex digits without "#"; six digits are read as opaque red, green and
	 * blue, eight as alpha first. For example "80FF0000" gives alpha 128 and pure red.
	 */
	private int parseColor(String color) throws NumberFormatException {
		int a = -1;
		int r = -1;
		int g = -1;
		int b = -1;

		if (color.length() == 8) {
			a = Integer.parseInt(color.substring(0, 2), 16);
			r = Integer.parseInt(color.substring(2, 4), 16);
			g = Integer.parseInt(color.substring(4, 6), 16);
			b = Integer.parseInt(color.substring(6, 8), 16);
		} else if (color.length() == 6) {
			a = 255;
			r = Integer.parseInt(color.substring(0, 2), 16);
			g = Integer.parseInt(color.substring(2, 4), 16);
			b = Integer.parseInt(color.substring(4, 6), 16);
		}

		return Color.argb(a, r, g, b);
	}

	/**
	 * Draws the gradient ring and the center dot, turns touches on the ring into colors, and
	 * reports a press-and-release on the dot as the final choice.
	 */
	private class ColorWheelView extends View {

		private OnColorSelectedListener listener;

		private final int[] sweepColors;

		private Paint ringPaint;

		private Paint dotPaint;

		private boolean highlighted;

		private boolean pressed;

		ColorWheelView(Context context, OnColorSelectedListener listener,
				int initialColor) {
			super(context);

			this.listener = listener;

			// The first and last stops are equal, so the gradient joins without a seam where the
			// sweep wraps around.
			sweepColors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
					0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFFFFFF, 0xFF808080,
					0xFF000000, 0xFFFF0000 };

			// Centered on the origin because onDraw translates the canvas to the view's center
			// before drawing the ring; with no positions given the stops are spaced evenly around
			// the circle, the same spacing colorAt assumes.
			Shader sweepShader = new SweepGradient(0, 0, sweepColors, null);
			ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			ringPaint.setShader(sweepShader);
			ringPaint.setStyle(Paint.Style.STROKE);
			ringPaint.setStrokeWidth(radius);

			dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			dotPaint.setColor(initialColor);
			dotPaint.setStrokeWidth(5);
		}

		public void setDotColor(int color) {
			dotPaint.setColor(color);
			invalidate();
		}

		/**
		 * Keeps the dot's red, green and blue and swaps in the given alpha, then writes the result
		 * to the field, whose watcher sets the dot and bar again from the same value.
		 */
		public void applyAlpha(int alpha) {
			int color = dotPaint.getColor();
			color = Color
					.argb(alpha, Color.red(color), Color.green(color),
							Color.blue(color));
			dotPaint.setColor(color);

			hexInput.setText(toHex(color));

			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Pulls the ring's path in from the view edge by 0.8 of the stroke width so the thick
			// stroke stays inside the measured square.
			float r = centerX - ringPaint.getStrokeWidth() * 0.8f;

			canvas.translate(centerX, centerX);
			canvas.drawOval(new RectF(-r, -r, r, r), ringPaint);
			canvas.drawCircle(0, 0, radius, dotPaint);

			// While a press that began on the dot is held, an outline ring is drawn around it,
			// fully opaque while the finger is still on the dot and half transparent once it moves
			// off.
			if (pressed) {
				int color = dotPaint.getColor();
				dotPaint.setStyle(Paint.Style.STROKE);

				if (highlighted) {
					dotPaint.setAlpha(0xFF);
				} else {
					dotPaint.setAlpha(0x80);
				}

				canvas.drawCircle(0, 0, radius
						+ dotPaint.getStrokeWidth(), dotPaint);

				// The outline reused the dot's paint, so its fill style and saved color, including
				// the alpha, are put back before the next draw.
				dotPaint.setStyle(Paint.Style.FILL);
				dotPaint.setColor(color);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Ignores the measure specs and always asks for a square twice the center offset.
			setMeasuredDimension(centerX * 2, centerY * 2);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - centerX;
			float y = event.getY() - centerY;
			// Coordinates are made relative to the center so both the distance test and the angle
			// come from the same vector.
			boolean inCenter = Math.sqrt(x * x + y * y) <= radius;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press records whether it began on the dot; only such a press can later confirm
				// a choice, and a press elsewhere falls through to pick a color at once.
				pressed = inCenter;

				if (inCenter) {
					highlighted = true;
					invalidate();
					break;
				}
				// a touch outside the center picks a color like a move does

			case MotionEvent.ACTION_MOVE:
				if (pressed) {
					if (highlighted != inCenter) {
						highlighted = inCenter;
						invalidate();
					}
				} else {
					// Screen y grows downward, so atan2 here increases clockwise, the same
					// direction the sweep gradient runs. A touch straight below the center gives
					// pi/2 and unit 0.25; one straight above gives -pi/2, which the wrap turns
					// into 0.75.
					float angle = (float) Math.atan2(y, x);

					// map the angle to [0, 1)
					float unit = angle / ((float) Math.PI * 2);
					if (unit < 0) {
						unit += 1;
					}

					int color = colorAt(sweepColors, unit);
					dotPaint.setColor(color);

					hexInput.setText(toHex(color));

					invalidate();
				}
				break;

			case MotionEvent.ACTION_UP:
				if (pressed) {
					// Releasing off the dot only clears the pressed state, so the user can cancel
					// by sliding away.
					if (inCenter) {
						listener.onColorSelected(dotPaint.getColor());
					}

					pressed = false;
					invalidate();
				}
				break;
			}

			// Claims every event so the following move and up events arrive here.
			return true;
		}

		/**
		 * Rounds to the nearest step; for example start 0, end 255 and progress 0.25 give 64.
		 */
		private int lerpChannel(int start, int end, float progress) {
			return start + Math.round(progress * (end - start));
		}

		/**
		 * Splits the range into equal segments between neighbouring stops and blends the two ends
		 * of the segment channel by channel. With ten stops, 0.25 becomes 2.25, so index 2 and
		 * fraction 0.25 blend 0xFF0000FF with 0xFF00FFFF into 0xFF0040FF.
		 */
		private int colorAt(int[] colors, float progress) {
			// Values at or beyond either end return the end stop, which also keeps index + 1
			// inside the array.
			if (progress <= 0) {
				return colors[0];
			} else if (progress >= 1) {
				return colors[colors.length - 1];
			}

			progress *= colors.length - 1;

			int index = (int) progress;
			progress -= index;

			int a1 = Color.alpha(colors[index]);
			int a2 = Color.alpha(colors[index + 1]);
			int a = lerpChannel(a1, a2, progress);

			int r1 = Color.red(colors[index]);
			int r2 = Color.red(colors[index + 1]);
			int r = lerpChannel(r1, r2, progress);

			int g1 = Color.green(colors[index]);
			int g2 = Color.green(colors[index + 1]);
			int g = lerpChannel(g1, g2, progress);

			int b1 = Color.blue(colors[index]);
			int b2 = Color.blue(colors[index + 1]);
			int b = lerpChannel(b1, b2, progress);

			return Color.argb(a, r, g, b);
		}
	}

	/**
	 * Each set holds one state, so stateSetMatches below reports whether that single state is
	 * present.
	 */
	private static final int[] FOCUSED_STATE = new int[] { android.R.attr.state_focused, };

	private static final int[] PRESSED_STATE = new int[] { android.R.attr.state_pressed, };

	/**
	 * Progress drawable for the alpha bar: the platform horizontal progress drawable as the track,
	 * with a bold outlined label that animates to one end or the other as the bar's level crosses
	 * thresholds.
	 */
	private static class ShimmerTextDrawable extends Drawable implements Runnable {

		private String text;

		private float textWidth;

		private float progress;

		private boolean pressed;

		private int direction;

		private Drawable background;

		private Paint textPaint;

		private Paint strokePaint;

		private ValueAnimation animation;

		@Override
		public void draw(Canvas canvas) {
			background.draw(canvas);

			// The label position is also advanced on each draw while the animation runs, not only
			// on the scheduled ticks.
			if (animation.hasStarted() && !animation.hasEnded()) {
				animation.getTransformation(
						AnimationUtils.currentAnimationTimeMillis(), null);
				progress = animation.getCurrent();
			}

			Rect bounds = getBounds();
			float padding = 6;
			// Maps progress 0 to the left inset of 6 pixels and progress 1 to the point where the
			// label ends 6 pixels short of the right edge.
			float x = progress * (bounds.width() - textWidth - padding - padding)
					+ padding;
			// Puts the text baseline half a text size below the vertical middle, which roughly
			// centers the label.
			float y = (bounds.height() + textPaint.getTextSize()) / 2;

			// Focused or pressed bars show the label fully opaque, otherwise at about half alpha.
			strokePaint.setAlpha(pressed ? 0xFF : 0x7F);
			textPaint.setAlpha(pressed ? 0xFF : 0x7F);

			canvas.drawText(text, x, y, strokePaint);
			canvas.drawText(text, x, y, textPaint);
		}

		@Override
		public void setAlpha(int i) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public boolean isStateful() {
			return true;
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			background.setBounds(bounds);
		}

		@Override
		protected boolean onLevelChange(int level) {
			// Levels run from 0 to 10000 in proportion to progress over max, so progress 100 of
			// 255 gives level 3921 and sends the label toward the right end. Between 4000 and 6000
			// nothing changes, and direction stops a repeated level on the same side from
			// restarting the animation.
			if (level < 4000 && direction <= 0) {
				direction = 1;
				// Starting from the current progress keeps the label from jumping when it reverses
				// mid-animation.
				animation.animateTo(progress, 1);
				scheduleSelf(this, SystemClock.uptimeMillis() + 50);
			} else if (level > 6000 && direction >= 0) {
				direction = -1;
				animation.animateTo(progress, 0);
				scheduleSelf(this, SystemClock.uptimeMillis() + 50);
			}

			// The level is forwarded so the track still shows the fill.
			return background.setLevel(level);
		}

		@Override
		protected boolean onStateChange(int[] stateSet) {
			boolean focused = StateSet.stateSetMatches(FOCUSED_STATE, stateSet);
			boolean pressed = StateSet
					.stateSetMatches(PRESSED_STATE, stateSet);

			this.pressed = focused | pressed;

			invalidateSelf();

			// Returning false reports no change even though a redraw was requested above.
			return false;
		}

		@Override
		public void run() {
			// Ticks every 50 ms: advances the animation, stores its value and reschedules itself
			// until the animation has ended, redrawing each time.
			animation.getTransformation(
					AnimationUtils.currentAnimationTimeMillis(), null);
			progress = animation.getCurrent();

			if (!animation.hasEnded()) {
				scheduleSelf(this, SystemClock.uptimeMillis() + 50);
			}

			invalidateSelf();
		}

		private ShimmerTextDrawable(Resources res, String text,
				boolean alternate) {
			this.text = text;
			background = res
					.getDrawable(android.R.drawable.progress_horizontal);

			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			textPaint.setTextSize(Setting.scaleMedium(16));
			textPaint.setColor(0xFF000000);

			strokePaint = new Paint(textPaint);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(3);
			strokePaint.setColor(0xBBFFC300);
			strokePaint.setMaskFilter(new BlurMaskFilter(1,
					BlurMaskFilter.Blur.NORMAL));

			textWidth = strokePaint.measureText(text);
			// When alternate is true the label starts at the right end.
			progress = alternate ? 1 : 0;

			animation = new ValueAnimation();
		}
	}

	/**
	 * Animation used only as a timer: it stores a float that moves from one value to another over
	 * 750 ms with deceleration, read back through getCurrent after each getTransformation call.
	 */
	private static class ValueAnimation extends Animation {
		private float from;
		private float to;
		private float current;

		public ValueAnimation() {
			setDuration(750);
			setInterpolator(new DecelerateInterpolator());
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			this.current = from + (to - from) * interpolatedTime;
		}

		/**
		 * Restarts from the current time with the new endpoints, replacing any run still in
		 * progress.
		 */
		private void animateTo(float from, float to) {
			this.from = from;
			this.to = to;
			startNow();
		}

		public float getCurrent() {
			return current;
		}
	}

	interface OnColorSelectedListener {
		void onColorSelected(int color);
	}
}
