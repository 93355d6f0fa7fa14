package com.bramenex.mobilecircle.show;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 任务管理器的使用率柱：黑底，绿色的柱子按百分比从下往上，底部写着数值文字
 */
public class ColumnView extends View {
    private final Paint barPaint = new Paint();
    private final Paint emptyPaint = new Paint();
    private final Paint textPaint = new Paint();
    private int percent;
    private String text = "";

    public ColumnView(Context context) {
        this(context, null);
    }

    public ColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.GREEN);
        emptyPaint.setColor(Color.rgb(0, 64, 32));
        textPaint.setColor(Color.GREEN);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * @param percent 使用率 0 到 100
     * @param text    柱子下面的文字
     */
    public void setValue(int percent, String text) {
        this.percent = Math.max(0, Math.min(100, percent));
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(Color.BLACK);
        float textHeight = textPaint.getTextSize() * 1.5f;
        float barTop = textPaint.getTextSize() / 2;
        float barBottom = height - textHeight;
        float left = width / 4f;
        float right = width * 3 / 4f;
        canvas.drawRect(left, barTop, right, barBottom, emptyPaint);
        float filledTop = barBottom - (barBottom - barTop) * percent / 100f;
        canvas.drawRect(left, filledTop, right, barBottom, barPaint);
        canvas.drawText(text, width / 2f, height - textPaint.getTextSize() / 3, textPaint);
    }
}
