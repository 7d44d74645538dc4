/*
 * Callbacks for session, navigation, error, connection and orientation events, plus handlers that
 * each take a StoreCall for store requests. The interface holds no state and sets no order of
 * calls.
 */
package com.telsator.issuecallbacks;

import com.telsator.communication.rpc.RPCException;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.store.StoreCall;

import java.util.Collection;

public interface IssueListener {
	public void logOff();

	public void backToIssue();

	public void gotoLibrary();

	/**
	 * Errors arrive already typed as RPCException, so an implementation gets the error code as
	 * well as the message.
	 */
	public void onError(RPCException ex);

	public void connectionStateChanged(String msg);

	public void setOrientationManual(int orientation);


	/**
	 * Receives the whole loaded collection at once, while onIssueUpdated carries a single changed
	 * issue.
	 */
	public void onIssuesLoaded(Collection<Issue> issues);

	public void analytics(StoreCall call);

	public void onIssueUpdated(Issue issue);

	public void getStoreSettings(StoreCall call);

	public void getSubscriptionIssues(StoreCall call);

	public void getConfiguration(StoreCall call);

	public void hasConnection(StoreCall call);

	public void isLoggedOn(StoreCall call);

	public void buyIssue(StoreCall call);

	public void openURL(StoreCall call);

	public void getIssues(StoreCall call);

}
