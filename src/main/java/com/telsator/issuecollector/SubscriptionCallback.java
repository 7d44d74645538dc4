/*
 * Handles the reply to the subscription request that load sends when credentials exist. A reply
 * that arrives while loadingIssues is true is parked for IssuesCallback; otherwise it is applied
 * at once. Applying the reply sets subscribed tracked issues and their children to type 2, adds
 * subscription-only issues that are not yet tracked, stores the login flag and token, and notifies
 * listeners. An error clears the login flag and the token.
 */
package com.telsator.issuecollector;

import com.telsator.communication.rpc.GetSubscriptionIssuesResponse;
import com.telsator.communication.rpc.RPCCallback;
import com.telsator.communication.rpc.RPCException;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.downloads.IssueCallback;
import com.telsator.log.CustomObjectsReader;
import com.telsator.resources.ExternalResourceManager;

import java.util.ArrayList;
import java.util.Collection;

final class SubscriptionCallback implements RPCCallback {

  private IssueCollector issueCollector;

  SubscriptionCallback(IssueCollector issueCollector) {
    this.issueCollector = issueCollector;
  }

  /**
   * Called from onSuccess or by IssuesCallback after merging. It relies on issues already holding
   * the server list, so the type updates find their targets.
   */
  void applySubscriptionIssues(GetSubscriptionIssuesResponse subscribeIssues) {
    Collection<Issue> subscriptions = new ArrayList<>(subscribeIssues.getSubscriptionIssues());
    Collection<Issue> subscriptionOnly = new ArrayList<>(subscribeIssues.getSubscriptionOnlyIssues());
    // Add updated timestamp
    issueCollector.cacheManager.refreshClock();
    // update types for issueCollector.issues
    for (Issue subscription : subscriptions) {
      Issue match = ExternalResourceManager.findIssueById(subscription.getId(), issueCollector.issues);
      if (match != null) {
        // cleanUp later turns type 2 back to 0.
        match.setType(2);
        if (match.isParent()) {
          // update type for children also
          for (Issue child : issueCollector.issues) {
            if (child.getParentId() == match.getId()) {
              child.setType(2);
            }
          }
        }
      }
    }
    // prepare subscription-only issues and add the missing ones
    if (!subscriptionOnly.isEmpty()) {
      for (Issue issue : subscriptionOnly) {
        if (issue.isChild()) {
          // The parent is looked up only among subscription-only issues. A child whose parent is
          // only in the tracked list keeps its own fields.
          Issue parent = ExternalResourceManager.findIssueById(issue.getParentId(), subscriptionOnly);
          if (parent != null) {
            issue.setPublishDate(parent.getPublishDate());
            issue.setMinApplicationVersion(parent.getMinApplicationVersion());
            // propagate issue type
            issue.setType(parent.getType());
          } else {
            CustomObjectsReader.logDebug("IssueCollector", "Parent not found for child with id " + issue.getId());
          }
        }
        issue.setEventPublisher(issueCollector.readerContext.getEventBus());
      }
      // A second pass runs after every child has its parent's data. A tracked issue with the same
      // id is kept, and the new object is dropped.
      for (Issue issue : subscriptionOnly) {
        Issue existing = ExternalResourceManager.findIssueById(issue.getId(), issueCollector.issues);
        if (existing == null) {
          issueCollector.issues.add(issue);
          issueCollector.issuesChanged = true;
        }
      }
    }
    // save the token
    issueCollector.readerContext.getSubscriptionManager().setLoggedIn(true);
    // The token is stored even when no issues changed.
    issueCollector.readerContext.getSubscriptionManager().setToken(subscribeIssues.getToken());
    // Listeners receive the full list. issuesChanged is set only when issues were added, so type
    // changes alone do not mark the list for saving.
    for (IssueCallback listener : issueCollector.listeners.snapshot()) {
      listener.onIssuesReceived(issueCollector.issues);
    }
  }

  @Override
  public void onError(Exception ex) {
    ex.printStackTrace();
    RPCException error = ex instanceof RPCException ? (RPCException) ex : new RPCException(1007, ex.getMessage());
    // The login flag and token are cleared on any failure, including non-RPC errors wrapped with
    // code 1007. loadingIssues is left as it was.
    issueCollector.readerContext.getSubscriptionManager().setLoggedIn(false);
    issueCollector.readerContext.getSubscriptionManager().setToken(null);
    for (IssueCallback listener : issueCollector.listeners.snapshot()) {
      listener.onSubscriptionIssuesFailed(error);
    }
  }

  @Override
  public void onSuccess(Object obj) {
    GetSubscriptionIssuesResponse subscribeIssues = (GetSubscriptionIssuesResponse) obj;
    // Applying now would be undone, because IssuesCallback resets each matched issue's type to the
    // server's value and would overwrite the type 2 set here.
    if (issueCollector.loadingIssues) {
      // do not apply subscription issues while issues are still loading - wait for the issues response
      issueCollector.pendingSubscriptions = subscribeIssues;
    } else {
      applySubscriptionIssues(subscribeIssues);
    }
  }
}
