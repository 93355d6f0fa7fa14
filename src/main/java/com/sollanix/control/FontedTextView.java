package com.sollanix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sollanix.mobiletool.Setting;

/**
 * TextView that takes Setting.customTypeface at construction, when one is set. Views created
 * earlier keep their typeface if it changes later.
 */
public class FontedTextView extends TextView 
{
	public FontedTextView(Context context) 
	{
		super(context);
		if(Setting.customTypeface!=null)
		this.setTypeface(Setting.customTypeface);
	}

	public FontedTextView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		if(Setting.customTypeface!=null)
		this.setTypeface(Setting.customTypeface);
	}
	
	public FontedTextView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		if(Setting.customTypeface!=null)
		this.setTypeface(Setting.customTypeface);
	}
}
