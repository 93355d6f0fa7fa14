package com.sollanix.control;

import android.content.Context;
import android.widget.LinearLayout;

/*
 *  LayoutHelper
 *  Layout hooks that currently do nothing
 *
 */
public class LayoutHelper {
	/**
	 * Both overloads are empty; calling them does not change the layout.
	 */
	public static void applyLayout(Context context, LinearLayout parentLayout){}
	
	public static void applyLayout(Context context, MyImageView animView){}
}
