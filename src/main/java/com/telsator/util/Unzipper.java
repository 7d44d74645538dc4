package com.telsator.util;

/**
 * Extracts an archive into a directory.
 */
public interface Unzipper {

	/**
	 * Starts extracting the archive.
	 *
	 * @param zip      path of the archive
	 * @param destDir  directory to extract into
	 * @param listener to notify
	 */
	void unzip(String zip, String destDir, UnzipListener listener);

	/**
	 * Cancels the running extraction.
	 */
	void cancel();
}
