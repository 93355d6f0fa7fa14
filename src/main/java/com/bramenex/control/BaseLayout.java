/*
 * Absolute layout base whose protected constructor passes a null context upward.
 */
package com.bramenex.control;

import android.widget.AbsoluteLayout;

/**
 * Basic layout
 * 
 */
public class BaseLayout extends AbsoluteLayout {
	protected BaseLayout() {
		super(null);
	}
}
