/*
 * Draws a circular progress indicator: a white disc edged by a ring, a centred label, and a
 * gradient arc starting at the top that covers progress/max of the circle. Colours come from
 * resources, and text size and stroke width from Setting, all read at construction. onDraw
 * recomputes the geometry from the current view size each time. The class has no setters, so
 * progress stays 50 of 100 and the label stays empty unless changed elsewhere.
 */
package com.bramenex.download;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.bramenex.R;
import com.sollanix.mobiletool.Setting;

/**
 * 圆形进度条
 */
public class RoundProgressBar extends View {

    // 画笔
    private Paint paint = new Paint();
    // 圆环颜色
    private int ringColor;
    // 进度弧颜色
    private int bgColor;
    // 文字颜色
    private int textColor;
    // 文字大小
    private float textSize;
    // 进度弧宽度
    private float strokeWidth;
    // 最大
    private int max;
    // 当前
    private int progress = 50;
    // 显示文字
    private String text = "";
    // 渐变
    private LinearGradient gradient;
    // 环宽
    private float ringWidth;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources res = context.getResources();

        ringColor = res.getColor(R.color.bg_line);
        bgColor = res.getColor(R.color.bg_window_btn_color);
        textColor = res.getColor(R.color.bg_window_btn_color);
        textSize = Setting.progressTextSize;
        int width = Setting.progressStrokeWidth;
        strokeWidth = width;
        ringWidth = width;
        max = 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int center = getWidth() / 2;
        int centerY = getHeight() / 2;
        // Half the width minus half the ring, so the ring's outer edge touches the left and right
        // sides. The vertical fit holds only when the height is at least the width.
        int ringRadius = (int) (center - ringWidth / 2);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(null);
        paint.setAntiAlias(true);
        canvas.drawCircle(center, centerY, ringRadius, paint);

        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(center, centerY, ringRadius, paint);

        //----画百分比字符串内容这段代码-------
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // percent only decides whether the label is drawn. After truncation, anything under 1% of
        // max, e.g. 9 of 1000, draws no text.
        int percent = (int) (((float) progress / (float) max) * 100);
        float textWidth = paint.measureText(text);

        if (percent != 0) {
            canvas.drawText(text, center - textWidth / 2, centerY + textSize / 2 - 2, paint);
        }

        //-------画圆弧 ---------
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(bgColor);
        RectF oval = new RectF(center - ringRadius, centerY - ringRadius, center
                + ringRadius, centerY + ringRadius);

        //----颜色渐变效果----
        gradient = new LinearGradient(0, 0, 100, 100, new int[]{0xFF99C0D2, textColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        // The gradient spans canvas points (0,0) to (100,100) and is clamped beyond them, so on a
        // larger view most of the arc takes the end colour.
        paint.setShader(gradient);
        paint.setStyle(Paint.Style.STROKE);
        // Starts at -90°, the top, and sweeps clockwise by integer 360*progress/max, e.g. 50 of
        // 100 gives 180°.
        canvas.drawArc(oval, -90, 360 * progress / max, false, paint);
    }
}
