package com.sollanix.control;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollanix.mobiletool.IconInfo;
import com.sollanix.mobiletool.Setting;

/*
 *  ImageButtonEx
 *  A button of an icon and a label side by side (or the icon over the label), or of one image
 *  that shows its pressed image while held
 *
 */
public class ImageButtonEx extends LinearLayout {
	protected ImageView iconView;
	protected TextView labelView;
	protected IconInfo iconInfo;
	protected boolean isDeleteZone;
	/** Shown while the button is up; the pressed image is kept beside it. */
	private Drawable normalImage;
	private Drawable pressedImage;

	/** Empty button; subclasses add the icon and label. */
	public ImageButtonEx(Context context) {
		super(context);
	}

	/** Image button: the image fills it; pressedRes (-1 for none) shows while it is held. */
	public ImageButtonEx(Context context, int res, int pressedRes, AbsoluteLayout.LayoutParams layoutParams) {
		this(context, context.getResources().getDrawable(res), pressedRes == -1 ? null : context.getResources().getDrawable(pressedRes), layoutParams);
	}

	public ImageButtonEx(Context context, Drawable image, Drawable pressedImage, AbsoluteLayout.LayoutParams layoutParams) {
		super(context);
		addIcon(context, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		this.pressedImage = pressedImage;
		setImage(context, image);
		setLayoutParams(layoutParams);
		setClickable(true);
	}

	/** Icon of width x height (0 x 0: label only) beside the label, or over it when vertical. */
	public ImageButtonEx(Context context, String text, int res, int width, int height, boolean vertical) {
		super(context);
		addIcon(context, width, height);
		iconView.setImageResource(res);
		addLabel(context, text, vertical);
	}

	/** Icon of the desktop icon size with its label. */
	public ImageButtonEx(Context context, String text, int res, boolean vertical) {
		this(context, text, res, Setting.scaleSmall(48), Setting.scaleSmall(48), vertical);
	}

	/**
	 * Text button of width x height on the image imageRes, with the small icon iconRes
	 * (iconWidth x iconHeight) before its label in textColor.
	 */
	public ImageButtonEx(Context context, String text, int textColor, int imageRes, int width, int height, int iconRes, int iconWidth, int iconHeight) {
		super(context);
		setBackgroundResource(imageRes);
		addIcon(context, iconWidth, iconHeight);
		iconView.setImageResource(iconRes);
		addLabel(context, text, false);
		labelView.setTextColor(textColor);
		setLayoutParams(new LayoutParams(width, height));
	}

	private void addIcon(Context context, int width, int height) {
		iconView = new MyImageView(context);
		iconView.setDuplicateParentStateEnabled(true);
		addView(iconView, new LayoutParams(width, height));
	}

	private void addLabel(Context context, String text, boolean vertical) {
		labelView = new FontedTextView(context);
		labelView.setText(text);
		labelView.setTextSize(Setting.scaleMedium(12));
		labelView.setSingleLine();
		labelView.setGravity(vertical ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);
		addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, vertical ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT));
		setOrientation(vertical ? VERTICAL : HORIZONTAL);
		setGravity(vertical ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);
		setClickable(true);
	}

	/** Shows the image res from now on (the pressed image stays). */
	public void changeImage(Context context, int res) {
		setImage(context, context.getResources().getDrawable(res));
	}

	public void setImage(Context context, Drawable image) {
		normalImage = image;
		if (pressedImage == null) {
			iconView.setImageDrawable(image);
			return;
		}
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, pressedImage);
		states.addState(new int[0], normalImage);
		iconView.setImageDrawable(states);
	}

	public ImageView getImageView() {
		return iconView;
	}

	public TextView getTextView() {
		return labelView;
	}

	public void setTextColor(int color) {
		labelView.setTextColor(color);
	}

	public void setLabelSize(float size) {
		labelView.setTextSize(size);
	}

	/** Label text in the colour, size and style of the icon settings. */
	public void setLabel(String text, IconInfo info) {
		labelView.setText(text);
		if (info == null) {
			return;
		}
		labelView.setTextColor(info.color);
		labelView.setTextSize(info.size);
		labelView.getPaint().setFakeBoldText(info.bold);
		labelView.setShadowLayer(info.shadow ? 2 : 0, 1, 1, 0xFF000000);
		labelView.setPaintFlags(info.underline ? labelView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG : labelView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
		labelView.invalidate();
	}

	/** Rounds the corners of the button to radius. */
	public void setCornerRadius(final float radius) {
		setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
			}
		});
		setClipToOutline(true);
	}

	/** Alpha (0-255) of the image. */
	public void setButtonAlpha(int alpha) {
		iconView.setImageAlpha(alpha);
	}

	public void setImageColorFilter(ColorFilter filter) {
		iconView.setColorFilter(filter);
	}

	public void setImagePadding(int left, int top, int right, int bottom) {
		iconView.setPadding(left, top, right, bottom);
	}

	/** Redraws the button in its current state. */
	public void refreshState() {
		refreshDrawableState();
	}
}
