package com.bramenex.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramenex.R;

/**
 * 数字选择器：上按钮加一，下按钮减一，超出范围时从另一端接上。
 */
public class NumberPicker extends LinearLayout {
    private final TextView valueText;
    private int start = 0;
    private int end = 99;
    private int current;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        NumberPickerButton incrementButton = new NumberPickerButton(context);
        incrementButton.setId(R.id.increment);
        incrementButton.setImageResource(android.R.drawable.arrow_up_float);
        incrementButton.setPicker(this);
        addView(incrementButton);

        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        addView(valueText);

        NumberPickerButton decrementButton = new NumberPickerButton(context);
        decrementButton.setId(R.id.decrement);
        decrementButton.setImageResource(android.R.drawable.arrow_down_float);
        decrementButton.setPicker(this);
        addView(decrementButton);

        setCurrent(start);
    }

    private void setCurrent(int value) {
        // Past either end the value continues from the other end.
        if (value > end) {
            value = start;
        } else if (value < start) {
            value = end;
        }
        current = value;
        valueText.setText(String.valueOf(value));
    }

    void increment() {
        setCurrent(current + 1);
    }

    void decrement() {
        setCurrent(current - 1);
    }
}
