/*
 * Handles the reply to a configuration request made while a loading dialog is showing: both
 * outcomes first dismiss that dialog, errors are shown in an error dialog, and success asks the
 * connector for the configuration again with a ConfigurationCallback that carries the same action
 * so its text gets displayed.
 */
package com.telsator.digimagkiosk.login;

import android.app.ProgressDialog;

import com.telsator.communication.rpc.RPCCallback;
import com.telsator.communication.rpc.RPCException;
import com.telsator.util.ErrorDialog;

final class ActionCallback implements RPCCallback {
	
	private LoginPresenter presenter;
	private ProgressDialog progressDialog;
	private String action;

	ActionCallback(
			LoginPresenter loginPresenter, ProgressDialog progressDialog, String action) {
		this.presenter = loginPresenter;
		this.progressDialog = progressDialog;
		this.action = action;
	}

	@Override
	public final void onError(Exception e) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Server RPC errors show their own message text; any other exception falls back to the
		// fixed error code 1007.
		if (e instanceof RPCException) {
			ErrorDialog error = new ErrorDialog(
					presenter.reader.getContext());
			error.showMessage(e.getMessage());
		} else { // unexpected
			ErrorDialog error = new ErrorDialog(
					presenter.reader.getContext());
			error.showErrorCode(1007);
		}
	}

	@Override
	public final void onSuccess(Object o) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Now we have the configuration - request again to show it
		presenter.communication.getConfiguration(
				new ConfigurationCallback(presenter, action));
	}
}
