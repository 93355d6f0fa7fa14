/*
 * Builds a square launcher tile: an image centred in the tile and a one-line white label at the
 * bottom left. It reacts to touch by shrinking, tilting or flipping, and reports clicks, long
 * presses and drags after a long press through callbacks. Every touch is taken by the tile itself,
 * because onInterceptTouchEvent returns true and both children are disabled. A press in the middle
 * third of the tile scales it down to pressedScale and back up again. A press elsewhere tilts the
 * tile by 30 degrees, and the release turns it a further half turn about one axis. The click
 * callback runs when the release animation ends. The inner size used for hit testing is read once,
 * at the first draw.
 */
package com.bramenex.widget;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.sollanix.control.FontedTextView;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

@SuppressLint("HandlerLeak")
public class MagnetImageView extends RelativeLayout {
    private Context context;
    private boolean scaleOnPress = false;
    private boolean isScaled = false;
    private boolean touchEnabled = true;
    /**
     * Content size without padding. Both stay 0 until the first draw, and until then no press
     * counts as central, because x > 0 && x < 0 can never hold.
     */
    private int innerWidth, innerHeight;
    /**
     * Degrees per completed flip. With 180, each release turns the tile half over, so stepX = 3
     * gives rotationX = 540.
     */
    private int angleStep = 180;
    private boolean needsMeasure = true;
    private float pressedScale = 0.85f;
    /**
     * False from the moment a press starts an animation until the release or a drag past 10 px
     * settles it. This lets the release branch run only once per gesture.
     */
    private boolean isSettled = true;
    private boolean isCenterTouch = false;
    private MyImageView imageView;
    private FontedTextView labelView;
    private ResultCallback magnetListener;
    ViewPropertyAnimator animator;
    /**
     * True when the press is farther from the centre horizontally than vertically. It picks which
     * step counter the release advances.
     */
    boolean isHorizontal = false;
    /**
     * Set by longPressTask. It stops the click after release and lets a later drag fire
     * magnetListener.
     */
    boolean longPressed = false;
    float offsetX = 0;
    float offsetY = 0;
    ClickCallback clickListener = null;
    /**
     * Completed flips per axis. They are never reset here, so the angles keep growing.
     */
    private int stepX = 0, stepY = 0;
    private float downX = 0, downY = 0;
    /**
     * Posted 400 ms after ACTION_DOWN on the launcher's handler. It is removed when a gesture
     * settles by release or by a drag past 10 px; otherwise it marks the gesture as a long press
     * and performs a long click unless the container is scrolling.
     */
    Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            if (!ShortcutAndWidgetContainer.scrolling) {
                performLongClick();
            }
        }
    };


    public void setClickListener(ClickCallback clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Example: a width of 120 with 10 px padding on each side gives innerWidth = 100.
     */
    public void cacheInnerSize() {
        int pl = this.getPaddingLeft(), pr = this.getPaddingRight();
        innerWidth = this.getWidth() - pl - pr;
        int pt = this.getPaddingTop(), pb = this.getPaddingBottom();
        innerHeight = this.getHeight() - pt - pb;
    }

    /**
     * super.clearAnimation only stops view Animations. Cancelling the property animator as well
     * lets the next scale or rotation start from the current value.
     */
    @Override
    public void clearAnimation() {
        super.clearAnimation();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Caches the size once. Later size changes are not re-read unless cacheInnerSize is called
        // again.
        if (needsMeasure) {
            needsMeasure = false;
            cacheInnerSize();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();
                // innerWidth / 2 is integer division, so a width of 101 gives a centre of 50. A
                // touch at (10, 60) in a 120 x 120 tile gives offsetX = 50 and offsetY = 0, so
                // isHorizontal is true.
                offsetX = innerWidth / 2 - x;
                offsetY = innerHeight / 2 - y;
                longPressed = false;
                isHorizontal = Math.abs(offsetX) > Math.abs(offsetY);
                Launcher.getInstance(context).getHandler().postDelayed(longPressTask, 400);
                downX = x;
                downY = y;
                // Centre test on the middle third: in a 120 x 120 tile, only 40 < x < 80 and 40 <
                // y < 80 count.
                isCenterTouch = (x > innerWidth / 3) && (x < innerWidth * 2 / 3) && (y > innerHeight / 3) && (y < innerHeight * 2 / 3);
                if (isCenterTouch) {
                    // Starts the shrink only when no earlier gesture is still animating, so
                    // repeated downs do not stack scales.
                    if (isSettled && !isScaled) {
                        isScaled = true;
                        clearAnimation();
                        isSettled = false;
                        animator = animate();
                        // Clearing the listener matters because a ViewPropertyAnimator keeps its
                        // listener across animations. Without it, a click listener left by an
                        // earlier release would fire again when this shrink ends.
                        animator.scaleX(pressedScale).scaleY(pressedScale).setListener(null).setDuration(120).start();
                    }
                } else {
                    if (scaleOnPress) {
                        clearAnimation();
                        isSettled = false;
                        animator = animate();
                        animator.scaleX(pressedScale).scaleY(pressedScale).setDuration(120).start();
                    } else {
                        isSettled = false;
                        // A tilt of 30 degrees on the axis chosen by isHorizontal. Example: stepX
                        // = 0 with a horizontal press gives rotationX = 30 and rotationY = 0.
                        animateRotation(isHorizontal ? stepX * angleStep + 30 : stepX * angleStep,
                                isHorizontal ? stepY * angleStep : stepY * angleStep + 30, null);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Acts only when this gesture started an animation; a drag past 10 px has already
                // settled it.
                if (!isSettled) {
                    if (isCenterTouch) {
                        if (isScaled) {
                            Launcher.getInstance(context).getHandler().removeCallbacks(longPressTask);
                            clearAnimation();
                            // The click is delivered when the scale back to 1 ends, and only if no
                            // long press happened and the container is not scrolling.
                            animate().scaleX(1).scaleY(1).setDuration(100).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    if ((clickListener != null) && (!longPressed)) {
                                        if (!ShortcutAndWidgetContainer.scrolling) {
                                            clickListener.onClick();
                                        }
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).start();
                            // The flags reset at once rather than at the end of the animation, so
                            // a new press can start the shrink again straight away.
                            isSettled = true;
                            isScaled = false;
                        }
                    } else {
                        // Advances the counter chosen at ACTION_DOWN. Example: with stepY = 0, a
                        // vertical release gives stepY = 1, and the tile rotates to rotationY =
                        // 180 over 300 ms.
                        if (isHorizontal) {
                            stepX++;
                        } else {
                            stepY++;
                        }
                        Launcher.getInstance(context).getHandler().removeCallbacks(longPressTask);
                        clearAnimation();
                        isSettled = true;
                        // The click fires when this rotation ends, under the same long-press and
                        // scrolling checks as the centre case.
                        animateRotation(stepX * angleStep, stepY * angleStep, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                if ((clickListener != null) && (!longPressed)) {
                                    if (!ShortcutAndWidgetContainer.scrolling) {
                                        clickListener.onClick();
                                    }
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement beyond 10 px on either axis ends the gesture: the timer is dropped and
                // the tile snaps back to rest without animation.
                if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
                    if (!isSettled) {
                        Launcher.getInstance(context).getHandler().removeCallbacks(longPressTask);
                        clearAnimation();
                        isSettled = true;
                        if (isCenterTouch) {
                            setScaleX(1);
                            setScaleY(1);
                            isScaled = false;
                        } else {
                            // Drops the 30 degree tilt by returning to the angle of the last
                            // completed flip.
                            setRotationX(angleStep * stepX);
                            setRotationY(angleStep * stepY);
                        }
                        // A drag that follows a long press is reported to magnetListener with a
                        // null result.
                        if ((magnetListener != null) && (longPressed)) {
                            magnetListener.onResult(null);
                        }
                    }
                }
        }
        // Consumes every event while touch is enabled, so the following MOVE and UP events keep
        // arriving here.
        return true;
    }

    public void setMagnetListener(ResultCallback listener) {
        magnetListener = listener;
    }

    public interface ClickCallback {
        void onClick();
    }

    /**
     * Both children are made non-clickable and disabled, so they never handle touches themselves.
     */
    public void initViews() {
        imageView = new MyImageView(context);
        int size = Setting.size35;
        LayoutParams imgParams = new LayoutParams(size, size);
        imgParams.addRule(CENTER_IN_PARENT);
        addView(imageView, imgParams);
        imageView.setClickable(false);
        imageView.setEnabled(false);
        labelView = new FontedTextView(context);
        labelView.setClickable(false);
        labelView.setEnabled(false);
        labelView.setTextColor(Color.WHITE);
        labelView.setGravity(Gravity.LEFT);
        labelView.setTextSize(Setting.scaleMedium(8));
        labelView.setLines(1);
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams lblParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lblParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lblParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lblParams.leftMargin = Setting.size5;
        lblParams.bottomMargin = Setting.size3;
        addView(labelView, lblParams);
    }

    public MagnetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public MagnetImageView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    // 设置图标大小类型
    public void setImageSizeLevel(int size) {
        // Levels 0, 1 and any unknown value give size35; only level 2 gives size70.
        int s = 0;
        if (size == 0) {
            s = Setting.size35;// 小号
        } else if (size == 1) {
            s = Setting.size35;// 中号
        } else if (size == 2) {
            s = Setting.size70;// 大号
        } else {
            s = Setting.size35;// 默认小号
        }

        // Resets the label size and replaces the image's layout params, keeping it centred.
        labelView.setTextSize(Setting.scaleMedium(8));
        LayoutParams imgParams = new LayoutParams(s, s);
        imgParams.addRule(CENTER_IN_PARENT);
        imageView.setLayoutParams(imgParams);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts every event, so all touches go to onTouchEvent and never reach the children.
        return true;
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setLabelText(String label) {
        labelView.setText(label);
    }

    /**
     * The rotation begins on its own at the next frame, as a ViewPropertyAnimator does without
     * start(). The listener given here replaces the old one, so the ACTION_DOWN tilt passes null
     * to stop a stale click.
     */
    private void animateRotation(float angleX, float angleY, Animator.AnimatorListener listener) {
        animator = animate();
        animator.rotationX(angleX).rotationY(angleY).setListener(listener).setDuration(300);
    }

}
