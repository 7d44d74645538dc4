/*
 * Single callback that reports a finished download by issue id.
 */
package com.telsator.issuecallbacks;

public interface ProgressListener {
	public void onIssueDownloaded(int issueId);
}
