package com.telsator.apis.downloads;

/**
 * The progressive issue download listener receives progress and status
 * updates for the downloads that are managed by the progressive issue download manager.
 */
public interface ProgressiveIssueDownloadListener
{
	
	/**
	 * Called when the download has been started 
	 * @param progressiveDownload Progressive Download that has been started
	 */
	void onDownloadStarted(ProgressiveIssueDownloadInterface progressiveDownload);
	
	/**
	 * Called when the download of an article is resumed
	 * @param progressiveDownload Progressive download that resumed the download
	 * @param article Article index number
	 */
	void onArticleDownloadResumed(ProgressiveIssueDownloadInterface progressiveDownload, int article);

	/**
	 * Called when the progress of the download changes. If the size of the download
	 * is unknown, the totalBytes value will be 0.
	 * @param progressiveDownload Progressive download that is being downloaded.
	 * @param downloadedBytes Total number of bytes that have been downloaded.
	 * @param totalBytes Total size of download file, an unknown size is 0.
	 */
	void onProgressChanged(ProgressiveIssueDownloadInterface progressiveDownload, 
			long downloadedBytes, long totalBytes);
	
	/**
	 * Called when the download of an article is completed.
	 * @param progressiveDownload Progressive download that has been completed.
	 * @param article Article index number
	 */
	void onArticleDownloadCompleted(ProgressiveIssueDownloadInterface progressiveDownload, int article);
	
	/**
	 * Called when the download is completed.
	 * @param progressiveDownload Progressive download that has been completed.
	 */
	void onDownloadCompleted(ProgressiveIssueDownloadInterface progressiveDownload);
	
	/**
	 * Called when an error occurs during download.
	 * @param progressiveDownload Progressive download that reported the error.
	 * @param domain Error domain
	 * @param code Error code
	 * @param message Error message
	 */
	void onDownloadError(ProgressiveIssueDownloadInterface progressiveDownload, String domain, int code, String message);

	/**
	 * Called when a progressive download has been stopped.
	 * @param progressiveDownload Progressive download that has been stopped.
	 */
	void onDownloadStopped(ProgressiveIssueDownloadInterface progressiveDownload);
	
	/**
	 * Called when the issue has become readable.
	 * @param progressiveDownload Progressive download that reports the issue is readable.
	 */
	void onIssueReadable(ProgressiveIssueDownloadInterface progressiveDownload);
	
	/**
	 * Called when the progress of an article download changes. If the size of the download
	 * is unknown, the totalBytes value will be 0.
	 * @param progressiveDownload Progressive download that is being downloaded.
	 * @param article Article index number
	 * @param downloadedBytes Total number of bytes that have been downloaded.
	 * @param totalBytes Total size of download file, an unknown size is 0.
	 */
	void onArticleProgressChanged(ProgressiveIssueDownloadInterface progressiveDownload, int article,
			long downloadedBytes, long totalBytes);
}
