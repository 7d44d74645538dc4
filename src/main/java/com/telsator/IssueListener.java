/*
 * Forwards issue download events to the presenter's store page callbacks. Both purchase-state and
 * download-state changes call onIssueUpdated with the same issue.
 */
package com.telsator;

import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.events.IssueDownloadListener;

/**
 * Passes issue download events on to the store callbacks.
 */
final class IssueListener implements IssueDownloadListener {

    // IMPLEMENTATION MEMBERS

    private StorePresenter presenter;

    // C'TOR

    IssueListener(StorePresenter store) {
        presenter = store;
    }

    @Override
    public final void onPurchaseStateChanged(Issue issue) {
        // viewCallbacks is set only in attachWebView, so events that arrive earlier would hit
        // null.
        presenter.viewCallbacks.onIssueUpdated(issue);
    }
    
    @Override
    public final void onDownloadStateChanged(Issue issue) {
        presenter.viewCallbacks.onIssueUpdated(issue);
    }
}
