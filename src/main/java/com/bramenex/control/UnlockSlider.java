/*
 * Lock-screen slide bar made of a track image, a hint label and a knob image, with a touch
 * listener that drags the knob and fires the listener when the drag is long enough. ACTION_DOWN
 * records the start x, ACTION_MOVE moves the knob, and ACTION_UP snaps it back and checks the
 * distance.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.sollanix.control.EventPool;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

public class UnlockSlider extends AbsoluteLayout {
	private int downX = 0;
	private MyImageView slider;
	/**
	 * Read only when a drag ends past the threshold, so it must be set before then.
	 */
	private EventPool.NoOpListener listener;

	public void setListener(EventPool.NoOpListener listener) {
		this.listener = listener;
	}

	public UnlockSlider(Context context, final AbsoluteLayout.LayoutParams params) {
		super(context);
		setLayoutParams(params);
		com.bramenex.Setting.addResImageView(context, this, R.drawable.lockscreen_password, 0, (params.height - Setting.scaleSmall(35)) / 2, Setting.scaleSmall(362),
				Setting.scaleSmall(35));
		TextView t = Setting.addFontedTextView(context, this, context.getString(R.string.UnlockTips), Setting.size100, 0, Setting.size200, params.height);
		t.setTextColor(Color.LTGRAY);
		t.setGravity(Gravity.CENTER_VERTICAL);
		slider = com.bramenex.Setting.addResImageView(context, this, R.drawable.lockscreen, 4, (params.height - Setting.scaleSmall(68)) / 2, Setting.scaleSmall(68),
				Setting.scaleSmall(68));
		setClickable(true);
		// Returning false still lets the clickable view's own onTouchEvent consume ACTION_DOWN,
		// which keeps the MOVE and UP events coming to this listener.
		setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					slider.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.scaleSmall(68), Setting.scaleSmall(68), 0, 0));
					// Unlock once dragged past a third of the width
					if (x - downX > params.width / 3) {
						EventPool.EventDispatcher rd = new EventPool().new EventDispatcher();
						rd.addListener(listener);
						rd.publish(null);
						return false;
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = (int) event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// The knob becomes a square of the bar's height with its left edge at the
					// finger.
					slider.setLayoutParams(new AbsoluteLayout.LayoutParams(params.height, params.height, x, 0));
				}
				return false;
			}
		});
	}

}
