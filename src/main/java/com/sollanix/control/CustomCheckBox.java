/*
 * A checkbox with no background that uses the app typeface when set; each setChecked call swaps
 * the button image between checked and unchecked drawables before the state changes.
 */
package com.sollanix.control;

import android.content.Context;
import android.widget.CheckBox;

import com.bramenex.R;
import com.sollanix.mobiletool.Setting;

public class CustomCheckBox extends CheckBox {

	public CustomCheckBox(Context context) {
		super(context);
		setBackgroundDrawable(null);
		if (Setting.customTypeface != null) {
			setTypeface(Setting.customTypeface);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		int checkBoxRes = R.drawable.auth_follow_cb_unc;
		if (checked)
			checkBoxRes = R.drawable.auth_follow_cb_chd;
		setButtonDrawable(checkBoxRes);
		super.setChecked(checked);
	}
}
