/*
 * Handles the reply to the issues request sent by IssueCollector.load and merges the server list
 * into the collector's issues. Both success and error clear loadingIssues, and errors reach
 * listeners as an RPCException. On success it removes stale tracked issues, adds new ones with
 * parent data copied onto children, and then either applies a parked subscription reply or tells
 * listeners the issues were received. As a result, a parked subscription reply is always merged
 * before listeners hear of the issues.
 */
package com.telsator.issuecollector;

import com.telsator.communication.rpc.GetIssuesResponse;
import com.telsator.communication.rpc.RPCCallback;
import com.telsator.communication.rpc.RPCException;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.downloads.IssueCallback;
import com.telsator.log.CustomObjectsReader;
import com.telsator.resources.ExternalResourceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

final class IssuesCallback implements RPCCallback {

  private IssueCollector issueCollector;

  IssuesCallback(IssueCollector issueCollector) {
    this.issueCollector = issueCollector;
  }

  @Override
  public final void onError(Exception ex) {
    issueCollector.loadingIssues = false;
    ex.printStackTrace();
    // A failure that is not an RPCException is wrapped with code 1007 and its original message.
    RPCException error = ex instanceof RPCException ? (RPCException) ex : new RPCException(1007, ex.getMessage());
    for (IssueCallback listener : issueCollector.listeners.snapshot()) {
      listener.onIssuesFailed(error);
    }
  }

  @Override
  public final void onSuccess(Object obj) {
    GetIssuesResponse response = (GetIssuesResponse) obj;
    issueCollector.loadingIssues = false;
    // The reply is copied because matched entries are removed from it; whatever is left afterwards
    // counts as new issues.
    Collection<Issue> responseIssues = new ArrayList<Issue>(response.getIssues());
    // The timestamp is marked before merging, so load treats the cache as fresh from this reply
    // on.
    issueCollector.cacheManager.markTimestamp();
    // issues to remove from the tracked issues
    Collection<Issue> delete_me = new LinkedList<Issue>();
    // update existing Issues
    for (Issue issue : issueCollector.issues) {
      // find the matching issue in the response
      Issue match = ExternalResourceManager.findIssueById(issue.getId(), responseIssues);
      // Example: tracked issue 5 is missing from the reply. If it has type 1 and is NOT_PURCHASED
      // it is removed; if it is PURCHASED, or has type 3, it is kept.
      if (match == null) {
        // Remove unpurchased issues missing from the response, except those of type 3
        if (issue.getType() != 3 && issue.getPurchaseState() == Issue.PurchaseState.NOT_PURCHASED) {
          delete_me.add(issue);
        }
      } else {
        // A matched issue in state notPurchased is removed, but its match stays in responseIssues,
        // so the server's object is added back below in its place.
        if ("notPurchased".equals(issue.getIssueState())) {
          // Remove Issue if its issue state is notPurchased
          delete_me.add(issue);
        } else {
          responseIssues.remove(match);
        }
        // The type follows the server's value even for issues about to be removed. The change is
        // saved at once only for purchased issues.
        if (issue.getType() != match.getType()) {
          issue.setType(match.getType());
          if (issue.getPurchaseState() == Issue.PurchaseState.PURCHASED) {
            issueCollector.issueStore.saveIssue(issue);
          }
        }
      }
    }
    // Downloads of the removed issues are cancelled before the issues leave the list.
    if (!delete_me.isEmpty()) {
      for (Issue issue : delete_me) {
        if (issueCollector.downloadManager.getDownload(issue) != null) {
          issueCollector.downloadManager.cancelDownload(issue);
        }
      }
      issueCollector.issues.removeAll(delete_me);
      issueCollector.issuesChanged = true;
    }
    // add new Issues
    if (!responseIssues.isEmpty()) {
      for (Issue issue : responseIssues) {
        if (issue.isChild()) {
          // The parent is looked up only among the new issues left in responseIssues. A child
          // whose parent was already tracked and matched gets no copied fields, and a log entry is
          // written instead.
          Issue parent = ExternalResourceManager.findIssueById(issue.getParentId(), responseIssues);
          if (parent != null) {
            issue.setPublishDate(parent.getPublishDate());
            issue.setMinApplicationVersion(parent.getMinApplicationVersion());
            // propagate issue type
            issue.setType(parent.getType());
          } else {
            CustomObjectsReader.logDebug("IssueCollector", "Parent not found for child with id " + issue.getId());
          }
        }
        // Populate EventPublisher
        issue.setEventPublisher(issueCollector.readerContext.getEventBus());
      }
      issueCollector.issues.addAll(responseIssues);
      issueCollector.issuesChanged = true;
    }
    // check for pending subscription response
    if (issueCollector.pendingSubscriptions != null) {
      // satisfy with corresponding subscription response
      issueCollector.subscriptionCallback.applySubscriptionIssues(issueCollector.pendingSubscriptions);
      // Cleared so the next issues reply does not apply it again; applySubscriptionIssues notifies
      // listeners itself, so the else branch is skipped.
      issueCollector.pendingSubscriptions = null;
    } else {
      for (IssueCallback listener : issueCollector.listeners.snapshot()) {
        listener.onIssuesReceived(issueCollector.issues);
      }
    }
  }
}
