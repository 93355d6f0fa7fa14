/*
 * Dialog subclass with a static factory that builds a loading dialog.
 */
package com.bramenex.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.bramenex.R;
import com.bramenex.ad.AVLoadingIndicatorView;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		// Theme 0 lets Dialog use the context's default dialog theme.
		this(context, 0);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Creates a loading dialog whose red loading indicator fills it. The loading_dialog style is
	 * applied.
	 */
	public static CustomDialog createLoadingDialog(Activity activity) {
		// The layout's root must be an AVLoadingIndicatorView, or the cast throws
		// ClassCastException. The dialog is returned unshown, so the caller shows and dismisses
		// it.
		final AVLoadingIndicatorView loadingView=(AVLoadingIndicatorView)View.inflate(activity, R.layout.common_progress_view,null);
		loadingView.setColor(ContextCompat.getColor(activity,R.color.dialog_red));
		CustomDialog dialog = new CustomDialog(activity, R.style.loading_dialog);
		dialog.setContentView(loadingView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		return dialog;
	}

}
