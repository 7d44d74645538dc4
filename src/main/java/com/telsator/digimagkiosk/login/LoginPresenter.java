package com.telsator.digimagkiosk.login;

import android.app.Dialog;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.telsator.communication.CdsConnector;
import com.telsator.communication.rpc.RPCException;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagsolution.R;
import com.telsator.downloads.IssueCallback;
import com.telsator.events.StatusListener;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.subscription.SubscriptionManager;
import com.telsator.util.ErrorDialog;

import java.util.Collection;
import java.util.Observable;

/**
 * Drives the login dialog and reacts to the issue collector. Receiving issues without an earlier
 * error in this attempt counts as a successful login.
 */
public class LoginPresenter extends Observable implements IssueCallback {

	static final String TAG = LoginPresenter.class.getSimpleName();
	
	ReaderContext reader;
	Dialog dialog;
	
	CdsConnector communication;
	SubscriptionManager credentials;

	EditText usernameField;
	EditText passwordField;
	CheckBox rememberCheckBox;
	Button submitButton;
	boolean loginFailed = false;
	private StatusListener connectionListener;

	public LoginPresenter(ReaderContext reader) {
		this.reader = reader;
		communication = reader.getCdsConnector();
		credentials = reader.getSubscriptionManager();
		connectionListener = new ConnectionStateListener(this);
	}
	
	public final void showLoginDialog() {
		View loginView = View.inflate(reader.getContext(),
				R.layout.login_screen, null);

		// This listener writes to submitButton. It is removed only after a successful login in
		// onIssuesReceived, not when the dialog is closed.
		reader.getEventBus().addStatusListener(connectionListener);
		
		// Find the username field and set current email if present
		usernameField = (EditText) loginView.findViewById(R.id.username);
		usernameField.setSingleLine();
		usernameField.setText(credentials.getEmail());

		// Find the password field and set current password if present
		passwordField = (EditText) loginView.findViewById(R.id.password);
		passwordField.setSingleLine();

		// Hide password input
		passwordField.setTransformationMethod(new PasswordTransformationMethod());
		passwordField.setText(credentials.getPassword());

		ImageView closeButton = (ImageView) loginView.findViewById(R.id.closebtn);

		// Set listener on close button (top right)
		closeButton.setOnClickListener(new CloseButtonListener(this));

		// Find login button
		submitButton = (Button) loginView.findViewById(R.id.submit);

		// Find the remember checkbox
		rememberCheckBox = (CheckBox) loginView.findViewById(R.id.remember);

		// Check if user has saved email: check remember me checkbox
		if (credentials.hasSavedEmail()) {
			rememberCheckBox.setChecked(true);
		}

		// Listen to button press for logging in
		submitButton.setOnClickListener(new SubmitClickListener(this, loginView));

		// Forgot password dialog
		loginView.findViewById(R.id.forgotpassword).setOnClickListener(
			new ForgotPasswordClickListener(this));

		// Privacy dialog
		loginView.findViewById(R.id.privacy).setOnClickListener(
			new PrivacyClickListener(this));

		// License dialog
		loginView.findViewById(R.id.license).setOnClickListener(
			new LicenseClickListener(this));

		// The dialog is created and shown only after every view field and listener is set, so the
		// listeners never see unassigned fields.
		dialog = new Dialog(reader.getContext(), R.style.ThemeLight_CustomDialog);
		dialog.setContentView(loginView);
		dialog.show();
	}

	@Override
	public final void onIssuesReceived(Collection<Issue> issues) {
		// Issues were fetched, stop listening for issue callbacks
		reader.getIssueCollector().removeListener(this);

		// loginFailed is set by handleError when either issues call fails. The dialog then stays
		// open for another attempt, and SubmitClickListener resets the flag.
		if (!loginFailed) {
			// logged in
			if (dialog.isShowing())
				dialog.dismiss();

			reader.getEventBus().removeStatusListener(connectionListener);
		}

	}

	@Override
	public final void onIssuesFailed(RPCException e) {
		handleError(e); // Handles both API calls (issues and subscription issues)
	}

	@Override
	public final void onIssuesChanged(Collection<Issue> issues) {
	}

	@Override
	public final void onSubscriptionIssuesFailed(RPCException e) {
		handleError(e); // Handles both API calls (issues and subscription issues)
	}

	/**
	 * Always use this function to dispatch errors... do not use/create a
	 * separate function to dispatch errors for some API call, e.g. downloads.
	 * 
	 * @param rpcerror the error reported by the server
	 */
	private void handleError(RPCException rpcerror) {
		loginFailed = true; // keeps the dialog open when issues arrive
		int errorcode = rpcerror.getCode();

		// If error about user/pass then clear credentials
		if (errorcode == 4011) {
			// Resets both the stored credentials and the current email and password held by the
			// subscription manager.
			credentials.clearCredentials();
			credentials.setEmail("");
			credentials.setPassword("");
		}

		// Show error dialog
		new ErrorDialog(reader.getContext())
				.showErrorCode(errorcode);
	}
}
