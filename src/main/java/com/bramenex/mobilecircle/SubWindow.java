/*
 * Contract for a sub-window's lifecycle callbacks, dismissal, resizing by AbsoluteLayout params,
 * and access to its view.
 */
package com.bramenex.mobilecircle;

import android.view.View;
import android.widget.AbsoluteLayout;

public interface SubWindow {
	void onCreate();

	void onResume();

	void onPause();

	void onDestroy();

	void dismiss();

	void updateLayout(AbsoluteLayout.LayoutParams layoutParams);

	View getView();
}
