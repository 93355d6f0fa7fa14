/*
 * Shows a centered loading dialog built by createProgressDialog, which records the new dialog in
 * the static currentDialog. dismiss hides the loading indicator and clears currentDialog only when
 * called on that dialog. A later onStart re-registers it if the slot is empty.
 * onWindowFocusChanged makes the indicator visible again.
 */
package com.bramenex.ad;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.bramenex.R;

/**
 * ProgressDialog
 */
public class WProgressDialog extends Dialog
{

	public WProgressDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public WProgressDialog(Context context)
	{
		super(context);
	}

	/**
	 * Holds the most recently created dialog until it is dismissed. dismiss() and onWindowFocusChanged() act on it even
	 * when called on another instance.
	 */
	private static WProgressDialog currentDialog;

	private boolean released;

	@Override
	protected void onStart()
	{
		super.onStart();
		// Re-registers a dialog that is shown again after its own dismiss, but never replaces a
		// dialog created since then.
		if (released && currentDialog == null)
			currentDialog = this;
		released = false;
	}

	/**
	 * 得到自定义的progressDialog
	 */
	public static WProgressDialog createProgressDialog(Context context)
	{
		currentDialog = new WProgressDialog(context, R.style.WeslyDialog);
		currentDialog.setContentView(R.layout.widget_progressdialog);
		currentDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return currentDialog;
	}

	@Override
	public void dismiss()
	{
		try
		{
			super.dismiss();
			// The indicator is looked up on currentDialog, not on this. If currentDialog is null,
			// the lookup throws, the exception is swallowed, and released stays unchanged.
			AVLoadingIndicatorView loadingImageView = currentDialog.findViewById(R.id.loadingImageView);
			loadingImageView.setVisibility(View.GONE);
			if (currentDialog == this)
			{
				currentDialog = null;
				released = true;
			}
		} catch (Exception e)
		{

		}

	}

	public void onWindowFocusChanged(boolean hasFocus)
	{

		if (currentDialog == null)
			return;

		AVLoadingIndicatorView loadingImageView = currentDialog.findViewById(R.id.loadingImageView);
		loadingImageView.setVisibility(View.VISIBLE);
	}

}
