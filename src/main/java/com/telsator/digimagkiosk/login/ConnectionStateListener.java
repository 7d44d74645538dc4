/*
 * Enables the login submit button only while the event bus reports a connection, logging every
 * status change.
 */
package com.telsator.digimagkiosk.login;

import com.telsator.events.StatusListener;
import com.telsator.log.CustomObjectsReader;

final class ConnectionStateListener implements StatusListener {
	
	private LoginPresenter presenter;
	
	ConnectionStateListener(LoginPresenter loginPresenter) {
		this.presenter = loginPresenter;
	}

	@Override
	public final void onStatusChanged(boolean isAvailable, String provider) {
		CustomObjectsReader.logDebug(LoginPresenter.TAG, "onConnectionStateChanged -> isConnected = "
				+ isAvailable + " (" + provider + ")");

		// No state is kept here, so the most recently reported status decides the button.
		presenter.submitButton.setEnabled(isAvailable);
	}

}
