package com.bramenex.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.bramenex.R;

/**
 * A RectF overlay on top of an image view handling crop resizing.
 */
class ResizeViewHandler extends View {
	enum ModifyMode {
		None,
		Move,
		Grow,
	}

	/**
	 * Listener that is notified when the crop rect changes.
	 */
	public interface CropRectListener {
		/**
		 * Called when crop rect changes.
		 */
		void onRectChanged(RectF cropRect);
	}

	/**
	 * Current edit mode.
	 */
	private ModifyMode modifyMode = ModifyMode.None;

	/**
	 * Aspect ratio is locked.
	 */
	private boolean aspectLocked = false;

	/**
	 * Crop area is a circle instead of a rectangle.
	 */
	private boolean circular = false;

	/**
	 * Highlight paint, inside the crop rect.
	 */
	private final Paint highlightPaint = new Paint();
	/**
	 * Dimming paint, outside the crop rect.
	 */
	private final Paint dimPaint = new Paint();
	/**
	 * Border paint used by circles or rectangles.
	 */
	private final Paint borderPaint = new Paint();
	private Drawable widthHandle;
	private Drawable heightHandle;
	private Drawable autoCropIndicator;

	Matrix imageMatrix;
	private RectF imageRect;
	private float aspectRatio;
	RectF cropRectF;
	Rect cropRect;

	/**
	 * Minimum width in pixels.
	 */
	private float minWidth = 25;
	/**
	 * Minimum height in pixels.
	 */
	private float minHeight = 25;

	private CropRectListener onChangeListener = null;
	private CropRectListener onReleaseListener = null;

	private boolean showHighlight = false;
	private float lastX;
	private float lastY;
	private int touchMode;
	boolean hidden;
	boolean focused;

	public ResizeViewHandler(Context context) {
		super(context);
	}

	/**
	 * setup() calls this, and draw() dereferences all three drawables. So setup() must run before
	 * the first draw.
	 */
	private void loadHandleDrawables() {
		Resources res = getResources();
		widthHandle = res.getDrawable(R.drawable.camera_crop_width);
		heightHandle = res.getDrawable(R.drawable.camera_crop_height);
		autoCropIndicator = res.getDrawable(R.drawable.indicator_autocrop);
	}

	public void setModifyMode(ModifyMode mode) {
		if (mode != modifyMode) {
			modifyMode = mode;
			invalidate();    
		}
	}

	public void setOnReleaseListener(CropRectListener listener) {
		onReleaseListener = listener;
	}

	@Override
	public void draw(Canvas canvas) {
		if (hidden) {
			return; // Don't draw anything
		}
		// The clip is confined to this save/restore pair. The border and handles drawn after
		// restore are therefore not clipped.
		canvas.save();
		Path dimAround = new Path();
		Rect rect = new Rect();
		getDrawingRect(rect);
		if (circular) {
			float _width = cropRect.width();
			float _height = cropRect.height();
			// The circle's diameter is the crop width. Height only positions the centre
			// vertically, so circles assume a square crop rect.
			dimAround.addCircle(cropRect.left + _width / 2f, cropRect.top + _height / 2f, _width / 2f, Path.Direction.CW);
			borderPaint.setColor(0xffef04d6);
		} else {
			dimAround.addRect(new RectF(cropRect), Path.Direction.CW);
			borderPaint.setColor(0xffff8a00);
		}
		try {
			canvas.clipPath(dimAround, Region.Op.DIFFERENCE);
			canvas.drawRect(rect, dimPaint);
			if (showHighlight) {
				canvas.clipPath(dimAround, Region.Op.REVERSE_DIFFERENCE);
				canvas.drawRect(rect, highlightPaint);
			}
		} catch (Exception x) {
		}
		canvas.restore();
		// The border is stroked after restore. Otherwise the DIFFERENCE clip would cut away the
		// half of the stroke inside the crop area.
		canvas.drawPath(dimAround, borderPaint);
		if (circular) {
			int w = autoCropIndicator.getIntrinsicWidth();
			int h = autoCropIndicator.getIntrinsicHeight();
			// This is the offset to the 45° point on the rim. For a width of 200 the radius is 100
			// and the offset is 71. Adding it to x and subtracting it from y puts the indicator's
			// centre at the upper-right of the circle.
			int ctrxoff = (int) Math.round(Math.cos(1 * Math.PI / 4) * (cropRect.width() / 2d));
			int aix = cropRect.left + cropRect.width() / 2 + ctrxoff - w / 2;
			int aiy = cropRect.top + cropRect.height() / 2 - ctrxoff - h / 2;
			autoCropIndicator.setBounds(aix, aiy, aix + autoCropIndicator.getIntrinsicWidth(), aiy + autoCropIndicator.getIntrinsicHeight());
			autoCropIndicator.draw(canvas);
		} else {
			int left = cropRect.left + 1;
			int right = cropRect.right + 1;
			int top = cropRect.top + 4;
			int bottom = cropRect.bottom + 3;

			int widthWidth = widthHandle.getIntrinsicWidth() / 2;
			int widthHeight = widthHandle.getIntrinsicHeight() / 2;
			int heightHeight = heightHandle.getIntrinsicHeight() / 2;
			int heightWidth = heightHandle.getIntrinsicWidth() / 2;

			int xMiddle = cropRect.left + ((cropRect.right - cropRect.left) / 2);
			int yMiddle = cropRect.top + ((cropRect.bottom - cropRect.top) / 2);
			widthHandle.setBounds(left - widthWidth, yMiddle - widthHeight, left + widthWidth, yMiddle + widthHeight);
			widthHandle.draw(canvas);
			widthHandle.setBounds(right - widthWidth, yMiddle - widthHeight, right + widthWidth, yMiddle + widthHeight);
			widthHandle.draw(canvas);
			heightHandle.setBounds(xMiddle - heightWidth, top - heightHeight, xMiddle + heightWidth, top + heightHeight);
			heightHandle.draw(canvas);
			heightHandle.setBounds(xMiddle - heightWidth, bottom - heightHeight, xMiddle + heightWidth, bottom + heightHeight);
			heightHandle.draw(canvas);
		}
	}
	
	@Override
	public boolean hasFocus() {
		return focused;
	}

	@Override
	public void invalidate() {
		// cropRect is recomputed from cropRectF through imageMatrix on every invalidate, so
		// setup() must have run before any invalidate.
		cropRect = getScreenCropRect();
		super.invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A hit of 1 (outside) leaves the mode and lastX/lastY untouched. applyDrag ignores
			// handle 1 on the following moves.
			touchMode = hitTest(event.getX(), event.getY());
			if (touchMode != 1) {
				lastX = event.getX();
				lastY = event.getY();
                setModifyMode((touchMode == 32) ? ModifyMode.Move : ModifyMode.Grow);
			}
			break;

		case MotionEvent.ACTION_UP:
			setModifyMode(ModifyMode.None);
			notifyRelease();
			break;

		case MotionEvent.ACTION_MOVE:
			// Deltas are relative to the previous event, so lastX/lastY must be updated after
			// every move.
			applyDrag(touchMode, event.getX() - lastX, event.getY() - lastY);
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// Every event is consumed, so this view keeps receiving the MOVE and UP events of a
		// gesture.
		return true;
	}
	
	private void notifyRelease() {
		if (onReleaseListener != null) {
			onReleaseListener.onRectChanged(cropRectF);
			invalidate();
		}
	}

	/**
	 * Returns 1 when the point is outside, 32 when it is inside, otherwise a bit mask of the
	 * edges hit (2 left, 4 right, 8 top, 16 bottom).
	 */
	public int hitTest(float x, float y) {
		Rect r = getScreenCropRect();
		int retval = 32;

		if (circular) {
			float xoffset = x - r.centerX();
			float yoffset = y - r.centerY();
			int radius = (int) Math.sqrt(xoffset * xoffset + yoffset * yoffset);
			int innerRadius = cropRect.width() / 2;
			if (Math.abs(radius - innerRadius) <= 20f) {
				if (Math.abs(yoffset) > Math.abs(xoffset)) {
					retval = yoffset < 0 ? 8 : 16;
				} else {
					retval = xoffset < 0 ? 2 : 4;
				}
			} else if (radius >= innerRadius) {
				retval = 1;
			}
		} else {
			boolean y_in_range = y >= r.top - 20f && y < r.bottom + 20f;
			boolean x_in_range = x >= r.left - 20f && x < r.right + 20f;

			// Left
			if (Math.abs(r.left - x) < 20f && y_in_range) {
				// Bit 1 stays set when an edge is hit. The left edge gives 3, the right edge 5,
				// and top-left 11. Callers compare with == 1 and == 32, so these still count as
				// edge hits.
				retval = 3;
			} else {
				retval = 1;
			}

			// Right
			if (Math.abs(r.right - x) < 20f && y_in_range) {
				retval |= 4;
			}

			// Top
			if (Math.abs(r.top - y) < 20f && x_in_range) {
				retval |= 8;
			}

			// Bottom
			if (Math.abs(r.bottom - y) < 20f && x_in_range) {
				retval |= 16;
			}

			// Inside/center
			if (retval == 1 && r.contains((int) x, (int) y)) {
				retval = 32;
			}
		}
		return retval;
	}

	/**
	 * Called when the user drags a crop handle.
	 * 
	 * @param handle
	 *            Handle id from hitTest.
	 * @param x
	 *            Horizontal movement since the previous touch event.
	 * @param y
	 *            Vertical movement since the previous touch event.
	 */
	void applyDrag(int handle, float x, float y) {
		Rect screenRect = getScreenCropRect();
		if (handle == 1) {
			// Outside
		} else if (handle == 32) {
			// Center - panning
		} else {
			// 6 masks the left and right bits and 24 the top and bottom bits, so a left/right
			// handle never changes height directly.
			float dx = ((handle & 6) == 0) ? 0 : x;
			float dy = ((handle & 24) == 0) ? 0 : y;

			// This converts the screen delta to crop-rect units. Example: a 400-unit crop shown as
			// 200 screen pixels gives a factor of 2, so a 10px drag becomes 20. Only the first
			// matching edge is applied, so a corner resizes one side.
			dx *= cropRectF.width() / screenRect.width();
			dy *= cropRectF.height() / screenRect.height();
			// Check which edges we're resizing
			if ((handle & 2) == 2) {
				// Left
				updateCropRect(-1 * dx, 0, true);
			} else if ((handle & 4) == 4) {
				// Right
				updateCropRect(1 * dx, 0, false);
			} else if ((handle & 8) == 8) {
				// Top
				updateCropRect(0, -1 * dy, true);
			} else if ((handle & 16) == 16) {
				// Bottom
				updateCropRect(0, 1 * dy, false);
			}
		}
	}

	/**
	 * Grows the crop rect by moving its edges, keeping it inside the image and not below the
	 * minimum size. Note: only one dimension should be > 0.
	 * 
	 * @param keepAspect
	 *            true to move the left/top edges, false to move the right/bottom edges.
	 */
	void updateCropRect(float dx, float dy, boolean keepAspect) {
		// With a locked aspect, the other axis is derived from the moved one using the ratio
		// captured in setup().
		if (aspectLocked) {
			if (dx != 0f) {
				dy = dx / aspectRatio;
			} else if (dy != 0f) {
				dx = dy * aspectRatio;
			}
		}
		RectF result = new RectF(cropRectF);
		// Limit the resize if the crop rectangle would get wider than the image.
		if (dx > 0 && result.width() + dx * 2 > imageRect.width()) {
			// Growth is capped at half the remaining room because the check counts dx twice.
			// Example: image 1000, crop 900 and dx 80 gives 900 + 160 > 1000, so dx becomes 50.
			dx = (imageRect.width() -result.width()) / 2f;
			if (aspectLocked) {
				dy = dx / aspectRatio;
			}
		}
		// Limit the resize if the crop rectangle would get taller than the image.
		if (dy > 0 && result.height() + dy * 2 > imageRect.height()) {
			dy = (imageRect.height() - result.height()) / 2f;
			if (aspectLocked) {
				dx = dy * aspectRatio;
			}
		}
		if (keepAspect) {
			result.set(result.left - dx, result.top - dy, result.right, result.bottom);
		} else {
			result.set(result.left, result.top, result.right + dx, result.bottom + dy);
		}
		// Reject width change if the crop rect would get narrower than the minimum.
		if (result.width() < minWidth) {
			result.left = cropRectF.left;
			result.right = cropRectF.right;
		}
		// Reject height change if the crop rect would get lower than the minimum.
		if (result.height() < minHeight) {
			result.top = cropRectF.top;
			result.bottom = cropRectF.bottom;
		}
		// Reject coordinates outside of the image.
		if (result.left < imageRect.left) {
			result.left = imageRect.left;
		} else if (result.right > imageRect.right) {
			result.right = imageRect.right;
		}
		// Reject coordinates outside of the image.
		if (result.top < imageRect.top) {
			result.top = imageRect.top;
		} else if (result.bottom > imageRect.bottom) {
			result.bottom = imageRect.bottom;
		}
		// Update crop rect result.
		cropRectF.set(result);
		cropRect = getScreenCropRect();
        invalidate();
		notifyChanged(cropRectF);
	}

	private Rect getScreenCropRect() {
		RectF r = new RectF(cropRectF.left, cropRectF.top, cropRectF.right, cropRectF.bottom);
		imageMatrix.mapRect(r);
		return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
	}

	public void setup(Matrix matrix, Rect imageRect, RectF cropRectF, boolean circle, boolean aspectLocked,
			float minWidth, float minHeight) {
		// A circular crop always locks the aspect ratio.
		if (circle) {
			aspectLocked = true;
		}
		// The matrix and image rect are copied, unlike cropRectF.
		this.imageMatrix = new Matrix(matrix);
		this.cropRectF = cropRectF;
		this.imageRect = new RectF(imageRect);
		this.aspectLocked = aspectLocked;
		this.circular = circle;

		// The ratio is fixed from the initial crop rect. A zero height makes it infinite.
		this.aspectRatio = this.cropRectF.width() / this.cropRectF.height();
		this.cropRect = getScreenCropRect();
		
		highlightPaint.setARGB(125, 255, 50, 50);
		dimPaint.setARGB(125, 50, 50, 50);
		borderPaint.setStrokeWidth(3);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);

        modifyMode = ModifyMode.None;
		this.minWidth = minWidth;
		this.minHeight = minHeight;
		
		loadHandleDrawables();
	}

	public void setShowHighlight(boolean showHighlight) {
		this.showHighlight = showHighlight;
	}

	public void setOnChangeListener(CropRectListener listener) {
		onChangeListener = listener;
	}
	
	private void notifyChanged(RectF cropRect) {
		if (onChangeListener != null) {
			onChangeListener.onRectChanged(cropRect);
		}
	}
}
