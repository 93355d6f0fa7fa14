/*
 * Builds a button from absolutely placed views: a background made of one resource image or three
 * image pieces, with a centered white label on top. The width comes from the measured title. A
 * touch listener gives pressed feedback and stores the touch point in Setting.popupX and popupY
 * while letting clicks continue.
 */
package com.sollanix.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramenex.R;
import com.sollanix.mobiletool.Setting;

/*
 *  WindowButton
 *  A custom button for use on a custom window
 *
 */
public class WindowButton extends AbsoluteLayout{
	private Context context;
	private TextView label;

	/**
	 * layoutParam is changed in place: its width is overwritten to fit the title.
	 */
	public WindowButton(Context context, int actionType, String title, boolean useButtonImage, LayoutParams layoutParam) {
		super(context);

		this.context = context;
		buildButton(actionType, title, layoutParam, useButtonImage);
	}

	/**
	 * Creates an empty button with a null label.
	 */
	public WindowButton(Context context) {
		super(context);

		this.context = context;
	}
	
	private void buildButton(int actionType, String title, LayoutParams layoutParam, boolean useButtonImage){
		int w = Setting.measureTextLength(context, title, Setting.scaleMedium(13));
		int h = Setting.scaleSmall(52);

		// The button is the title width at scaled size 13 plus scaleSmall(37).
		layoutParam.width = w + Setting.scaleSmall(37);
		setLayoutParams(layoutParam);
		setPadding(0, 0, 0, 0);

		// With images, btnbg serves as one full-width background when it loads. Otherwise, left
		// and right caps scaleSmall(10) wide frame a middle piece stretched over the remaining
		// width.
		if (useButtonImage){
			Drawable bgDrawable = Setting.loadDrawableRes(context, R.drawable.btnbg);
			if (bgDrawable != null){
				ImageView imageView = Setting.addResImageView(context, this,
						R.drawable.clearbg,
						0 ,
						0,
						layoutParam.width,
						layoutParam.height - Setting.size15);
				imageView.setBackgroundDrawable(bgDrawable);
			}else{
				Setting.addResImageView(context, this,
						R.drawable.button_bgleft,
						0 ,
						0,
						Setting.scaleSmall(10),
						h);

				Setting.addResImageView(context, this,
						R.drawable.button_bgmiddle,
						Setting.scaleSmall(10) ,
						0,
						layoutParam.width - (Setting.scaleSmall(10) * 2),
						h);

				Setting.addResImageView(context, this,
						R.drawable.button_bgright,
						layoutParam.width - Setting.scaleSmall(10) ,
						0,
						Setting.scaleSmall(10),
						h);
			}
		}

		label = Setting.addFontedTextView(context, this, title,
				0 ,
				0,
				layoutParam.width,
				h - Setting.size6);
		label.setTextColor(Color.WHITE);
		label.setTextSize(Setting.scaleMedium(13));
		label.setGravity(Gravity.CENTER);
		label.setSingleLine();
		
		// Without a background image the title is shown underlined.
		if (useButtonImage == false){
			String underline = "<u>" + title + "</u>";
			label.setText(Html.fromHtml(underline));
		}

		this.setClickable(true);
		this.setFocusable(true);

		this.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				int eventAction = event.getAction();

				switch (eventAction) {
				case MotionEvent.ACTION_DOWN:
					// Raw screen coordinates go into shared static Setting fields that other code
					// can read.
					Setting.popupX = (int)event.getRawX();
					Setting.popupY = (int)event.getRawY();
					// Padding 2 and red text give the pressed look. Both are restored on up or cancel.
					view.setPadding(2, 2, 2, 2);
					label.setTextColor(Color.RED);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					view.setPadding(0, 0, 0, 0);
					label.setTextColor(Color.WHITE);
					break;
				}
				
				// Returning false leaves the event to the normal click handling.
				return false;
			}
		});
	}
}
