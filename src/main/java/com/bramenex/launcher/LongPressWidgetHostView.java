/*
 * Hosts an app widget and detects long presses on it while letting the widget receive its normal
 * taps. On touch down, onInterceptTouchEvent records the Y position and posts a checker to run 700
 * ms later. Vertical movement of 5 pixels or more, or an up or cancel event, removes the pending
 * checker. If the checker performs the long click, it sets longPressFired, and the next
 * intercepted event is then consumed and the flag reset.
 */
package com.bramenex.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.bramenex.R;

class LongPressWidgetHostView extends AppWidgetHostView {
    private LayoutInflater inflater;
    private float downY;
    private LongPressChecker longPressChecker;
    private boolean longPressFired;
    /**
     * The checker is posted once per touch down. Its attach-count snapshot lets it ignore a timer
     * that outlived a detach and reattach of the view.
     */
    private class LongPressChecker implements Runnable {
        private int attachCount;
        private void captureAttachCount() {
            attachCount=getWindowAttachCount();
        }
        @Override
        public void run() {
            // The long click fires only if all of these hold: the view still has a parent, its
            // window has focus, it has not been reattached since the press began, no long press
            // has fired yet, and performLongClick reports the click was handled.
            if (LongPressWidgetHostView.this.getParent()!=null&&hasWindowFocus()&& attachCount==getWindowAttachCount() && !longPressFired && performLongClick()) {
                longPressFired=true;
            }
        }
    }
    LongPressWidgetHostView(Context context) {
        super(context);
        inflater=(LayoutInflater) context.getSystemService("layout_inflater");
    }
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        // Clearing the flag here means a cancelled gesture cannot make the next event be
        // swallowed.
        this.longPressFired=false;
        if (this.longPressChecker!=null) {
            removeCallbacks(this.longPressChecker);
        }
    }
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> paramSparseArray) {
        // Restoring saved state into the widget's views can throw. The exception is printed
        // instead of propagating out of the host view.
        try {
            super.dispatchRestoreInstanceState(paramSparseArray);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }
    @Override
    protected View getErrorView() {
        // Used when the widget's own layout cannot be shown. It is inflated with this view as the
        // parent for layout params but not attached to it.
        return inflater.inflate(R.layout.appwidget_error, this, false);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
        // A long press already fired: swallow the rest of this gesture
        if (longPressFired) {
            longPressFired=false;
            return true;
        }
        switch (paramMotionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY=paramMotionEvent.getY();
                startLongPressTimer();
                return false;
            case MotionEvent.ACTION_MOVE:
                float f=paramMotionEvent.getY();
                // Only vertical travel is measured. For example, with a down at y=100, a move to
                // 104 keeps the timer and a move to 105 falls through and cancels it.
                if (Math.abs(f-downY)<5.0F) {
                    return false;
                }
                // moved too far: cancel the pending long press
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                longPressFired=false;
                if (longPressChecker!=null) {
                    removeCallbacks(this.longPressChecker);
                }
                return false;
            default:
                return false;
            }
    }
    private void startLongPressTimer() {
        this.longPressFired=false;
        // The checker is created once and reused, so each removeCallbacks call targets the same
        // instance that postDelayed queued.
        if (this.longPressChecker==null) {
            this.longPressChecker=new LongPressChecker();
        }
        this.longPressChecker.captureAttachCount();
        postDelayed(this.longPressChecker, 700L);
    }
}
