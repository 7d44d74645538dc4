package com.telsator.apis.downloads;

/**
 * Manager for downloading files.
 */
public interface DownloadManagerInterface
{
	
	/**
	 * Starts a download of the file specified by the information in the param.
	 * @param downloadInformation The File path and URL of the file that will be downloaded.
	 * @param listener The listener that will receive the progress events of the download.
	 * @return true if the download was started.
	 */
	boolean startDownload(DownloadInformation downloadInformation, DownloadListener listener);
	
	/**
	 * Cancels a download. The listener that was attached when the download was started will receive
	 * a canceled event.
	 * @param downloadInformation File that will be canceled.
	 */
	void cancelDownload(DownloadInformation downloadInformation);
	
	/**
	 * Set a minimum time interval between calls to onProgress for each individual download.
	 * @param interval Minimum length of interval between consecutive calls to onProgress 
	 */
	void setProgressUpdateThrottle(long interval);
}
