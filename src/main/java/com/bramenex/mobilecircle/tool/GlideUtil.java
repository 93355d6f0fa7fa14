/*
 * Wraps Glide request chains in static helpers that load a URL, file path or resource ID into an
 * ImageView with a chosen scaling, placeholder, error image or bitmap transform. Each helper
 * builds and starts its request inside a try block. If anything throws there, it calls Glide.clear
 * on the view to cancel its pending load, while failed downloads are left to Glide's error
 * drawable or listener. Two nested transforms supply grayscale and rounded-corner bitmaps, and
 * loadGrayable chains them.
 */
package com.bramenex.mobilecircle.tool;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bramenex.R;

import java.io.File;

/**
 * glide工具
 */
public class GlideUtil {
	/**
	 * 圆形头像
	 * @param context 窗口上下文
	 * @param url 图片地址
	 * @param placeholderId 默认图片ID
	 * @param imageview 图片显示视图
	 */
	public static void loadCircleImage(Context context, String url, int placeholderId, ImageView imageview) {
		try {
			// The placeholder also serves as the error image, and GlideCircleTransform runs after
			// centerCrop has scaled the bitmap.
			Glide.with(context).load(url).placeholder(placeholderId).error(placeholderId).crossFade().centerCrop().transform(new GlideCircleTransform(context)).into(imageview);
		} catch (Exception e) {
			// Glide.clear cancels any request already tied to the view and frees its resources, so
			// a partly built load cannot later write into it.
			Glide.clear(imageview);
		}
	}

	/**
	 * 显示全局图片
	 * @param context 窗口上下文
	 * @param url 图片地址
	 * @param placeholderId 默认图片ID
	 * @param image 图片显示视图
	 */
	public static void loadFitImage(Context context, String url, int placeholderId, ImageView image) {
		try {
			Glide.with(context).load(url).placeholder(placeholderId).error(placeholderId).crossFade().fitCenter().into(image);
		} catch (Exception e) {
			Glide.clear(image);
		}
	}
	public static void loadLocalFile(Context context, String url, ImageView image) {
		try {
			// Here url is a local file path, turned into a file URI; a colour resource shows while
			// loading and no error image is set.
			Glide.with(context).load(Uri.fromFile(new File(url))).placeholder(R.color.bg_line).into(image);
		} catch (Exception e) {
			Glide.clear(image);
		}
	}
	public static void loadRoundedImage(Context context, String url, int placeholderId, ImageView imageview) {
		try {
			// bitmapTransform replaces the scaling transform for this request, so the bitmap is
			// only rounded, with the 4 dp default radius.
			Glide.with(context).load(url).placeholder(placeholderId).bitmapTransform(new GlideRoundTransform(context)).into(imageview);
		} catch (Exception e) {
			Glide.clear(imageview);
		}
	}
	public static void loadFit(Context context, String url, ImageView image) {
		try {
			Glide.with(context).load(url).crossFade().fitCenter().into(image);
		} catch (Exception e) {
			Glide.clear(image);
		}
	}
	public static void loadWithError(Context context, String url, int placeholderId,int error, ImageView image) {
		try {
			Glide.with(context).load(url).placeholder(placeholderId).error(error).crossFade().centerCrop().into(image);
		} catch (Exception e) {
			Glide.clear(image);
		}
	}
	public static void loadRoundedWithRadius(Context context, String url, int placeholderId,int radius, ImageView imageview) {
		try {
			Glide.with(context).load(url).placeholder(placeholderId).bitmapTransform(new GlideRoundTransform(context, radius)).into(imageview);
		} catch (Exception e) {
			Glide.clear(imageview);
		}
	}
	public static void loadResourceWithError(Context context, int resourceId, int placeholderId, int error, ImageView image) {
		try {
			Glide.with(context).load(resourceId).placeholder(placeholderId).error(error).crossFade().centerCrop().into(image);
		} catch (Exception e) {
			Glide.clear(image);
		}
	}
	public static void loadWithListener(Context context, String url, int placeholderId, int error, ImageView image, final ResultCallback callback) {
		try {
			// The type is guessed from the text: any URL containing ".gif" in any case, such as
			// "a.GIF?x=1", loads as an animated GifDrawable, and all others decode as a Bitmap. A
			// null url throws here and ends in the catch.
			if(url.toLowerCase().contains(".gif")){
				Glide.with(context).load(url).asGif() .listener(new RequestListener<String, GifDrawable>() {
									 @Override
									 public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
										 if (callback != null)
											 callback.onResult(resource);
										 // Returning false lets Glide still put the resource into
										 // the view; the callback only observes it.
										 return false;
									 }

									 @Override
									 public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
										 // On failure the callback receives null, and returning
										 // false leaves the rest of the failure handling to Glide.
										 if (callback != null)
											 callback.onResult(null);
										 return false;
									 }
				}).into(image);
			}else{
				Glide.with(context).load(url) .asBitmap() .listener(new RequestListener<String, Bitmap>() {
					@Override
					public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
						if (callback != null)
							callback.onResult(resource);
						return false;
					}

					@Override
					public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
						if (callback != null)
							callback.onResult(null);
						return false;
					}
				}).into(image);
			}
		} catch (Exception e) {
			Glide.clear(image);
		}
	}
	public static void loadActivityImage(Activity activity, String url, ImageView image) {
		try {
			Glide.with(activity).load(url).centerCrop().placeholder(R.color.bg_line).crossFade().into(image);
		} catch (Exception e) {
			Glide.clear(image);
		}
	}
	public static void loadImage(Context context, String url, ImageView image) {
		try {
			Glide.with(context).load(url).centerCrop().placeholder(R.color.bg_line).into(image);
		} catch (Exception e) {
			Glide.clear(image);
		}
	}
	public static void loadCropped(Context context, String url, ImageView image, int defaultImageRes) {
		try {
			Glide.with(context).load(url).centerCrop().placeholder(defaultImageRes).into(image);
		} catch (Exception e) {
			Glide.clear(image);
		}
	}
	public static void loadGrayable(Context context, String url, int placeholderId, boolean isGray, ImageView iv) {
		try {
			if (isGray) {
				// Transforms run in the given order, grayscale first and then rounding, so the
				// corners are cut from the already grey bitmap.
				Glide.with(context).load(url).placeholder(placeholderId).bitmapTransform(new GrayscaleTransformation(context), new GlideRoundTransform(context)).into(iv);
			} else {
				Glide.with(context).load(url).placeholder(placeholderId).bitmapTransform(new GlideRoundTransform(context)).into(iv);
			}
		} catch (Exception e) {
			Glide.clear(iv);
		}
	}
	public static void loadResourceRounded(Context context, int resourceId, int defaultImageRes, ImageView image) {
		try {
			Glide.with(context).load(resourceId).placeholder(defaultImageRes).bitmapTransform(new GlideRoundTransform(context)).into(image);
		} catch (Exception e) {
			Glide.clear(image);
		}
	}
	public static void loadResourceFit(Context context, int resourceId, ImageView image) {
		try {
			Glide.with(context).load(resourceId).fitCenter().into(image);
		} catch (Exception e) {
			Glide.clear(image);
		}
	}
	public static void loadResourceActivity(Activity activity, int resourceId, ImageView image) {
		try {
			Glide.with(activity).load(resourceId).centerCrop().into(image);
		} catch (Exception e) {
			Glide.clear(image);
		}
	}
	/**
	 * Produces a grayscale copy the same size as the input, ignoring outWidth and outHeight, and
	 * draws it into a bitmap taken from Glide's pool when one matches.
	 */
	public static class GrayscaleTransformation implements Transformation<Bitmap> {
		private BitmapPool pool;
		public GrayscaleTransformation(Context context) {
			this(Glide.get(context).getBitmapPool());
		}
		public GrayscaleTransformation(BitmapPool pool) {
			this.pool = pool;
		}
		@Override
		public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
			// Resource of your original image
			Bitmap bitmap = resource.get();

			// Create ColorMatrix with 0 saturation to grayscale the image
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);

			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// A bitmap's config can be null, in which case ARGB_8888 is used to request or create
			// the target.
			Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;

			// The pool returns null when it holds no bitmap of this size and config, so a new one
			// is allocated.
			Bitmap grayed = pool.get(width, height, config);
			if (grayed == null) {
				grayed = Bitmap.createBitmap(width, height, config);
			}

			// Draw the original image to a new canvas with a grayscale paint
			Canvas can = new Canvas(grayed);
			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
			// With saturation 0 the color filter maps each pixel to its grey level, so drawing the
			// original at 0,0 fills the target with its grey version.
			can.drawBitmap(bitmap, 0, 0, paint);

			// Return the mutated bitmap
			return BitmapResource.obtain(grayed, pool);
		}

		@Override public String getId() {
			// The id is a fixed string, so Glide's cache key does not tell one grayscale result
			// from another by this part.
			return "GrayscaleTransformation()";
		}
	}

	public static class GlideRoundTransform extends BitmapTransformation {
		private float radius = 0f;

		public GlideRoundTransform(Context context) {
			this(context, 4);
		}
		public GlideRoundTransform(Context context, int dp) {
			super(context);
			// The radius uses the system display density, not the context's: with density 2.0 the
			// default 4 dp gives 8 px corners.
			radius = Resources.getSystem().getDisplayMetrics().density * dp;
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
			return roundCorners(pool, toTransform);
		}

		private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
			if (source == null) return null;
			// The output is always ARGB_8888, which carries alpha, so the cut corners can be
			// transparent whatever the source config.
			Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			if (result == null) {
				result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			}

			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			// The rect is exactly the source size, so the shader paints the source once and
			// drawRoundRect masks its corners; anti-aliasing smooths the curved edges.
			paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			paint.setAntiAlias(true);
			RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
			canvas.drawRoundRect(rectF, radius, radius, paint);
			return result;
		}
		@Override
		public String getId() {
			// Putting the rounded radius into the id keeps transforms of different radii apart in
			// the cache: 8 px corners give the class name followed by "8".
			return GlideRoundTransform.class.getName() + Math.round(radius);
		}
	}
}
