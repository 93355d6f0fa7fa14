/*
 * Lets the user drag the parent view's content to the right. When the content is released past a
 * third of this layout's width, it animates off screen and the OnSlideFinishListener is called.
 * onTouch tracks the gesture, both for the view given to setTargetView and for events seen in
 * onInterceptTouchEvent. On release, a Scroller animation starts and computeScroll applies it
 * frame by frame. onLayout must run before any touch, because it captures the parent and the
 * width.
 */
package com.bramenex.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class SildingFinishLayout extends RelativeLayout implements View.OnTouchListener {
    private ViewGroup contentView;
    private boolean enabled = true;
    private int lastX;
    private int downX, downY;
    private int touchSlop;
    private Scroller scroller;
    private OnSlideFinishListener listener;
    private View targetView;
    private int width;
    private boolean sliding;
    private boolean finishing;


    public SildingFinishLayout(Context context) {
        this(context, null);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        enabled = true;
    }

    private void scrollOut() {
        int dx = width + contentView.getScrollX();
        // dx is the distance left to a full width. For example, width 1080 and scrollX -400 give
        // dx 680, so the content scrolls from -400 to -1079 over 680 ms, stopping one pixel short.
        scroller.startScroll(contentView.getScrollX(), 0, -dx + 1, 0, Math.abs(dx));
        postInvalidate();
    }

    public SildingFinishLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }


    public void setOnSlideFinishListener(OnSlideFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            // Fires on the frame where the scroller finishes, and only after a scroll-out, never
            // after the reset animation.
            if (scroller.isFinished() && listener != null && finishing) {
                listener.onSlideFinished();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (enabled) {
            // Every event is fed to onTouch so the gesture state stays current while children
            // receive the events. Once a slide is recognised, the gesture is taken from the
            // children.
            onTouch(targetView, ev);
            if (sliding) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            contentView = (ViewGroup) getParent();
            width = getWidth();//宽度
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        if (!enabled) return true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int rawX = (int) ev.getRawX();
                int deltaX = lastX - rawX;
                lastX = rawX;

                // With a slop of 24, moving 30 right and 10 down starts a slide, while 30 right
                // and 30 down does not.
                if (Math.abs(rawX - downX) > touchSlop && Math.abs((int) ev.getRawY() - downY) < touchSlop) {//防止斜滑
                    sliding = true;
                }
                if (rawX - downX >= 0 && sliding) {
                    contentView.scrollBy(deltaX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                sliding = false;
                // With width 1080 the threshold is -360, so a 400-pixel rightward drag scrolls out
                // and a 300-pixel drag springs back.
                if (contentView.getScrollX() <= -width / 3) {
                    finishing = true;
                    scrollOut();
                } else {
                    finishing = false;
                    resetPosition();
                }
                break;
        }
        return true;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
        this.targetView.setOnTouchListener(this);
    }


    private void resetPosition() {
        int dx = contentView.getScrollX();
        scroller.startScroll(contentView.getScrollX(), 0, -dx, 0, Math.abs(dx));
        postInvalidate();
    }


    public interface OnSlideFinishListener {
        void onSlideFinished();
    }


}
