/*
 * Builds a desktop icon button: an image view plus a single-line marquee label, stacked with the
 * label centred below the icon when vertical, or side by side with a left-aligned black label when
 * horizontal. With the delete-zone flag set, the image view is a DeleteZone showing the
 * recycle-bin icon. With icon masks on, that icon comes from a cached PNG if the file exists, else
 * from its resource; with masks off, it is rendered through IconRenderer. A touch listener stores
 * each press point in shared Setting fields and shows a pressed background until release or
 * cancel.
 */
package com.bramenex.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bramenex.R;
import com.bramenex.launcher.DeleteZone;
import com.bramenex.mobilecircle.tool.RecycleBinUtil;
import com.sollanix.control.ImageButtonEx;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.IconInfo;
import com.sollanix.mobiletool.IconRenderer;
import com.sollanix.mobiletool.Setting;

import java.io.File;

@SuppressLint("DefaultLocale")
public class DesktopIconButton extends ImageButtonEx {

	/**
	 * Both icon sides are Setting.scaleSmall(48); iconInfo and isDeleteZone are assigned before
	 * setup because setup reads both.
	 */
	public DesktopIconButton(Context context, String text, Drawable icon, boolean vertical, IconInfo iconInfo, boolean isDeleteZone) {
		super(context);
		this.iconInfo = iconInfo;
		this.isDeleteZone = isDeleteZone;
		setup(context, text, icon, Setting.scaleSmall(48), Setting.scaleSmall(48), vertical);
	}

	private void setup(final Context context, String text, Drawable drawable, int iconWidth, int iconHeight, boolean vertical) {

		// An OutOfMemoryError thrown before iconView is assigned leaves it null, so the block
		// below skips it and the button shows only its label.
		try {
			if (isDeleteZone) {
				iconView = new DeleteZone(context);
				String pngCachePath = Setting.buildPngCachePath(RecycleBinUtil.getIconName());
				Bitmap pngBmp = null;
				// Any Exception while loading the bitmap is swallowed and leaves pngBmp null, so
				// the DeleteZone is given a null bitmap.
				try {
					if (Setting.showIconMask) {
						// A null cache path or a missing cache file falls back to the bitmap of
						// the recycle-bin resource.
						if (pngCachePath == null || !(new File(pngCachePath).exists())) {
							pngBmp = Setting.getDrawableBitmap(context, RecycleBinUtil.getIconResId());
						} else {
							pngBmp = BitmapFactory.decodeFile(pngCachePath);
						}
					} else {
						pngBmp = IconRenderer.renderIcon(context.getResources().getDrawable(RecycleBinUtil.getIconResId()), context);
						drawable.setCallback(null);
					}
				} catch (Exception e) {

				}

				final ImageView icon = iconView;

				icon.setImageBitmap(pngBmp);

				try {
					icon.setBackgroundResource(R.drawable.delete_zone_selector);
				} catch (Exception e) {
				}
				try {
					// Only done when Setting.sdkVersion is at least 16; any Exception from the
					// call is ignored.
					if (Setting.sdkVersion >= 16)
						((DeleteZone) iconView).setBaselineAlignBottom(true);
				} catch (Exception e) {
				}
			} else {
				iconView = new MyImageView(context);
				((MyImageView) iconView).setImageDrawable(drawable);
			}

		} catch (OutOfMemoryError e) {
		}

		if (iconView != null) {
			iconView.setPadding(0, 0, 0, 0);
			iconView.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconHeight));
			addView(iconView);
		}
		// The label starts empty and gets its text below: vertical buttons go through setLabel
		// with iconInfo, horizontal ones set the raw text.
		labelView = Setting.addMarqueeText(context, this, "", 0, 0, 0, 0);
		labelView.setPadding(0, 0, Setting.size4, 0);
		labelView.setTextSize(Setting.scaleMedium(14));
		labelView.setSingleLine();

		if (vertical) {
			labelView.setGravity(Gravity.CENTER_HORIZONTAL);
			setLabel(text, iconInfo);
		} else {
			labelView.setGravity(Gravity.LEFT);
			labelView.setText(text);
		}

		setClickable(true);

		if (!vertical) {
			setBackgroundColor(Color.GRAY);
			labelView.setTextColor(Color.BLACK);

			// When an icon is present, this left padding of size5 replaces the right padding of
			// size4 set earlier.
			if (iconView != null)
				labelView.setPadding(Setting.size5, 0, 0, 0);

			try {
				setBackgroundResource(R.drawable.clearbg);
			} catch (Exception e) {
			}
		}

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		try {
			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						// Raw screen coordinates go into the static Setting.popupX/popupY fields,
						// which every press on any such button overwrites.
						Setting.popupX = (int) event.getRawX();
						Setting.popupY = (int) event.getRawY();

						try {
							setBackgroundResource(R.drawable.desktop_btnbg);
						} catch (Exception e) {
						} catch (OutOfMemoryError e) {
						}

						break;

					// ACTION_UP falls through to ACTION_CANCEL, so both clear the background with
					// resource 0.
					case MotionEvent.ACTION_UP:

					case MotionEvent.ACTION_CANCEL:
						setBackgroundResource(0);
						break;
					}
					// Returning false leaves the event unconsumed, so the view's own touch
					// handling and click listener still run.
					return false;
				}
			});
		} catch (OutOfMemoryError e) {
		}
		setOrientation(vertical ? VERTICAL : HORIZONTAL);

		if (vertical)
			setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		else
			setVerticalGravity(Gravity.CENTER_VERTICAL);

		addStatesFromChildren();
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void refreshState() {
		super.refreshState();
	}

}
