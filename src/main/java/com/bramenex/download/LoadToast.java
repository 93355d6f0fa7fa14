/*
 * Shows a floating, draggable loading toast with a close button on top of an Activity's content
 * view. The constructor builds the container, adds it hidden and posts a one-millisecond task that
 * positions it once sizes are known and marks it ready; show or hideLoading called before then are
 * only recorded. show fades and slides the container in, and a global layout listener keeps it as
 * the content view's last child. dismiss fades it out, then removes it, unregisters the listener
 * and tells the Launcher. Touches on the container or the toast view move it by changing its
 * layout margins.
 */
package com.bramenex.download;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;

public class LoadToast {

    private Context context;

    private String text = "";

    private int offset = 0;

    /**
     * Set when show is called before ready; the posted task replays it unless hidePending is also
     * set.
     */
    private boolean showPending = false;

    private boolean hidePending = false;

    /**
     * False until the posted task has run and sizes have been measured.
     */
    private boolean ready = false;

    /**
     * Read by keepOnTop; set in show and cleared as soon as animateOut starts.
     */
    private boolean visible = false;

    private FrameLayout container;

    private LoadToastView toastView;

    private ViewGroup parentView;

    private ImageView closeButton;

    private FrameLayout.LayoutParams layoutParams;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Raw screen coordinates of the touch-down point and of the latest move, plus the margins the
     * container had at touch-down.
     */
    private float downX;
    private float downY;
    private float rawX;
    private float rawY;
    private boolean dragged;
    private float startLeftMargin;
    private float startTopMargin;

    public LoadToast(Context context) {
        this.context = context;

        container = new FrameLayout(context);
        toastView = new LoadToastView(context);

        // The context must be an Activity; any other Context fails this cast.
        parentView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        container.addView(toastView, tvParams);

        // The close button is a square whose side comes from this dimension and is pinned to the
        // container's top-right corner.
        int marginRel = context.getResources().getDimensionPixelSize(R.dimen.chat_custom_emoji_height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(marginRel, marginRel);
        params.gravity = Gravity.RIGHT |Gravity.TOP;
        closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.btn_close2);


        container.addView(closeButton,params);
        parentView.addView(container, layoutParams);

        ViewCompat.setAlpha(container, 0);
        // Deferred so that layout has run and getWidth and getHeight return real sizes.
        parentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Places the container against the right edge and lifts it by its own height, less
                // offset, so it starts above the visible area.
                ViewCompat.setTranslationX(container, parentView.getWidth() - toastView.getWidth());
                ViewCompat.setTranslationY(container, -container.getHeight() + offset);
                ready = true;

                // A pending hide suppresses the pending show, but the hide itself is not carried
                // out here.
                if (!hidePending && showPending) {
                    show();
                }
            }
        }, 1L);

        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouch(event);
                // Returns false so the view's own touch handling, such as a click listener set
                // through setOnClickListener, still runs.
                return false;
            }
        });


        toastView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouch(event);
                return false;
            }
        });



        // Keep the toast on top whenever the layout changes.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                keepOnTop();
            }
        };
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
    }

    private void keepOnTop() {
        if (!visible) {
            return;
        }

        // The last child is drawn on top, so if views were added after the container, it is
        // removed and added again at the end.
        if (parentView != null && container != null
                && parentView.indexOfChild(container) != parentView.getChildCount() - 1) {
            if (container.getParent() != null) {
                ((ViewGroup) container.getParent()).removeView(container);
                parentView.requestLayout();
                parentView.addView(container, layoutParams);
            }
        }
    }

    private void animateOut() {
        if(container != null) {
            // Waits 1000 ms, then fades out and slides back up to the hidden position over 300 ms.
            ViewCompat.animate(container)
                    .setStartDelay(1000)
                    .alpha(0)
                    .translationY(-container.getHeight() + offset)
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(300)
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            if (container != null) {
                                if (container.getParent() != null) {
                                    ((ViewGroup) container.getParent()).removeView(container);
                                }
                                parentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                                // With container null, later calls to show return at once, so the
                                // toast cannot be shown again after it is dismissed.
                                container = null;
                            }
                            Launcher.getInstance(context).dismissLoadToast();
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                        }
                    }).start();
        }
        // Cleared immediately rather than when the animation ends, so keepOnTop stops reordering
        // while the toast fades out.
        visible = false;
    }

    private void updateDragPosition() {
        try{
            // The new margin is the margin at touch-down plus the pointer's travel; for example, a
            // starting left margin of 40, a down at x 100 and a move to x 130 give a margin of 70.
            layoutParams.leftMargin = (int) (startLeftMargin + (rawX - downX));
            layoutParams.topMargin = (int) (startTopMargin + (rawY - downY));
            container.setLayoutParams(layoutParams);
        }catch (Exception e){

        }

    }

    /**
     * True once the pointer has moved 10 or more raw pixels on either axis since touch-down; it
     * keeps its last value after the finger lifts.
     */
    public boolean isDragging() {
        return dragged;
    }


    /**
     * Used for both the hidden and the shown vertical positions, so it must be set before show for
     * the slide-in to use it.
     */
    public LoadToast setOffset(int y) {
        this.offset = y;
        return this;
    }

    /**
     * Before ready, only records the request. After ready, it hides the close button, switches the
     * view to its success state and dismisses, and the 1000 ms delay in animateOut keeps that
     * state visible for a second.
     */
    public void hideLoading() {
        if (!ready) {
            hidePending = true;
            return;
        }

        if(closeButton != null){
            closeButton.setVisibility(View.GONE);
        }

        if(toastView != null){
            toastView.showSuccess();
        }

        dismiss();
    }

    public LoadToast setProgress(int color) {
        toastView.setTextColor(color);
        return this;
    }

    public LoadToast show() {
        if (!ready) {
            showPending = true;
            return this;
        }

        if(container == null){
            return this;
        }

        closeButton.setVisibility(View.VISIBLE);
        toastView.reset();

        // Centers the container horizontally; for example, a 1080-pixel parent and a 400-pixel
        // container give a translation of 340. Dragging changes margins instead, so the two
        // offsets add up.
        ViewCompat.setTranslationX(container, ( parentView.getWidth() - container.getWidth())/2 );
        ViewCompat.setAlpha(container, 0);
        ViewCompat.setTranslationY(container, -container.getHeight() + offset);

        // Fades in and slides down to 25 pixels below offset over 300 ms.
        ViewCompat.animate(container)
                .alpha(1)
                .translationY(offset + 25)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(300)
                .setStartDelay(0)
                .start();

        visible = true;
        // Called after visible is set, because keepOnTop does nothing while visible is false.
        keepOnTop();
        return this;
    }

    public void dismiss() {
        animateOut();
    }

    public LoadToast setText(String text) {
        // The text is kept in this field as well as passed on to the view.
        this.text = text;
        toastView.setText(text);
        return this;
    }

    public LoadToast setTextColor(int color) {
        toastView.setTextColor(color);
        return this;
    }


    /**
     * Only down and move events are handled; up and cancel are ignored, so dragged keeps its value
     * from the last move.
     */
    private void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startLeftMargin = layoutParams.leftMargin;
                startTopMargin = layoutParams.topMargin;
                dragged = false;
                downX = event.getRawX();
                downY = event.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY();
                if (Math.abs(rawX - downX) >= 10 || Math.abs(rawY - downY) >= 10) {
                    dragged = true;
                } else {
                    dragged = false;
                }
                updateDragPosition();
                break;
        }
    }

    public void setOnClickListener(View.OnClickListener clickListener){
        toastView.setOnClickListener(clickListener);
    }
}
