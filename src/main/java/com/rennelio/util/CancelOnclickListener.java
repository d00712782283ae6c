/*
 * Click listener for a dialog button: it calls the callback's onCancelClick first, then dismisses
 * the dialog given at construction.
 */
package com.rennelio.util;

import android.app.Dialog;
import android.view.View;

import com.rennelio.dao.DialogCallback;

class CancelOnclickListener implements View.OnClickListener {
	DialogCallback dialogCallback;
	Dialog dialog;
	CancelOnclickListener( DialogCallback dialogCallback, Dialog dialog){
		this.dialogCallback=dialogCallback;
		this.dialog=dialog;
	}
	@Override
	public void onClick(View v) {
		dialogCallback.onCancelClick();
		dialog.dismiss();
	}
}
