/*
 * Text span that paints its text in a fixed color, with underlining off unless requested.
 */
package com.bramenex.mobilecircle.tool;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * 文字无下划线效果，和设定字体颜色
 *
 */
public class NoUnderlineSpan extends UnderlineSpan {
    private int textColor;
    /**
     * Defaults to false, so the one-argument constructor removes the underline.
     */
    private boolean underline = false;
public NoUnderlineSpan(int color) {
        super();
        this.textColor = color;
    }

    public NoUnderlineSpan(int color, boolean underline) {
        super();
        this.textColor = color;
        this.underline = underline;
    }
    @Override
    public void updateDrawState(TextPaint ds) {
    	ds.setColor(textColor);
        ds.setUnderlineText(underline);
    }
}
