package com.telsator.util;

import android.app.AlertDialog;
import android.content.Context;

import com.telsator.digimagsolution.R;

/**
 * Shows an error to the user in an alert dialog.
 */
public final class ErrorDialog {

	private final Context context;

	/**
	 * @param context to show the dialog in
	 */
	public ErrorDialog(final Context context) {
		this.context = context;
	}

	/**
	 * Shows the given message.
	 *
	 * @param message to show
	 */
	public void showMessage(final String message) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.error)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/**
	 * Shows the message for an error code of the server (4010/4011: bad credentials).
	 *
	 * @param errorCode reported by the server
	 */
	public void showErrorCode(final int errorCode) {
		final int message;
		if (errorCode == 4010 || errorCode == 4011) {
			message = R.string.error_credentials_not_correct;
		} else {
			message = R.string.unknown_error;
		}
		showMessage(context.getString(message));
	}
}
