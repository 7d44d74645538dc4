/*
 * Broadcasts app-wide events to four listener sets: logon state changes, network status changes,
 * issue purchase and download state changes, and issue deletion. Components subscribe through the
 * add methods and unsubscribe through the remove methods. Each notify method loops over the
 * snapshot() of one set and passes its arguments to every listener.
 */
package com.telsator.events;

import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.util.WeakSet;

public final class EventBus {

    /**
     * Logon listeners can be added, but this class offers no method to remove them.
     */
    private WeakSet<LogonStateListener> logonListeners;

    private WeakSet<StatusListener> statusListeners;

    /**
     * One set serves two events: notifyDownloadStateChanged and notifyPurchaseStateChanged both
     * reach these listeners, each through a different callback.
     */
    private WeakSet<IssueDownloadListener> issueDownloadListeners;

    private WeakSet<IssueListener> issueListeners;

    public EventBus() {
        logonListeners = new WeakSet<LogonStateListener>();
        statusListeners = new WeakSet<StatusListener>();
        issueDownloadListeners = new WeakSet<IssueDownloadListener>();
        issueListeners = new WeakSet<IssueListener>();
    }

    public final void notifyLogonStateChanged() {
        for (LogonStateListener listener : logonListeners.snapshot()) {
            listener.onLogonStateChanged();
        }
    }

    /**
     * Nothing happens when no download listener is registered; the same Issue instance goes to
     * each listener in turn.
     */
    public final void notifyDownloadStateChanged(Issue issue) {
        for (IssueDownloadListener listener : issueDownloadListeners.snapshot()) {
            listener.onDownloadStateChanged(issue);
        }
    }

    public final void addStatusListener(StatusListener statusListener) {
        statusListeners.add(statusListener);
    }

    public final void addIssueListener(IssueListener issueListener) {
        issueListeners.add(issueListener);
    }

    public final void addIssueDownloadListener(IssueDownloadListener issueDownloadListener) {
        issueDownloadListeners.add(issueDownloadListener);
    }

    public final void addLogonStateListener(LogonStateListener logonStateListener) {
        logonListeners.add(logonStateListener);
    }

    /**
     * isConnected and networkType are forwarded as given; the bus does not check that they agree.
     */
    public final void notifyStatusChanged(boolean isConnected, String networkType) {
        for (StatusListener statusListener : statusListeners.snapshot()) {
            statusListener.onStatusChanged(isConnected, networkType);
        }
    }

    public final void notifyPurchaseStateChanged(Issue issue) {
        for (IssueDownloadListener listener : issueDownloadListeners.snapshot()) {
            listener.onPurchaseStateChanged(issue);
        }
    }

    public final void removeStatusListener(StatusListener statusListener) {
        statusListeners.remove(statusListener);
    }

    public final void removeIssueListener(IssueListener issueListener) {
        issueListeners.remove(issueListener);
    }

    public final void removeIssueDownloadListener(IssueDownloadListener issueDownloadListener) {
        issueDownloadListeners.remove(issueDownloadListener);
    }

    public final void notifyIssueDeleted(Issue issue) {
        for (IssueListener listener : issueListeners.snapshot()) {
            listener.onIssueDeleted(issue);
        }
    }

}
