package com.telsator.apis.downloads;

import com.telsator.downloads.DownloadMarker;

/**
 * Interface to manage downloads of issues. Because issues can be
 * read while they are being downloaded, this layer will manage these kind
 * of downloads.
 * 
 * Users are able to determine if a file that is required for a specific article is
 * completely downloaded, currently being downloaded or not started yet.
 */
public interface ProgressiveIssueDownloadInterface extends DownloadMarker
{
	
	/**
	 * Initialize the progressive issue download object.
	 * @param baseUrl Base URL of the issue's files
	 * @param cookie Cookie header sent with each file of the issue
	 */
	void initialize(String baseUrl, String cookie);
	
	/**
	 * Starts downloading the issue. The listener should have been registered
	 * before calling this method.
	 */
	void startDownload();
	
	/**
	 * Stop the download of the issue. It is possible to wait for the event onDownloadStopped
	 * if you need to be sure that the download is actually stopped.
	 */
	void stopDownload();
	
	/**
	 * Returns if the download of the issue has been completed.
	 */
	boolean isDownloadCompleted();
	
	/**
	 * Check if an article is downloaded. The article will be seen as downloaded
	 * when all files are downloaded.
	 * @param article Index of the article
	 * @return true If article is downloaded
	 */
	boolean isArticleDownloaded(int article);
	
	/**
	 * Check if the files for an article have been queued for download, but haven't been
	 * started yet.
	 * @param articleIndex Index of the article.
	 * @return true if the files of the article are queued for download.
	 */
	boolean areArticleFilesQueued(int articleIndex);
	
	/**
	 * Check if an article is being downloaded. This will return true
	 * if the download is currently running.
	 * @param article Index of the article
	 * @return true If article is being downloaded
	 */
	boolean isArticleDownloading(int article);
	
	/**
	 * Retrieves the amount of bytes that are currently downloaded.
	 * @param article Index of the article
	 * @return The amount downloaded in bytes
	 */
	long getArticleDownloadedSize(int article);
	
	/**
	 * Retrieve the total size of the files that will be downloaded for the article.
	 * @param article Index of the article
	 * @return The total size of the files that will be downloaded for the article
	 */
	long getArticleSize(int article);
	
	/**
	 * Retrieves the amount of bytes of the issue that are currently downloaded.
	 * @return The amount downloaded in bytes
	 */
	long getIssueDownloadedSize();
	
	/**
	 * Retrieve the total size of the files that will be downloaded for the issue.
	 * @return The total size of the files that will be downloaded for the issue
	 */
	long getIssueSize();

	/**
	 * Set the priority of the files of an article. Files that have a higher priority
	 * will be downloaded before files that have a lower priority.
	 * @param articleIndex Index of the article
	 * @param priority Priority that this article needs to have
	 */
	void setArticlePriority(int articleIndex, IssueFileDownloadPriority priority);
	
	/**
	 * Register a listener to receive progressive download events (progress, completed, ...).
	 * @param listener Listener to receive the progressive download events.
	 */
	void registerListener(ProgressiveIssueDownloadListener listener);
	
	/**
	 * Unregister a listener so it won't receive any progressive download events anymore.
	 * @param listener Listener that won't receive any progressive download events.
	 */
	void unregisterListener(ProgressiveIssueDownloadListener listener);
	
	/**
	 * Re-queue the downloads of the issue.
	 */
	void requeueDownloads();
	
	/**
	 * Get the full directory where the issue is located.
	 * @return The full path of the issue.
	 */
	String getIssueDirectory();

	/**
	 * Returns if the issue can be read while the remaining files are still being downloaded.
	 * @return True or false
	 */
	boolean isIssueReadable();
}
