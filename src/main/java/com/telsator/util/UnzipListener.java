package com.telsator.util;

/**
 * Notified of the progress of an {@link Unzipper}.
 */
public interface UnzipListener {

	/**
	 * The archive has been extracted.
	 */
	void onComplete();

	/**
	 * @param size  bytes extracted so far
	 * @param total bytes to extract
	 */
	void onProgress(long size, long total);

	/**
	 * The extraction was canceled.
	 */
	void onCancel();

	/**
	 * The extraction failed.
	 */
	void onFailure();
}
