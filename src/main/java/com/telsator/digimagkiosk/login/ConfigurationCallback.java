package com.telsator.digimagkiosk.login;

import com.telsator.communication.rpc.GetConfigurationResponse;
import com.telsator.communication.rpc.RPCCallback;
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
	}

	@Override
	public final void onSuccess(Object o) {
		String text = "";
		GetConfigurationResponse resp = (GetConfigurationResponse) o;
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
