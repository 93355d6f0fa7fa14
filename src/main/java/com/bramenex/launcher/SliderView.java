/*
 * An image view that remembers where layout placed it and can return there, either at once or
 * through a 250 ms translate animation, and that reports a center or enter key release to a click
 * listener while it is pressed. onLayout records the home position and hit rect, unless an
 * animation is running or layout is locked. slideBack measures the way home from that recorded
 * point, so onLayout must have run before it is called. When the animation ends, finishAnimation
 * moves the view home for real and clears the animating flag.
 */
package com.bramenex.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.bramenex.R;
import com.sollanix.control.MyImageView;

public class SliderView extends MyImageView {

    /**
     * Read from styled attribute index 0 in the three-argument constructor; it defaults to 1.
     */
    private int mode = 1;

    private SliderClickListener clickListener;
    private boolean animating = false;
    private boolean layoutLocked;

    private Point originalPosition;
    private Rect layoutHitRect;
    private Rect hitRect;

    /**
     * Pixel distance taken from styled attribute index 1 with getDimensionPixelSize; it defaults
     * to 50.
     */
    private int dragThreshold = 50;

    private void notifyClicked() {
        if(clickListener != null) {
            clickListener.onClick(this);
        }
    }

    public interface SliderClickListener {
        void onClick(View v);
    }

    public SliderView(Context context) {
        super(context);
        initRects();
    }

    private void initRects() {
        layoutHitRect = new Rect();
        hitRect = new Rect();
        getHitRect(hitRect);
    }

    private final Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            finishAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    };

    /**
     * A TranslateAnimation only shifts what is drawn, not the view's bounds, so the instant
     * slideBack here moves the real position to where the animation left it and clears that
     * animation.
     */
    private void finishAnimation() {
        slideBack(false);
        animating = false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            // A key release counts as a click only while the view is pressed; otherwise false is
            // returned so the event goes on to other handlers.
            if (isPressed()) {
                notifyClicked();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Returning early keeps originalPosition and layoutHitRect from the last full layout
        // instead of a mid-slide one.
        if (animating || layoutLocked) {
            return;
        }
        super.onLayout(changed, l, t, r, b);
        getHitRect(hitRect);
        originalPosition = new Point(getLeft(), getTop());
        layoutHitRect.set(hitRect);
    }

    void slideBack(boolean animate) {
        setPressedState(0);
        // Example: a recorded home at (10, 40) with the view now at (70, 40) gives dX -60 and dY
        // 0.
        int dX = originalPosition.x - getLeft();
        int dY = originalPosition.y - getTop();
        // A hidden view, or a call without animation, is moved at once by shifting its bounds.
        if (!animate || (getVisibility() != View.VISIBLE)) {
            offsetLeftAndRight(dX);
            offsetTopAndBottom(dY);
            clearAnimation();
            invalidate();
            return;
        }
        // The animation runs from the current spot to the home spot, and the bounds stay where
        // they are until finishAnimation.
        TranslateAnimation anim = new TranslateAnimation(0, dX, 0, dY);
        anim.setDuration(250);
        anim.setAnimationListener(animationListener);
        animating = true;
        startAnimation(anim);
    }

    public SliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initRects();
    }

    public SliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderView, defStyle, 0);
        mode = a.getInt(0, mode);
        dragThreshold = a.getDimensionPixelSize(1, dragThreshold);
        a.recycle();
        initRects();
    }

    /**
     * Sets the pressed state; 1 means pressed, anything else released.
     */
    void setPressedState(int state) {
        setPressed(state == 1);
    }
}
