package com.telsator.downloads.task;

import com.telsator.apis.downloads.DownloadInformation;
import com.telsator.apis.downloads.DownloadListener;

/**
 * This {@link com.telsator.apis.downloads.DownloadListener} forwards events to {@link DownloadTaskListener}
 */
final class DownloadEventForwarder implements DownloadListener {

	private DownloadTask task;

	/**
	 * Construct an event forwarder
	 *
	 * @param task to notify
	 */
	DownloadEventForwarder(DownloadTask task) {
		this.task = task;
	}

	/**
	 * Propagate the cancel event to all listener {@link DownloadTaskListener#onDownloadCanceled()}
	 */
	@Override
	public final void onCanceled(final DownloadInformation downloadInformation) {
		for (final DownloadTaskListener listener : task.listeners.snapshot()) {
			listener.onDownloadCanceled();
		}
	}


	/**
	 * Clears the download information of the task and lets it complete, see {@link DownloadTask#complete()}
	 * @param downloadInformation of the file to the completed download
	 */
    @Override
	final public void onCompleted(final DownloadInformation downloadInformation) {
        for (final DownloadTaskListener listener : task.listeners.snapshot()) {
        }
		// Cleared before complete() so that a later cancel() stops the unzipper instead of the
		// download queue.
		task.information = null;
		task.complete();
	}


	/**
	 * Propagate failed event to all listeners {@link DownloadTaskListener#onDownloadFailed()}
	 * @param downloadInformation
	 */
	@Override
	public final void onFailed(final DownloadInformation downloadInformation, final int errorCode, final String errorMessage) {
		for (final DownloadTaskListener listener : task.listeners.snapshot()) {
			listener.onDownloadFailed();
		}
	}

	/**
	 * Propagate the progress event to all listeners {@link DownloadTaskListener#onDownloadProgress(long, long)}
	 * @param size downloaded
	 * @param total expected size
	 */
	@Override
	final public void onProgress(final DownloadInformation downloadInformation, final long size, final long total) {
		// The total reported by the download replaces the length given at construction, so
		// getTotalLength returns it from now on.
		if (task.totalLength != total) {
			task.totalLength = total;
		}

		// Always update fileLength with the downloaded size
		task.fileLength = size;

		// Listeners see the new lengths through getFileLength and getTotalLength before they are
		// notified.
		for(final DownloadTaskListener listener : task.listeners.snapshot()) {
			listener.onDownloadProgress(size, total);
		}
	}


}
