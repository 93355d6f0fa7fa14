/*
 * Draws a round badge with a progress arc and animates that arc. The view is painted as a sequence
 * of filled disks: an outer disk, a tinted ring disk, and an inner disk carrying a bitmap, with
 * the arc stroked along the ring. All sizes are fixed in the constructor from dimension resources,
 * and onMeasure reports the same diameter for wrap-content sides. animateTo drives `progress`
 * through a ValueAnimator whose updates trigger a redraw and whose end hands the final value to
 * `callback`. Attaching reloads a recycled bitmap, and detaching cancels the animation before
 * recycling the bitmap.
 */
package com.bramenex.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bramenex.R;
import com.sollanix.mobiletool.Setting;

public class CircleProgressBar extends View {
    /**
     * Colour of both the outermost disk and the inner disk under the bitmap; the ring between them
     * uses a fixed colour.
     */
    private int       fillColor;
    private int       arcColor;
    private int       maxProgress;  // 进度条能绘制的最大数值
    private int       progress;  // 当前进度
    private int       width;  // Bitmap 宽度，来自 dimens
    private int       height;  // Bitmap 高度，来自 dimens
    private Bitmap    bitmap;
    private float     middlePadding;
    private float     bigPadding;
    private float     innerRadius;  // 中心内核圆半径 (对角线半径)
    private float     outerRadius;  // 进度条中间圆半径， outerRadius - innerRadius = middlePadding
    private float     totalRadius;  // 包含中心内核，进度条在内的总半径,totalRadius - outerRadius = bigPadding
    private float     centerX;  // 设置圆心坐标X
    private float     centerY;  // 设置圆心坐标Y
    private Paint     circlePaint = new Paint();  // 圆形画笔
    private Paint     arcPaint = new Paint();  // 进度条画笔
    /**
     * Only one animation may run at a time. The field stays set after an animation finishes and is
     * cleared only by cancelAnimation.
     */
    ValueAnimator           animator;
    /**
     * Receives the progress value, boxed as an Integer, when an animation ends.
     */
    ProgressCallback        callback;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index into the styleable array. The defaults are a white fill, a
        // 360 maximum and zero progress.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBarStyle);
        fillColor = typedArray.getColor(1, 0xffffffff);  // fillColor 这些是CircleProgressBarStyle的属性
        arcColor = typedArray.getColor(2, 0xfffe5f53);
        maxProgress = typedArray.getInteger(3, 360);
        progress = typedArray.getInteger(4, 0);
        typedArray.recycle();

        width = (int) context.getResources().getDimension(R.dimen.circle_progress_with);   // 指传进Bitmap的实际大小
        height = (int) context.getResources().getDimension(R.dimen.circle_progress_height);  // 指传进Bitmap的实际大小
        // The bitmap is 16 by 19 pixels smaller than width by height; onDraw offsets it by half of
        // that (8 and 9.5) so that it stays centred.
        bitmap = Setting.loadBitmapScaled(context, R.drawable.praise_two, width-16, height-19);
        middlePadding = context.getResources().getDimension(R.dimen.circle_progress_middle_pading);  // 进度条所在圆盘的增量
        bigPadding = context.getResources().getDimension(R.dimen.circle_progress_big_pading);  // 圆盘到外圈边缘的增量
        // Half the diagonal, so the whole width-by-height rectangle fits inside the inner circle.
        // For example, width 60 and height 80 give a diagonal of 100 and an inner radius of 50;
        // with middlePadding 10 and bigPadding 6, outerRadius is 60 and totalRadius is 66.
        innerRadius = (float) (Math.sqrt(width * width + height * height) / 2);
        outerRadius = (float) (Math.sqrt(width * width + height * height) / 2) + middlePadding;
        totalRadius = (float) (Math.sqrt(width * width + height * height) / 2) + middlePadding + bigPadding;
        // The circle is anchored at the top-left, so it exactly fills a square with side 2 ×
        // totalRadius (132 in the example) and is not re-centred when the view is measured larger.
        centerX = totalRadius;
        centerY = totalRadius;


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // AT_MOST, as with wrap_content, takes the circle's diameter. The cast truncates before
        // doubling, so a radius of 66.7 gives 132. Other modes take the size from the spec
        // unchanged.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension((int) totalRadius * 2, (int) totalRadius * 2);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension((int) totalRadius * 2, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, (int) totalRadius * 2);
        } else {
            setMeasuredDimension(widthSize, heightSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        circlePaint.setColor(fillColor);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true); // 设置画笔抗锯齿
        // Drawn one pixel inside totalRadius, so the anti-aliased edge stays within the 2 ×
        // totalRadius measured size.
        canvas.drawCircle(centerX, centerY, totalRadius - 1, circlePaint);

        // The ring colour fills a whole disk of outerRadius. The inner disk drawn next covers its
        // centre, leaving a band middlePadding wide, so this order is required.
        circlePaint.setColor(0xfffbefec);
        canvas.drawCircle(centerX, centerY, outerRadius, circlePaint);

        circlePaint.setColor(fillColor);
        canvas.drawCircle(centerX, centerY, innerRadius, circlePaint);
        // Equals centerX - (width - 16) / 2, which centres the reduced bitmap.
        canvas.drawBitmap(bitmap, centerX - width / 2 + 8, centerY - height / 2 + 9.5f, circlePaint);

        // Inset by half the stroke width, so a stroke middlePadding wide, centred on this oval,
        // spans exactly the band from innerRadius to outerRadius.
        RectF rectF = new RectF(
                centerX - outerRadius + middlePadding / 2,
                centerY - outerRadius + middlePadding / 2,
                centerX + outerRadius - middlePadding / 2,
                centerY + outerRadius - middlePadding / 2);


        arcPaint.setColor(arcColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(middlePadding);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeCap((Paint.Cap.ROUND));  // 圆弧两端为圆角
        // Starts at 12 o'clock and sweeps clockwise, using integer arithmetic: progress 90 of 360
        // gives 90°, and progress 33 of 100 gives 11880 / 100 = 118°.
        canvas.drawArc(rectF, -90, 360 * progress / maxProgress, false, arcPaint);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A bitmap recycled by an earlier detach is loaded again, so a re-attached view can still
        // draw.
        if (bitmap.isRecycled()) bitmap = Setting.loadBitmapScaled(getContext(), R.drawable.praise_two, width-16, height-19);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animation is stopped first so that no update arrives after the view leaves the
        // window.
        cancelAnimation();
        if (!bitmap.isRecycled()) bitmap.recycle();
    }

    public boolean animateTo(int progress) {
        // While an animation runs, the request is ignored and false tells the caller that nothing
        // started.
        if (animator != null && animator.isRunning()) return false;
        // A target of 0 always takes 3000 ms, however far away it is.
        int duration = 3000;
        if (progress != 0) {
            // Targets above maxProgress are clamped. For example, with maxProgress 360 each unit
            // takes 18000 / 360 = 50 ms, so going from 0 to 90 takes 4500 ms; a maxProgress above
            // 18000 gives zero duration.
            if (progress > maxProgress) progress = maxProgress;
            // 每个进度单位的时长为 18000 / maxProgress 毫秒
            duration = Math.abs(this.progress - progress) * (18000 / maxProgress);
        }
        // The animation starts from the current progress, so it continues from wherever an earlier
        // one stopped.
        animator = ValueAnimator.ofInt(this.progress, progress);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                CircleProgressBar.this.progress = progress;
                // postInvalidate schedules onDraw to repaint the arc with the new value.
                CircleProgressBar.this.postInvalidate();

            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator.cancel also delivers onAnimationEnd, so a cancelled animation
                // reports the progress it had reached.
                if (callback != null) {
                    callback.call(CircleProgressBar.this.progress);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(duration);
        animator.start();
        return true;
    }

    public void cancelAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // Clearing the field lets the next animateTo build a fresh animator.
        animator = null;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    /**
     * call receives the ending progress as an Integer.
     */
    public interface ProgressCallback {
        void call(Object obj);
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }
}
