/*
 * Builds an alert that already has an OK button which only dismisses it, then shows a message
 * given either as a string resource id or as literal text.
 */
package com.fenvalix.transport.gui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvalix.transport.R;

public class GenericDialog extends AlertDialog.Builder {

	public GenericDialog(Context context) {
		super(context);
		setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Do nothing
			}
		});
	}

	/**
	 * The int is passed to setMessage as a string resource id, and each call creates and shows a
	 * new dialog from the same builder.
	 */
	public void showGenericDialog(int title) {
		setMessage(title);
		AlertDialog alert = create();
		alert.show();	
	}

	public void showGenericDialog(String message) {
		setMessage(message);
		AlertDialog alert = create();
		alert.show();	
	}

}
