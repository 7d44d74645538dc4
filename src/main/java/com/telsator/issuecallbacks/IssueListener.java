package com.telsator.issuecallbacks;

import com.telsator.communication.rpc.RPCException;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.store.StoreCall;

import java.util.Collection;

public interface IssueListener {
	public void onStart();

	public void onFinish();

	public void onRefresh();

	public void onError(RPCException ex);

	public void onMessage(String msg);

	public void onProgress(int value);


	public void onIssuesLoaded(Collection<Issue> issues);

	public void onIssueDeleted(StoreCall call);

	public void onIssueUpdated(Issue issue);

	public void onDownloadEvent(StoreCall call);

	public void onDownloadFailed(StoreCall call);

	public void onDownloadHalted(StoreCall call);

	public void onDownloadStarted(StoreCall call);

	public void onPurchased(StoreCall call);

	public void onInstallFinished(StoreCall call);

	public void onInstallHalted(StoreCall call);

	public void onInstallStarted(StoreCall call);

}
