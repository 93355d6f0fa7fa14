/*
 * A RadioButton whose three constructors each apply the shared Setting.customTypeface after the
 * superclass has set up, leaving the default typeface in place when that is null.
 */
package com.sollanix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.sollanix.mobiletool.Setting;

public class FontedRadioGroup extends RadioButton 
{
	public FontedRadioGroup(Context context) 
	{
		super(context);
		// Runs after super(...), so it replaces any typeface taken from XML.
		if(Setting.customTypeface!=null)
		this.setTypeface(Setting.customTypeface);
	}

	public FontedRadioGroup(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		if(Setting.customTypeface!=null)
		this.setTypeface(Setting.customTypeface);
	}
	
	public FontedRadioGroup(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		if(Setting.customTypeface!=null)
		this.setTypeface(Setting.customTypeface);
	}
}
