/*
 * Two callbacks for a dialog's confirm and cancel buttons, called before the dialog is dismissed.
 */
package com.rennelio.dao;

public interface DialogCallback {
	public void onSureClick();
	public void onCancelClick();
}
