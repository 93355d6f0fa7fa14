/*
 * Builds a color chooser dialog from one horizontal layout: a custom-drawn wheel on the left and
 * an inflated list of preset color labels on the right. The wheel keeps the current choice in its
 * selectedPaint. Touching its hue ring or the shade bar below changes that color, and tapping a
 * preset label writes into it directly. The color reaches the listener in two ways: Confirm reads
 * the wheel's color, and a press that starts and ends inside the wheel's center circle reports it
 * without closing the dialog.
 */
package com.bramenex.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.sollanix.mobiletool.Setting;

public class ColorPickerDialog extends AlertDialog {

    private Context context;
    private ColorPickerDialog.OnColorSelectedListener listener;
    /**
     * Starting color, used for the wheel's center circle and as the middle stop of its shade bar.
     */
    private int initialColor;

    public ColorPickerDialog(Context context, ColorPickerDialog.OnColorSelectedListener listener,
                             int initialColor) {
        super(context);

        this.context = context;
        this.listener = listener;
        this.initialColor = initialColor;
    }
    private LinearLayout colorLayout;
    private ColorWheel colorWheel;
    private TextView commonText, whiteText, blackText,redText,blueText,yellowText,greenText,purpleText,grayText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Forwarding listener handed to the wheel, which calls it when a press that began in its
        // center circle is released there.
        ColorPickerDialog.OnColorSelectedListener l = new ColorPickerDialog.OnColorSelectedListener() {

            @Override
            public void onColorSelected(int color) {
                listener.onColorSelected(color);
            }
        };
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(Setting.size10, Setting.size10, Setting.size10, Setting.size10);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Keeps the wheel at the left, vertically centered against the taller or shorter preset
        // list.
        params2.gravity= Gravity.LEFT|Gravity.CENTER_VERTICAL;
        colorWheel = new ColorWheel(context, l, initialColor);
        colorWheel.setLayoutParams(params2);
        layout.addView(colorWheel);

        // Inflated with no parent, so its layout params are set by hand further down before it is
        // added to the row.
        colorLayout = (LinearLayout)  LayoutInflater.from(context).inflate(R.layout.font_color_common, null);
        commonText  = (TextView) colorLayout.findViewById(R.id.tv_com);
        whiteText  = (TextView) colorLayout.findViewById(R.id.tv_white);
        blackText  = (TextView) colorLayout.findViewById(R.id.tv_black);
        redText  = (TextView) colorLayout.findViewById(R.id.tv_red);
        blueText  = (TextView) colorLayout.findViewById(R.id.tv_blue);
        yellowText  = (TextView) colorLayout.findViewById(R.id.tv_yellow);
        greenText  = (TextView) colorLayout.findViewById(R.id.tv_green);
        purpleText  = (TextView) colorLayout.findViewById(R.id.tv_purple);
        grayText  = (TextView) colorLayout.findViewById(R.id.tv_gray);

        // The heading label is scaled from 16 and each color entry from 14.
        commonText.setTextSize(Setting.scaleMedium(16));
        whiteText.setTextSize(Setting.scaleMedium(14));
        blackText.setTextSize(Setting.scaleMedium(14));
        redText.setTextSize(Setting.scaleMedium(14));
        blueText.setTextSize(Setting.scaleMedium(14));
        yellowText.setTextSize(Setting.scaleMedium(14));
        greenText.setTextSize(Setting.scaleMedium(14));
        purpleText.setTextSize(Setting.scaleMedium(14));
        grayText.setTextSize(Setting.scaleMedium(14));
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity=Gravity.CENTER_VERTICAL|Gravity.RIGHT;
        colorLayout.setLayoutParams(params);
        layout.addView(colorLayout);

        // View, title and buttons must be set before super.onCreate at the end, which builds the
        // dialog's content from them.
        setView(layout);
        setTitle(context.getString(R.string.SelectColorTips));
        setButton(context.getString(R.string.Confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the wheel when Confirm is pressed, so ring, bar and preset picks
                        // all count even if the center was never tapped.
                        listener.onColorSelected(colorWheel.getColor());
                    }
                });
        // Does nothing beyond the dismissal an AlertDialog button already performs, so no color is
        // reported.
        setButton2(context.getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // Each preset writes its color straight into the wheel's paint and redraws, which also
        // rebuilds the shade bar around it; no listener hears of it until Confirm or a center tap.
        whiteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorWheel.selectedPaint.setColor(Color.parseColor("#ffffffff"));
                colorWheel.invalidate();
            }
        });
        blackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorWheel.selectedPaint.setColor(Color.parseColor("#ff000000"));
                colorWheel.invalidate();
            }
        });
        redText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorWheel.selectedPaint.setColor(Color.parseColor("#ffff0000"));
                colorWheel.invalidate();

            }
        });
        blueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorWheel.selectedPaint.setColor(Color.parseColor("#ff0000ff"));
                colorWheel.invalidate();
            }
        });
        yellowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorWheel.selectedPaint.setColor(Color.parseColor("#ffffff00"));
                colorWheel.invalidate();
            }
        });
        greenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorWheel.selectedPaint.setColor(Color.parseColor("#ff00ff00"));
                colorWheel.invalidate();
            }
        });
        purpleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorWheel.selectedPaint.setColor(Color.parseColor("#ffB23AEE"));
                colorWheel.invalidate();
            }
        });
        grayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorWheel.selectedPaint.setColor(Color.parseColor("#ff999999"));
                colorWheel.invalidate();
            }
        });
        // Called last so the dialog is assembled with the layout and buttons configured above.
        super.onCreate(savedInstanceState);
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Custom view that draws a hue ring, a filled center circle in the current color and a shade
     * bar, and turns touches on them into a new current color.
     */
    private static class ColorWheel extends View {
        /**
         * Touch and drawing math both measure from a center at (halfSize, centerOffset); the two
         * are equal.
         */
        private static final int halfSize = Setting.size150;
        private static final int centerOffset = halfSize;
        /**
         * Radius of the center circle, used both for drawing it and for the hit test in
         * onTouchEvent.
         */
        private static final int innerRadius = Setting.size20;

        private Paint selectedPaint;

        private Paint ringPaint;
        /**
         * Three bar stops, dark to light; the middle stop is overwritten with the current color
         * whenever the bar shader is rebuilt.
         */
        private int[] gradientColors;
        /**
         * First and last stops are equal so the sweep wraps without a seam, giving colorAt six
         * segments to interpolate.
         */
        private final int[] hueColors;
        private Paint barPaint;
        /**
         * True means the next draw rebuilds the bar shader from the current color; only a bar
         * touch clears it.
         */
        private boolean shaderDirty;
        private OnColorSelectedListener callback;

        /**
         * Set when a press starts inside the center circle; inside then tracks whether the finger
         * is still there.
         */
        private boolean dragging;
        private boolean inside;


        ColorWheel(Context context, OnColorSelectedListener callback, int defaultColor) {
            super(context);

            this.callback = callback;

            hueColors = new int[]{
                    0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
            };

            // Centered at the origin because onDraw translates the canvas to the view center
            // before drawing.
            SweepGradient hueGradient = new SweepGradient(0, 0, hueColors, null);

            ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ringPaint.setShader(hueGradient);
            ringPaint.setStyle(Paint.Style.STROKE);
            // With halfSize 150 and both small sizes 20, the stroke is 110 wide and onDraw's
            // radius is 95, so the band spans radii 40 to 150.
            ringPaint.setStrokeWidth(halfSize - innerRadius - Setting.size20);

            selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            selectedPaint.setColor(defaultColor);
            selectedPaint.setStrokeWidth(5);

            gradientColors = new int[]{Color.BLACK, defaultColor,
                    Color.WHITE};

            barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            barPaint.setStrokeWidth(10);

            shaderDirty = true;
        }


        @Override
        protected void onDraw(Canvas canvas) {

            // Half the stroke is subtracted so the ring's outer edge lands exactly on halfSize,
            // the view's edge.
            float r = halfSize - ringPaint.getStrokeWidth() * 0.5f;

            canvas.translate(halfSize, halfSize);
            int selectedColor = selectedPaint.getColor();
            // Puts the current color in the middle of the bar so the bar offers darker and lighter
            // shades of it.
            if (shaderDirty) {
                gradientColors[1] = selectedColor;
                barPaint.setShader(new LinearGradient(-100f, 0f, 100f, 0f,
                        gradientColors, null, Shader.TileMode.CLAMP));
            }

            // 绘制颜色轮
            canvas.drawOval(new RectF(-r, -r, r, r), ringPaint);

            // 绘制中间实心圆
            canvas.drawCircle(0, 0, innerRadius, selectedPaint);

            // 下方颜色条
            canvas.drawRect(new RectF(-100, 130, 100, 110), barPaint);

            // While a center press is active, draws a ring just outside the center circle as
            // feedback, half transparent once the finger leaves.
            if (dragging) {
                selectedPaint.setStyle(Paint.Style.STROKE);

                if (inside) {
                    selectedPaint.setAlpha(255);
                } else {
                    selectedPaint.setAlpha(128);
                }

                canvas.drawCircle(0, 0, innerRadius
                                + selectedPaint.getStrokeWidth(),
                        selectedPaint);

                // setAlpha changed the paint's color, so style and color are restored for the next
                // draw and for getColor.
                selectedPaint.setStyle(Paint.Style.FILL);
                selectedPaint.setColor(selectedColor);
            }

            // Re-armed after every draw, so the bar keeps its gradient only for the frame right
            // after a bar touch; any other redraw recenters it.
            shaderDirty = true;

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the measure specs; with halfSize 150 the view is always 300 wide and 350
            // high.
            setMeasuredDimension(halfSize * 2, (centerOffset + 25) * 2);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            // Converts to the same center-relative coordinates that onDraw uses after its
            // translate.
            float x = event.getX() - halfSize;
            float y = event.getY() - centerOffset;

            boolean inCenter = Math.sqrt(x * x + y * y) <= innerRadius;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Without a break, a press outside the center falls through to the move
                    // handling and picks a color at once.
                    dragging = inCenter;
                    if (inCenter) {
                        inside = true;
                        invalidate();
                        return true;
                    }
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        // Redraws only when the finger crosses the circle's edge, to switch the
                        // feedback ring's opacity.
                        if (inside != inCenter) {
                            inside = inCenter;
                            invalidate();
                        }
                    } else {
                        // Hit box of the drawn bar: x from -100 to 100 and y from 110 to 130 below
                        // the center.
                        if (x >= -100 & x <= 100 && y <= 130 && y >= 110) {
                            int startColor, endColor;
                            // Left half blends from the dark stop to the middle; x is shifted into
                            // 0..100, so x = -50 becomes 50 and gives percent 0.5, halfway between
                            // them.
                            if (x < 0) {
                                startColor = gradientColors[0];
                                endColor = gradientColors[1];
                                x = x + 100;
                            } else {
                                // Right half blends from the middle to the light stop using x
                                // directly; x = 25 gives percent 0.25.
                                startColor = gradientColors[1];
                                endColor = gradientColors[2];
                            }

                            float widthSize = 100.0f;
                            float percent = x / widthSize;
                            int alpha = Color.alpha(startColor);
                            int red = Color.red(startColor);
                            int blue = Color.blue(startColor);
                            int green = Color.green(startColor);
                            int alphaColor = blendChannel(alpha,
                                    Color.alpha(endColor), percent);
                            int redColor = blendChannel(red,
                                    Color.red(endColor), percent);
                            int greenColor = blendChannel(green,
                                    Color.green(endColor), percent);
                            int blueColor = blendChannel(blue,
                                    Color.blue(endColor), percent);
                            selectedPaint.setColor(Color.argb(
                                    alphaColor, redColor, greenColor, blueColor));
                            // Keeps the bar shader for the next draw, so the bar does not recenter
                            // on the shade just picked while the finger moves along it.
                            shaderDirty = false;
                            invalidate();
                        } else {
                            // Any touch off the bar counts as a ring pick, even far from the ring.
                            // atan2 gives -π..π, the division by 2π turns it into -0.5..0.5, and
                            // negatives are wrapped into 0..1; straight below the center gives
                            // 0.25.
                            float angle = (float) Math.atan2(y, x);
                            float unit = angle / 6.283185F;
                            if (unit < 0) {
                                unit += 1;
                            }
                            selectedPaint.setColor(colorAt(hueColors, unit));
                            invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        if (inCenter) {
                            // Reports only if the press is released inside the center; releasing
                            // outside just clears the feedback.
                            callback.onColorSelected(selectedPaint
                                    .getColor());
                        }

                        dragging = false;
                        invalidate();
                    }
                    break;
            }

            // Always consumes the event, so the view keeps receiving the rest of the gesture.
            return true;
        }

        public int getColor() {
            return selectedPaint.getColor();
        }

        /**
         * Linear blend of one channel with rounding; start 0, end 255 and percent 0.5 give 0 +
         * round(127.5) = 128.
         */
        private int blendChannel(int start, int end, float percent) {
            int deltaRange = end - start;
            int offset = Math.round(deltaRange * percent);
            return start + offset;
        }

        /**
         * Interpolates along the stops as evenly spaced points; values outside 0..1 clamp to the
         * end stops, and index + 1 stays in range because unit is below 1.
         */
        private int colorAt(int[] colors, float unit) {
            if (unit <= 0) {
                return colors[0];
            }

            if (unit >= 1) {
                return colors[colors.length - 1];
            }

            // For unit 0.25 and seven stops, duration is 1.5, so the stops at index 1 and 2 are
            // blended at 0.5; the red channel going 255 to 0 gives 255 + round(-127.5) = 128.
            float duration = unit * (colors.length - 1);
            int index = (int) duration;
            float percent = duration - index;

            int startColor = colors[index];
            int endColor = colors[index + 1];

            int a0 = Color.alpha(startColor);
            int a1 = Color.alpha(endColor);
            int r0 = Color.red(startColor);
            int r1 = Color.red(endColor);
            int g0 = Color.green(startColor);
            int g1 = Color.green(endColor);
            int b0 = Color.blue(startColor);
            int b1 = Color.blue(endColor);

            int a = blendChannel(a0, a1, percent);
            int r = blendChannel(r0, r1, percent);
            int g = blendChannel(g0, g1, percent);
            int b = blendChannel(b0, b1, percent);

            return Color.argb(a, r, g, b);
        }
    }
}
