/*
 * Picks the text matching the action out of a configuration response and opens it in a web dialog
 * on the presenter's reader context.
 */
package com.telsator.digimagkiosk.login;

import com.telsator.communication.rpc.GetConfigurationResponse;
import com.telsator.communication.rpc.RPCCallback;
import com.telsator.communication.rpc.RPCException;
import com.telsator.util.ErrorDialog;
import com.telsator.webdialog.WebDialogFragment;

final class ConfigurationCallback implements RPCCallback {
	
	private LoginPresenter presenter;
	private String action;

	ConfigurationCallback(LoginPresenter loginPresenter, String action) {
		this.presenter = loginPresenter;
		this.action = action;
	}

	@Override
	public final void onError(Exception e) {
		e.printStackTrace();
		// Here an RPCException is reported by its code rather than its message; any other
		// exception uses code 1007.
		new ErrorDialog(presenter.reader.getContext()).showErrorCode(e instanceof RPCException ? ((RPCException) e).getCode() : 1007);
	}

	@Override
	public final void onSuccess(Object o) {
		String text = "";
		GetConfigurationResponse resp = (GetConfigurationResponse) o;
		// An action other than the three checked here leaves text empty, so the web dialog still
		// opens, with empty content.
		if (action.equals("forgotpass")) {
			text  = resp.getResetPassword();
		} else if (action.equals("privacy")) {
			text  = resp.getPrivacy();
		} else if (action.equals("license")) {
			text  = resp.getLicense();
		}
		WebDialogFragment.show(
				presenter.reader.getContext(), text, action, true);
	}

}
