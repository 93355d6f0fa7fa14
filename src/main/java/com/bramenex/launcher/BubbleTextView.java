package com.bramenex.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 桌面图标：图标在上，名称在下，名称衬一个半透明的圆角底。
 */
public class BubbleTextView extends TextView {
    private final RectF bubbleRect = new RectF();
    private Paint bubblePaint;

    public BubbleTextView(Context context) {
        super(context);
        init();
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER_HORIZONTAL);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setTextColor(Color.WHITE);
        bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubblePaint.setColor(0x66000000);
    }

    /**
     * The bubble spans the label line at the bottom of the view, as wide as the text.
     */
    @Override
    public void draw(Canvas canvas) {
        CharSequence text = getText();
        if (!TextUtils.isEmpty(text) && getLayout() != null) {
            float textWidth = Math.min(getPaint().measureText(text.toString()),
                    getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight());
            float padding = getTextSize() / 4;
            float left = (getWidth() - textWidth) / 2 - padding;
            float top = getExtendedPaddingTop() + getLayout().getLineTop(0);
            float bottom = getExtendedPaddingTop() + getLayout().getLineBottom(0);
            bubbleRect.set(left + getScrollX(), top + getScrollY(),
                    left + textWidth + 2 * padding + getScrollX(), bottom + getScrollY());
            canvas.drawRoundRect(bubbleRect, padding * 2, padding * 2, bubblePaint);
        }
        super.draw(canvas);
    }
}
