/*
 * Click listener for a dialog's confirm button: it calls onSureClick first, then dismisses the
 * dialog given at construction.
 */
package com.rennelio.util;

import android.app.Dialog;
import android.view.View;

import com.rennelio.dao.DialogCallback;

class SureOnclickListener implements View.OnClickListener {
	DialogCallback dialogCallback;
	Dialog dialog;
	SureOnclickListener( DialogCallback dialogCallback, Dialog dialog){
		this.dialogCallback=dialogCallback;
		this.dialog=dialog;
	}
	@Override
	public void onClick(View v) {
		dialogCallback.onSureClick();
		dialog.dismiss();
	}
}
