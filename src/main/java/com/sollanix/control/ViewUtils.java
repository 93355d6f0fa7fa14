package com.sollanix.control;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Small view helpers: dp to pixels, and a snapshot of a view.
 */
public class ViewUtils {

	/** Converts dp to pixels with the screen's density. */
	public static int dpToPx(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/** Draws the view as it is now into a new bitmap of its size. */
	public static Bitmap createBitmap(View view) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
