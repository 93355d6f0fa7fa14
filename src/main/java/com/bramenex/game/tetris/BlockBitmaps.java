/*
 * Renders the seven block drawables into square ARGB_8888 bitmaps, each Setting.size20 pixels on a
 * side, and stores them in blocks by index 0 to 6.
 */
package com.bramenex.game.tetris;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.AbsoluteLayout;

import com.bramenex.R;
import com.sollanix.mobiletool.Setting;

public class BlockBitmaps {
	Resources resources;
	Bitmap[] blocks = new Bitmap[7];

	public BlockBitmaps(Context ctx, AbsoluteLayout.LayoutParams layout) {
		resources = ctx.getResources();

		int gridSize = Setting.size20;

		for(int i=0; i<7; i++) {
			// Requires the seven block drawable IDs to follow block0 consecutively, so block0 plus
			// i picks the i-th block.
			Drawable d = resources.getDrawable(R.drawable.block0+i);
			blocks[i] = toBitmap(d, gridSize, gridSize);
		}
	}

	/**
	 * Scales the drawable to fill a new bitmap of exactly width by height and returns that bitmap.
	 */
	public static Bitmap toBitmap(Drawable drawable, int width, int height)
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
