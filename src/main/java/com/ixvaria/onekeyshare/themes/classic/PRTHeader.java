/*
 * Builds a pull-to-refresh header: a centred horizontal row holding a rotatable arrow image, a
 * progress spinner that starts hidden, and a green title. Every pixel size is scaled by one factor
 * taken from the shorter screen side. The image and spinner share one layout, so whichever is
 * shown takes the same square.
 */
package com.ixvaria.onekeyshare.themes.classic;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mob.tools.utils.ResHelper;

public class PRTHeader extends LinearLayout {
	private RotateImageView rotateImage;
	private ProgressBar progressBar;
	private TextView titleView;

	public PRTHeader(Context context) {
		super(context);
		int[] size = ResHelper.getScreenSize(context);
		// Scales against a 720px design width, using the shorter side so the factor does not
		// change with orientation: a 1080x1920 screen gives 1.5, making the icon 96px and its
		// margins 36px.
		float density = (size[0] < size[1] ? size[0] : size[1]) / 720.0f;

		setOrientation(LinearLayout.VERTICAL);

		LinearLayout llOuterLayout = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(llOuterLayout, lp);

		rotateImage = new RotateImageView(context);
		int resId = ResHelper.getBitmapRes(context, "ssdk_oks_ptr_ptr");
		if (resId > 0) {
			rotateImage.setImageResource(resId);
		}
		int w = (int) (64 * density);
		lp = new LayoutParams(w, w);
		lp.gravity = Gravity.CENTER_VERTICAL;
		int m = (int) (24 * density);
		lp.topMargin = m;
		lp.bottomMargin = m;
		llOuterLayout.addView(rotateImage, lp);

		progressBar = new ProgressBar(context);
		resId = ResHelper.getBitmapRes(context, "ssdk_oks_classic_progressbar");
		progressBar.setIndeterminateDrawable(context.getResources().getDrawable(
				resId));
		// Reuses the icon's square size and vertical margins.
		llOuterLayout.addView(progressBar, lp);
		progressBar.setVisibility(View.GONE);

		titleView = new TextView(getContext());
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setPadding(m, 0, m, 0);
		titleView.setTextColor(0xff09bb07);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		llOuterLayout.addView(titleView, lp);
	}
}
