/*
 * Builds a start menu entry: a single-line white label and, when an icon resource is given, a
 * background plate with a 16 pixel icon at its left. An iconRes of -1 means text only, centered
 * horizontally, with no press highlight. Touches record their raw screen position in
 * Setting.popupX and popupY; with an icon, they also set a pressed background on down and clear it
 * on up or cancel.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.sollanix.mobiletool.Setting;

/**
 * start menu button
 */
public class MenuButton extends AbsoluteLayout {

	private TextView label;

	public MenuButton(final Context context, final int iconRes, String text,
			AbsoluteLayout.LayoutParams pLayoutParams) {
		super(context);
		setLayoutParams(pLayoutParams);

		// The plate and icon are centered vertically, so a height of 40 with a 24 plate gives y 8,
		// and the icon sits 8 pixels in; the label then starts at size34, just past the 32 wide
		// plate.
		if (iconRes != -1) {
			com.bramenex.Setting.addResImageView(context, this, R.drawable.startmenu_btnbg, 0,
					(pLayoutParams.height - Setting.size24) / 2, Setting.size32, Setting.size24);
			com.bramenex.Setting.addResImageView(context, this, iconRes, Setting.size8,
					(pLayoutParams.height - Setting.size16) / 2, Setting.size16, Setting.size16);
		}
		label = Setting.addFontedTextView(context, this, text, iconRes != -1 ? Setting.size34
				: 0, 0, pLayoutParams.width, pLayoutParams.height);
		label.setPadding(0, 0, 0, 0);
		label.setGravity((iconRes != -1 ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL)
				| Gravity.CENTER_VERTICAL);
		label.setTextColor(0xffffffff);
		label.setSingleLine();
		label.setTextSize(Setting.scaleMedium(14));

		super.setClickable(true);
		super.setFocusable(true);
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
			}
		});

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				switch (paramMotionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Setting.popupX = (int) paramMotionEvent.getRawX();
					Setting.popupY = (int) paramMotionEvent.getRawY();
					// If decoding the pressed bitmap runs out of memory, the press highlight is
					// skipped.
					try {
						if (iconRes != -1) {
							setBackgroundDrawable(new BitmapDrawable(
									Setting.getDrawableBitmap(context,
											R.drawable.desktop_btnbg)));
						}
					} catch (OutOfMemoryError ex) {
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (iconRes != -1) {
						setBackgroundResource(0);
					}
					break;
				}
				// Returning false lets the view's normal click handling run after this listener.
				return false;
			}
		});
	}

	/**
	 * sets the label text color
	 * 
	 * @param aColor
	 */
	public void setLabelColor(int aColor) {
		label.setTextColor(aColor);
	}

	/**
	 * returns the label view
	 * 
	 * @return
	 */
	public TextView getLabel() {
		return label;
	}
}
