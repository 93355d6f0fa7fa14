/*
 * Draws one quadratic Bezier curve from startPoint to endPoint in a thick red stroke. It pushes
 * the control point further down when the control point lies below the start and inside the middle
 * band of the view's width.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class QuadraticBezierView extends View {

    /**
     * Last width reported by onSizeChanged, used for the 1/6 and 5/6 bounds.
     */
    private int width;
    /**
     * All three points start at (0,0).
     */
    private Point startPoint=new Point();
    private Point endPoint=new Point();
    private Point controlPoint = new Point();
    public QuadraticBezierView(Context context){
        this(context,null);
    }
    public QuadraticBezierView(Context context,AttributeSet attrs){
        this(context,attrs,0);
    }
    public QuadraticBezierView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStrokeWidth(8);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFB5959);
        //默认使用起点的y值作为控制点y值
        int resultControlY = startPoint.y;
        // With width 600 the band is 100 < x < 500. A start y of 200 and a control point of
        // (300,260) give resultControlY = 260 + 60 = 320; with the control point above the start
        // or outside the band, the start's y is used instead.
        if(controlPoint.y>startPoint.y&&(controlPoint.x>width*1/6&&controlPoint.x<width*5/6)){
            //当控制点在起点下方，且x值在1/6~5/6之间时，控制点y值再向下偏移同样的距离
            resultControlY = controlPoint.y+(controlPoint.y-startPoint.y);
        }
        Path path = new Path();
        path.moveTo(startPoint.x,startPoint.y);
        path.quadTo(controlPoint.x,resultControlY,endPoint.x,endPoint.y);
        canvas.drawPath(path,paint);
    }
}
