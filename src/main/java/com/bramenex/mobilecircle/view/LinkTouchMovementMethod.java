package com.bramenex.mobilecircle.view;

import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 文字里的链接：和 LinkMovementMethod 一样点击可点的文字，另外长按 LinkSpan 时调用它的
 * onReplyLongPress (长按之后抬起不再算点击)，按住时 LinkSpan 显示按下的底色。
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LinkSpan pressedSpan;
	private boolean longPressed;

	@Override
	public boolean onTouchEvent(final TextView widget, final Spannable buffer, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				longPressed = false;
				pressedSpan = findSpan(widget, buffer, event);
				if (pressedSpan != null) {
					final LinkSpan span = pressedSpan;
					span.setPressed(true);
					Selection.setSelection(buffer, buffer.getSpanStart(span), buffer.getSpanEnd(span));
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (pressedSpan == span) {
								longPressed = true;
								release(buffer);
								span.onReplyLongPress(widget);
							}
						}
					}, ViewConfiguration.getLongPressTimeout());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressedSpan != null && findSpan(widget, buffer, event) != pressedSpan) {
					release(buffer);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				release(buffer);
				if (longPressed) {
					longPressed = false;
					return true;
				}
				break;
		}
		return super.onTouchEvent(widget, buffer, event);
	}

	private void release(Spannable buffer) {
		handler.removeCallbacksAndMessages(null);
		if (pressedSpan != null) {
			pressedSpan.setPressed(false);
			pressedSpan = null;
		}
		Selection.removeSelection(buffer);
	}

	/** 触点下的 LinkSpan，没有时为 null */
	private LinkSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		if (layout == null) {
			return null;
		}
		int line = layout.getLineForVertical(y);
		int offset = layout.getOffsetForHorizontal(line, x);
		LinkSpan[] spans = buffer.getSpans(offset, offset, LinkSpan.class);
		return spans.length > 0 ? spans[0] : null;
	}
}
