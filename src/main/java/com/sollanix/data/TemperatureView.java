/*
 * Turns five high and five low temperatures into screen points once, in the four-argument
 * constructor, and draws them on every onDraw call. Points are spaced at odd tenths of the given
 * width and scaled vertically by a pixels-per-degree factor taken from the highest high and the
 * lowest low. onDraw sets up its paints and returns early while no points exist. Otherwise it
 * draws the lines, then the labels, then the dots on top.
 */
package com.sollanix.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws two five-point polylines, highs above and lows below, with a label and a white dot at each
 * point. Only the four-argument constructor fills mPoints; without them onDraw draws nothing.
 */
public class TemperatureView extends View {

    /**
     * Even indices hold high points and odd indices hold the low point of the same column, so
     * column k uses indices 2k and 2k+1.
     */
    public static final int POINT_ARRAY_SIZE = 10;
    public static final int ONE_HIGH = 0;
    public static final int ONE_LOW = 1;
    public static final int TWO_HIGH = 2;
    public static final int TWO_LOW = 3;
    public static final int THREE_HIGH = 4;
    public static final int THREE_LOW = 5;
    public static final int FOUR_HIGH = 6;
    public static final int FOUR_LOW = 7;
    public static final int FIVE_HIGH = 8;
    public static final int FIVE_LOW = 9;
    /**
     * Set only by the four-argument constructor; the other constructors leave it 0 and the point
     * array empty.
     */
    private int mScreenWidth;
    /**
     * The four-argument constructor replaces these defaults with the caller's own arrays, not
     * copies, so later edits by the caller change the labels but not the points already computed.
     */
    private int mTempHigh[] = new int[5];
    private int mTempLow[] = new int[5];

    private Point mPoints[] = new Point[POINT_ARRAY_SIZE];
    Paint paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint paintHight = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint paintLow = new Paint(Paint.ANTI_ALIAS_FLAG);

    Paint paintCircle1 = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint paintCircle2 = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TemperatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemperatureView(Context context, int screenWidth, int[] mTempHighs, int[] mTempLows) {
        super(context);
        this.mScreenWidth = screenWidth;
        this.mTempHigh = mTempHighs;
        this.mTempLow = mTempLows;

        int temp = (mScreenWidth / POINT_ARRAY_SIZE);//temp为一个单位间隔
        // max comes from the highs only and min from the lows only, so the scale spans highest
        // high to lowest low. max must differ from min, because their difference is the divisor
        // below. Both arrays need at least five entries, since indices 0 to 4 are read.
        int max = getMaxTemp(mTempHigh);
        int min = getMinTemp(mTempLow);
        // Integer division truncates: with max 32 and min 18 the factor is 400 / 14 = 28, not
        // 28.57. A span over 400 degrees gives 0, which puts every high at y 75 and every low at y
        // 35.
        int temp1 = 400 / (max - min);//每摄氏度对应的像素高度
        // Example: with width 1080 (unit 108), highs {30,32,28,31,29} and lows {20,21,19,22,18},
        // the first high sits at (108, 75 + 28 * 2 = 131) and the first low at (108, 28 * 12 + 35
        // = 371). Columns land at x 108, 324, 540, 756 and 972, and warmer values get a smaller y,
        // which is higher on screen.
        mPoints[ONE_HIGH] = new Point(temp, 75 + temp1 * (max - mTempHigh[0]));
        mPoints[ONE_LOW] = new Point(temp, temp1 * (max - mTempLow[0]) + 35);
        mPoints[TWO_HIGH] = new Point(3 * temp, 75 + temp1 * (max - mTempHigh[1]));
        mPoints[TWO_LOW] = new Point(3 * temp, temp1 * (max - mTempLow[1]) + 35);
        mPoints[THREE_HIGH] = new Point(5 * temp, 75 + temp1 * (max - mTempHigh[2]));
        mPoints[THREE_LOW] = new Point(5 * temp, temp1 * (max - mTempLow[2]) + 35);
        mPoints[FOUR_HIGH] = new Point(7 * temp, 75 + temp1 * (max - mTempHigh[3]));
        mPoints[FOUR_LOW] = new Point(7 * temp, temp1 * (max - mTempLow[3]) + 35);
        mPoints[FIVE_HIGH] = new Point(9 * temp, 75 + temp1 * (max - mTempHigh[4]));
        mPoints[FIVE_LOW] = new Point(9 * temp, temp1 * (max - mTempLow[4]) + 35);
    }


    /**
     * 获取高温最大值
     */
    private int getMaxTemp(int[] temp) {
        // Starts from temp[0], so an empty array throws ArrayIndexOutOfBoundsException; the first
        // loop pass compares that element with itself and leaves max unchanged.
        int max = temp[0];
        for (int i = 0; i < temp.length; i++) {
            if (max < temp[i]) {
                max = temp[i];
            }
        }
        return max;
    }

    /**
     * 获取低温最小值
     */
    private int getMinTemp(int[] temp) {
        // Same scan as getMaxTemp with the comparison reversed; e.g. {20,21,19,22,18} ends at 18.
        int min = temp[0];
        for (int i = 0; i < temp.length; i++) {
            if (min > temp[i]) {
                min = temp[i];
            }
        }
        return min;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Paints are reset on every draw; alpha 100 of 255 makes the lines and labels partly
        // transparent, while the dots stay opaque white.
        super.onDraw(canvas);
        //画笔颜色
        paintCircle.setColor(Color.WHITE);

        paintHight.setARGB(100, 255, 204, 0);
        paintHight.setStrokeWidth(10);

        paintLow.setARGB(100, 0, 255, 255);
        paintLow.setStrokeWidth(10);

        paintCircle1.setARGB(100, 255, 204, 0);
        paintCircle1.setTextSize(40);

        paintCircle2.setARGB(100, 0, 255, 255);
        paintCircle2.setTextSize(40);

        // Only the first high is checked because the four-argument constructor fills all ten
        // points together; views built from XML have none and stop here.
        if (mPoints[ONE_HIGH] == null) {
            return;
        }
        canvas.drawLine(mPoints[ONE_HIGH].x, mPoints[ONE_HIGH].y, mPoints[TWO_HIGH].x, mPoints[TWO_HIGH].y, paintHight);
        canvas.drawLine(mPoints[TWO_HIGH].x, mPoints[TWO_HIGH].y, mPoints[THREE_HIGH].x, mPoints[THREE_HIGH].y, paintHight);
        canvas.drawLine(mPoints[THREE_HIGH].x, mPoints[THREE_HIGH].y, mPoints[FOUR_HIGH].x, mPoints[FOUR_HIGH].y, paintHight);
        canvas.drawLine(mPoints[FOUR_HIGH].x, mPoints[FOUR_HIGH].y, mPoints[FIVE_HIGH].x, mPoints[FIVE_HIGH].y, paintHight);

        canvas.drawLine(mPoints[ONE_LOW].x, mPoints[ONE_LOW].y, mPoints[TWO_LOW].x, mPoints[TWO_LOW].y, paintLow);
        canvas.drawLine(mPoints[TWO_LOW].x, mPoints[TWO_LOW].y, mPoints[THREE_LOW].x, mPoints[THREE_LOW].y, paintLow);
        canvas.drawLine(mPoints[THREE_LOW].x, mPoints[THREE_LOW].y, mPoints[FOUR_LOW].x, mPoints[FOUR_LOW].y, paintLow);
        canvas.drawLine(mPoints[FOUR_LOW].x, mPoints[FOUR_LOW].y, mPoints[FIVE_LOW].x, mPoints[FIVE_LOW].y, paintLow);

        // High labels sit 20 px left of and 30 px above each point, and low labels sit 40 px left
        // and 55 px below, keeping the two rows apart.
        canvas.drawText(mTempHigh[0] + "℃", mPoints[ONE_HIGH].x - 20, mPoints[ONE_HIGH].y - 30, paintCircle1);
        canvas.drawText(mTempHigh[1] + "℃", mPoints[TWO_HIGH].x - 20, mPoints[TWO_HIGH].y - 30, paintCircle1);
        canvas.drawText(mTempHigh[2] + "℃", mPoints[THREE_HIGH].x - 20, mPoints[THREE_HIGH].y - 30, paintCircle1);
        canvas.drawText(mTempHigh[3] + "℃", mPoints[FOUR_HIGH].x - 20, mPoints[FOUR_HIGH].y - 30, paintCircle1);
        canvas.drawText(mTempHigh[4] + "℃", mPoints[FIVE_HIGH].x - 20, mPoints[FIVE_HIGH].y - 30, paintCircle1);

        canvas.drawText(mTempLow[0] + "℃", mPoints[ONE_LOW].x - 40, mPoints[ONE_LOW].y + 55, paintCircle2);
        canvas.drawText(mTempLow[1] + "℃", mPoints[TWO_LOW].x - 40, mPoints[TWO_LOW].y + 55, paintCircle2);
        canvas.drawText(mTempLow[2] + "℃", mPoints[THREE_LOW].x - 40, mPoints[THREE_LOW].y + 55, paintCircle2);
        canvas.drawText(mTempLow[3] + "℃", mPoints[FOUR_LOW].x - 40, mPoints[FOUR_LOW].y + 55, paintCircle2);
        canvas.drawText(mTempLow[4] + "℃", mPoints[FIVE_LOW].x - 40, mPoints[FIVE_LOW].y + 55, paintCircle2);

        // Dots are drawn last, with radius 10, so they cover the joints where segments meet.
        canvas.drawCircle(mPoints[ONE_HIGH].x, mPoints[ONE_HIGH].y, 10, paintCircle);
        canvas.drawCircle(mPoints[ONE_LOW].x, mPoints[ONE_LOW].y, 10, paintCircle);
        canvas.drawCircle(mPoints[TWO_HIGH].x, mPoints[TWO_HIGH].y, 10, paintCircle);
        canvas.drawCircle(mPoints[TWO_LOW].x, mPoints[TWO_LOW].y, 10, paintCircle);
        canvas.drawCircle(mPoints[THREE_HIGH].x, mPoints[THREE_HIGH].y, 10, paintCircle);
        canvas.drawCircle(mPoints[THREE_LOW].x, mPoints[THREE_LOW].y, 10, paintCircle);
        canvas.drawCircle(mPoints[FOUR_HIGH].x, mPoints[FOUR_HIGH].y, 10, paintCircle);
        canvas.drawCircle(mPoints[FOUR_LOW].x, mPoints[FOUR_LOW].y, 10, paintCircle);
        canvas.drawCircle(mPoints[FIVE_HIGH].x, mPoints[FIVE_HIGH].y, 10, paintCircle);
        canvas.drawCircle(mPoints[FIVE_LOW].x, mPoints[FIVE_LOW].y, 10, paintCircle);
    }
}
