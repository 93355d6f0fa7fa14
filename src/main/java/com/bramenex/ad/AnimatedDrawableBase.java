/*
 * Drawable base that drives subclass drawing from a list of ValueAnimators. The animators are
 * built once, lazily, by createAnimators on the first start(). Update listeners registered through
 * putUpdateListener are attached on each start and removed by stop(), which also ends the
 * animators. draw applies the stored alpha to one shared Paint and passes it to drawContent.
 * Bounds changes are copied into bounds for getWidth and getHeight.
 */
package com.bramenex.ad;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AnimatedDrawableBase extends Drawable implements Animatable {

    /**
     * Shared zero-size default, so getWidth and getHeight return 0 before the first bounds change.
     */
    private static final Rect EMPTY_BOUNDS = new Rect();
    /**
     * Listeners live in this map because stopAnimators removes every update listener from the
     * animators; startAnimators re-adds them from here on each start.
     */
    private HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> listeners = new HashMap<>();

    private Paint paint;
    private int alpha = 255;
    private boolean initialized;

    /**
     * createAnimators runs at most once per instance, even when it returns null; after a null
     * result, every start returns early.
     */
    private void ensureAnimators() {
        if (!initialized) {
            animators = createAnimators();
            initialized = true;
        }
    }

    private ArrayList<ValueAnimator> animators;

    /**
     * Only the first animator's state is read, so the set is treated as started or not together;
     * an empty list gives false.
     */
    private boolean isAnimatorStarted() {
        for (ValueAnimator animator : animators) {
            return animator.isStarted();
        }
        return false;
    }

    private void startAnimators() {
        for (int i = 0; i < animators.size(); i++) {
            ValueAnimator animator = animators.get(i);
            ValueAnimator.AnimatorUpdateListener listener = listeners.get(animator);
            if (listener != null) {
                animator.addUpdateListener(listener);
            }
            animator.start();
        }
    }

    private void stopAnimators() {
        // Null before the first start(), so stop() can be called first without failing.
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                if (animator != null && animator.isStarted()) {
                    // Listeners go before end(), so the jump to the final value that end()
                    // performs is not written into subclass fields.
                    animator.removeAllUpdateListeners();
                    animator.end();
                }
            }
        }
    }

    public abstract ArrayList<ValueAnimator> createAnimators();

    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * Each bounds change assigns a new Rect rather than changing this one, so the shared
     * EMPTY_BOUNDS stays empty.
     */
    protected Rect bounds = EMPTY_BOUNDS;

    public AnimatedDrawableBase() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public abstract void drawContent(Canvas canvas, Paint paint);

    @Override
    public void draw(Canvas canvas) {
        // Paint.setColor also replaces the paint's alpha with the color's, so the stored alpha is
        // applied again before every draw.
        paint.setAlpha(alpha);
        drawContent(canvas, paint);
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(int alpha) {
        // Only stored; it takes effect on the next draw and does not invalidate.
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public int getWidth() {
        return bounds.width();
    }

    public int getHeight() {
        return bounds.height();
    }

    public void invalidate() {
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        applyBounds(bounds);
    }

    @Override
    public void start() {
        ensureAnimators();

        // Null when createAnimators returned null.
        if (animators == null)
            return;

        // Without this, a second start would add the same listeners again and double every update
        // callback.
        if (isAnimatorStarted())
            return;
        startAnimators();
        // Requests a first frame so drawing begins without waiting for an update callback.
        invalidateSelf();
    }

    @Override
    public void stop() {
        stopAnimators();
    }

    @Override
    public boolean isRunning() {
        // As with isAnimatorStarted, only the first animator decides; animators is null until the
        // first start().
        if (animators == null)
            return false;
        for (ValueAnimator animator : animators) {
            return animator.isRunning();
        }
        return false;
    }

    public void putUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        listeners.put(animator, listener);
    }

    public void applyBounds(Rect bounds) {
        replaceBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public void replaceBounds(int left, int top, int right, int bottom) {
        // Copies the values into a new Rect, so this field does not share the Rect passed to
        // onBoundsChange.
        this.bounds = new Rect(left, top, right, bottom);
    }

}
