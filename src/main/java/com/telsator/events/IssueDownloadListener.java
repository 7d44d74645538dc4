/*
 * Receives an issue's purchase and download state changes from EventBus.
 */
package com.telsator.events;

import com.telsator.communication.rpc.jsonobjects.Issue;

public interface IssueDownloadListener {

    public void onPurchaseStateChanged(Issue issue);

    public void onDownloadStateChanged(Issue issue);

}
