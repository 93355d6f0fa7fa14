package com.bramenex.mobilecircle.tool;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 可点击的文字：点击交给给定的监听器。颜色和下划线由一起挂上的 NoUnderlineSpan 决定，
 * 文字控件要设 LinkMovementMethod 才收得到点击。
 */
public class ClickSpan extends ClickableSpan {
    private final View.OnClickListener listener;

    public ClickSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }
}
