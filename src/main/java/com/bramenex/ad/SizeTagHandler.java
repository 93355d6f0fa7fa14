/*
 * Html.TagHandler that gives text inside size tags one fixed size. The size is given in dp at
 * construction and turned into pixels with the app context's display density. An opening tag
 * records the current output length, and the closing tag spans from there to the new length.
 */
package com.bramenex.ad;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;

import org.xml.sax.XMLReader;

public class SizeTagHandler implements Html.TagHandler {

    private int startIndex = 0;
    private int endIndex = 0;
    private int textSize;//单位dp

    public SizeTagHandler(int cdp) {
        textSize = cdp;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Other tags are ignored, so the default Html handling stays as it was for them.
        if (tag.toLowerCase().equals("size")) {
            if (opening) {
                startIndex = output.length();
            } else {
                endIndex = output.length();
                // All size tags share one startIndex, so an inner opening tag moves the start used
                // when the outer tag closes.
                if (endIndex >= startIndex && startIndex >= 0) {
                    output.setSpan(new AbsoluteSizeSpan(dpToPx(AppRuntime.getAppContext(), textSize)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 to round: 14 dp at density 2.75 is 38.5 + 0.5 = 39 px.
        return (int) (dp * scale + 0.5f);
    }
}
