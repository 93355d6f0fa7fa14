/*
 * An EditText that, in every constructor, switches to the shared Setting.customTypeface after the
 * superclass setup, keeping the default typeface when that is null.
 */
package com.sollanix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.sollanix.mobiletool.Setting;

public class FontedEditText extends EditText 
{
	public FontedEditText(Context context) 
	{
		super(context);
		// Done after super(...), so a typeface given in XML attributes is replaced.
		if(Setting.customTypeface!=null)
		this.setTypeface(Setting.customTypeface);
		
	}

	public FontedEditText(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		if(Setting.customTypeface!=null)
		this.setTypeface(Setting.customTypeface);
	}
	
	public FontedEditText(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		if(Setting.customTypeface!=null)
		this.setTypeface(Setting.customTypeface);
	}

}
