/*
 * Base activity that wraps each layout set by resource id in a sliding layout whose slide-finish
 * callback finishes the activity. onCreate builds the gesture detector once. dispatchTouchEvent
 * passes events with more than one pointer straight to the default dispatch. doBack performs a
 * back press and then sets a left-in, right-out slide animation.
 */
package com.bramenex.task;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bramenex.R;

public class BaseXINActivity extends WechatBaseActivity {

    GestureDetector gestureDetector;
    protected SildingFinishLayout slidingLayout;
    private boolean touchEnabled = false;
    private boolean slideEnabled = true;

    /**
     * Creates the detector only once, using the application context.
     */
    private void initGesture() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getApplicationContext(), new ActivityGestureListener(this));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        int pointerCount = ev.getPointerCount();

        if (pointerCount > 1) {
            return super.dispatchTouchEvent(ev);
        }

        if (touchEnabled) {
            if (gestureDetector.onTouchEvent(ev)) {
                return true;
            }
            return super.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }

    }

    /**
     * Its View parameter fits an XML onClick handler. The transition is set after onBackPressed so
     * that it applies to the closing animation.
     */
    public void doBack(View v) {
        onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onShare(View v) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initGesture();
    }

    /**
     * Content is inflated here so it can be wrapped. Wrapping happens only when slideEnabled,
     * which defaults to true. Any exception is logged and leaves no content set.
     */
    @Override
    public void setContentView(int layoutResID) {
        try {
            View contentView = View.inflate(this, layoutResID, null);
            // Lets the content take padding for the system bars.
            contentView.setFitsSystemWindows(true);
            if (slideEnabled) {
                super.setContentView(wrapWithSlidingLayout(contentView));
            } else {
                super.setContentView(contentView);
            }
        } catch (Exception e) {
            Log.e("BaseXINActivity", "setContentView failed for layout " + layoutResID, e);
        }
    }

    private View wrapWithSlidingLayout(View contentView) {
        // Each call builds a new sliding layout and stores it in slidingLayout, so the field
        // always refers to the latest wrapper.
        slidingLayout = new SildingFinishLayout(this);
        slidingLayout.setOnSlideFinishListener(new SildingFinishLayout.OnSlideFinishListener() {
            @Override
            public void onSlideFinished() {
                finish();
            }
        });
        slidingLayout.setTargetView(slidingLayout);
        slidingLayout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return slidingLayout;
    }

    /**
     * A view passed in directly is set as it is, without the sliding wrapper.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }
}
