/*
 * Lays out a single-line black label beside a single-line EditText in an absolute layout, with
 * positions taken from Setting helpers. Both constructors put the label at 0,0 and the input to
 * its right, vertically centred in the given height. The five-argument constructor sizes the label
 * from its text; the six-argument one uses w, or, when w is 0, the text width measured at size 16.
 * labelWidth is kept so that updateLayout can reposition both views for a new size.
 */
package com.sollanix.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.sollanix.mobiletool.Setting;

import java.util.concurrent.RejectedExecutionException;

public class LabeledEditText extends AbsoluteLayout {

	private TextView label;
	private EditText input;

	private int fixedLabelWidth;
	private int labelWidth;

	public LabeledEditText(Context context, String labelText, String inputText, String hintText, int w, LayoutParams aP) {
		super(context);

		setLayoutParams(aP);

		this.labelWidth = w;
		label = Setting.addFontedTextView(context, this, labelText, 0, 0, w, aP.height);
		label.setTextSize(Setting.scaleMedium(14));
		label.setSingleLine();
		label.setTextColor(Color.BLACK);
		label.setGravity(Gravity.CENTER_VERTICAL);

		// A w of 0 sizes the label from its text measured at scaled size 16. labelWidth takes that
		// measured width, which updateLayout later applies to the label.
		if (w == 0) {
			fixedLabelWidth = Setting.measureTextLength(context, labelText, Setting.scaleMedium(16));
			labelWidth = fixedLabelWidth;
			LayoutParams _aP = new LayoutParams(fixedLabelWidth, aP.height, 0, 0);
			label.setLayoutParams(_aP);
		}

		Setting.LayoutBounds labelBounds = Setting.getBounds(label);

		// First placement: the input starts at the label's right edge, is centred by
		// Setting.editHeight and gets the width left after the label and editMarginRight. The
		// setLayoutParams call below replaces it once the input's measured height is known.
		input = Setting.addEditText(context, this, inputText, labelBounds.right, (aP.height - Setting.editHeight) / 2, aP.width - labelBounds.width - Setting.editMarginRight, Setting.editHeight);
		input.setHint(hintText);
		input.setSingleLine();
		input.setTextSize(Setting.scaleMedium(14));
		input.setGravity(Gravity.CENTER_VERTICAL);
		input.setPadding(Setting.editPaddingLeft, 0, 0, 0);

		Setting.LayoutBounds textBounds = Setting.getBounds(input);
		// Vertical gap that centres the input: with aP.height 60 and an input 40 tall, space is
		// 10, so the input goes at y 10 and, beside a label 60 tall, gets height 60 - 20 = 40.
		int space = (aP.height - textBounds.height) / 2;

		// When the label has no width, the input is laid over the whole area from 0,0.
		if (labelBounds.width > 0) {
			input.setLayoutParams(Setting.makeLayoutParams(labelBounds.right, space, aP.width - labelBounds.width - Setting.editMarginRight, labelBounds.height - space * 2));
		} else {
			input.setLayoutParams(Setting.makeLayoutParams(0, 0, aP.width, aP.height));
		}

	}

	/**
	 * Repositions both children for a new outer size, reusing the labelWidth stored at
	 * construction. Here the right margin is layoutMarginRight, and the input is always placed
	 * right of the label, even when labelWidth is 0. A RejectedExecutionException from these calls
	 * is swallowed.
	 */
	public void updateLayout(LayoutParams aP) {
		try {

			setLayoutParams(aP);
			LayoutParams _aP = new LayoutParams(labelWidth, aP.height, 0, 0);
			label.setLayoutParams(_aP);

			Setting.LayoutBounds labelBounds = Setting.getBounds(label);
			Setting.LayoutBounds textBounds = Setting.getBounds(input);

			int space = (aP.height - textBounds.height) / 2;
			input.setLayoutParams(Setting.makeLayoutParams(labelBounds.right, space, aP.width - labelBounds.width - Setting.layoutMarginRight, labelBounds.height - space * 2));

		} catch (RejectedExecutionException ree) {

		}

	}

	public String getText() {
		return input.getText().toString();
	}

	public void setText(String text) {
		input.setText(text);
	}

	public EditText getInput() {
		return input;
	}

	public void setInputEnabled(boolean res) {
		input.setEnabled(res);
	}

	public LabeledEditText(Context context, String labelText, String inputText, String hintText, LayoutParams aP) {
		super(context);
		setLayoutParams(aP);

		// Label width is the text measured at scaled size 14, the same size the label is drawn at.
		labelWidth = Setting.measureTextLength(context, labelText, Setting.scaleMedium(14));

		label = Setting.addFontedTextView(context, this, labelText, 0, 0, labelWidth, aP.height);
		label.setTextSize(Setting.scaleMedium(14));
		label.setSingleLine();
		label.setTextColor(Color.BLACK);
		label.setGravity(Gravity.CENTER_VERTICAL);

		Setting.LayoutBounds labelBounds = Setting.getBounds(label);

		// Provisional bounds; the final ones are set below from the input's measured height.
		input = Setting.addEditText(context, this, inputText, labelBounds.right, (aP.height - Setting.editOffsetHeight) / 2, aP.width - labelBounds.width - Setting.progressBarHeight, aP.height);
		input.setHint(hintText);
		input.setSingleLine();
		input.setTextSize(Setting.scaleMedium(14));
		input.setGravity(Gravity.CENTER_VERTICAL);
		input.setPadding(Setting.editPaddingLeft, 0, 0, 0);

		Setting.LayoutBounds textBounds = Setting.getBounds(input);
		int space = (aP.height - textBounds.height) / 2;

		if (labelWidth > 0) {
			input.setLayoutParams(Setting.makeLayoutParams(labelBounds.right, space, aP.width - labelBounds.width - Setting.editMarginRight, labelBounds.height - space * 2));
		} else {
			input.setLayoutParams(Setting.makeLayoutParams(0, 0, aP.width, aP.height));
		}

	}
}
