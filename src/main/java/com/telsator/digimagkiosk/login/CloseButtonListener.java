/*
 * Closes the presenter's login dialog when the close button is clicked.
 */
package com.telsator.digimagkiosk.login;

import android.view.View;

final class CloseButtonListener implements View.OnClickListener {
	
	private LoginPresenter presenter;

	CloseButtonListener(LoginPresenter loginPresenter) {
		this.presenter = loginPresenter;
	}

	@Override
	public final void onClick(View v) {
		presenter.dialog.dismiss();
	}

}
