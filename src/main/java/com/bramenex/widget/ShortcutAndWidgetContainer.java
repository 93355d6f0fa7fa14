/*
 * Holds the shortcut and widget views of one cell grid. It sizes and places each child from its
 * CellLayout.LayoutParams and lets the user scroll the grid vertically. setCellGeometry supplies
 * the cell size, gaps, column count and row count. onMeasure hands these to each child's params
 * through measureCellChild, and onLayout then places the child at the posX and posY those params
 * hold. dispatchTouchEvent sees every touch before passing it on to children: it scrolls with
 * finger drags and, on release, starts a Scroller fling or snap-back that computeScroll advances
 * frame by frame.
 */
package com.bramenex.widget;

import android.animation.Animator;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.bramenex.launcher.CellLayout;

/**
 * 小部件view的父容器
 */
public class ShortcutAndWidgetContainer extends ViewGroup {
    /**
     * Used in onLayout to send a wallpaper command when a child is laid out with needsLayout set.
     */
    private final WallpaperManager wallpaperManager;
    /**
     * Static, so every instance shares this flag. It turns true once a move event actually
     * scrolls. It turns false on the next down, or on an up when no velocity tracker exists.
     */
    public static boolean scrolling = false;
    /**
     * Reused buffer for getLocationOnScreen in onLayout, so no array is allocated per child.
     */
    private final int[] screenLocation = new int[2];
    // 单元格宽度
    private int cellWidth;
    // 单元格高度
    private int cellHeight;
    // 宽度方向上每个单元格间的间隙
    private int widthGap;
    // 高度方向上每个单元格间的间隙
    private int heightGap;
    // x方向上展示的单元格数
    private int countX;
    // 展示的行数
    private int rowCount;

    private boolean inDrag = false;
    /**
     * lastY is the y of the last move that scrolled and sets the size of each scroll step. downY
     * is the y at ACTION_DOWN and sets the total drag distance.
     */
    private float lastY = 0;
    private float downY = 0;
    /**
     * Created on ACTION_DOWN and recycled on ACTION_UP or ACTION_CANCEL, so it is null between
     * gestures.
     */
    private VelocityTracker velocityTracker;
    /**
     * Drives the fling and snap-back animations that dispatchTouchEvent starts and computeScroll
     * steps.
     */
    private Scroller scroller;
    /**
     * Set by setAnimateChildren; when true, addView and removeView animate the child.
     */
    private boolean animateChanges = false;

    public ShortcutAndWidgetContainer(Context context) {
        super(context);
        wallpaperManager = WallpaperManager.getInstance(context);
        scroller = new Scroller(context);
        // Returning true claims every touch that reaches this view itself, so the rest of the
        // gesture keeps arriving here even when no child handles it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
    }


    public boolean isDragEnabled() {
        return false;
    }


    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * Always false in this class, because isDragEnabled returns false; measureCellChild passes the
     * result to computeLayout.
     */
    private boolean isDragInProgress() {
        return inDrag && isDragEnabled();
    }

    public void addView(View view) {
        super.addView(view);
        // The child starts at 10% scale and fully transparent, then grows to full size and opacity
        // over 300 ms. setListener(null) clears any listener an earlier removeView left on the
        // view's reused animator.
        if (animateChanges) {
            view.setScaleX(0.1F);
            view.setScaleY(0.1F);
            view.setAlpha(0.0F);
            view.animate().scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setListener(null).setDuration(300L).start();
        }
    }

    public int getRowCount() {
        return rowCount;
    }

    public void cancelLongPress() {
        super.cancelLongPress();

        // Also cancels a pending long press on every child, not only on this container.
        int i = getChildCount();
        for (int j = 0; j < i; j++)
            getChildAt(j).cancelLongPress();
    }

    /**
     * Called by the framework while drawing. Each call moves to the scroller's current position
     * and requests another frame until the animation finishes.
     */
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }


    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }


    /**
     * Tracks the gesture before normal dispatch and always passes the event on afterwards, so
     * children still get taps and long presses while the grid scrolls.
     */
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        int motionAction = motionEvent.getAction();
        float _y = motionEvent.getY();
        int targetY = 0;
        switch (motionAction) {
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(motionEvent);
                }
                // A new touch stops any running fling, so the grid stays where the finger caught
                // it.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                scrolling = false;
                lastY = motionEvent.getY();
                downY = motionEvent.getY();

                break;
            case MotionEvent.ACTION_MOVE:
                // y is the step since the last applied move. A finger moving up from 300 to 260
                // gives +40, which scrolls the content up with the finger.
                float y = lastY - _y;
                // A move scrolls only when canScrollBy accepts the total drag from downY. lastY is
                // updated only then, so a rejected move's distance is added to the next accepted
                // step.
                if (canScrollBy((int) (downY - _y))) {
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(motionEvent);
                    }
                    lastY = _y;
                    scrollBy(0, (int) y);
                    scrolling = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(motionEvent);
                    // Units of 1000 give velocity in pixels per second, the unit the ±600
                    // thresholds below use.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vy = velocityTracker.getYVelocity();
                    // maxScrollY is the content height, one row more than rowCount, minus the view
                    // height. For example, cellHeight 100, heightGap 10, rowCount 5 and height 400
                    // give 110*6-400 = 260.
                    int maxScrollY = (cellHeight + heightGap) * (rowCount + 1) - getHeight();
                    if (maxScrollY <= 0) {
                        targetY = 0;
                    } else {
                        // The resting bottom position is the limit minus half a cell plus two
                        // gaps; with the numbers above, 260 - 50 + 20 = 230.
                        targetY = maxScrollY - cellHeight / 2 + heightGap * 2;
                    }
                    if (targetY < 0) {
                        targetY = 0;
                    }
                    int s;
                    // t scales how far a fling travels: drag distance over view height, times 1.5,
                    // capped at 1. A 200 px drag on a 400 px view gives 0.75. A position past
                    // either end forces t to 1, so the fling returns fully into range.
                    float t = Math.abs(downY - _y) / getHeight() * 1.5F;
                    if (getScrollY() > targetY || getScrollY() < 0) {
                        t = 1;
                    }
                    if (t > 1) {
                        t = 1;
                    }
                    // A downward fling faster than 600 px/s moves toward the top by t of the
                    // current offset; scrollY 200 with t 0.75 moves by -150 over 150 ms. An upward
                    // fling moves toward targetY the same way. Duration in ms equals the distance
                    // in px.
                    if (vy > 600) {
                        s = (int) (-getScrollY() * t);
                        scroller.startScroll(0, getScrollY(), 0, s, Math.abs(s));
                        invalidate();
                    } else if (vy < -600) {
                        s = (int) ((targetY - getScrollY()) * t);
                        scroller.startScroll(0, getScrollY(), 0, s,
                                Math.abs(s));
                        invalidate();
                    } else {
                        // A slow release snaps back only when the grid is past an end, taking two
                        // ms per pixel; inside the range the grid stays where it is.
                        if (getScrollY() < 0) {
                            scroller.startScroll(0, getScrollY(), 0,
                                    -getScrollY(), Math.abs(getScrollY()) * 2);
                        } else if (getScrollY() > targetY) {
                            scroller.startScroll(0, getScrollY(), 0, targetY
                                    - getScrollY(),
                                    Math.abs((targetY - getScrollY()) * 2));
                        }
                        invalidate();
                    }
                    // The tracker is released on every up or cancel that had one, so the next down
                    // obtains a fresh one.
                    velocityTracker.recycle();
                    velocityTracker = null;
                } else {
                    scrolling = false;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    //定位view
    protected void onLayout(boolean changed, int l, int t,
                            int r, int b) {
        // Places each visible child at its params' posX and posY, sized to the width and height
        // measureCellChild left there. The l, t, r and b bounds are not used.
        int i = getChildCount();

        for (int j = 0; j < i; j++) {
            View child = getChildAt(j);
            if (child.getVisibility() != View.GONE) {
                CellLayout.LayoutParams params = (CellLayout.LayoutParams) child
                        .getLayoutParams();
                int left = params.posX;
                int top = params.posY;
                child.layout(left, top, left + params.width, top
                        + params.height);

                // needsLayout makes this a one-time step. The flag is cleared, then the child's
                // center in screen coordinates is sent to the wallpaper with the android.home.drop
                // command. A container at screen (0, 100) with a 200×200 child at (40, 60) sends
                // (140, 260).
                if (params.needsLayout) {
                    params.needsLayout = false;
                    getLocationOnScreen(screenLocation);
                    int _x = screenLocation[0];
                    int _y = screenLocation[1];
                    wallpaperManager.sendWallpaperCommand(getWindowToken(),
                            "android.home.drop", _x + left + params.width
                                    / 2, _y + top + params.height / 2, 0,
                            null);
                }
            }
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        // The container takes the full size of both specs, whatever their mode. It then measures
        // each visible child to its cell size and skips GONE children.
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(selfWidth, selfHeight);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE)
                measureCellChild(child);
        }
    }

    public void removeView(final View v) {
        // With animation on, the child shrinks to 10% and fades out over 200 ms. It is removed
        // from the group only in onAnimationEnd, so it stays a child, counted by getChildCount,
        // until then.
        if (animateChanges) {
            v.animate().scaleX(0.1f).scaleY(0.1f).alpha(0.0f)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Calls ViewGroup.removeView directly, because calling this class's
                            // removeView would start the animation again.
                            ShortcutAndWidgetContainer.super.removeView(v);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }
                    }).setDuration(200L).start();
        } else {
            super.removeView(v);
        }
    }


    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        // After normal focus handling, asks for the focused child's drawing rectangle to be
        // brought on screen through this container's requestRectangleOnScreen.
        if (child != null) {
            Rect rect = new Rect();
            child.getDrawingRect(rect);
            requestRectangleOnScreen(rect);
        }
    }


    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setDrawingCacheEnabled(enabled);

            // When enabling, only children that are not hardware accelerated build their cache at
            // once; accelerated children just get the flag.
            if ((!child.isHardwareAccelerated()) && enabled)
                child.buildDrawingCache(true);
        }
    }


    public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    /**
     * Accepts a move only once the total drag reaches 10 px in either direction, and only while
     * scrollY lies between -cellHeight and the maxScrollY used on release. With cellHeight 100 and
     * a limit of 260, an 8 px drag is ignored, and a 12 px drag scrolls when scrollY is between
     * -100 and 260.
     */
    private boolean canScrollBy(int _y) {
        if (Math.abs(_y) < 10) return false;
        return getScrollY() >= -cellHeight
                && getScrollY() <= (cellHeight + heightGap) * (rowCount + 1) - getHeight();
    }

    /**
     * All six values start at zero, and measuring, canScrollBy and the release fling all read
     * them, so set them before the first measure pass.
     */
    public void setCellGeometry(int cellWidth, int cellHeight, int widthGap,
                                int heightGap, int countX, int rowCount) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.widthGap = widthGap;
        this.heightGap = heightGap;
        this.countX = countX;
        this.rowCount = rowCount;
    }

    /**
     * Changes only the row count, which sets the scroll range used by canScrollBy and the release
     * fling.
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getCountX() {
        return countX;
    }

    /**
     * Returns the first child, in child order, whose cell span covers cell (x, y), or null. A
     * child at cellX 1 with spanX 2 covers columns 1 and 2 but not 3.
     */
    public View getViewAtCell(int x, int y) {
        int i = getChildCount();
        for (int j = 0; j < i; j++) {
            View child = getChildAt(j);
            CellLayout.LayoutParams params = (CellLayout.LayoutParams) child
                    .getLayoutParams();
            if ((params.cellX <= x)
                    && (x < params.cellX + params.spanX)
                    && (params.cellY <= y) && (y < params.cellY + params.spanY))
                return child;
        }
        return null;
    }

    /**
     * Returns the first child whose span shares any cell with the block at x, y of the given width
     * and height, or null. A child at cellX 2 with spanX 2 overlaps a block at x 3 of width 1,
     * because 2 < 4 and 3 < 4.
     */
    public View getViewOverlapping(int x, int y, int width, int height) {
        int i = getChildCount();
        for (int j = 0; j < i; j++) {
            View child = getChildAt(j);
            CellLayout.LayoutParams params = (CellLayout.LayoutParams) child
                    .getLayoutParams();
            int cellX = params.cellX;
            int cellY = params.cellY;
            int spanX = params.spanX;
            int spanY = params.spanY;
            // The two rectangles overlap when each begins before the other ends, on both axes.
            if ((cellX < x + width) && (x < cellX + spanX)
                    && (cellY < y + height) && (y < cellY + spanY))
                return child;

        }
        return null;
    }


    public void setAnimateChildren(boolean enable) {
        animateChanges = enable;
    }

    /**
     * Lets the child's params compute its size and position from the current cell geometry, then
     * measures the child exactly to params.width and params.height. This runs before onLayout
     * reads posX and posY.
     */
    public void measureCellChild(View view) {
        int i = cellWidth;
        int j = cellHeight;

        CellLayout.LayoutParams params = (CellLayout.LayoutParams) view
                .getLayoutParams();
        params.computeLayout(i, j, widthGap, heightGap,
                isDragInProgress(), countX);

        view.measure(
                MeasureSpec.makeMeasureSpec(params.width,
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(params.height,
                        MeasureSpec.EXACTLY));
    }

}
