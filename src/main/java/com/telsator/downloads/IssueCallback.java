/*
 * Callback contract through which issue requests report back, either with received or changed
 * collections of issues or with the RPCException from a failed issue or subscription-issue
 * request.
 */
package com.telsator.downloads;

import com.telsator.communication.rpc.RPCException;
import com.telsator.communication.rpc.jsonobjects.Issue;

import java.util.Collection;

public interface IssueCallback {
    /* public methods */
    public abstract void onSubscriptionIssuesFailed(RPCException e);
    public abstract void onIssuesChanged(Collection<Issue> results);
    public abstract void onIssuesFailed(RPCException e);
    public abstract void onIssuesReceived(Collection<Issue> results);
}
