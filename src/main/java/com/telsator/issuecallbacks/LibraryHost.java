/*
 * Callbacks a library view uses to report a deleted issue, open an issue from a path with its
 * download, and reach reader objects.
 */
package com.telsator.issuecallbacks;

import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;

public interface LibraryHost {
	public void onIssueDeleted(int issueId);

	public void openIssue(String issuePath, ProgressiveIssueDownloadInterface download);

	public Object getToolBarInterface();

	public Object getReaderContext();
}
