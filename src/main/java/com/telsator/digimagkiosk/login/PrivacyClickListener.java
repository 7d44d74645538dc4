/*
 * Shows the privacy text from the server configuration when the privacy link is clicked, following
 * the same two-step flow as the forgot-password listener.
 */
package com.telsator.digimagkiosk.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.telsator.digimagsolution.R;

final class PrivacyClickListener implements View.OnClickListener {
	
	private LoginPresenter presenter;

	PrivacyClickListener(LoginPresenter loginPresenter) {
		this.presenter = loginPresenter;
	}

	@Override
	public final void onClick(View v) {
		// The loading dialog is handed to ActionCallback so it is dismissed whether the request
		// succeeds or fails.
		if (!presenter.communication.isConfigurationReceived()) {
			// Configuration not known yet, query server and show a progress
			// indicator meanwhile
			final int msgId = R.string.loading;
			final Context ctx = presenter.reader.getContext();
			final ProgressDialog progressDialog = ProgressDialog.show(ctx,
					ctx.getString(msgId), ctx.getString(msgId));
			// The "privacy" action string selects the privacy text in ConfigurationCallback.
			presenter.communication.getConfiguration(
				new ActionCallback(presenter, progressDialog, "privacy"));
			
		} else {
			// Cached, simply show the text
			presenter.communication.getConfiguration(
				new ConfigurationCallback(presenter, "privacy"));
		}
	}
}
