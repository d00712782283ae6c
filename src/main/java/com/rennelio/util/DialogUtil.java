/*
 * Shows a centred long toast, one shared translucent progress dialog, and a confirm dialog that
 * reports to a DialogCallback.
 */
package com.rennelio.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.rennelio.dao.DialogCallback;

import object.miniplayer.client.R;

public class DialogUtil {
	protected static final String TAG = "DialogUtil";


	public static void showErrorToast(Context ctx, String errorMsg) {
		Toast errorToast = Toast.makeText(ctx, errorMsg, Toast.LENGTH_LONG);
		errorToast.setGravity(Gravity.CENTER, 0, 0);
		errorToast.show();
	}

	/**
	 * Holds one dialog at a time. Showing again dismisses the one held before.
	 */
	protected volatile static Dialog progressDialog;
	public static void showProgressDialog(Context context) {
		showProgressDialog(context, "正在同步......");
	}
	
	/**
	 * Holds the class lock that hideProgressDialog also takes, so the old dialog is dismissed
	 * before the new one replaces it. Alpha 0.7 makes the dialog translucent, and dimAmount 0.8
	 * darkens what lies behind it.
	 */
	public static void showProgressDialog(Context context, String msg) {
		synchronized (DialogUtil.class) {
			hideProgressDialog();
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(msg);
			Window window = progressDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.alpha = 0.7f;
			lp.dimAmount = 0.8f;
			window.setAttributes(lp);
			progressDialog.show();
		}
	}

	/**
	 * Any exception from dismiss is swallowed.
	 */
	public static void hideProgressDialog() {
		synchronized (DialogUtil.class) {
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {
			}
		}
	}
	
	 /**
	  * Returns the dialog without showing it, so the caller calls show(). The view with id
	  * doc_cancel_igview gets the sure listener, so clicking it calls onSureClick and then
	  * dismisses.
	  */
	 public static Dialog showDialogOperateSure(Context context,DialogCallback dialogCallback) {
		 View aDialog = LayoutInflater.from(context).inflate(R.layout.dialog_operate_confirm, null);
		 TextView doc_sure_linear = aDialog
					.findViewById(R.id.doc_cancel_igview);
		 Dialog dialog=new Dialog(context, R.style.cameraDialog);
		 dialog.setContentView(aDialog);
		 doc_sure_linear.setOnClickListener(new SureOnclickListener(dialogCallback,dialog));
		 return dialog;
	 }
}
