package com.telsator.issuecallbacks;

import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;

public interface DownloadListener2 {
	public void onIssueDeleted(int issueId);

	public void startDownload(String id, ProgressiveIssueDownloadInterface interface1);

	public Object getToolBarInterface();

	public Object getToolBarState();
}
