/*
 * Listens for issue events on the reader's event bus after the IssueCollector constructor
 * registers it. It cancels the download of an issue that becomes unpurchased. When a child's
 * download state changes, it recomputes the parent's state from all the tracked children of that
 * parent.
 */
package com.telsator.issuecollector;

import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.communication.rpc.jsonobjects.Issue.DownloadState;
import com.telsator.events.IssueDownloadListener;
import com.telsator.resources.ExternalResourceManager;

import java.util.Collection;

final class PurchaseListener implements IssueDownloadListener {

  private IssueCollector issueCollector;

  PurchaseListener(IssueCollector issueCollector) {
    this.issueCollector = issueCollector;
  }

  @Override
  public final void onPurchaseStateChanged(Issue issue) {
    // cancel the download of an unpurchased issue
    if (issue.getPurchaseState() == Issue.PurchaseState.NOT_PURCHASED) {
      // Checked first so cancelDownload runs only for issues that have a download.
      if (issueCollector.downloadManager.getDownload(issue) != null) {
        issueCollector.downloadManager.cancelDownload(issue);
      }
    }
  }

  @Override
  public final void onDownloadStateChanged(Issue issue) {
    // update the download state of the parent of an IssueGroup
    if (issue.isChild()) {
      int parentID = issue.getParentId();
      Issue parent = ExternalResourceManager.findIssueById(parentID, issueCollector.issues);
      if (parent != null) {
        Collection<Issue> children = ExternalResourceManager.findChildIssues(parentID, issueCollector.issues);
        // The parent is DOWNLOADING while any child is starting, downloading or installing, and
        // NONE otherwise, even if children are halted. Example: one child INSTALL_HALTED and one
        // INSTALLING gives DOWNLOADING.
        DownloadState groupState = Issue.DownloadState.NONE;
        for (Issue child : children) {
          DownloadState childState = child.getDownloadState();
          if ((childState == Issue.DownloadState.DOWNLOAD_STARTING) || (childState == Issue.DownloadState.DOWNLOADING) || (childState == Issue.DownloadState.INSTALLING)) {
            groupState = Issue.DownloadState.DOWNLOADING;
            break;
          }
        }
        parent.setDownloadState(groupState);
      }
    }
  }
}
