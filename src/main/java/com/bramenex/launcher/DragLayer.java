/*
 * Overlays the image of a dragged view on top of its children and routes the drag to drop targets
 * among them. dispatch starts a drag using the last touch position and snapshots the source view
 * into a slightly enlarged bitmap. When no bitmap can be made, it sizes a rounded rectangle
 * instead. dispatchDraw paints the image at the pointer and grows it over a short animation.
 * onTouchEvent sends enter, move and leave calls to DragHandler children, tints the image over a
 * delete zone and posts edge-scroll callbacks near the side edges. On release, dropAt offers the
 * item to the target under the pointer, and endDrag restores the source view and notifies
 * listeners.
 */
package com.bramenex.launcher;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.bramenex.R;

import java.util.ArrayList;

public class DragLayer extends GestureOverlayView implements ViewEventListener {
    /**
     * True from dispatch until endDrag. While it is true, key events are swallowed and every touch
     * event is intercepted.
     */
    private boolean dragActive = false;
    private View excludedView;

    private View dragSourceView;
    private VisibilityListener dragSource;
    private Object dragInfo;
    private Bitmap dragBitmap = null;

    /**
     * Half of how much larger the drawn image is than the source view in each dimension.
     * Subtracting it centres the larger image over where the view was.
     */
    private int bitmapOffsetX;
    private int bitmapOffsetY;
    /**
     * Pointer position relative to the source view's top-left at the start of the drag, so the
     * image keeps the same grip point under the finger.
     */
    private float dragOffsetX;
    private float dragOffsetY;
    /**
     * Despite the name, these hold the latest pointer position. They are set on touch-down and
     * overwritten on every move during a drag.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Size of the rounded rectangle drawn when there is no drag bitmap. They are only read on that
     * path.
     */
    private int dragWidth;
    private int dragHeight;
    private Rect tmpRect = new Rect();
    private final Rect dirtyRect = new Rect();
    private final int[] tmpLocation = new int[2];
    /**
     * Target found on the previous move. The next move compares against it to choose between
     * enter, move and leave calls.
     */
    private DragHandler currentDropTarget;
    /**
     * Set by dispatch and cleared by whichever up handler runs dropAt, so one release causes one
     * drop.
     */
    private boolean pendingDrop;

    private ArrayList<Listener> dragListeners = new ArrayList<Listener>();
    /**
     * 0 when no edge-scroll callback is waiting and 1 while one is posted. This keeps each move
     * near an edge from posting again.
     */
    private int edgeScrollState = 0;
    private EdgeScrollRunnable edgeScrollRunnable = new EdgeScrollRunnable();
    private SimpleCallback edgeScrollListener;
    private final Paint deletePaint = new Paint();
    /**
     * Null for normal drawing, or deletePaint while the pointer is inside the delete zone.
     */
    private Paint dragPaint;
    private Paint shadowPaint;
    /**
     * Compared against raw screen coordinates, so it must be given in screen space. A null zone
     * disables the delete tint.
     */
    private RectF deleteZone;
    private boolean inDeleteZone;

    private InputMethodManager inputMethodManager;

    private Context context = null;

    private static final int RESTING = 0;
    private static final int DRAGGING = 1;

    private int dragState = RESTING;

    private static final int ANIMATING_ICON_BUBBLE_OUT = 1;
    private static final int ACCELERATING_ICON_BUBBLE_OUT = 2;
    private static final int STATIONARY = 3;

    /**
     * ANIMATING_ICON_BUBBLE_OUT is set by dispatch and becomes ACCELERATING on the first draw.
     * STATIONARY draws the image at full size with no scaling.
     */
    private int animPhase = STATIONARY;

    private long animStartTime;

    /**
     * startScale is the inverse of the enlargement factor, so the image first appears at the
     * source view's own size and grows to an endScale of 1.
     */
    private float startScale;
    private float endScale;
    private int animDuration;
    private boolean useDragBitmap = true;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // SRC_ATOP tints only the pixels the bitmap already covers, so its transparent areas stay
        // transparent.
        int filterColor = context.getResources().getColor(R.color.delete_color_filter);
        deletePaint.setColorFilter(new PorterDuffColorFilter(
                filterColor, PorterDuff.Mode.SRC_ATOP));
        int snagColor = context.getResources().getColor(R.color.snag_callout_color);
        Paint snagPaint = new Paint();
        snagPaint.setColor(snagColor);
        snagPaint.setStrokeWidth(3);
        snagPaint.setAntiAlias(true);

        // Fill for the rectangle drawn when no bitmap exists. onTouchEvent raises its alpha inside
        // the delete zone and restores it on leaving.
        shadowPaint = new Paint();
        shadowPaint.setColor(0x66FF0000);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
            if (dragActive) {
                // The clock starts on the first frame after dispatch, not in dispatch itself, so
                // any delay before that frame does not use up the animation time.
                if (animPhase == ANIMATING_ICON_BUBBLE_OUT) {
                    animStartTime = SystemClock.uptimeMillis();
                    animPhase = ACCELERATING_ICON_BUBBLE_OUT;
                }
                if (animPhase == ACCELERATING_ICON_BUBBLE_OUT) {
                    float elapsed = (float) (SystemClock.uptimeMillis() - animStartTime);
                    float normalizedProgress = elapsed / animDuration;
                    if (normalizedProgress >= 1.0f) {
                        animPhase = STATIONARY;
                    }

                    // Clamping holds the last frame at endScale. Example: 55 ms into a 110 ms
                    // animation gives 0.5, so with startScale 0.75 the scale is 0.875.
                    float snap = Math.min(normalizedProgress, 1.0f);

                    float scale = startScale + snap * (endScale - startScale);


                    if (dragState == DRAGGING) {
                        if (useDragBitmap && dragBitmap != null) {
                            Bitmap b = dragBitmap;
                            canvas.save();
                            canvas.translate(getScrollX() + touchDownX - dragOffsetX - bitmapOffsetX,
                                    getScrollY() + touchDownY - dragOffsetY - bitmapOffsetY);
                            // Shifting by half the lost size scales the image around its centre.
                            // For a 96 px bitmap at scale 0.75, the shift is 96 × 0.25 / 2 = 12
                            // px, and 72 px are drawn. Since the base position is already 12 px
                            // left of the 72 px view, the image covers the view exactly.
                            float inset = 1.0f - scale;
                            canvas.translate(b.getWidth() * inset / 2.f, b.getHeight() * inset / 2.f);
                            canvas.scale(scale, scale);
                            canvas.drawBitmap(b, 0, 0, dragPaint);
                            canvas.restore();
                        } else {
                            canvas.save();
                            canvas.translate(getScrollX() + touchDownX - dragOffsetX - bitmapOffsetX,
                                    getScrollY() + touchDownY - dragOffsetY - bitmapOffsetY);
                            float inset = 1.0f - scale;
                            canvas.translate(dragWidth * inset / 2.f, dragHeight * inset / 2.f);
                            RectF roundedRect = new RectF(0, 0, dragWidth, dragHeight);
                            canvas.drawRoundRect(roundedRect, 8, 8, shadowPaint);
                            canvas.restore();
                        }
                    }

                } else {
                    if (useDragBitmap && dragBitmap != null) {
                        canvas.drawBitmap(dragBitmap, getScrollX() + touchDownX - dragOffsetX - bitmapOffsetX,
                                getScrollY() + touchDownY - dragOffsetY - bitmapOffsetY, dragPaint);
                    } else {
                        canvas.save();
                        canvas.translate(getScrollX() + touchDownX - dragOffsetX - bitmapOffsetX,
                                getScrollY() + touchDownY - dragOffsetY - bitmapOffsetY);
                        RectF roundedRect = new RectF(0, 0, dragWidth, dragHeight);
                        canvas.drawRoundRect(roundedRect, 8, 8, shadowPaint);
                        canvas.restore();
                    }
                }
            }
        } catch (Exception e) { // do nothing
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        // While dragging, every key event is reported as handled and is not passed to the
        // children.
        return dragActive || super.dispatchKeyEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The touch-down point recorded here is what dispatch later uses to compute the
                // grip offset. So a drag needs its down event to pass through this layer.
                touchDownX = x;
                touchDownY = y;
                currentDropTarget = null;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pendingDrop) {
                    // pendingDrop is cleared whether or not a target is found. endDrag does nothing on a
                    // second call, so ending the drag here and again in onTouchEvent is harmless.
                    dropAt(x, y);
                    pendingDrop = false;
                }
                endDrag();
                break;
        }
        // Once dispatch has started a drag, returning true takes the rest of the gesture from the
        // children so that it arrives at onTouchEvent.
        return dragActive;
    }

    /**
     * Width in pixels of the strip at each side that triggers edge scroll, and the delay in
     * milliseconds before the callback runs.
     */
    private static final int edgeScrollEdge = 20;
    private static final int edgeScrollDelay = 600;


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragActive)
            return false;
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                int scrollX = getScrollX();
                int scrollY = getScrollY();
                // Old bounds are taken before touchDownX changes, and new bounds after. Their
                // union plus a 1 px margin is invalidated, which erases the old image and paints
                // the new one. Example: a 96 px image at left 100 that moves 10 px right dirties x
                // 99 to 207.
                int left = (int) (scrollX + touchDownX - dragOffsetX - bitmapOffsetX);
                int top = (int) (scrollY + touchDownY - dragOffsetY - bitmapOffsetY);

                int drawableWidth;
                int drawableHeight;
                if (useDragBitmap && dragBitmap != null) {
                    Bitmap b = dragBitmap;
                    drawableWidth = b.getWidth();
                    drawableHeight = b.getHeight();
                } else {
                    drawableWidth = dragWidth;
                    drawableHeight = dragHeight;
                }
                int bump = 1;
                final Rect dirty = dirtyRect;
                dirty.set(left - bump, top - bump,
                        left + drawableWidth + bump, top + drawableHeight + bump);
                touchDownX = x;
                touchDownY = y;

                left = (int) (scrollX + touchDownX - dragOffsetX - bitmapOffsetX);
                top = (int) (scrollY + touchDownY - dragOffsetY - bitmapOffsetY);

                dirty.union(left - bump, top - bump,
                        left + drawableWidth + bump, top + drawableHeight + bump);
                int[] dropCoordinates = tmpLocation;
                // If the pointer stays on the previous target, that target gets onDragEnter. On a
                // different target, the previous one gets onDragLeave and the new one gets
                // onDragMove. With no target, only the previous one gets onDragLeave.
                DragHandler dropTarget = findDropTarget((int) x, (int) y, dropCoordinates);
                if (dropTarget != null) {
                    if (currentDropTarget == dropTarget) {
                        dropTarget.onDragEnter(dragSource, dropCoordinates[0], dropCoordinates[1],
                                (int) dragOffsetX, (int) dragOffsetY, dragInfo);
                    } else {
                        if (currentDropTarget != null)
                            currentDropTarget.onDragLeave(dragSource, dropCoordinates[0], dropCoordinates[1],
                                    (int) dragOffsetX, (int) dragOffsetY, dragInfo);
                        dropTarget.onDragMove(dragSource, dropCoordinates[0], dropCoordinates[1],
                                (int) dragOffsetX, (int) dragOffsetY, dragInfo);
                    }
                } else {
                    if (currentDropTarget != null)
                        currentDropTarget.onDragLeave(dragSource, dropCoordinates[0], dropCoordinates[1],
                                (int) dragOffsetX, (int) dragOffsetY, dragInfo);
                }
                invalidate(dirty);
                currentDropTarget = dropTarget;

                // only true on the move that first enters the delete zone
                boolean inDelete = false;
                if (deleteZone != null) {
                    // Raw coordinates are used because deleteZone is in screen space. Changes
                    // happen only on crossing the boundary, not on every move inside it.
                    boolean contains = deleteZone.contains(ev.getRawX(), ev.getRawY());
                    if (!inDeleteZone && contains) {
                        inDeleteZone = true;
                        inDelete = true;
                        dragPaint = deletePaint;
                        shadowPaint.setColor(0xAAFF0000);
                    } else if (inDeleteZone && !contains) {
                        inDeleteZone = false;
                        dragPaint = null;
                        shadowPaint.setColor(0x66FF0000);
                    }
                }

                // inDelete is true only on the move that enters the delete zone, so edge scrolling
                // is held off for just that move.
                if (!inDelete && x < edgeScrollEdge) {
                    if (edgeScrollState == 0) {
                        edgeScrollState = 1;
                        edgeScrollRunnable.setEdge(0);
                        postDelayed(edgeScrollRunnable, edgeScrollDelay);
                    }
                } else if (!inDelete && x > getWidth() - edgeScrollEdge) {
                    if (edgeScrollState == 0) {
                        edgeScrollState = 1;
                        edgeScrollRunnable.setEdge(1);
                        postDelayed(edgeScrollRunnable, edgeScrollDelay);
                    }
                } else if (edgeScrollState == 1) {
                    edgeScrollState = 0;
                    edgeScrollRunnable.setEdge(1);
                    removeCallbacks(edgeScrollRunnable);
                }


                break;
            case MotionEvent.ACTION_UP:
                // After the drop, this case falls through to the cancel handling. Both up and
                // cancel therefore stop edge scrolling and end the drag.
                removeCallbacks(edgeScrollRunnable);
                if (pendingDrop) {
                    dropAt(x, y);
                    pendingDrop = false;
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(edgeScrollRunnable);
                edgeScrollState = 0;
                endDrag();
                break;
            // The down case posts without calling setEdge, so the runnable uses whichever edge was
            // set last.
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                if (x < edgeScrollEdge) {
                    edgeScrollState = 1;
                    postDelayed(edgeScrollRunnable, edgeScrollDelay);
                } else if (x > getWidth() - edgeScrollEdge) {
                    edgeScrollState = 1;
                    postDelayed(edgeScrollRunnable, edgeScrollDelay);
                } else {
                    edgeScrollState = 0;
                }
                break;
        }
        return true;
    }

    @Override
    public void dispatch(View child, VisibilityListener source, Object dragInfo, int dragAction) {
        // The keyboard service is looked up once, then the soft keyboard is hidden before each
        // drag starts.
        if (inputMethodManager == null) {
            inputMethodManager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        IBinder token = this.getWindowToken();
        inputMethodManager.hideSoftInputFromWindow(token, 0);

        for (Listener listener : dragListeners) {
            listener.onDispatch(child, source, dragInfo, dragAction);
        }
        Rect dragTarget = tmpRect;

        // Maps the child's position into this layer's coordinates. The grip offset is then the
        // touch point minus that top-left corner.
        dragTarget.set(child.getScrollX(), child.getScrollY(), 0, 0);
        offsetDescendantRectToMyCoords(child, dragTarget);

        dragOffsetX = this.touchDownX - dragTarget.left;
        dragOffsetY = this.touchDownY - dragTarget.top;
        child.clearFocus();
        child.setPressed(false);
        // Drawing caching is allowed temporarily with a transparent background, so the snapshot
        // has no fill. A cache built with another background colour is destroyed first so it gets
        // rebuilt. The original settings are restored after the copy.
        boolean willNotCache = child.willNotCacheDrawing();
        child.setWillNotCacheDrawing(false);
        final int originalDrawingCacheBackgroundColor = child
                .getDrawingCacheBackgroundColor();
        child.setDrawingCacheBackgroundColor(0);
        if (originalDrawingCacheBackgroundColor != 0) {
            child.destroyDrawingCache();
        }
        child.buildDrawingCache();
        Bitmap drawingCache = child.getDrawingCache();
        if (drawingCache != null) {
            useDragBitmap = true;
            int dragBitmapWidth = drawingCache.getWidth();
            int dragBitmapHeight = drawingCache.getHeight();
            // Example: a 72 px wide view gives scaleFactor 96/72 ≈ 1.333 and a bitmap about 96 px
            // wide. startScale is 0.75, and bitmapOffsetX below is (96 − 72) / 2 = 12. The factor
            // comes from the width alone and is applied to both axes.
            int expand = 24;
            Matrix scale = new Matrix();
            float viewDragWidth = child.getWidth();
            float scaleFactor = (viewDragWidth + expand) / viewDragWidth;
            scale.setScale(scaleFactor, scaleFactor);
            endScale = 1.f;
            startScale = 1.f / scaleFactor;
            animDuration = 110;
            animPhase = ANIMATING_ICON_BUBBLE_OUT;
            dragState = DRAGGING;
            try {
                dragBitmap = Bitmap.createBitmap(drawingCache, 0, 0, dragBitmapWidth, dragBitmapHeight,
                        scale, true);
            } catch (OutOfMemoryError e) {
                useDragBitmap = false;
                dragBitmapWidth = child.getWidth();
                dragBitmapHeight = child.getHeight();
                viewDragWidth = child.getWidth();
                int padding = 24;
                scaleFactor = (viewDragWidth + padding) / viewDragWidth;
                dragWidth = (int) (child.getWidth() * scaleFactor);
                dragHeight = (int) (child.getHeight() * scaleFactor);
                endScale = 1.f;
                startScale = 1.f / scaleFactor;
                animDuration = 110;
                animPhase = ANIMATING_ICON_BUBBLE_OUT;
                dragState = DRAGGING;
                bitmapOffsetX = (dragWidth - dragBitmapWidth) / 2;
                bitmapOffsetY = (dragHeight - dragBitmapHeight) / 2;
            }
            child.destroyDrawingCache();
            child.setWillNotCacheDrawing(willNotCache);
            child.setDrawingCacheBackgroundColor(originalDrawingCacheBackgroundColor);

            Bitmap b = dragBitmap;
            if (b != null) {
                int bitmapWidth = b.getWidth();
                int bitmapHeight = b.getHeight();

                bitmapOffsetX = (bitmapWidth - dragBitmapWidth) / 2;
                bitmapOffsetY = (bitmapHeight - dragBitmapHeight) / 2;
            }
        } else {
            // With no drawing cache, the drag uses the rectangle path sized by the same 24 px
            // enlargement.
            useDragBitmap = false;
            if (child != null) {
                int dragBitmapWidth = child.getWidth();
                int dragBitmapHeight = child.getHeight();
                float viewDragWidth = child.getWidth();
                int expand = 24;
                float scaleFactor = (viewDragWidth + expand) / viewDragWidth;
                dragWidth = (int) (child.getWidth() * scaleFactor);
                dragHeight = (int) (child.getHeight() * scaleFactor);
                endScale = 1.f;
                startScale = 1.f / scaleFactor;
                animDuration = 110;
                animPhase = ANIMATING_ICON_BUBBLE_OUT;
                dragState = DRAGGING;
                bitmapOffsetX = (dragWidth - dragBitmapWidth) / 2;
                bitmapOffsetY = (dragHeight - dragBitmapHeight) / 2;
            }
        }
        // Action 0 hides the source view for the whole drag. endDrag makes it visible again
        // whatever the action was.
        if (dragAction == 0) {
            child.setVisibility(GONE);
        }
        dragPaint = null;
        dragActive = true;
        pendingDrop = true;
        dragSourceView = child;
        dragSource = source;
        this.dragInfo = dragInfo;
        // FLAG_IGNORE_VIEW_SETTING gives the long-press vibration even if this view has haptic
        // feedback turned off.
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        inDeleteZone = false;
        invalidate();
    }

    private void endDrag() {
        // Checking dragActive first means a second call does nothing. Each finished drag recycles
        // the bitmap, shows the source view and calls onStart on every listener.
        boolean hadDrag = dragActive;
        if (hadDrag) {
            dragActive = false;
            if (dragBitmap != null) {
                dragBitmap.recycle();
                dragBitmap = null;
            }
            if (dragSourceView != null) {
                dragSourceView.setVisibility(VISIBLE);
            }
            for (Listener listener : dragListeners) {
                listener.onStart();
            }
        }
    }

    private boolean dropAt(float x, float y) {
        invalidate();
        int[] coordinates = tmpLocation;
        // Searches again at the release point. The target gets onDragLeave and then the real
        // onDrop. If it accepts, it gets onDragStart and the source is told true; otherwise the
        // source is told false.
        DragHandler dropTarget = findDropTarget((int) x, (int) y, coordinates);
        if (dropTarget != null) {
            dropTarget.onDragLeave(dragSource, coordinates[0], coordinates[1],
                    (int) dragOffsetX, (int) dragOffsetY, dragInfo);
            boolean acceptDrop = dropTarget.onDrop(dragSource, coordinates[0], coordinates[1],
                    (int) dragOffsetX, (int) dragOffsetY, dragInfo);
            if (acceptDrop) {
                dropTarget.onDragStart(dragSource, coordinates[0], coordinates[1],
                        (int) dragOffsetX, (int) dragOffsetY, dragInfo);
                // The cast holds because findDropTargetIn only returns child views of this layer.
                dragSource.onVisibilityChanged((View) dropTarget, true);
            } else {
                dragSource.onVisibilityChanged((View) dropTarget, false);
            }
            return true;
        }
        return false;
    }

    private DragHandler findDropTarget(int x, int y, int[] dropCoordinates) {
        return findDropTargetIn(this, x, y, dropCoordinates);
    }


    /**
     * Searches children from the last one, the topmost, to the first, recursing into groups with
     * coordinates local to each child. The first visible DragHandler hit decides the result: if
     * its probe onDrop, called with zero offsets, refuses, the search ends with null and views
     * beneath it are not tried.
     */
    private DragHandler findDropTargetIn(ViewGroup parent, int x, int y, int[] dropCoordinates) {
        DragHandler result = null;
        Rect r = tmpRect;
        final int count = parent.getChildCount();
        // Adding the parent's scroll turns the coordinates into the parent's content space, which
        // is the frame getHitRect reports in.
        final int scrolledX = x + parent.getScrollX();
        final int scrolledY = y + parent.getScrollY();
        final int parentX = x;
        final int parentY = y;

        for (int i = count - 1; i >= 0; i--) {
            final View child = parent.getChildAt(i);
            // x and y are reset on each pass because the group branch overwrote them for the
            // previous child.
            x = parentX;
            y = parentY;
            if (child.getVisibility() == VISIBLE && child != excludedView) {
                child.getHitRect(r);
                if (r.contains(scrolledX, scrolledY)) {
                    if (child instanceof ViewGroup) {
                        // These child-local coordinates are also the ones reported when the group
                        // is itself a DragHandler. A DragHandler that is not a group gets the
                        // parent's coordinates.
                        x = scrolledX - child.getLeft();
                        y = scrolledY - child.getTop();
                        result = findDropTargetIn((ViewGroup) child, x, y, dropCoordinates);
                    }
                    if (result != null)
                        return result;
                    if (child instanceof DragHandler) {
                        result = (DragHandler) child;
                        final boolean canAccept = result.onDrop(dragSource,
                                x, y, 0, 0, dragInfo);
                        if (canAccept) {
                            dropCoordinates[0] = x;
                            dropCoordinates[1] = y;
                            return result;
                        }
                        return null;
                    }
                }
            }
        }
        return null;
    }

    public void setEdgeScrollListener(SimpleCallback listener) {
        this.edgeScrollListener = listener;
    }

    void addDragListener(Listener listener) {
        dragListeners.add(listener);
    }

    void removeDragListener(Listener listener) {
        dragListeners.remove(listener);
    }

    void setDeleteZone(RectF r) {
        deleteZone = r;
    }

    /**
     * Runs edgeScrollDelay after a post: edge 0 calls onHide and edge 1 calls onShow. It then
     * resets the state so a later move near the edge can post again. Without a listener, the state
     * stays 1.
     */
    private class EdgeScrollRunnable implements Runnable {

        // 0 for the left edge, 1 for the right edge
        private int edge;


        EdgeScrollRunnable() {
        }

        void setEdge(int edge) {
            this.edge = edge;
        }

        @Override
        public void run() {
            if (edgeScrollListener != null) {
                if (edge == 0) {
                    edgeScrollListener.onHide();
                } else {
                    edgeScrollListener.onShow();
                }
                edgeScrollState = 0;
            }
        }
    }


}
