package com.sollanix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView of the desktop and its windows, made in code or from XML.
 */
public class MyImageView extends ImageView 
{
	public MyImageView(Context context) 
	{
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
}
