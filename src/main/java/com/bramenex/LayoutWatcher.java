/*
 * Watches a view's global layout passes. When the measured height or width differs from the last
 * recorded value, it reloads and refreshes the Launcher workspace. Every pass also writes the
 * measured size into Setting.screenHeight and Setting.screenWidth. attach keeps no reference to
 * the watcher, so the listener registered with the view tree is what holds it.
 */
package com.bramenex;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;

public class LayoutWatcher {

	private int height, width;
	private View view;
	private Context context;

	private LayoutWatcher(View view, Context context) {
		this.view = view;
		this.context = context;
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				onSizeChanged(measureHeight(), measureWidth());
			}
		});
		// The starting sizes are read at attach time; if the view has not been measured yet they
		// are 0, so the first real layout pass counts as a change.
		height = this.view.getMeasuredHeight();
		width = this.view.getMeasuredWidth();
	}

	public static void attach(View view, Context context) {
		new LayoutWatcher(view, context);
	}

	private int measureWidth() {
		return Setting.screenWidth = view.getMeasuredWidth();
	}

	private int measureHeight() {
		return Setting.screenHeight = view.getMeasuredHeight();
	}

	private void onSizeChanged(int newheight, int newwidht) {
		if (newheight != height) {
			height = newheight;
			Launcher.getInstance(context).reloadWorkspace();
			if (Launcher.getInstance(context).workspace != null) {
				Launcher.getInstance(context).workspace.invalidate();
				Launcher.getInstance(context).workspace.requestLayout();
				Launcher.getInstance(context).workspace.refresh();
			}
		} else if (newwidht != width) {
			width = newwidht;
			Launcher.getInstance(context).reloadWorkspace();
			if (Launcher.getInstance(context).workspace != null) {
				Launcher.getInstance(context).workspace.invalidate();
				Launcher.getInstance(context).workspace.requestLayout();
				Launcher.getInstance(context).workspace.refresh();
			}
		}
	}
}
