/*
 * A PagedView that, when getScrollMode returns 0, swaps in a Scroller driven by SmoothInterpolator
 * and works out its own snap durations. With scrollMode 1, every override here defers to
 * PagedView, and getScrollMode in this class returns 1, so a subclass must override it to get
 * smooth mode. init reads the mode and builds the interpolator. While a finger drags,
 * computeScroll eases currentScrollX toward targetScrollX at an exponential rate.
 */
package com.bramenex.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public abstract class SmoothPagedView extends PagedView {
    private float flingVelocity;
    private float flingFactor;
    /**
     * 1 uses the default paging of PagedView, 0 uses the smooth interpolator.
     */
    int scrollMode;
    private Interpolator interpolator;
    /**
     * Because ln(0.75) is negative, exp(dt / DECAY_CONSTANT) equals 0.75 raised to dt / 0.016, so
     * a 16 ms frame gives 0.75 and a 32 ms frame gives 0.5625.
     */
    private static final float DECAY_CONSTANT = (float) (0.016 / Math.log(0.75));

    protected int getScrollMode() {
        return 1;
    }

    private void scrollToPage(int page, int velocity, boolean settle) {
        // The page is clamped to the range from 0 to childCount - 1.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        // Distance is at least 1, so a snap back to the current page still gets a base duration of
        // 200 ms.
        int distance = Math.max(1, Math.abs(page - currentPage));
        int delta = getPageScrollX(page) - currentScrollX;
        // Example: going from page 1 to page 3 gives distance 2 and a base of 300 ms.
        int duration = 100 * (distance + 1);

        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        // A settle divides the overshoot tension by the distance, so two pages gives 0.65;
        // otherwise tension 0 gives a plain ease-out.
        if (settle) {
            ((SmoothInterpolator) interpolator).setPageDistance(distance);
        } else {
            ((SmoothInterpolator) interpolator).resetTension();
        }

        velocity = Math.abs(velocity);
        if (velocity > 0) {
            // Example: 300 ms at a velocity of 5000 adds 300 / 2 * 0.4 = 60 ms. The callers in
            // this class always pass 0, so they take the +100 branch.
            duration += (duration / (velocity / flingVelocity)) * flingFactor;
        } else {
            duration += 100;
        }

        startPageScroll(page, delta, duration);
    }

    @Override
    protected void snapToDestination() {
        if (scrollMode == 1) {
            super.snapToDestination();
        } else {
            snapToPageWithVelocity(getDestinationPage(), 0);
        }
    }

    @Override
    public void computeScroll() {
        if (scrollMode == 1) {
            super.computeScroll();
        } else if (!computeScrollHelper()) {
            if (touchState == 1) {
                // Exponentially ease the scroll position towards the target while dragging.
                float time = System.nanoTime() / 1e9f;
                float dt = time - smoothingTime;
                float c = (float) Math.exp(dt / DECAY_CONSTANT);
                float delta = targetScrollX - currentScrollX;
                // scrollTo moves the fraction c of the remaining gap toward the target on each
                // frame.
                float scrollTo = currentScrollX + c * delta;
                scrollTo(Math.round(scrollTo), getScrollY());
                smoothingTime = time;

                // Redraws go on until the gap is within 1 px.
                if (delta > 1.0f || delta < -1.0f) {
                    invalidate();
                }
            }
        }
    }

    @Override
    protected void snapToPageWithVelocity(int page, int delta) {
        if (scrollMode == 1) {
            super.snapToPageWithVelocity(page, delta);
        } else {
            scrollToPage(page, 0, true);
        }
    }

    @Override
    protected void snapToPage(int page) {
        if (scrollMode == 1) {
            super.snapToPage(page);
        } else {
            scrollToPage(page, 0, false);
        }
    }

    public SmoothPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        usePagingTouchSlop = false;
        deferScrollUpdate = (scrollMode != 1);
    }

    public static class SmoothInterpolator implements Interpolator {
        private float tension = 1.3f;

        public void setPageDistance(int distance) {
            tension = distance > 0 ? 1.3f / distance :  1.3f;
        }

        @Override
        public float getInterpolation(float t) {
            // With u = t - 1, the result is u²((tension + 1)u + tension) + 1, which runs from 0 at
            // t = 0 to 1 at t = 1. Tension 0 makes it the cubic 1 + u³, and a positive tension
            // overshoots past 1 before it settles.
            t -= 1.0f;
            return (t * t * ((tension + 1) * t + tension) + 1.0f);
        }

        public void resetTension() {
            tension = 0.0f;
        }
    }

    @Override
    protected void init() {
        super.init();
        scrollMode = getScrollMode();
        // Only mode 0 creates the interpolator, which scrollToPage casts to SmoothInterpolator.
        if (scrollMode == 0) {
            flingVelocity = 2500.0f;
            flingFactor = 0.4f; 
            interpolator = new SmoothInterpolator();
            scroller = new Scroller(getContext(), interpolator);
        }
    }
}
