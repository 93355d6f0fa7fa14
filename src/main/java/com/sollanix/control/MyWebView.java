package com.sollanix.control;

import android.content.Context;
import android.view.MotionEvent;

import com.tencent.smtt.sdk.WebView;

/**
 * Browser view that reports its touches to a TouchListener, and its scrolling to a
 * ToolbarListener: the toolbar hides while the page is scrolled down and shows again when it is
 * scrolled back up.
 */
public class MyWebView extends WebView {

	public interface TouchListener {
		void onTouchDown();
		void onTouchMove();
		void onTouchUp();
		void onTouchCancel();
	}

	public interface ToolbarListener {
		void onScrollStart();
		void onScrollEnd();
		void onHideToolbar();
		void onShowToolbar();
	}

	private TouchListener touchListener;
	private ToolbarListener toolbarListener;
	private boolean scrolling = false;
	private boolean toolbarShown = true;

	public MyWebView(Context context) {
		super(context);
	}

	public void setTouchListener(TouchListener listener) {
		touchListener = listener;
	}

	public void setToolbarListener(ToolbarListener listener) {
		toolbarListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (touchListener != null) touchListener.onTouchDown();
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchListener != null) touchListener.onTouchMove();
			if (!scrolling && toolbarListener != null) toolbarListener.onScrollStart();
			scrolling = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (touchListener != null) {
				if (event.getActionMasked() == MotionEvent.ACTION_UP) touchListener.onTouchUp();
				else touchListener.onTouchCancel();
			}
			if (scrolling && toolbarListener != null) toolbarListener.onScrollEnd();
			scrolling = false;
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (toolbarListener == null || t == oldt) return;
		// Only a change of direction is reported.
		if (t > oldt && toolbarShown) {
			toolbarShown = false;
			toolbarListener.onHideToolbar();
		} else if (t < oldt && !toolbarShown) {
			toolbarShown = true;
			toolbarListener.onShowToolbar();
		}
	}
}
