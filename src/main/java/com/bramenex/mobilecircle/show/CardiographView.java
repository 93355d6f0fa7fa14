package com.bramenex.mobilecircle.show;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务管理器的历史曲线：黑底绿格，一条曲线画出最近的使用率 (0 到 1)，最新的在右边
 */
public class CardiographView extends View {
    /** 格子的边长 */
    private static final int GRID = 12;
    private final Paint gridPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Path path = new Path();
    private List<Float> data = new ArrayList<Float>();

    public CardiographView(Context context) {
        this(context, null);
    }

    public CardiographView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setColor(Color.rgb(0, 128, 64));
        gridPaint.setStrokeWidth(1);
        linePaint.setColor(Color.GREEN);
        linePaint.setStrokeWidth(2);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
    }

    /**
     * 换上新的数据并重画
     */
    public void setData(List<Float> data) {
        this.data = new ArrayList<Float>(data);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(Color.BLACK);
        float density = getResources().getDisplayMetrics().density;
        float grid = GRID * density;
        for (float x = 0; x < width; x += grid) {
            canvas.drawLine(x, 0, x, height, gridPaint);
        }
        for (float y = 0; y < height; y += grid) {
            canvas.drawLine(0, y, width, y, gridPaint);
        }
        if (data.size() < 2) {
            return;
        }
        float step = (float) width / (data.size() - 1);
        path.reset();
        for (int i = 0; i < data.size(); i++) {
            float value = Math.max(0, Math.min(1, data.get(i)));
            float x = i * step;
            float y = height - value * height;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
    }
}
