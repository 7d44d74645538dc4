package com.telsator.digimagkiosk.login;

import android.view.View;
import android.widget.TextView;

import com.telsator.digimagsolution.R;

/**
 * The field values are copied into credentials before they are checked, so they are set even when
 * the check fails.
 */
final class SubmitClickListener implements View.OnClickListener {
	
	private LoginPresenter presenter;
	private View loginView;

	SubmitClickListener(LoginPresenter loginPresenter, View loginView) {
		this.presenter = loginPresenter;
		this.loginView = loginView;
	}

	@Override
	public final void onClick(View v) {
		presenter.credentials.setEmail(
			presenter.usernameField.getText().toString());
		presenter.credentials.setPassword(
			presenter.passwordField.getText().toString());
		
		// Check that the credentials are filled in
		if (presenter.credentials.hasCredentials()) {
			
			// New login attempt -> reset
			presenter.loginFailed = false;
			
			// Based on the "Remember me" checkbox we store or clear the
			// email address and password
			if (presenter.rememberCheckBox.isChecked()) {
				presenter.credentials.saveCredentials();
			} else {
				presenter.credentials.clearCredentials();
			}
			
			// Remove error message
			TextView errorTextView = (TextView) loginView
					.findViewById(R.id.login_error_msg);
			errorTextView.setText("");
			
			// Receive the issue callbacks (like onIssuesReceived)
			presenter.reader.getIssueCollector().addListener(presenter);
			
			// Start the request for the issues
			presenter.reader.getIssueCollector().load(true);
			
		} else {
			// Show error: Please fill in ..
			TextView errorTextView = (TextView) loginView
					.findViewById(R.id.login_error_msg);
			errorTextView.setText(R.string.login_fill_in_error);
		}
	}

}
