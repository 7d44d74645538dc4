/*
 * Keeps the in-memory issue list shared by the reader, built from the download manager's active
 * issues, the issue database and the server. The constructor seeds the list from active downloads
 * first and the database second. load sends the subscription and issues requests, and
 * IssuesCallback and SubscriptionCallback change this class's package-private fields directly.
 * loadingIssues and pendingSubscriptions hold back a subscription reply until the issues reply has
 * been merged. persistIssues saves the list only after a merge or cleanUp has set issuesChanged.
 */
package com.telsator.issuecollector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telsator.communication.CdsConnector;
import com.telsator.communication.rpc.GetSubscriptionIssuesResponse;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.communication.rpc.jsonobjects.Issue.DownloadState;
import com.telsator.communication.rpc.jsonobjects.Issue.PurchaseState;
import com.telsator.database.IssueDatabase;
import com.telsator.database.RequestTimestamps;
import com.telsator.downloads.IssueCallback;
import com.telsator.downloads.queue.IssueDownloadManager;
import com.telsator.log.CustomObjectsReader;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.resources.ExternalResourceManager;
import com.telsator.util.WeakSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class IssueCollector {

  ReaderContext readerContext;
  Collection<Issue> issues = null;
  IssueDatabase issueStore;
  IssueDownloadManager downloadManager;
  private CdsConnector rpcClient;
  private PurchaseListener purchaseListener;
  /**
   * True from the moment load sends its requests until IssuesCallback gets a reply or an error.
   * While it is true, load sends nothing new and a subscription reply is parked in
   * pendingSubscriptions.
   */
  boolean loadingIssues = false;
  RequestTimestamps cacheManager;
  /**
   * Holds a subscription reply that arrived before the issues reply; IssuesCallback applies it
   * after merging and then clears it.
   */
  GetSubscriptionIssuesResponse pendingSubscriptions = null;
  private IssuesCallback issuesCallback = new IssuesCallback(this);
  SubscriptionCallback subscriptionCallback = new SubscriptionCallback(this);
  /**
   * Every notification loop in this package iterates snapshot() rather than the set itself.
   */
  WeakSet<IssueCallback> listeners = new WeakSet<IssueCallback>();
  /**
   * Set by cleanUp and by the RPC callbacks when they change the list; persistIssues saves only
   * while it is true and then clears it.
   */
  boolean issuesChanged = false;

  /**
   * Returns false both when no network is active and when the active network is not connected.
   */
  public static boolean isNetworkAvailable(Context c) {
    ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }

  /**
   * Leaves every dependency null, so only calls that guard against a null issues field, such as
   * deleteIssue and cleanUp, return quietly on such an instance.
   */
  public IssueCollector() {
  }

  public IssueCollector(ReaderContext reader, IssueDatabase database, CdsConnector client) {
    this.readerContext = reader;
    this.rpcClient = client;
    this.issueStore = database;
    this.downloadManager = reader.getIssueDownloadManager();
    purchaseListener = new PurchaseListener(this);
    cacheManager = new RequestTimestamps(reader);
    reader.getEventBus().addIssueDownloadListener(purchaseListener);
    // initialize with all issues from downloadManager
    issues = new ArrayList<>(downloadManager.getActiveIssues());
    for (Issue iss : issues) {
      iss.setEventPublisher(reader.getEventBus());
    }
    // and whatever results are still left from database.
    loadDatabaseIssues();
  }

  private void notifyIssuesChanged(Collection<Issue> changedIssues) {
    for (IssueCallback listener : listeners.snapshot()) {
      listener.onIssuesChanged(changedIssues);
    }
  }

  /**
   * Adds each stored issue whose id is not yet tracked. Example: a stored DOWNLOADING issue is set
   * to DOWNLOAD_HALTED, saved back, added to the list and passed to startDownload; an INSTALLING
   * one becomes INSTALL_HALTED and is restarted the same way.
   */
  private void loadDatabaseIssues() {
    CustomObjectsReader.logDebug("IssueCollector", "getDatabaseIssues");
    Collection<Issue> stored = issueStore.loadIssues();
    for (Issue issue : stored) {
      // See if issue was re-loaded from filesystem by downloadManager
      if (ExternalResourceManager.findIssueById(issue.getId(), issues) == null) {
        if ((issue.getDownloadState() == Issue.DownloadState.DOWNLOAD_STARTING) || (issue.getDownloadState() == Issue.DownloadState.DOWNLOADING)) {
          // See if serialized state was DOWNLOADING or DOWNLOADSTARTING
          issue.setDownloadState(Issue.DownloadState.DOWNLOAD_HALTED);
          issueStore.saveIssue(issue);
        } else if (issue.getDownloadState() == Issue.DownloadState.INSTALLING) {
          issue.setDownloadState(Issue.DownloadState.INSTALL_HALTED);
          issueStore.saveIssue(issue);
        }
        issues.add(issue);
        if ((issue.getDownloadState() == Issue.DownloadState.DOWNLOAD_HALTED) || (issue.getDownloadState() == Issue.DownloadState.INSTALL_HALTED)) {
          downloadManager.startDownload(issue);
        }
        issue.setEventPublisher(readerContext.getEventBus());
      }
    }
  }

  public final Collection<Issue> getIssues() {
    return issues;
  }

  public final void deleteIssue(Issue issue) {
    if (issues != null) {
      // The state is reset before the siblings are checked, so this issue already counts as NONE
      // if findChildIssues returns it. Example: child A of parent P is deleted while sibling B is
      // DOWNLOADING; A is saved with NONE and P stays stored. Once B is NONE as well, every child
      // and P are removed from the database and marked NOT_PURCHASED.
      issue.setDownloadState(DownloadState.NONE);
      if (issue.isChild()) {
        int parentId = issue.getParentId();
        Issue parent = ExternalResourceManager.findIssueById(parentId, issues);
        Collection<Issue> allIssues = ExternalResourceManager.findChildIssues(parentId, issues);
        boolean allStateNeedNone = true;
        Iterator<Issue> i = allIssues.iterator();
        while (i.hasNext()) {
          if (i.next().getDownloadState() != Issue.DownloadState.NONE) {
            allStateNeedNone = false;
            break;
          }
        }
        if (allStateNeedNone) {
          for (Issue child : allIssues) {
            issueStore.deleteIssue(child);
            child.setDownloadState(DownloadState.NONE);
            child.setPurchaseState(Issue.PurchaseState.NOT_PURCHASED);
            // delete covers in background.
            new Thread(new CoverDeleter(this, child)).start();
          }
          // If the parent is not tracked, the children are still cleared and only the parent step
          // is skipped.
          if (parent != null) {
            parent.setPurchaseState(Issue.PurchaseState.NOT_PURCHASED);
            issueStore.deleteIssue(parent);
          }
        } else {
          // Another child is still active, so keep this issue stored
          issueStore.saveIssue(issue);
        }
      } else {
        issue.setPurchaseState(Issue.PurchaseState.NOT_PURCHASED);
        issueStore.deleteIssue(issue);
      }
      // No branch removes the issue from issues. The files are deleted on a background thread
      // whichever branch ran.
      String directory = FlipViewer.issueDirectory(readerContext.getContext(), issue.getId());
      new Thread(new DirectoryDeleter(this, directory, issue)).start();
      // publish the deletion event
      readerContext.getEventBus().notifyIssueDeleted(issue);
    }
  }

  /**
   * Saves each issue on its own; the incoming issues are not added to issues.
   */
  public final void markPurchased(Collection<Issue> incoming) {
    for (Issue issue : incoming) {
      issue.setPurchaseState(Issue.PurchaseState.PURCHASED);
      issueStore.saveIssue(issue);
    }
  }

  /**
   * Returns false only when the call is not forced and the timestamp has not expired. Otherwise it
   * returns true, even when a load is already running and no request is sent.
   */
  public final boolean load(boolean force) {
    if (!force && !cacheManager.isExpired()) return false;
    if (!loadingIssues) {
      loadingIssues = true;
      // request the subscription issues first: their reply waits for the issues (pendingSubscriptions)
      if (readerContext.getSubscriptionManager().hasCredentials()) {
        rpcClient.getSubscriptionIssues(subscriptionCallback);
      }
      // request issues
      rpcClient.getIssues(issuesCallback);
    }
    return true;
  }

  public final void cleanUp() {
    if (issues != null) {
      boolean changed = false;
      // The loop walks a copy, so issues.remove can run inside it without a
      // ConcurrentModificationException.
      Collection<Issue> shallowCopy = new ArrayList<Issue>(issues);
      for (Issue issue : shallowCopy) {
        // A child marked NOT_PURCHASED becomes PURCHASED when hasPurchasedChild finds a purchased
        // child of the same parent. This fix alone neither notifies listeners nor marks the list
        // for saving.
        if ((issue.getParentId() != 0) && (issue.getPurchaseState() == PurchaseState.NOT_PURCHASED)) {
          if (ExternalResourceManager.hasPurchasedChild(issue.getParentId(), shallowCopy))
            issue.setPurchaseState(Issue.PurchaseState.PURCHASED);
        }
        // Remove unpurchased issues of type 3
        if ((issue.getType() == 3) && "notPurchased".equals(issue.getIssueState())) {
          issues.remove(issue);
          changed = true;
        } else {
          // Change the issue type from 2 to 0
          if (issue.getType() == 2) {
            // Type 2 is set by SubscriptionCallback for subscribed issues, and this step turns it
            // back to 0.
            issue.setType(0);
            changed = true;
          }
        }
      }
      // Listeners receive the whole list, not just the changed issues.
      if (changed) {
        notifyIssuesChanged(issues);
        issuesChanged = true;
      }
    }
  }

  public final void addListener(IssueCallback callback) {
    listeners.add(callback);
  }

  public final void removeListener(IssueCallback listener) {
    listeners.remove(listener);
  }

  /**
   * Writes the whole list in one call. Two calls in a row with no change between them save only
   * once.
   */
  public final void persistIssues() {
    if (issuesChanged) {
      issueStore.saveIssues(issues);
      issuesChanged = false;
    }
  }
}
