/*
 * Base window that holds the tile span sizes, the cancel, touch and back flags, and empty hooks
 * for load, removal, hiding and showing. setVisibility turns a real visibility change into
 * onHidden or onShown2, reportTag asks the launcher to close the window by its tag, and bindQuery
 * ties an AQuery to a view.
 */
package com.bramenex.control;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.androidquery.AQuery;
import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;

public class SuperWindow extends com.sollanix.control.SuperWindow {
	/**
	 * All three stay 30 until layoutGrid recomputes them.
	 */
	public int largeSpan = 30, mediumSpan = 30, smallSpan = 30;
	private boolean cancelable = true;
	protected boolean animating = false;
	private boolean touchable = true, backable = true;
	public AQuery query;
	public Context context;

	public SuperWindow(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Called by the window frame (BaseWindow) once it is on screen; windows load their content here.
	 */
	public void onLoad() {
	}

	public void onRemoved() {
	}

	public int layoutGrid(int maxColumns) {
		// The decor padding is taken off both sides before the width is split into maxColumns
		// cells; a maxColumns of 0 throws ArithmeticException. With screenWidth 1080, padding 24
		// and 4 columns, s = 258, so large = 3096, medium = 2064 and small = 1548.
		int w = context.getResources().getDimensionPixelSize(R.dimen.decor_padding) * 2;
		int s = (Setting.screenWidth - w) / maxColumns;
		if (s < 3) {
			largeSpan = s * 5 * 2;
			smallSpan = s * 5;
			mediumSpan = s * 4 * 2;
		} else if (s < 4) {
			largeSpan = s * 5 * 2;
			mediumSpan = s * 3 * 2;
			smallSpan = s * 6;
		} else {
			largeSpan = s * 6 * 2;
			mediumSpan = s * 4 * 2;
			smallSpan = s * 6;
		}
		return s;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	public void setBackable(boolean backable) {
		this.backable = backable;
	}

	public void reportTag() {
		try {
			// A window with no tag makes getTag().toString() throw; that and any launcher
			// exception are swallowed, so nothing is closed.
			if (Launcher.getInstance(context) != null) Launcher.getInstance(context).closeWindow(getTag().toString());
		} catch (Exception e) {
		}
	}

	public AbsoluteLayout.LayoutParams buildLayoutParams() {
		return null;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public boolean isTouchable() {
		return touchable;
	}

	public boolean isBackable() {
		return backable;
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public void setVisibility(int v) {
		int old = getVisibility();
		super.setVisibility(v);
		// Hooks run after the new visibility is applied and only on a real change; going from
		// INVISIBLE to GONE still calls onHidden again.
		if (old != v) {
			if (v != VISIBLE) {
				onHidden();
			} else {
				onShown2();
			}

		}

	}

	public void bindQuery(View v) {
		// The stored context is cast to Activity, so this throws ClassCastException when the
		// window was built with another Context.
		query = new AQuery((Activity) context, v);
	}

	public void onHidden() {
	}

	public void onShown2() {
	}

}
