/*
 * Draws an analog clock from layered images, with a zero-padded 24-hour time line and a date line
 * beneath it, and recomputes the hands and time text each time onResult fires. All three
 * constructors set the pixel size before building the views. initViews registers the view with the
 * launcher, and the attach and detach overrides keep that registration in step with the window.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.sollanix.mobiletool.Setting;

import java.util.Calendar;

/**
 * Analog clock with a digital readout under the dial. Each onResult redraws the hands and the time
 * text. The launcher registration made in initViews is removed on detach.
 */
public class SideBarClockClassic extends AbsoluteLayout implements ResultCallback {
	/**
	 * Starts at -1, which no real minute equals, so the first update always sets the hour and
	 * minute hands.
	 */
	private int lastMinute = -1;
	private RotateImageView secondHand, minuteHand, hourHand;
	/**
	 * Edge length in pixels of the square dial (100dp converted); the two text lines are laid out
	 * below it.
	 */
	private int size;
	private TextView timeText, dateText;
	private Context context;

	public SideBarClockClassic(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Must be set before initViews, which uses it for every layer and text position.
		size = Setting.dpToPixels(context, 100);
		initViews();
	}

	@Override
	public void onResult(Object param) {
		updateTime();
	}

	private void updateTime() {
		Calendar c = Calendar.getInstance();
		int hr = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);

		// Hour and minute hands only move when the minute changes
		if (lastMinute != min) {
			lastMinute = min;
			// Each hour adds 30 degrees and each minute half a degree, truncated by integer
			// division, plus a fixed 270 offset; at 14:30 this gives 420 + 270 + 15 = 705, and
			// values past 360 are passed on as is.
			int deg = ((hr * 30) + 270 + (min * 30 / 60));
			hourHand.setAngle(deg);
			// Six degrees per minute plus the same 270 offset; minute 15 gives 360.
			int mdeg = ((min * 6) + 270);
			minuteHand.setAngle(mdeg);
		}

		// Recomputed on every call, so the second hand advances even when the minute is unchanged.
		int sdeg = ((sec * 6) + 270);
		secondHand.setAngle(sdeg);

		String hourStr;
		// Builds HH:mm:ss with a leading zero on each part, so 9:05:07 becomes 09:05:07.
		hourStr = hr < 10 ? "0" + hr : "" + hr;
		hourStr += min < 10 ? ":0" + min : ":" + min;
		hourStr += sec < 10 ? ":0" + sec : ":" + sec;

		timeText.setText(hourStr);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers again after a detach; removing first keeps a single entry.
		if (Launcher.getInstance(context) != null) {
			Launcher.getInstance(context).removeItem(this);
			Launcher.getInstance(context).addSelectedEntry(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Undoes the addSelectedEntry call made in initViews or onAttachedToWindow.
		if (Launcher.getInstance(context) != null)Launcher.getInstance(context).removeItem(this);
	}

	private void initViews() {
		// Every image layer shares the same size-by-size square at the origin: the dial
		// background, then the hour, minute and second hands, then two more images.
		com.bramenex.Setting.addResImageView(context, this, R.drawable.clock_bg_customstyle, 0, 0, size, size);
		hourHand = com.bramenex.Setting.createRotateImage(context, this, R.drawable.clock_h, 0, 0, size, size);
		minuteHand = com.bramenex.Setting.createRotateImage(context, this, R.drawable.clock_m, 0, 0, size, size);
		secondHand = com.bramenex.Setting.createRotateImage(context, this, R.drawable.clock_s, 0, 0, size, size);
		com.bramenex.Setting.addResImageView(context, this, R.drawable.clock_a, 0, 0, size, size);
		com.bramenex.Setting.addResImageView(context, this, R.drawable.clock_b, 0, 0, size, size);

		// The time line sits directly under the dial at y = size; it is 30dp tall and as wide as
		// the dial.
		timeText = Setting.addFontedTextView(context, this, "", 0, size, size, Setting.dpToPixels(context, 30));
		timeText.setGravity(Gravity.CENTER);
		timeText.setTextColor(Color.parseColor("#565656"));
		timeText.setTextSize(14);

		// The date line is stacked 30dp lower, just below the time line.
		dateText = Setting.addFontedTextView(context, this, "", 0, size + Setting.dpToPixels(context, 30), size, Setting.dpToPixels(context, 30));
		dateText.setGravity(Gravity.CENTER);
		dateText.setTextColor(Color.parseColor("#4E504F"));
		dateText.setTextSize(14);

		// The date is formatted once, from the construction time; updateTime changes only the time
		// text.
		dateText.setText(com.bramenex.Setting.formatDate(context, Calendar.getInstance().getTime()));
		Launcher.getInstance(context).addSelectedEntry(this);

	}

	public SideBarClockClassic(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		size = Setting.dpToPixels(context, 100);
		initViews();
	}

	public SideBarClockClassic(Context context) {
		super(context);
		this.context = context;
		size = Setting.dpToPixels(context, 100);
		initViews();
	}

}
