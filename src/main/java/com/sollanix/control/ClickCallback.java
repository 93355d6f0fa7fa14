/*
 * Callback contract with four no-argument hooks for cancel, show, dismiss and click events.
 */
package com.sollanix.control;

public interface ClickCallback {
	public void onCancel();

	public void onShow();

	public void onDismiss();

	public void onClick();
}
