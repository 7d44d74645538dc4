package com.telsator;

import android.view.View;

import com.telsator.digimagkiosk.login.LoginPresenter;

/**
 * Handles click events that open the login dialog.
 * 
 */
final class OpenDialogClickListener implements View.OnClickListener
{
    // Private members
    private IssueLibraryController owner;

    /**
     * Constructor
     * 
     * @param controller The owning controller for this listener.
     */
    OpenDialogClickListener(IssueLibraryController controller)
    {
        owner = controller;
    }

    /**
     * Handles click event for the button.
     * 
     * @param v View that was clicked.
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v)
    {
        // A new presenter is created on every click and stored on the controller, replacing any
        // earlier one.
        owner.loginPresenter = new LoginPresenter(owner.appServices);
        owner.loginPresenter.showLoginDialog();
    }
}
