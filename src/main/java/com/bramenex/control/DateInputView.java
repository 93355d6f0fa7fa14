/*
 * Builds a labelled date field from three absolutely placed children: a fixed-width label on the
 * left, an edit box in the middle and a calendar button pinned to the right edge. The button opens
 * a DatePickerDialog seeded from the edit box text, and the picked date is written back as
 * year/month/day. relayout repeats the same geometry for new outer bounds.
 */
package com.bramenex.control;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.bramenex.R;
import com.sollanix.control.WindowButton;
import com.sollanix.mobiletool.Setting;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateInputView extends AbsoluteLayout {

    private EditText dateEdit;
    private WindowButton dateButton;
    private TextView dateLabel;
    /**
     * Label width, reused as the edit box's x offset when relaying out.
     */
    private int offsetX;

    public DateInputView(Context context, String info, String text, String placeholder, int dpLabelWidth, LayoutParams layoutParams) {
        super(context);
        this.offsetX = dpLabelWidth;

        // Create the label TextView
        dateLabel = Setting.addFontedTextView(context, this, info, 0, 0, dpLabelWidth, layoutParams.height);
        dateLabel.setTextSize(Setting.scaleMedium(14));
        dateLabel.setTextColor(Color.BLACK);
        dateLabel.setGravity(Gravity.CENTER_VERTICAL);
        Setting.LayoutBounds labelBounds = Setting.getBounds(dateLabel.getLayoutParams());

        // Create the date selection button
        dateButton = Setting.addWindowButton(context, this, R.drawable.btn_date, context.getString(R.string.CanlendarSelect), 0, 5);
        Setting.LayoutBounds buttonBounds = Setting.getBounds(dateButton.getLayoutParams());
        // Set the click listener for the button to open a date picker dialog
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = new Date();

                // Check if there's already a date entered
                if (!dateEdit.getText().toString().equals("")) {
                    Date tmpDate = null;
                    try {
                        tmpDate = new SimpleDateFormat("yyyy/MM/dd").parse(dateEdit.getText().toString());
                        long l = tmpDate.getTime();
                        date = new Date(l);
                    } catch (Exception e) {
                    }
                }

                Date finalDate = date;

                // Show the date picker dialog
                try {
                    // Date.getYear counts from 1900 and getMonth is 0-based, matching
                    // DatePickerDialog's arguments. The picker reports a 0-based month, hence l +
                    // 1 when writing, and nothing is zero-padded.
                    DatePickerDialog d = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int k, int l, int m) {
                            dateEdit.setText(k + "/" + (l + 1) + "/" + m);
                        }
                    }, finalDate.getYear() + 1900, finalDate.getMonth(), finalDate.getDate());
                    d.show();
                } catch (Exception e) {
                }
            }
        });
        // Pins the button to the right edge at x = total width minus button width, keeping the
        // button's own size and top.
        dateButton.setLayoutParams(new LayoutParams(buttonBounds.width, buttonBounds.height,
                layoutParams.width - buttonBounds.width, buttonBounds.top));

        // Create the EditText for date input
        dateEdit = Setting.addEditText(context, this, text, dpLabelWidth, 0,
                layoutParams.width - labelBounds.width - buttonBounds.width - 5, layoutParams.height);
        // The edit box fills the gap between label and button. For example, total width 300, label
        // width 80 and button width 40 give 300 - 80 - 40 - 5 = 175, leaving a 5-unit margin
        // before the button.
        dateEdit.setHint(placeholder);
        dateEdit.setTextSize(Setting.scaleMedium(14));
        dateEdit.setGravity(Gravity.CENTER_VERTICAL);

        setLayoutParams(layoutParams);
    }

    public TextView getDateLabel() {
        return dateLabel;
    }

    /**
     * Applies new outer bounds and recomputes the same three positions. The button keeps its
     * current size and top; only its x follows the new width.
     */
    public void relayout(LayoutParams lp) {
        setLayoutParams(lp);

        dateLabel.setLayoutParams(Setting.makeLayoutParams(0, 0, offsetX, lp.height));
        Setting.LayoutBounds labelBounds = Setting.getBounds(dateLabel.getLayoutParams());
        Setting.LayoutBounds buttonBounds = Setting.getBounds(dateButton.getLayoutParams());

        dateButton.setLayoutParams(new LayoutParams(buttonBounds.width, buttonBounds.height,
                lp.width - buttonBounds.width, buttonBounds.top));
        dateEdit.setLayoutParams(Setting.makeLayoutParams(offsetX, 0, lp.width - labelBounds.width - buttonBounds.width - 5, lp.height));
    }

    public void setDate(String date) {
        dateEdit.setText(date);
    }

    public String getDate() {
        return dateEdit.getText().toString();
    }

    public void setInputEnabled(boolean z) {
        dateEdit.setEnabled(z);
    }
}
