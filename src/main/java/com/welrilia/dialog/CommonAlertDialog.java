package com.welrilia.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * One-button message dialogs shown the same way across the app.
 */
public class CommonAlertDialog {

	public static void showAlertDialog(Context context, int titleResId, int messageResId) {
		showAlertDialog(context, context.getString(titleResId), context.getString(messageResId), null);
	}

	/**
	 * The OK button runs onOk, if given, and then closes the dialog.
	 */
	public static void showAlertDialog(Context context, int titleResId, int messageResId, DialogInterface.OnClickListener onOk) {
		showAlertDialog(context, context.getString(titleResId), context.getString(messageResId), onOk);
	}

	public static void showAlertDialog(Context context, String title, String message) {
		showAlertDialog(context, title, message, null);
	}

	private static void showAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, onOk)
				.show();
	}
}
