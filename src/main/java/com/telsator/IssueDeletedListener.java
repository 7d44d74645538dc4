package com.telsator;

import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.events.IssueListener;
import com.telsator.log.CustomObjectsReader;

/**
 * Listener for issue deletion events.
 */
final class IssueDeletedListener implements IssueListener
{

    private IssueLibraryController controller;

    IssueDeletedListener(IssueLibraryController controller)
    {
        this.controller = controller;
    }

    /**
     * @see com.telsator.events.IssueListener#onIssueDeleted(com.telsator.communication.rpc.jsonobjects.Issue)
     */
    @Override
    public final void onIssueDeleted(Issue issue)
    {
        // The issue must be non-null, because it is logged via toString before its id is passed to
        // the navigator.
        CustomObjectsReader.logDebug(IssueLibraryController.TAG, "onIssueDeleted event for "
            + issue.toString());

        // Inform the navigation service that the currently showing issue has
        // been deleted
        controller.navigator.onIssueDeleted(issue.getId());
    }
}
