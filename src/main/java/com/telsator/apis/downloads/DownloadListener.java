package com.telsator.apis.downloads;

/**
 * The download listener receives progress and status updates for the
 * downloads that are managed by the download manager.
 */
public interface DownloadListener
{
	/**
	 * Called when the progress of the download changes. If the size of the download
	 * is unknown, the totalBytes value will be 0.
	 * @param information Download information of the file that is being downloaded.
	 * @param downloadedBytes Total number of bytes that have been downloaded.
	 * @param totalBytes Total size of download file, an unknown size is 0.
	 */
	void onProgress(DownloadInformation information, long downloadedBytes, long totalBytes);
	
	/**
	 * Called when the download of the file is completed.
	 * @param information Download information of the file that has been completed.
	 */
	void onCompleted(DownloadInformation information);
	
	/**
	 * Called when an error occurs during download.
	 * @param downloadInformation Download information of the file that has failed.
	 * @param errorCode Error code
	 * @param errorMessage Error message
	 */
	void onFailed(DownloadInformation downloadInformation, int errorCode, String errorMessage);
	
	/**
	 * Called when a download has been canceled.
	 * @param information Download information of the file that has been canceled.
	 */
	void onCanceled(DownloadInformation information);
}
