/*
 * An EditText subclass with no behaviour of its own; both constructors pass straight to EditText.
 */
package com.bramenex.mobilecircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditTextEx extends EditText{

	public MyEditTextEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyEditTextEx(Context context) {
		super(context);
	}
	
}
