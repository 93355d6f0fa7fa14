/*
 * Draws a rounded toast shape: a bar with round caps and a text label, with a spinning
 * LoadingDrawable as the ImageView image near its right end. A long-running spin animator only
 * forces redraws. onDraw rebuilds the whole shape each frame from the text, fadeFraction and the
 * sizes converted to pixels. setText re-measures the label, shrinking it or switching it to
 * scrolling. showSuccess hides the spinner and starts a fade that collapses the bar into a circle
 * and grows a result icon; reset returns to the spinner state.
 */
package com.bramenex.download;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.bramenex.R;

/**
 * 进度条
 */
public class LoadToastView extends ImageView {
    private String text = "";
    private Paint textPaint = new Paint();// 文字画笔
    private Paint circlePaint = new Paint();// 圆画笔
    private Paint bgPaint = new Paint();// 背景画笔
    private Paint strokePaint = new Paint();// 圆圈画笔
    private Paint successPaint = new Paint();// 成功标志
    private Paint errorPaint = new Paint();// 失败标志
    private Rect textBounds = new Rect();// 文字大小
    private RectF circleRect = new RectF();// 园边框大小

    /**
     * Written in dp and replaced by pixel values in the constructor; every later use expects
     * pixels.
     */
    private int toastWidth = 110;
    private int textSize = 12;
    private int barHeight = 40;
    private int size = 44;
    private int strokeWidth = 2;

    private Drawable successIcon;
    private Drawable errorIcon;
    private Rect iconBounds;

    /**
     * 0 while loading. The fade animator drives it up to 2: from 0 to 1 the bar collapses, and
     * from 1 to 2 the result icon grows.
     */
    private float fadeFraction = 0;
    /**
     * Pixels moved per 16 ms of elapsed time while the text scrolls.
     */
    private int scrollSpeed = 1;
    /**
     * 0 means the scroll clock is stopped; onDraw starts it on the next scrolling frame.
     */
    private long scrollStartTime = 0;
    private boolean showingSuccess = true;

    private ValueAnimator spinAnimator;
    private ValueAnimator fadeAnimator;
    private LoadingDrawable loadingDrawable;
    private boolean scrolling = false;

    private Path path = new Path();
    private AccelerateDecelerateInterpolator interpolator =
            new AccelerateDecelerateInterpolator();

    public LoadToastView(Context context) {
        super(context);

        textPaint.setTextSize(10);
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);

        circlePaint.setColor(context.getResources().getColor(R.color.bg_window_btn_color_tra));
        circlePaint.setAntiAlias(true);

        bgPaint.setColor(Color.BLUE);
        bgPaint.setAntiAlias(true);

        strokePaint.setStrokeWidth(convertDp(4));
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(getGrayColor());
        strokePaint.setStyle(Paint.Style.STROKE);

        successPaint.setColor(getResources().
                getColor(R.color.bg_window_btn_color_tra));
        errorPaint.setColor(getResources().
                getColor(R.color.color_error));
        successPaint.setAntiAlias(true);
        errorPaint.setAntiAlias(true);

        toastWidth = convertDp(toastWidth);
        textSize = convertDp(textSize);
        barHeight = convertDp(barHeight);
        size = convertDp(size);
        strokeWidth = convertDp(strokeWidth);
        scrollSpeed = convertDp(scrollSpeed);

        // Centres the barHeight-high icon square vertically in the size-high view, e.g. 44 and 40
        // dp leave 2 dp above and below.
        int padding = (size - barHeight) / 2;
        iconBounds = new Rect(
                toastWidth + size - padding, padding,
                toastWidth + size - padding + barHeight,
                barHeight + padding
        );

        successIcon = getResources().getDrawable(R.drawable.ic_navigation_check);
        successIcon.setBounds(iconBounds);
        errorIcon = getResources().getDrawable(R.drawable.ic_error);
        errorIcon.setBounds(iconBounds);

        // Each update posts an invalidate, so the view redraws continuously while this 6 s
        // repeating animator runs.
        spinAnimator = ValueAnimator.ofFloat(0, 1).setDuration(6000);
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                postInvalidate();
            }
        });
        spinAnimator.setRepeatMode(ValueAnimator.RESTART);
        spinAnimator.setRepeatCount(9999999);
        spinAnimator.setInterpolator(new LinearInterpolator());
        // Started here and again on attach if not running, and cancelled on detach, so redraws
        // stop once the view leaves the window.
        spinAnimator.start();

        initSpinner();
        updateTextScale();
    }

    /**
     * Truncates to int, e.g. 1 dp at density 1.5 is 1 px.
     */
    private int convertDp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!spinAnimator.isStarted()) {
            spinAnimator.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        spinAnimator.cancel();
        super.onDetachedFromWindow();
    }

    private void startFadeAnimation() {
        // Each call builds a new animator taking fadeFraction from 0 to 2 over 600 ms with
        // deceleration.
        fadeAnimator = ValueAnimator.ofFloat(0, 1).setDuration(600);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                fadeFraction = valueAnimator.getAnimatedFraction() * 2;
                postInvalidate();
            }
        });
        fadeAnimator.setInterpolator(new DecelerateInterpolator());
        fadeAnimator.start();
    }

    /**
     * @return 获取灰色颜色
     */
    private int getGrayColor() {
        return Color.rgb(155, 155, 155);
    }

    /**
     * 初始化自定义动画组件
     */
    private void initSpinner() {
        loadingDrawable = new LoadingDrawable(getContext(), this);
        loadingDrawable
                .setStartEndTrim(0.0f, 0.5f);
        loadingDrawable
                .setProgressRotation(0.5f);
        loadingDrawable.setSizeParameters(size, size, (size - 2 * strokeWidth) / 3,
                strokeWidth, 4 * strokeWidth, 2 * strokeWidth);
        loadingDrawable.setBackgroundColor(Color.TRANSPARENT);
        loadingDrawable.setColorSchemeColors(new int[]{strokePaint.getColor()});
        loadingDrawable.setVisible(true, false);
        loadingDrawable.setAlpha(255);

        // Clearing first makes ImageView apply the spinner even if it was already the current
        // drawable.
        setImageDrawable(null);
        setImageDrawable(loadingDrawable);
        loadingDrawable.start();
    }

    /**
     * 设置文字颜色
     *
     * @param color 文字颜色
     */
    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 1 means the full bar and 0 a bare circle; empty text forces 0, so only the circle shape
        // shows.
        float widthFraction = Math.max(1.0f - fadeFraction, 0);
        if (text.length() == 0) {
            widthFraction = 0;
        }

        // As the bar collapses, currentPadding moves the left end right by half the removed
        // length, keeping the shape centred. E.g. 110 and 40 dp with widthFraction 0.5 remove 75
        // and pad 37.5.
        float currentToastWidth = (toastWidth + barHeight) * (1.0f - widthFraction);
        float currentPadding = currentToastWidth / 2;
        // Text is visible only in the last tenth: widthFraction 1 gives alpha 1, 0.95 gives 0.5,
        // and 0.9 or less gives 0.
        float textAlpha = Math.max(0, 10 * widthFraction - 9);
        textPaint.setAlpha((int) (255 * textAlpha));

        circleRect.set(
                iconBounds.left + convertDp(4) - currentPadding,
                iconBounds.top + convertDp(4),
                iconBounds.right - convertDp(4) - currentPadding,
                iconBounds.bottom - convertDp(4));

        // Control offsets of 2(√2−1)/3 of a diameter, about 0.552 of the radius, which
        // approximates quarter circles with cubic curves; e.g. size 44 gives 12.
        int leftX1 = (int) (size * 2 * (Math.sqrt(2) - 1) / 3);
        int y2 = (size - barHeight) / 2;
        int leftX2 = (int) (barHeight * 2 * (Math.sqrt(2) - 1) / 3);
        int y3 = barHeight;

        float leftX3 = currentPadding * 2 + size + (toastWidth + barHeight) * widthFraction
                - currentToastWidth;

        // Outline: top edge, right cap down to mid-height, then a circle of radius barHeight/2
        // traced the opposite way, which the default winding fill leaves open. It then runs back
        // along the bottom edge and round the left cap.
        path.reset();
        path.moveTo(size / 2 + currentPadding, 0);
        path.rLineTo((barHeight + toastWidth) * widthFraction, 0);
        path.rCubicTo(leftX1, 0, size / 2, size / 2 - leftX1, size / 2, size / 2);
        path.rLineTo(-y2, 0);
        path.rCubicTo(0, -leftX2, leftX2 - y3 / 2, -y3 / 2, -y3 / 2, -y3 / 2);
        path.rCubicTo(-leftX2, 0, -y3 / 2, y3 / 2 - leftX2, -y3 / 2, y3 / 2);
        path.rCubicTo(0, leftX2, y3 / 2 - leftX2, y3 / 2, y3 / 2, y3 / 2);
        path.rCubicTo(leftX2, 0, y3 / 2, leftX2 - y3 / 2, y3 / 2, -y3 / 2);
        path.rLineTo(y2, 0);
        path.rCubicTo(0, leftX1, -(size / 2 - leftX1), size / 2, -size / 2, size / 2);
        path.rLineTo((-barHeight - toastWidth) * widthFraction, 0);
        path.rCubicTo(-leftX1, 0, -size / 2, -(size / 2 - leftX1), -size / 2, -size / 2);
        path.rCubicTo(0, -leftX1, size / 2 - leftX1, -size / 2, size / 2, -size / 2);

        canvas.drawCircle(circleRect.centerX(), circleRect.centerY(), iconBounds.height() / 1.9f, circlePaint);
        canvas.drawPath(path, circlePaint);

        path.reset();

        float interpolation = spinAnimator.getAnimatedFraction() * 6;
        float spinFraction = (interpolation % 3) / 3;
        spinFraction = interpolator.getInterpolation(spinFraction) * 3 - 0.75f;

        canvas.save();
        // This works out to (toastWidth + barHeight) × widthFraction / 2: a shift of half the bar
        // length at full width, and none once collapsed.
        canvas.translate((leftX3 - size) / 2, 0);
        super.onDraw(canvas);
        canvas.restore();

        // Past fadeFraction 1, as iconFraction goes from 0 to 1, the icon grows from scale 0.25 to
        // 1. It also drops into place from size/8 lower and turns from 90° to 0°.
        if (fadeFraction > 1.0f) {
            Drawable icon = showingSuccess ? successIcon : errorIcon;
            float iconFraction = fadeFraction - 1.0f;
            textPaint.setAlpha((int) (127 + 128 * iconFraction));
            float scale = 0.75f * iconFraction + 0.25f;
            int padding = (int) (size * (1 - scale) / 2);
            int translate = (int) (size * (1 - iconFraction) / 8);
            icon.setBounds((int) circleRect.left + padding,
                    (int) circleRect.top + padding + translate,
                    (int) circleRect.right - padding,
                    (int) circleRect.bottom - padding + translate);
            canvas.drawCircle(
                    currentPadding + size / 2,
                    size * (1 - iconFraction) / 8 + size / 2,
                    size * scale / 2,
                    showingSuccess ? successPaint : errorPaint);
            canvas.save();
            canvas.rotate(90 * (1 - iconFraction),
                    currentPadding + size / 2,
                    size / 2);
            icon.draw(canvas);
            canvas.restore();

            // Stopping the scroll clock here makes scrolling text start again from the right when
            // the text returns.
            scrollStartTime = 0;
        } else {
            // Centres the text vertically: ascent is negative, so half of descent+ascent is taken
            // off the middle.
            int textYPos = (int) (size / 2 -
                    (textPaint.descent() + textPaint.ascent()) / 2);
            float xOff = 0;
            if (scrolling) {
                if (scrollStartTime == 0) {
                    scrollStartTime = System.currentTimeMillis();
                } else {
                    // Time in 16 ms units times scrollSpeed gives the offset. The text enters at
                    // the right edge, and the clock restarts once it has moved past toastWidth
                    // plus its own width.
                    float deltaTime = (System.currentTimeMillis() -
                            scrollStartTime) / 16.0f;
                    xOff = scrollSpeed * deltaTime;
                    if (xOff - toastWidth > textBounds.width()) {
                        scrollStartTime = 0;
                    }
                }
                // Clips to the area between the two caps so scrolled text never draws over them.
                canvas.clipRect(size / 2, 0, toastWidth + size / 2, size);
                canvas.drawText(text, size / 2 - xOff + toastWidth, textYPos, textPaint);
            } else {
                canvas.drawText(text, 0, text.length(),
                        size / 2 + (toastWidth - textBounds.width()) / 2, textYPos,
                        textPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only the paints change; super is not called, so the View's own background stays as it
        // was.
        circlePaint.setColor(color);
        bgPaint.setColor(color);
    }

    /**
     * 更新本文参数
     */
    private void updateTextScale() {
        // Every call starts from the full textSize with scrolling off, so a shorter new text
        // returns to normal size.
        scrolling = false;
        scrollStartTime = 0;
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        if (textBounds.width() > toastWidth) {
            int size = textSize;
            // Shrinks by 1 px per step, never below 10dp. Text still wider than toastWidth after
            // that scrolls instead of shrinking further.
            while (size > convertDp(10) && textBounds.width() > toastWidth) {
                textPaint.setTextSize(--size);
                textPaint.getTextBounds(text, 0, text.length(), textBounds);
            }
            if (textBounds.width() > toastWidth) {
                scrolling = true;
            }
        }
    }

    /**
     * 测量宽度
     */
    private int measureWidth(int widthSpec) {
        int mode = MeasureSpec.getMode(widthSpec);
        int specSize = MeasureSpec.getSize(widthSpec);

        // Desired width is the text area plus one cap and the icon square, 194 dp by default.
        // EXACTLY takes the spec, AT_MOST caps the width at it, and UNSPECIFIED keeps the desired
        // width.
        int result = toastWidth + size + barHeight;
        if (mode != MeasureSpec.EXACTLY) {
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        } else {
            result = specSize;
        }
        return result;
    }

    /**
     * @param color 替换圆圈颜色
     */
    public void setSpinnerColor(int color) {
        strokePaint.setColor(color);
        loadingDrawable.setColorSchemeColors(new int[]{color});
    }

    /**
     * 设置本文
     *
     * @param text 设置文字
     */
    public void setText(String text) {
        this.text = text;
        updateTextScale();
    }

    /**
     * 显示成功
     */
    public void showSuccess() {
        showingSuccess = true;
        startFadeAnimation();
        // Hides the spinner at once, while the fade collapses the bar.
        loadingDrawable.setAlpha(0);
    }

    /**
     * 重置
     */
    public void reset() {
        // Removing listeners, not cancelling, lets a running fade finish without touching
        // fadeFraction again.
        fadeFraction = 0;
        loadingDrawable.setAlpha(255);
        if (fadeAnimator != null) {
            fadeAnimator.removeAllUpdateListeners();
        }
    }

    /**
     * 测量高度
     */
    private int measureHeight(int heightSpec) {
        int mode = MeasureSpec.getMode(heightSpec);
        int specSize = MeasureSpec.getSize(heightSpec);

        int result = size;
        if (mode != MeasureSpec.EXACTLY) {
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        } else {
            result = specSize;
        }
        return result;
    }
}
