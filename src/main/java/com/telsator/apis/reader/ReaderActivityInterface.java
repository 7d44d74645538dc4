package com.telsator.apis.reader;

import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;

/**
 * Interface of the reader activity, visible for plugins
 */
public interface ReaderActivityInterface
{
	/**
	 * @return Activity's toolbar
	 */
	Object getToolBarInterface();

	/**
	 * Returns the progressive download of an issue.
	 * @param productId the id of the product
	 * @return an instance of the Progressive Download Interface
	 */
	ProgressiveIssueDownloadInterface getProgressiveIssueDownload(String productId);

	/**
	 * Get repository
	 * @return the repository
	 */
	Object getCoreRepository();
}
