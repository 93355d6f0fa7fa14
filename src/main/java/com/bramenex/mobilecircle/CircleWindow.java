/*
 * Stacks a filtered circle view under a top menu bar using absolute positions: the bar takes the
 * top Setting.size40 of the window and the panel takes the rest. The constructor calls onShown2,
 * which builds both children once, and onLayoutParamsChanged resizes both.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.widget.AbsoluteLayout;

import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.topmenubar.CategoryTopMenuBar;
import com.sollanix.mobiletool.Setting;

public class CircleWindow extends SuperWindow {

	private CategoryTopMenuBar topMenuBar;
	private Context context;
	private AbsoluteLayout.LayoutParams layoutParams;
	private CircleFilterView circlePanel;

	public CircleWindow(Context context, AbsoluteLayout.LayoutParams p) {
		super(context);
		this.context = context;
		layoutParams = p;
		setLayoutParams(layoutParams);
		onShown2();
	}

	@Override
	public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams p) {
		layoutParams = p;
		setLayoutParams(p);
		// topMenuBar is always set here, because the constructor's onShown2 call creates it before
		// any resize.
		topMenuBar.setLayoutParams(new AbsoluteLayout.LayoutParams(p.width, Setting.size40, 0, 0));
		if (circlePanel != null) {
			// The view's own params move the panel on screen, while updateLayout hands the same
			// size to the list panels it builds later.
			circlePanel.getView().setLayoutParams(new AbsoluteLayout.LayoutParams(p.width, p.height - Setting.size40, 0, Setting.size40));
			circlePanel.updateLayout(new AbsoluteLayout.LayoutParams(p.width, p.height - Setting.size40, 0, Setting.size40));
		}
	}

	@Override
	public void onShown2() {
		// The panel is built before the bar because the bar receives it, and its onResume builds
		// the first list. A window 800 high with a bar of 60 gets a panel 740 high placed at y 60.
		if (circlePanel == null) {
			circlePanel = new CircleFilterView(context,
					new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height - Setting.size40, 0, Setting.size40));
			circlePanel.onCreate();
			circlePanel.onResume();
			addView(circlePanel.getView(),
					new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height - Setting.size40, 0, Setting.size40));
		}
		if (topMenuBar == null) {
			topMenuBar = new CategoryTopMenuBar(context, new AbsoluteLayout.LayoutParams(layoutParams.width, Setting.size40, 0, 0),
					circlePanel);
			addView(topMenuBar, new AbsoluteLayout.LayoutParams(layoutParams.width, Setting.size40, 0, 0));
		}
	}
}
