package com.bramenex.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载中的动画视图: 画一个 CircleLoadingDrawable, 在窗口上且可见时转动, 否则停下。
 */
public class AVLoadingIndicatorView extends View {
    private final CircleLoadingDrawable indicator = new CircleLoadingDrawable();

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator.setCallback(this);
    }

    /**
     * @param color 动画的颜色, 默认白色
     */
    public void setColor(int color) {
        indicator.setColor(color);
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        indicator.setBounds(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 动画图形画完不恢复画布, 这里替它恢复
        int count = canvas.save();
        indicator.draw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        indicator.stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        if (isAttachedToWindow() && isShown()) {
            indicator.start();
        } else {
            indicator.stop();
        }
    }
}
