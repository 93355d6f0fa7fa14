/*
 * Draws TextView children by their top icons and can animate them in a cubic-eased bounce, where
 * icons move from triple size back to their cells while a cached label image fades in. startBounce
 * picks the state and zeroes startTime. Each draw() then measures the time since the first frame,
 * computes scale and cacheAlpha, and ends the run once elapsed reaches duration, telling the
 * listener. drawChild reads that scale to place and size each icon, and while bouncing it posts
 * another invalidate so frames keep coming. Two stored settings choose between cached-bitmap and
 * icon-only drawing, and every touch is consumed.
 */
package com.bramenex.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class BounceViewGroup extends ViewGroup {
    private boolean animateEnabled;
    private Paint cachePaint;
    /**
     * Alpha for the cached label image, from 0 to 1; negative eased values are clamped to 0 in
     * draw().
     */
    private float cacheAlpha;
    private int centerOffset;
    private float viewAlpha;
    private long elapsed;
    private int duration;
    private float scaleFactor;
    private boolean bouncing;
    private Rect dstRect;
    private BounceListener listener;
    /**
     * Height of the top icon plus top padding. It is measured once, from the first child that has
     * a top icon, and reused for all children; 0 means not yet measured.
     */
    private int iconOffset;
    private int offsetX;
    private int offsetY;
    private Paint paint;
    private float pivotX;
    private float pivotY;
    private float scaledWidth;
    private Rect srcRect;
    /**
     * Animation state. In state 4 scale runs from 3 to 1 and the run ends in state 2; in state 3
     * scale runs from 1 to 3 and ends in state 1, where draw() paints nothing. The listener gets
     * other codes: 1 when state 4 ends and 2 when state 3 ends.
     */
    private int state;
    /**
     * Zero means the next draw() stamps the start time, so the clock starts at the first frame
     * rather than at the startBounce call.
     */
    private long startTime;
    private float scale;
    /**
     * Paint alpha from 0 to 255, updated only while bouncing and otherwise kept from the last
     * frame.
     */
    private int alphaValue;
    private boolean useDrawingCache;
    private boolean useFade;
    private Rect iconBounds;

    // Interface para comunicação do bounce animation
    interface BounceListener {
        void onStateChanged(int newState);
        void onAlphaChanged(float alpha);
    }

    BounceViewGroup(Context context) {
        super(context);
        state = 2;
        iconOffset = 0;
        alphaValue = 255;
        useDrawingCache = false;
        srcRect = new Rect();
        dstRect = new Rect();
        iconBounds = new Rect();
        duration = 800;
        animateEnabled = true;
        useFade = false;
        paint = new Paint();
        paint.setDither(false);
        cachePaint = new Paint();
        cachePaint.setDither(false);
        setWillNotDraw(false);
        loadSettings(context);
    }

    /**
     * Ignored while state is 4. When up is true an animated run starts; otherwise the group snaps
     * to state 2 with no animation and reports 1, as at the end of an up run. The parameter
     * replaces the stored duration in both cases.
     */
    void startBounce(boolean up, int duration) {
        if (this.state != 4) {
            this.duration = duration;
            if (up) {
                bouncing = true;
                state = 4;
            } else {
                bouncing = false;
                state = 2;
                notifyState(1);
            }
            startTime = 0L;
            invalidate();
        }
    }

    @Override
    protected boolean addViewInLayout(View child, int index, LayoutParams params, boolean preventRequestLayout) {
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    @Override
    protected void attachViewToParent(View child, int index, LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);
    }

    /**
     * Empty, so the pressed state is not passed down to the children.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
    }

    /**
     * Advances the animation once per frame before drawing. On the last frame elapsed can pass
     * duration, so the ease runs slightly past its end: elapsed 900 of 800 gives a scale of about
     * 0.996.
     */
    @Override
    public void draw(Canvas canvas) {
        if (bouncing) {
            if (startTime == 0L) {
                startTime = SystemClock.uptimeMillis();
                elapsed = 0L;
            } else {
                elapsed = SystemClock.uptimeMillis() - startTime;
            }
            if (state == 4) {
                // At half duration the ratio is -0.5 and its cube is -0.125, so scale = -2*0.875+3
                // = 1.25 and cacheAlpha = 2*0.875-1 = 0.75.
                scale = easeOut(elapsed, 3.0f, 1.0f, duration);
                cacheAlpha = easeOut(elapsed, -1.0f, 1.0f, duration);
            } else if (state == 3) {
                scale = easeIn(elapsed, 1.0f, 3.0f, duration);
                cacheAlpha = easeIn(elapsed, 1.0f, -1.0f, duration);
            }
            if (cacheAlpha < 0.0f) {
                cacheAlpha = 0.0f;
            }
            // bouncing is cleared before super.draw, so drawChild already draws the resting layout
            // on this final frame.
            if (elapsed >= duration) {
                bouncing = false;
                if (state == 4) {
                    state = 2;
                    notifyState(1);
                } else if (state == 3) {
                    state = 1;
                    notifyState(2);
                }
            }
        }
        if (state != 1) {
            useDrawingCache = useFade && animateEnabled &&
                    (state == 4 || state == 3);
            viewAlpha = 1.0f;
            if (bouncing) {
                // Scale 3 gives 1/3 and scale 1.25 gives about 0.92, which the next check rounds
                // up to 1, so the view is fully opaque once scale drops below 1.3.
                viewAlpha = 1.0f - ((scale - 1.0f) / 3.0f);
                if (viewAlpha > 0.9f) {
                    viewAlpha = 1.0f;
                }
                if (viewAlpha < 0.0f) {
                    viewAlpha = 0.0f;
                }
                notifyAlpha(viewAlpha);
                alphaValue = (int) (255.0f * viewAlpha);
            }
            paint.setAlpha(alphaValue);
            // super.draw calls drawChild for each child, which uses the values set above.
            super.draw(canvas);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int saveCount = canvas.save();
        // The cast requires every child to be a TextView. A child without a top compound drawable
        // (index 1 of left, top, right, bottom) is not drawn at all but still reports true.
        TextView textView = (TextView) child;
        Drawable[] drawables = textView.getCompoundDrawables();
        if (drawables.length > 1 && drawables[1] != null) {
            if (iconOffset == 0) {
                iconOffset = drawables[1].getIntrinsicHeight() + child.getPaddingTop();
            }
            if (bouncing) {
                // Requests another frame, which keeps the animation running until draw() clears
                // bouncing.
                postInvalidate();
                // The offsets are the distance from the child's center to this group's center.
                offsetX = child.getLeft() + child.getWidth() / 2 - getWidth() / 2;
                offsetY = child.getTop() + child.getHeight() / 2 - getHeight() / 2;
                // Pushes the icon outward from the center in proportion to (scale-1)*scale. A
                // child 100 px right of center at scale 3 starts 600 px right of its cell and is
                // back in its cell at scale 1.
                pivotX = (float) child.getLeft() + (float) offsetX * (scale - 1.0f) * scale;
                pivotY = (float) child.getTop() + (float) offsetY * (scale - 1.0f) * scale;
                scaledWidth = (float) child.getWidth() * scale;
                if (useDrawingCache) {
                    child.setDrawingCacheEnabled(true);
                }
                // Draws only the part of the cached child image below iconOffset, which is the
                // label area, unscaled at the child's position and at cacheAlpha.
                if (useDrawingCache && child.getDrawingCache() != null) {
                    srcRect.set(0, iconOffset, child.getDrawingCache().getWidth(), child.getDrawingCache().getHeight());
                    dstRect.set(child.getLeft(), child.getTop() + iconOffset, child.getLeft() + child.getDrawingCache().getWidth(), child.getTop() + child.getDrawingCache().getHeight());
                    cachePaint.setAlpha((int) (cacheAlpha * 255.0f));
                    canvas.drawBitmap(child.getDrawingCache(), srcRect, dstRect, cachePaint);
                }
                // This equals scale, because scaledWidth is the child width times scale.
                scaleFactor = scaledWidth / child.getWidth();
                iconBounds = drawables[1].getBounds();
                // Horizontal inset that centers the icon's unscaled bounds in the child. The
                // translate moves the origin there, and the scale then grows the icon from its
                // top-left corner.
                centerOffset = child.getWidth() / 2 - iconBounds.width() / 2;
                canvas.save();
                canvas.translate(pivotX + (float) centerOffset, pivotY + (float) child.getPaddingTop());
                canvas.scale(scaleFactor, scaleFactor);
                drawables[1].draw(canvas);
                canvas.restore();
            } else if (animateEnabled) {
                child.setDrawingCacheEnabled(true);
                if (child.getDrawingCache() != null) {
                    paint.setAlpha(255);
                    canvas.drawBitmap(child.getDrawingCache(), child.getLeft(), child.getTop(), paint);
                } else {
                    canvas.save();
                    canvas.translate(child.getLeft(), child.getTop());
                    child.draw(canvas);
                    canvas.restore();
                }
            } else {
                // When animation is disabled, only the icon is drawn, centered at the top of the
                // child, with no label.
                iconBounds = drawables[1].getBounds();
                int iconLeft = child.getWidth() / 2 - iconBounds.width() / 2;
                canvas.save();
                canvas.translate(child.getLeft() + iconLeft, child.getTop() + child.getPaddingTop());
                drawables[1].draw(canvas);
                canvas.restore();
            }
            // Undoes every canvas change made for this child.
            canvas.restoreToCount(saveCount);
        }
        return true;
    }

    /**
     * Empty and with no super call, so the inherited focus handling does not run.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    }

    /**
     * Both touch methods return true, so every touch event is taken from the children and consumed
     * here.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Children are not positioned here; drawChild uses whatever bounds they already hold.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Builds each child's cache at once, with auto-scaling, instead of waiting for the next draw.
     */
    @Override
    protected void setChildrenDrawingCacheEnabled(boolean enabled) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.setDrawingCacheEnabled(enabled);
            child.buildDrawingCache(true);
        }
    }

    @Override
    protected void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    public void setListener(BounceListener listener) {
        this.listener = listener;
    }

    private void notifyState(int newState) {
        BounceListener l = listener;
        if (l != null) {
            l.onStateChanged(newState);
        }
    }

    private void notifyAlpha(float alpha) {
        BounceListener l = listener;
        if (l != null) {
            l.onAlphaChanged(alpha);
        }
    }

    /**
     * Called from the constructor. Calling it again refreshes the two flags that draw and
     * drawChild read.
     */
    void loadSettings(Context context) {
        animateEnabled = CellSizeHelper.isAnimateEnabled(context);
        useFade = CellSizeHelper.isFadeEnabled(context);
    }

    /**
     * Cubic ease-in that gives start at t=0 and end at t=s, slow at first. For scale 1 to 3 at
     * half duration: 1+2*0.125 = 1.25.
     */
    private static float easeIn(float t, float start, float end, float s) {
        float ratio = t / s;
        return ((end - start) * ratio * ratio * ratio) + start;
    }

    /**
     * Cubic ease-out: with r = t/s - 1 the value is (end-start)*(r^3+1)+start, fast at first. r =
     * -1 gives start and r = 0 gives end.
     */
    private static float easeOut(float t, float start, float end, float s) {
        float ratio = (t / s) - 1.0f;
        return ((end - start) * ((ratio * ratio * ratio) + 1.0f)) + start;
    }
}
