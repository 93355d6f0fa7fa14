package com.bramenex.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.bramenex.R;

/**
 * A button in a number picker.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class NumberPickerButton extends ImageButton {

    // Must be set through setPicker before any key or touch release reaches this button, because
    // applyStep dereferences it without a null check.
    private NumberPicker picker;

    /**
     * The constructor.
     *
     * @param context  The application's context.
     * @param attrs    The attributes set.
     * @param defStyle The style.
     */
    public NumberPickerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set the picker to perform increase&decrease.
     *
     * @param picker The picker.
     */
    public void setPicker(NumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The step is applied on key up, then the event still goes to ImageButton.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            applyStep();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        onPressReleased(event);
        return super.onTrackballEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        onPressReleased(event);
        return super.onTouchEvent(event);
    }

    public NumberPickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onPressReleased(MotionEvent event) {
        // A touch or trackball gesture applies one step when it is released; a cancelled gesture
        // applies nothing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            applyStep();
        }
    }

    public NumberPickerButton(Context context) {
        super(context);
    }

    private void applyStep() {
        // Only the increment and decrement ids act; a button with any other id does nothing.
        if (R.id.increment == getId()) {
            this.picker.increment();
        } else if (R.id.decrement == getId()) {
            this.picker.decrement();
        }
    }

}
