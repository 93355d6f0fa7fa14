/*
 * Loading indicator drawn as a filled center dot inside two opposite arcs that spin.
 * createAnimators builds three one-second infinite animators whose listeners write scaleCenter,
 * scaleRing and rotation and then invalidate. drawContent reads those fields to transform the
 * canvas, and the base class starts and stops the animators.
 */
package com.bramenex.ad;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * 圆圈和旋转圈的Drawable
 */
public class CircleLoadingDrawable extends AnimatedDrawableBase {

    /**
     * All three stay 0 until the first update callback, and a scale of 0 draws both shapes at zero
     * size.
     */
    float scaleCenter;
    float scaleRing;
    float rotation;

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        int cWidth = getWidth();
        int cHeight = getHeight();

        int cCenterX = cWidth / 2;
        int cCenterY = cHeight / 2;

        //中心的实心圈
        {
            canvas.save();//为了恢复Matrix,画布的状态
            canvas.translate(cCenterX, cCenterY);
            canvas.scale(scaleCenter, scaleCenter);

            paint.setStyle(Paint.Style.FILL);
            // Radius is the width divided by 5 before scaling: a 100 px wide bound gives cCenterX
            // 50 and radius 20, which pulses down to 6 at scale 0.3.
            canvas.drawCircle(0, 0, cCenterX / 2.5f, paint);

            canvas.restore();
        }

        //环形转圈
        {
            // This block starts from the caller's matrix because of the restore above. It has no
            // restore of its own, so any drawing added after it inherits this translate, scale and
            // rotate.
            canvas.translate(cCenterX, cCenterY);
            canvas.scale(scaleRing, scaleRing);
            canvas.rotate(rotation);

            paint.setStrokeWidth(3f);
            paint.setStyle(Paint.Style.STROKE);
            // 90° arcs starting at 225° and 45° sit opposite each other, leaving two 90° gaps.
            float[] startAngles = new float[]{225f, 45f};
            for (float startAngle : startAngles) {
                // The oval is inset 12 px on each side: a 100 x 100 drawable gives an oval from
                // -38 to 38 around the center.
                RectF ringRect = new RectF(-cCenterX + 12, -cCenterY + 12, cCenterX - 12, cCenterY - 12);
                canvas.drawArc(ringRect, startAngle, 90, false, paint);
            }
        }

    }

    @Override
    public ArrayList<ValueAnimator> createAnimators() {

        // Goes from full size to 30% and back, so each repeat starts where the last one ended.
        ValueAnimator animatorCenter = ValueAnimator.ofFloat(1.0f, 0.3f, 1.0f);
        animatorCenter.setDuration(1000);
        animatorCenter.setRepeatCount(ValueAnimator.INFINITE);
        putUpdateListener(animatorCenter, new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleCenter = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        ValueAnimator animatorRing = ValueAnimator.ofFloat(1.0f, 0.6f, 1.0f);
        animatorRing.setDuration(1000);
        animatorRing.setRepeatCount(ValueAnimator.INFINITE);
        putUpdateListener(animatorRing, new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleRing = (float) animation.getAnimatedValue();
                invalidate();
            }
        });


        // 0 to 360 over 1000 ms is one full turn per second; 360 looks the same as 0, so repeats
        // join without a jump.
        ValueAnimator animatorRotate = ValueAnimator.ofFloat(0f, 180f, 360f);
        animatorRotate.setDuration(1000);
        animatorRotate.setRepeatCount(ValueAnimator.INFINITE);
        putUpdateListener(animatorRotate, new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        ArrayList<ValueAnimator> animators = new ArrayList<>();
        animators.add(animatorCenter);
        animators.add(animatorRing);
        animators.add(animatorRotate);

        return animators;
    }

}
