/*
 * A vertical index strip that draws A to Z plus # in equal-height rows and reports the letter
 * under the finger while it is pressed. dispatchTouchEvent maps the touch y to a row and keeps it
 * in selectedIndex. It then notifies the OnLetterChangeListener and mirrors the letter in an
 * optional overlay TextView, and clears all of this on release. Drawing ignores selectedIndex:
 * onDraw instead highlights the run of letters from selectedLetter to currentLetter, as given by
 * setSelectedLetters, using sizes and a colour read once in initResources.
 */
package com.bramenex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bramenex.launcher.Launcher;

public class PinYinSideBar extends View {
    /**
     * This array sets both the drawn order and the index computed from touch y. It is public and
     * static, so a change affects every instance.
     */
    public static String[] LETTERS = new String[]{"A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * -1 means no row is pressed. It is reset on release, so the next press reports its first row
     * even when it is the same letter as before.
     */
    private int selectedIndex = -1;
    private OnLetterChangeListener listener;
    private TextView overlayView;
    /**
     * 高亮范围的结束字母
     */
    private String currentLetter = "";
    /**
     * 高亮范围的起始字母
     */
    private String selectedLetter = "";
    private Paint paint = new Paint();

    /**
     * 普通字体颜色
     */
    private int textColor = 0XFF999999;

    /**
     * 选中字体颜色
     */
    private int selectedColor;

    /**
     * 普通字体大小
     */
    private int textSize;

    /**
     * 选中字体大小
     */
    private int selectedTextSize;


    public PinYinSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources(context);
    }

    public PinYinSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public PinYinSideBar(Context context) {
        super(context);
        initResources(context);
    }

    /**
     * 为SlideBar设置显示字母的TextView
     */
    public void setOverlayView(TextView overlayView) {
        this.overlayView = overlayView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = selectedIndex;
        final OnLetterChangeListener listener = PinYinSideBar.this.listener;
        // 点击y坐标所占总高度的比例*字母数组的长度就等于点击的字母下标.
        final int newChoose = (int) (y / getHeight() * LETTERS.length);

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel makes the background transparent, clears the pressed row and
                // hides the overlay.
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                selectedIndex = -1;
                invalidate();
                if (overlayView != null) {
                    overlayView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Only a change of row updates the listener and overlay, so moving within one row
                // sends nothing more.
                if (oldChoose != newChoose) {
                    if (newChoose >= 0 && newChoose < LETTERS.length) {
                        if (listener != null) {
                            listener.onLetterChanged(LETTERS[newChoose]);
                        }
                        if (overlayView != null) {
                            overlayView.setText(LETTERS[newChoose]);
                            //setVisibility()方法用来指定视图对象显示或者隐藏
                            overlayView.setVisibility(View.VISIBLE);
                        }
                        selectedIndex = newChoose;
                        invalidate();
                    }
                }
                break;
        }
        // Consuming every event keeps the following MOVE and UP events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();// 获取对应高度
        int width = getWidth(); // 获取对应宽度
        // Row height in whole pixels. The integer division can leave a few pixels spare at the
        // bottom. Each baseline sits at the bottom of its row (index * i + index).
        int index = height / LETTERS.length; // 获取每一个字母的高度
        boolean isShow = false;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            // && binds tighter than ||, so a letter is highlighted when it equals selectedLetter
            // or when a range is already open. The range closes after the letter equal to
            // currentLetter, which is itself still highlighted. If currentLetter never comes later
            // in the array, the highlight runs on to #.
            if (selectedLetter != null && selectedLetter
                    .equals(LETTERS[i]) || isShow == true) {
                isShow = true;
                if (currentLetter.equals(LETTERS[i])) {
                    isShow = false;
                }
                paint.setTextSize(selectedTextSize);
                paint.setColor(selectedColor);
                paint.setFakeBoldText(true);
            } else {
                paint.setTextSize(textSize);
                paint.setColor(textColor);
            }
            // Centres each letter horizontally by its width as measured at the size just chosen.
            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            float yPos = index * i + index;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // reset drops size, colour and fake bold so the next letter starts from defaults.
            // Typeface and anti-alias are set again at the top of each pass.
            paint.reset();
        }
    }

    private void initResources(Context context) {

        // A page index of 0 selects a fixed colour, and any other value from getPageIndex is used
        // directly as the colour int.
        selectedColor = Launcher.getInstance(context).getPageIndex() == 0 ? Color
                .parseColor("#ff3577AF")
                : Launcher.getInstance(context).getPageIndex();
        textSize = context.getResources().getDimensionPixelSize(R.dimen.text_12);
        selectedTextSize = context.getResources().getDimensionPixelSize(
                R.dimen.text_14);

    }

    /**
     * 设置高亮范围的起始字母和结束字母
     */
    public void setSelectedLetters(String selectedLetter, String currentLetter) {
        this.selectedLetter = selectedLetter;
        this.currentLetter = currentLetter;
    }

    /**
     * 设置字母变化的监听
     */
    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        this.listener = listener;
    }

    public interface OnLetterChangeListener {
        void onLetterChanged(String letter);
    }
}
