package com.telsator.downloads.managers;

import android.content.Context;

import com.telsator.apis.downloads.DownloadInformation;
import com.telsator.apis.downloads.DownloadListener;
import com.telsator.apis.downloads.DownloadManagerInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Manager for handling downloads. Supports parallel downloads and progress update throttling. Also supports soft cancelling of downloads so that a partly downloaded file can be resumed later.
 * 
 */
public class DownloadManager implements DownloadManagerInterface {
	static final String FILE_SEPARATOR = File.separator;

	/** Map of all the active downloads. */
	Map<DownloadInformation, DownloadTask> activeDownloads;
	/** The throttle in milliseconds to use for reporting download progress. */
	long progressUpdateThrottle;
	/** Context is needed to check network availability */
	Context context = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            - To check network availability
	 */
	public DownloadManager(Context context) {
		activeDownloads = new HashMap<DownloadInformation, DownloadTask>(5);
		// A zero throttle publishes progress after every chunk read.
		progressUpdateThrottle = 0;
		this.context = context;
	}

	/**
	 * Helper method for obtaining the current size in bytes of a partially downloaded file. This needs to be called before <code>startDownload()</code> if you want to resume a previous download (i.e. after cancelling a download).
	 * 
	 * @param pDirectory
	 *            base directory of the download.
	 * @param pIssueFile
	 *            relative path of the file to download.
	 * @return the current file size in bytes, or zero if no partial file exists.
	 */
	public static long getPartialFileSize(String pDirectory, String pIssueFile) {
		// File.length() returns 0 for a file that does not exist, which gives the zero result.
		return getPartFile(pDirectory, pIssueFile).length();
	}

	/**
	 * Returns the part file for the given download.
	 * 
	 * @param pDirectory
	 *            base directory of the download.
	 * @param pIssueFile
	 *            - relative path of the file to download.
	 * @return part file reference.
	 */
	static File getPartFile(String pDirectory, String pIssueFile) {
		// The part file sits beside the destination with ".part" appended. For example, base
		// "base" and file "x/y.pdf" give "base/x/y.pdf.part" where the separator is '/'.
		return new File(pDirectory + FILE_SEPARATOR + pIssueFile + ".part");
	}

	@Override
	public void cancelDownload(DownloadInformation pInformation) {
		// The part file is kept on cancel, so a later start with the same paths can resume from
		// its length.
		activeDownloads.get(pInformation).cancel(true);
	}

	@Override
	public void setProgressUpdateThrottle(long pMilliseconds) {
		// Running tasks read this value on every chunk, so a change also affects downloads already
		// in progress.
		this.progressUpdateThrottle = pMilliseconds;
	}

	@Override
	public boolean startDownload(DownloadInformation pInformation,
			DownloadListener pListener) {
		boolean isAdded = false;

		// At most five downloads run at once, and a sixth call returns false without starting
		// anything. A task removes its own entry when it completes, fails or is cancelled, which
		// frees a slot.
		if (activeDownloads.size() < 5) {
			DownloadTask task = new DownloadTask(this, pInformation, pListener);
			activeDownloads.put(pInformation, task);
			task.execute();
			isAdded = true;
		}

		return isAdded;
	}

}
