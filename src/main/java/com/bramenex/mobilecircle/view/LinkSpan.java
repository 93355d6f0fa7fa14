package com.bramenex.mobilecircle.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 可点击、可长按的一段文字 (如一条回复)，配合 LinkTouchMovementMethod 使用：
 * 点击调用 onClick，长按调用 onReplyLongPress，按住时文字带浅灰底色，不加下划线。
 */
public abstract class LinkSpan extends ClickableSpan {
	/** 按住时的底色 */
	private static final int PRESSED_COLOR = 0xffdddddd;
	private boolean pressed;

	/** 长按这段文字 */
	public abstract void onReplyLongPress(View widget);

	void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.bgColor = pressed ? PRESSED_COLOR : 0;
		ds.setUnderlineText(false);
	}
}
