/*
 * Two-position slider switch whose cursor image sits inside a container and can be dragged, or
 * tapped through the whole view. onLayout records the container bounds and the cursor rect. Touch
 * moves the cursor directly with layout(), and release snaps it toward the nearer half. slideTo
 * picks the target side and whether the state flips, then a 250 ms translate animation runs. At
 * its end the stored rect is updated and a handler message lays the cursor out there. The listener
 * gets a start call, continuous position fractions and a settle call.
 */
package com.ixvaria;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bramenex.R;
import com.sollanix.control.MyImageView;

public class WallpaperSlider extends LinearLayout implements View.OnClickListener {
    private Context context;
    private RelativeLayout container;
    private SliderListener listener;
    private MyImageView switchCursor;
    private Animation slideAnimation;
    /**
     * Logical side of the switch; it flips only when an animation ends with stateChanged set, so
     * it lags the visible cursor during a slide.
     */
    private boolean atLeft = true;
    private boolean stateChanged = false;
    //动画停止时POSTION
    private int leftStop, rightStop;
    //容器边界
    private int leftBound, rightBound;
    private int cursorLeft, cursorTop, cursorRight, cursorBottom;
    private int cursorWidth;
    private int edgeMargin = 1;
    private int targetSide = 1; // 1:left; 2:right

    public WallpaperSlider(Context context) {
        this(context, null);
    }

    //点击
    @Override
    public void onClick(View v) {
        // inflate with this as root returns this view, so the listener set in initView is on the
        // slider itself and v == this is a tap on it.
        if (v == this) {

            slideTo(!atLeft);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        //获取当前APPLAYOUT参数
        leftBound = container.getLeft();
        rightBound = container.getRight();
        cursorLeft = switchCursor.getLeft();
        cursorTop = switchCursor.getTop();
        cursorRight = switchCursor.getRight();
        cursorBottom = switchCursor.getBottom();
        cursorWidth = switchCursor.getWidth();

        //计算滑块滑动过程的位置
        leftStop = 0;
        // Stops are in container-relative coordinates: leftStop is 0 and rightStop is the
        // container width, e.g. bounds 20..220 give 0 and 200.
        rightStop = rightBound - leftBound;
    }

    private void startSlideAnimation() {
        slideAnimation = null;

        //动画开始
        final int travel;
        if (targetSide == 1) {
            // Left slides line up the cursor's left edge with leftStop, right slides its right
            // edge with rightStop; cursorLeft 10 gives travel -10.
            travel = leftStop - cursorLeft;
            slideAnimation = new TranslateAnimation(0, travel, 0, 0);
        } else {
            travel = rightStop - cursorRight;
            slideAnimation = new TranslateAnimation(0, travel, 0, 0);
        }
        slideAnimation.setDuration(250);
        //动画时间转换位置
        slideAnimation.setInterpolator(new LinearInterpolator() {
            @Override
            public float getInterpolation(float input) {
                if (listener != null) {
                    // The interpolator doubles as a per-frame hook, reporting the interpolated
                    // left edge as a fraction of the free track, e.g. cursorLeft 0, travel 160,
                    // input 0.5 and track 160 give 0.5.
                    listener.onPositionChanged((cursorLeft + travel * input) / (container.getWidth() - switchCursor.getWidth()));
                }
                return super.getInterpolation(input);
            }
        });
        slideAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (targetSide == 1) {
                    // TranslateAnimation moves only the drawing, not the view's layout, so the
                    // stored rect is advanced by travel here and applied by the handler.
                    cursorLeft += travel;
                    cursorRight = cursorLeft + switchCursor.getWidth();
                } else {
                    cursorRight += travel;
                    cursorLeft = cursorRight - switchCursor.getWidth();
                }
                // Message 100 lays the cursor out at the stored rect a few ms later, then reports
                // the final position and settle.
                handler.sendEmptyMessageDelayed(100, 5);
                if (stateChanged) atLeft = !atLeft;
            }
        });
        switchCursor.startAnimation(slideAnimation);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    switchCursor.layout(cursorLeft, cursorTop, cursorRight, cursorBottom);
                    if (null != listener) {
                        listener.onPositionChanged((float) cursorLeft / (container.getWidth() - switchCursor.getWidth()));
                        listener.onSettle();
                    }
                    break;
            }
        }
    };

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.fos_wallpaper_slider, this);
        v.setOnClickListener(this);
        container = (RelativeLayout) v.findViewById(R.id.sv_container);
        switchCursor = (MyImageView) v.findViewById(R.id.iv_switch_cursor);
        switchCursor.setClickable(false);
        switchCursor.setOnTouchListener(new View.OnTouchListener() {
            int lastRawX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Down records the raw pointer x and the cursor's current rect as the
                        // baseline for moves.
                        lastRawX = (int) event.getRawX();
                        cursorLeft = v.getLeft();
                        cursorTop = v.getTop();
                        cursorRight = v.getRight();
                        cursorBottom = v.getBottom();

                        if (null != listener) listener.onStart();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Raw screen x keeps the delta unaffected by the cursor moving under the
                        // finger; lastRawX is reset after each move so deltas stay incremental.
                        int dx = (int) event.getRawX() - lastRawX;

                        cursorLeft = v.getLeft() + dx;
                        cursorRight = v.getRight() + dx;

                        // The clamps keep the cursor edgeMargin px inside the recorded bounds at
                        // fixed width, e.g. leftBound 0 pins cursorLeft at 1.
                        if (cursorLeft <= leftBound + edgeMargin) {
                            cursorLeft = leftBound + edgeMargin;
                            cursorRight = cursorLeft + v.getWidth();
                        }

                        if (cursorRight >= rightBound - edgeMargin) {
                            cursorRight = rightBound - edgeMargin;
                            cursorLeft = cursorRight - v.getWidth();
                        }

                        v.layout(cursorLeft, cursorTop, cursorRight, cursorBottom);
                        if (null != listener)
                            listener.onPositionChanged((float) cursorLeft / (container.getWidth() - switchCursor.getWidth()));
                        lastRawX = (int) event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:
                        snapToNearest();
                        break;
                }
                // Consuming every event keeps the move and up events coming to the cursor after a
                // down.
                return true;
            }
        });
    }

    private void snapToNearest() {
        double c = 0, d = rightBound - leftBound;
        // Compares the cursor's centre with half the track width d, e.g. a cursor at 40..80 in a
        // 200 px track has centre 60 ≤ 100, so it slides left.
        c = (float) cursorLeft + (float) ((cursorRight - cursorLeft) / 2.0);
        if (c <= (float) (d / 2))
            slideTo(true);
        else
            slideTo(false);
    }

    public WallpaperSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void slideTo(boolean left) {
        // stateChanged records whether the slide crosses sides, so onAnimationEnd flips atLeft
        // only then; snapping back to the current side leaves it unchanged.
        if (atLeft != left) stateChanged = true;
        else stateChanged = false;
        if (left) targetSide = 1;
        else targetSide = 2;
        startSlideAnimation();
    }

    public void setListener(SliderListener listener) {
        this.listener = listener;
    }

    public interface SliderListener {
        void onPositionChanged(float position);

        void onStart();

        void onSettle();
    }
}
