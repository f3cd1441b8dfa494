package com.oblevel.credit.credit.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The one result dialog of the QQ login.
 */
public class Util {
	private static AlertDialog dialog;

	public static void showResultDialog(Context context, String message, String title) {
		dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).create();
		dialog.show();
	}

	public static void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
