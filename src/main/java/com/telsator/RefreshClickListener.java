package com.telsator;

import android.view.View;

/**
 * Listens on click events of the refresh button.
 */
final class RefreshClickListener implements View.OnClickListener
{
    // private members

    /** The owning controller */
    private IssueLibraryController owner;

    /**
     * Creates a listener that reloads the issue list.
     * 
     * @param controller The owning controller
     */
    RefreshClickListener(IssueLibraryController controller)
    {
        owner = controller;
    }

    /**
     * Reloads the list of issues.
     * 
     * @param v This parameter is ignored.
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v)
    {
        // Passes true, unlike onResume, which passes false and loads only when the network is
        // available. No network check is made here.
        owner.appServices.getIssueCollector().load(true);
    }
}
