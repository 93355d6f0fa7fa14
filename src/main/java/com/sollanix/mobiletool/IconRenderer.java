/*
 * Turns launcher drawables into fixed-size bitmaps, optionally clipped by a themed mask and
 * layered over background and foreground images. loadResources fills the shared static state (icon
 * size, mask, foreground, backgrounds, mask offsets) and the render methods read it, loading it
 * lazily on first use. Both render methods draw through the same static canvas and bounds
 * rectangle, so they lock on that canvas. mapViewPoint is a separate helper that converts a point
 * from a view's coordinates into an ancestor's.
 */
package com.sollanix.mobiletool;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.view.View;

import com.bramenex.R;

import java.util.ArrayList;
import java.util.Random;

public final class IconRenderer
{
	/**
	 * Stays -1 until loadResources runs; the render entry points use this to detect the first
	 * call.
	 */
	private static int iconWidth = -1, iconHeight = -1;

	private static Bitmap maskBitmap, foregroundBitmap, backgroundBitmap;
	private static final Paint blurPaint = new Paint();
	private static final Paint tintPaint1 = new Paint();
	private static final Paint tintPaint2 = new Paint();
	private static final Paint drawPaint = new Paint();
	private static final Paint maskPaint = new Paint();
	private static final Paint grayPaint = new Paint();
	private static final Rect boundsRect = new Rect();
	private static final Canvas canvas = new Canvas();
	private static final Canvas overlayCanvas = new Canvas();
	private static final Bitmap emptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
	private static ArrayList<Bitmap> backgroundList = new ArrayList<Bitmap>();
	/**
	 * Size the mask is scaled to, and where the masked icon is placed inside the final icon
	 * bitmap; releaseBitmaps resets all four to -1.
	 */
	private static int maskDrawWidth = -1, maskDrawHeight = -1;
	private static int maskOffsetX = -1, maskOffsetY = -1;
	/**
	 * True only when numbered background images were loaded, so each icon picks one by name.
	 */
	private static boolean randomBackground = false;
	private static Random random = new Random();

	static
	{
		// Clears dithering and enables bitmap filtering for every draw on these canvases, which
		// smooths scaled bitmaps.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
		overlayCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
	}

	public static Bitmap renderIcon(Drawable icon, Context context)
	{
		if (iconWidth == -1)
			loadResources(context);
		return renderIconScaled(icon, context, iconWidth, iconHeight);
	}

	public static Bitmap renderIconScaled(Drawable icon, Context context, int width, int height)
	{
		// The static canvas and boundsRect are shared with renderMaskedIconWithBackground, so
		// rendering must not interleave.
		synchronized(canvas)
		{
			if(icon == null)
				return null;
			if(icon instanceof PaintDrawable)
			{
				((PaintDrawable) icon).setIntrinsicWidth(width);
				((PaintDrawable) icon).setIntrinsicHeight(height);
			}
			else if(icon instanceof BitmapDrawable)
			{
				BitmapDrawable bd = (BitmapDrawable) icon;
				Bitmap b = bd.getBitmap();
				// Bitmaps with no density get the display metrics as target, so the intrinsic size
				// read below follows the screen.
				if(null != b)
					if(b.getDensity() == Bitmap.DENSITY_NONE)
						bd.setTargetDensity(context.getResources().getDisplayMetrics());
			}
			int sourceWidth = icon.getIntrinsicWidth();
			int sourceHeight = icon.getIntrinsicHeight();
			int iconWidth = width;
			int iconHeight = height;
			// Scale to keep icon ratio (square icons are not affected by this)
			if(sourceWidth > 0 && sourceHeight > 0)
			{
				// Example: a 100x50 source into 48x48 gives ratio 2, iconHeight 24, so the icon is
				// drawn at left 0, top 12.
				float ratio = ((float) sourceWidth)/sourceHeight;
				if(sourceWidth > sourceHeight)
					iconHeight = (int) (width/ratio);
				else if(sourceHeight > sourceWidth)
					iconWidth = (int) (height*ratio);
			}
			Bitmap thumb;
			// On an exception the drawable is converted by Setting.drawableToBitmap instead; on
			// out-of-memory the drawable's own unscaled bitmap is returned, or null.
			try
			{
				thumb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				canvas.setBitmap(thumb);
			}
			catch(Exception e) { return Setting.drawableToBitmap(icon); }
			catch(OutOfMemoryError e) { return icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap() : null; }
			int left = (width-iconWidth)/2;
			int top = (height-iconHeight)/2;
			// The drawable's bounds are saved and restored so the caller sees them unchanged after
			// drawing.
			boundsRect.set(icon.getBounds());
			icon.setBounds(left, top, left+iconWidth, top+iconHeight);
			icon.draw(canvas);
			icon.setBounds(boundsRect);
			// Detaches the result from the shared canvas; older platform versions point it at the
			// 1x1 emptyBitmap instead of null.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
				canvas.setBitmap(null);
			else canvas.setBitmap(emptyBitmap);
			return thumb;
		}
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, Context context, int width, int height)
	{
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// Returns the same instance when the size already matches, otherwise a new bitmap; the
		// input is not recycled.
		if (bitmapWidth != width || bitmapHeight != height) {
			Resources res = context.getResources();
			BitmapDrawable bitmapDrawable = new BitmapDrawable(res, bitmap);
			return renderIconScaled(bitmapDrawable, context, width, height);
		}
		return bitmap;
	}

	public static Bitmap renderMaskedIcon(String name, Drawable icon, Context context)
	{
		if (iconWidth == -1)
			loadResources(context);
		if(Setting.showIconMask)
			return renderMaskedIconWithBackground(name, icon, context, maskDrawWidth, maskDrawHeight, iconWidth, iconHeight);
			else return renderIcon(icon, context);
	}

	/**
	 * Draws the icon at sourceWidth x sourceHeight, then, when a mask is loaded and enabled, cuts
	 * it with the mask and composites background, masked icon at the mask offset, and foreground
	 * into a width x height bitmap. Returns null on any exception or out-of-memory.
	 */
	public static Bitmap renderMaskedIconWithBackground(String name, Drawable icon, Context context, int sourceWidth, int sourceHeight, int width, int height)
	{
		synchronized(canvas)
		{
			int drawWidth, drawHeight;
			// Draw the icon slightly larger than the mask so its edges get clipped
			if(maskBitmap != null && Setting.showIconMask)
			{
				// The extra size makes the drawn icon overflow the bitmap so its border falls
				// outside the mask after centring; left and top then go negative.
				int outsideSize = context.getResources().getDimensionPixelSize(R.dimen.overlay_outside_size);
				drawWidth = sourceWidth + outsideSize;
				drawHeight = sourceHeight + outsideSize;
			}
			else
			{
				drawWidth = sourceWidth;
				drawHeight = sourceHeight;
			}
			if(icon == null)
				return null;
			if(icon instanceof PaintDrawable)
			{
				((PaintDrawable) icon).setIntrinsicWidth(drawWidth);
				((PaintDrawable) icon).setIntrinsicHeight(drawHeight);
			}
			else if(icon instanceof BitmapDrawable)
			{
				BitmapDrawable bd = (BitmapDrawable) icon;
				Bitmap b = bd.getBitmap();
				if(null != b)
					if(b.getDensity() == Bitmap.DENSITY_NONE)
						bd.setTargetDensity(context.getResources().getDisplayMetrics());
			}
			int intrinsicWidth = icon.getIntrinsicWidth();
			int intrinsicHeight = icon.getIntrinsicHeight();
			// Scale to keep icon ratio (square icons are not affected by this)
			if(intrinsicWidth > 0 && intrinsicHeight > 0)
			{
				float ratio = ((float) intrinsicWidth)/intrinsicHeight;
				if(intrinsicWidth > intrinsicHeight)
					drawHeight = (int) (drawWidth/ratio);
				else if(intrinsicHeight > intrinsicWidth)
					drawWidth = (int) (drawHeight*ratio);
			}
			try
			{
				Bitmap bitmap = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
				canvas.setBitmap(bitmap);
				int left = (sourceWidth-drawWidth)/2;
				int top = (sourceHeight-drawHeight)/2;
				boundsRect.set(icon.getBounds());
				icon.setBounds(left, top, left+drawWidth, top+drawHeight);
				icon.draw(canvas);
				icon.setBounds(boundsRect);
				if(maskBitmap != null && Setting.showIconMask)
				{
					Bitmap maskedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					if(maskBitmap != null)
						canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
					overlayCanvas.setBitmap(maskedBitmap);
					Bitmap bgBitmap = backgroundBitmap;
					if(randomBackground)
					{
						int len = backgroundList.size();
						if(len > 0)
						{
							// Same name always picks the same background
							random.setSeed(name.hashCode());
							int index = Math.abs(random.nextInt()%len);
							bgBitmap = backgroundList.get(index);
						}
					}
					if(bgBitmap != null)
						overlayCanvas.drawBitmap(bgBitmap, 0, 0, drawPaint);
					overlayCanvas.drawBitmap(bitmap, maskOffsetX, maskOffsetY, drawPaint);
					if(foregroundBitmap != null)
						overlayCanvas.drawBitmap(foregroundBitmap, 0, 0, drawPaint);
					// The unmasked intermediate is freed once copied into the final bitmap.
					bitmap.recycle();
					bitmap = maskedBitmap;
				}
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
				{
					canvas.setBitmap(null);
					overlayCanvas.setBitmap(null);
				}
				else
				{
					canvas.setBitmap(emptyBitmap);
					overlayCanvas.setBitmap(emptyBitmap);
				}
				return bitmap;
			}
			catch(Exception e) { return null; }
			catch(OutOfMemoryError e) { return null; }
		}
	}

	/**
	 * Walks from view up to check, then for each level removes scroll (skipping view itself unless
	 * self), applies the view's transform matrix and adds its left/top, so point ends in check's
	 * parent coordinates. check is appended after the walk even if it was never reached. Returns
	 * the product of every level's horizontal scale.
	 */
	public static float mapViewPoint(View view, View check, int[] point, boolean self)
	{
		ArrayList<View> parents = new ArrayList<View>();
		float[] coord = { point[0], point[1] };
		View v = view;
		while(v != check && v != null)
		{
			parents.add(v);
			v = (View) v.getParent();
		}
		parents.add(check);
		float scale = 1;
		int parentsLen = parents.size();
		for(int i = 0; i < parentsLen; i++)
		{
			v = parents.get(i);
			if(v != view || self)
			{
				coord[0] -= v.getScrollX();
				coord[1] -= v.getScrollY();
			}
			v.getMatrix().mapPoints(coord);
			coord[0] += v.getLeft();
			coord[1] += v.getTop();
			scale *= v.getScaleX();
		}
		// Results are rounded and written back into the caller's array.
		point[0] = Math.round(coord[0]);
		point[1] = Math.round(coord[1]);
		return scale;
	}

	public static void loadResources(Context context)
	{
		Resources res = context.getResources();
		float scale = res.getDisplayMetrics().density;
		// Reads the dimension as a float size truncated to whole pixels; width and height are
		// always equal.
		iconWidth = iconHeight = (int)res.getDimension(R.dimen.app_icon_size);
		res.getDimensionPixelSize(R.dimen.apps_open_size);
		blurPaint.setMaskFilter(new BlurMaskFilter(5*scale, BlurMaskFilter.Blur.NORMAL));
		tintPaint1.setColor(0xffffc300);
		tintPaint2.setColor(0xffff8e00); // orange
		// Used by the masked render path to clip the icon to the mask's alpha.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0.2f);
		grayPaint.setColorFilter(new ColorMatrixColorFilter(cm));
		grayPaint.setAlpha(0x88);

		// Recycles previous theme bitmaps and resets the mask metrics to -1, which the fallback
		// below relies on.
		releaseBitmaps();

		boolean hasTheme = Setting.themePackage.equals("");
		backgroundList.clear();
		Bitmap bm;
		// Both branches load the same names, through loadBitmapNamed or loadBitmapCached; numbered
		// backgrounds 0 to 4 are only tried when a mask exists.
		if(hasTheme)
		{
			bm = Setting.loadBitmapNamed(context, "fos_icon_mask");
			foregroundBitmap = Setting.loadBitmapNamed(context, "fos_icon_foreground");
			backgroundBitmap = Setting.loadBitmapNamed(context, "fos_icon_background");
			if(bm != null)
			{
				for(int i = 0; i < 5; i++)
				{
					Bitmap bmi =Setting.loadBitmapNamed(context, "fos_icon_background"+i);
					if(bmi != null)
						backgroundList.add(scaleBitmap(bmi, context, iconWidth, iconHeight));
				}
			}
		}
		else
		{
			bm = Setting.loadBitmapCached(context, "fos_icon_mask", true);
			foregroundBitmap = Setting.loadBitmapCached(context, "fos_icon_foreground", true);
			backgroundBitmap = Setting.loadBitmapCached(context, "fos_icon_background", true);
			if(bm != null)
			{
				for(int i = 0; i < 5; i++)
				{
					Bitmap bmi =Setting.loadBitmapCached(context, "fos_icon_background"+i, true);
					if(bmi != null)
						backgroundList.add(scaleBitmap(bmi, context, iconWidth, iconHeight));
				}
			}
		}

		if(bm != null)
		{
			int bmWidth = bm.getWidth();
			int bmHeight = bm.getHeight();

			int requiredWidth, requiredHeight;
			// The mask is sized relative to the theme's background, or foreground if there is no
			// background, scaled to iconWidth.
			if(backgroundBitmap != null)
			{
				requiredWidth = backgroundBitmap.getWidth();
				requiredHeight = backgroundBitmap.getHeight();
			}
			else if(foregroundBitmap != null)
			{
				requiredWidth = foregroundBitmap.getWidth();
				requiredHeight = foregroundBitmap.getHeight();
			}
			else requiredWidth = requiredHeight = 0;

			if(requiredWidth != 0 && requiredHeight != 0)
			{
				// Example: a 80x80 mask against a 100x100 background with a 48 px icon gives 38
				// px; centred, the offset is (48-38)/2 = 5, while icon_mask_x 10 gives 48/100*10 =
				// 4.
				maskDrawWidth = (int) (((float)bmWidth)/requiredWidth*iconWidth);
				maskDrawHeight = (int) (((float)bmHeight)/requiredHeight*iconHeight);
				int maskX = Setting.readIntSetting(context, "icon_mask_x", -1);
				int maskY = Setting.readIntSetting(context, "icon_mask_y", -1);
				if (maskX == -1)
					maskOffsetX = (iconWidth - maskDrawWidth) / 2;
				else
					maskOffsetX = (int) (((float) iconWidth) / requiredWidth * maskX);

				if (maskY == -1)
					maskOffsetY = (iconHeight - maskDrawHeight) / 2;
				else
					maskOffsetY = (int) (((float) iconHeight) / requiredHeight * maskY);
			}
		}
		// Without a mask or reference size, the mask fills the whole icon at offset 0,0.
		if (maskDrawWidth == -1) {
			maskDrawWidth = iconWidth;
			maskDrawHeight = iconHeight;
			maskOffsetX = 0;
			maskOffsetY = 0;
		}
		if (bm != null)
			maskBitmap = scaleBitmap(bm, context, maskDrawWidth, maskDrawHeight);
		if(foregroundBitmap != null)
			foregroundBitmap = scaleBitmap(foregroundBitmap, context, iconWidth, iconHeight);
		if(backgroundBitmap != null)
			backgroundBitmap = scaleBitmap(backgroundBitmap, context, iconWidth, iconHeight);
		randomBackground = backgroundList.size() > 0;
		// The default background joins the pool so it can also be picked by name.
		if(randomBackground && backgroundBitmap != null)
			backgroundList.add(backgroundBitmap);
	}

	private static void releaseBitmaps()
	{
		maskDrawWidth = -1;
		maskDrawHeight = -1;
		maskOffsetX = -1;
		maskOffsetY = -1;
		if(maskBitmap != null)
		{
			maskBitmap.recycle();
			maskBitmap = null;
		}
		if(foregroundBitmap != null)
		{
			foregroundBitmap.recycle();
			foregroundBitmap = null;
		}
		if(backgroundBitmap != null)
		{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		if(backgroundList != null)
			while(backgroundList.size() > 0)
			{
				Bitmap bm = backgroundList.remove(0);
				if(bm != null)
					bm.recycle();
			}
	}
}
