package com.bramenex.download;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;

/**
 * 转圈的加载图 (Material 样式的弧线, 可带箭头), 大小由 setSizeParameters 给定。
 */
public class LoadingDrawable extends CircularProgressDrawable {
    private int width;
    private int height;

    /**
     * @param parent 显示它的视图; 重绘通过图的回调 (setImageDrawable 时设好) 通知它
     */
    public LoadingDrawable(Context context, View parent) {
        super(context);
    }

    /**
     * @param progressCircleWidth  整个图的宽, 像素
     * @param progressCircleHeight 整个图的高, 像素
     * @param centerRadius         弧线的半径
     * @param strokeWidth          弧线的粗细
     * @param arrowWidth           箭头的宽
     * @param arrowHeight          箭头的高
     */
    public void setSizeParameters(double progressCircleWidth, double progressCircleHeight, double centerRadius,
                                  double strokeWidth, float arrowWidth, float arrowHeight) {
        width = (int) progressCircleWidth;
        height = (int) progressCircleHeight;
        setCenterRadius((float) centerRadius);
        setStrokeWidth((float) strokeWidth);
        setArrowDimensions(arrowWidth, arrowHeight);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
