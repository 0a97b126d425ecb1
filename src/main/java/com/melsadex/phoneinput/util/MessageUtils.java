/*
 * Shows alert dialogs with button labels from resources. One overload has only an OK button that
 * just dismisses the dialog; the other adds Cancel and passes both click listeners through.
 */
package com.melsadex.phoneinput.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.melsadex.phoneinput.R;

/**
 * 提示框
 */
public class MessageUtils {

	public static void MsgBox(Context context, String title, String message) {
		// A null listener makes the OK button simply dismiss the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}

	public static void MsgBox(Context context, String title, String message,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, ok).setNegativeButton(R.string.cancel, cancel).show();
	}
}
