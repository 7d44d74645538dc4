package com.telsator;

import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.downloads.DownloadMarker;
import com.telsator.downloads.task.DownloadController;
import com.telsator.events.IssueDownloadListener;

/**
 * Updates the library when the purchase or download state of an issue changes.
 */
final class IssuePurchaseListener implements IssueDownloadListener
{

    private IssueLibraryController owner;

    IssuePurchaseListener(IssueLibraryController controller)
    {
        owner = controller;
    }

    /**
     * @see com.telsator.events.IssueDownloadListener#onPurchaseStateChanged(com.telsator.communication.rpc.jsonobjects.Issue)
     */
    @Override
    public final void onPurchaseStateChanged(Issue issue)
    {
        // We need to update this list if this issue was purchased during this
        // list view.
        if (issue.getPurchaseState() == Issue.PurchaseState.NOT_PURCHASED)
        {
            // Only a change to NOT_PURCHASED triggers a rebuild of the current list. Passing
            // owner.issues is fine because updateIssues builds a new list before it replaces the
            // field.
            owner.updateIssues(owner.issues);
        }
    }

    /**
     * @see com.telsator.events.IssueDownloadListener#onDownloadStateChanged(com.telsator.communication.rpc.jsonobjects.Issue)
     */
    @Override
    public final void onDownloadStateChanged(Issue issue)
    {
        // Only issues shown in the library are handled.
        if (owner.issues.contains(issue))
        {
            // If the issue is currently being downloaded or
            // installed, register a download status change callback.
            if (issue.getDownloadState() == Issue.DownloadState.DOWNLOADING
                || issue.getDownloadState() == Issue.DownloadState.INSTALLING)
            {
                owner.registerDownloadListener(issue);
            }

            // If the issue processing has already finished we need to remove
            // this callback.
            else
            {
                // Any state other than downloading or installing removes this controller from the
                // download. getDownload may return null once the manager has dropped it.
                DownloadMarker issueDownload = owner.downloadManager.
                    getDownload(issue);

                if (issueDownload != null)
                {
                    if (issue.isProgressive())
                    {
                        ((ProgressiveIssueDownloadInterface) issueDownload).unregisterListener(owner);
                    }
                    else
                    {
                        ((DownloadController) issueDownload).removeListener(owner);
                    }
                }
            }
        }
    }

}
