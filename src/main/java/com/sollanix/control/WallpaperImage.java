/*
 * Draws a horizontal slice of a bitmap stretched to fill the view, with the slice position set by
 * a ratio so callers can pan across a wide image. setBitmapDrawable stores the bitmap and its
 * size, and setScrollRatio moves the slice; both trigger a redraw.
 */
package com.sollanix.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/*
 *  WallpaperImage
 *  An image that scrolls on both left and right side
 *
 */
public class WallpaperImage extends View
{
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private BitmapDrawable bitmapDrawable;
	private int imageWidth = 0;
	private int imageHeight = 0;
	private float scrollRatio = 0;
	private int offsetX = 0;
	private int viewWidth = 0;
	private int sliceWidth = 0;
	private int viewHeight = 0;

	public WallpaperImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public WallpaperImage(Context context) {
		super(context);
	}
	
	public void setBitmapDrawable(Drawable drawable){
		// Requires a BitmapDrawable, and resets the pan to the middle.
		bitmapDrawable = (BitmapDrawable) drawable;
		imageWidth = bitmapDrawable.getBitmap().getWidth();
		imageHeight = bitmapDrawable.getBitmap().getHeight();
		scrollRatio = 0.5f;
		paint.setFilterBitmap(true);
		
		invalidate();
		requestLayout();
	}

	@Override
	protected void dispatchDraw(Canvas canvas){
		int w = 0;
		int h = 0;
		if (bitmapDrawable != null){
			w = getWidth();
			h = getHeight();
		}

		// Drawing waits until layout gives a non-zero size, which also keeps the division by
		// height below from dividing by zero.
		if (bitmapDrawable != null && w != 0 && h != 0){
			viewWidth = getWidth();
			viewHeight = getHeight();
			// The slice keeps the view's aspect ratio at full image height: a 1000x500 image in a
			// 400x400 view gives a slice 500 wide.
			sliceWidth = (viewWidth * imageHeight)/viewHeight;
			
			float imageRatio = imageWidth - sliceWidth;
			// Ratio 0 shows the left edge and 1 the right edge; in the example, 0.5 draws columns
			// 250 to 750.
			offsetX = (int) (scrollRatio * imageRatio);

			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (canvas != null && bitmap != null){
				canvas.drawBitmap(bitmap, new Rect(offsetX, 0, offsetX + sliceWidth, imageHeight), new Rect(0, 0, viewWidth, viewHeight), paint);
			}
		}

		super.dispatchDraw(canvas);
	}

	public void setScrollRatio(float percent){
		this.scrollRatio = percent;
		invalidate();
	}
}
