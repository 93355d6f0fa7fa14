package com.bramenex.mobilecircle.tool;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 文字里的一个表情：表情编号 (如 "[微笑]") 显示成表情图片，编号留作图片的来源 (getSource)
 */
public class ChatFaceSpan extends ImageSpan {

    public ChatFaceSpan(Drawable drawable, String code) {
        super(drawable, code, ImageSpan.ALIGN_BOTTOM);
    }
}
