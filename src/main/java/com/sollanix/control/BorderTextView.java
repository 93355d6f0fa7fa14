/*
 * A TextView that draws a one-pixel border along all four edges over its text, coloured from the
 * saved MenuBgColor setting.
 */
package com.sollanix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sollanix.mobiletool.Setting;

public class BorderTextView extends TextView {
    //绘制TextView时，四个边上的边框画笔
    Paint borderPaint = new Paint();

    public  BorderTextView(Context context)
    {
        this(context,null);
    }
    public BorderTextView(Context context, AttributeSet attrs) {
        super(context,  attrs);

    }
    @Override
    protected void onDraw(Canvas canvas) {
        // The border is drawn after the text so it sits on top; the right and bottom lines use
        // size minus one to stay inside the view.
        super.onDraw(canvas);
        // The colour is read on every draw, so a changed setting shows on the next repaint; grey
        // #999999 is passed as the default.
        int defaultColor= Color.parseColor("#999999");
        int borderColor=Setting.readColorSetting(getContext(),"MenuBgColor", defaultColor);
        borderPaint.setColor(borderColor);
        //上边的线
        canvas.drawLine(0, 0, getWidth()-1, 0, borderPaint);
        //左边的线
        canvas.drawLine(0, 0, 0, getHeight()-1, borderPaint);
        //右边的线
        canvas.drawLine(getWidth()-1, 0, getWidth()-1, getHeight()-1, borderPaint);
        //下边的线
        canvas.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1, borderPaint);
    }
}
