/*
 * Handles the reply to a log-off request the same way on failure and success: it clears the stored
 * session, cleans up the issue collector and marks the manager logged out, so a failed request
 * still ends the local session.
 */
package com.telsator.subscription;

import com.telsator.communication.rpc.RPCCallback;
import com.telsator.log.CustomObjectsReader;

final class LogOffCallback implements RPCCallback<Object> {
	
	private SubscriptionManager manager;
	
	LogOffCallback(SubscriptionManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onError(Exception exception) {
		CustomObjectsReader.logDebug("SubscriptionManager", "logOff failure: " + exception.getMessage());
    	manager.clearSession();
		manager.readerContext.getIssueCollector().cleanUp();
		manager.setLoggedIn(false);
	}

	@Override
	public final void  onSuccess(Object response) {
		manager.clearSession();
		manager.readerContext.getIssueCollector().cleanUp();
		manager.setLoggedIn(false);
	}
}
