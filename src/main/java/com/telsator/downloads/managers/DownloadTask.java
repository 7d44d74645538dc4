package com.telsator.downloads.managers;

import android.os.AsyncTask;
import android.os.Build;

import com.telsator.apis.downloads.DownloadInformation;
import com.telsator.apis.downloads.DownloadListener;
import com.telsator.issuecollector.IssueCollector;
import com.telsator.log.CustomObjectsReader;
import com.telsator.publisher.settings.DigiMagSettings;
import com.telsator.util.SdkVersion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;

/**
 * Helper class that implements the actual downloading capabilities.
 * 
 */
final class DownloadTask extends AsyncTask<Void, Long, Boolean> {
	/** Manager that started this download. */
	private DownloadManager manager;
	/** Download information class with information regarding the actual download. */
	private DownloadInformation information;
	/** Listener for the progress of the download. */
	private DownloadListener listener;
	/**
	 * An error that may have occurred. We do not use an exception here because
	 * with an AsyncTask we cannot propagate the exception back to the caller.
	 */
	private DownloadError error;
	/** Time in milliseconds since epoch that the progress was last reported. */
	private long lastPublishTime;
	/** Total download size in bytes. */
	private long totalSize;
	/** Size in bytes of the download at the time of cancelling. */
	private long downloadedSize;

	/**
	 * @param pManager manager that initiated the task.
	 * @param pInformation information about the download.
	 * @param pListener listener to report back to during the download process.
	 */
	protected DownloadTask(DownloadManager pManager,
			DownloadInformation pInformation, DownloadListener pListener) {
		this.error = null;
		this.lastPublishTime = 0;
		// -1 means unknown. notifyCanceled skips the final progress report unless the read loop
		// recorded sizes at cancellation.
		this.totalSize = -1;
		this.downloadedSize = -1;
		this.manager = pManager;
		this.information = pInformation;
		this.listener = pListener;
	}
	
	/**
	 * @return true if the file was downloaded completely, false otherwise.
	 */
	private Boolean download() {
		Boolean result = false;

		// a part file is used while the file is being downloaded. if the file
		// was downloaded completely then it will be renamed
		File partFile = DownloadManager.
				getPartFile(information.getBasePath(), information.getRelativePath());
		File destFile = new File(information.getBasePath() +
				DownloadManager.FILE_SEPARATOR + information.getRelativePath());

		// temporary variables required for downloading the file
		HttpURLConnection connection = null;
		RandomAccessFile output = null;
		InputStream input = null;
		byte[] data = new byte[16384];
		long count = 0;
		long downloadedSize = 0;
		long totalSize = 0;
		long now = 0;

		try {
			// escape whitespaces in URL; be sure to replace whitespace with
			// %20, not +
			URL url = new URL(information.getUrl().replace(" ", "%20"));
			connection = (HttpURLConnection) url.openConnection();
			connection.addRequestProperty("Cookie", information.getCookie());

			// if the part file exists then we should request the file starting
			// from after where we stopped downloading the file last time
			if (partFile.length() != 0) {
				connection.setRequestProperty("Range",
						"bytes=" + partFile.length() + "-");
			}

			connection.setConnectTimeout(DigiMagSettings.CONNECTION_TIMEOUT);
			connection.connect();
			connection.setReadTimeout(DigiMagSettings.CONNECTION_TIMEOUT);

			int responseCode = connection.getResponseCode();
			if (responseCode >= 200 && responseCode < 300) {
				int contentLength = connection.getContentLength();
				// Completion is judged by comparing byte counts against this length, so a missing
				// length fails before the part file is opened.
				if (contentLength == -1) {
					this.error = DownloadError.FATAL_SERVER_NO_CONTENT_LENGTH;
					CustomObjectsReader.logDebug("DownloadManager",
							"Content length not set.");
					return false;
				}

				// Mode "rw" creates the part file if absent and keeps any existing bytes. The
				// switch below decides whether those bytes are discarded or appended to.
				output = new RandomAccessFile(partFile, "rw");

				switch (responseCode) {
				// A 200 reply carries the whole file, whether or not a Range was sent, so any
				// bytes already in the part file would be wrong.
				case 200:
					// we must first clear the part file on the first attempt. it is possible that the part file is not empty. this occurs if a download was
					// started, cancelled and then restarted.
					// the part file must be set to zero bytes to ensure that the file is downloaded properly.
					output.setLength(0);
					totalSize = contentLength;
					downloadedSize = 0;
					break;
				case 206:
					// if the response code is set to 206 and not 200 then it means that the previous offset given to the connection was valid. because we
					// have received part of the file we need to update the total size accordingly
					totalSize = contentLength + partFile.length();
					downloadedSize = partFile.length();

					// begin downloading from the last location of the part file. if the download was cancelled then we should resume from wherever we left
					// off
					// instead of resuming from zero. this will allow us to resume failed downloads instead of having to restart them from the beginning
					output.seek(partFile.length());
					break;
				}

				// read the stream in chunks until it ends or the task is
				// cancelled
				input = connection.getInputStream();
				// Cancellation is checked before each read, so at most one more chunk is written
				// after cancel. Bytes already written stay in the part file.
				while (!isCancelled() && ((count = input.read(data)) != -1)) {
					output.write(data, 0, (int) count);
					downloadedSize += count;

					// get the system time in milliseconds and see if we should
					// report the progress
					now = System.currentTimeMillis();
					// lastPublishTime starts at 0, so the first chunk always publishes.
					if (lastPublishTime + manager.progressUpdateThrottle <= now) {
						publishProgress(downloadedSize, totalSize);
						lastPublishTime = now;
					}
				}

				if (count == -1) {
					// The rename happens only when the count matches the expected total. A short
					// stream leaves the part file in place for a later resume.
					if (downloadedSize == totalSize) {
						partFile.renameTo(destFile);
						result = true;
					} else {
						this.error = DownloadError.RECOVERABLE_END_OF_STREAM;
						CustomObjectsReader.logDebug("DownloadManager",
								"File failed to download completely - " +
										"Downloaded size: " + downloadedSize +
										" Expected size: " + contentLength);
					}
				} else if (isCancelled()) {
					// The local counters shadow these fields. Copying them here is what lets
					// notifyCanceled report where the download stopped.
					this.downloadedSize = downloadedSize;
					this.totalSize = totalSize;
				}
			} else {
				this.error = DownloadError.RECOVERABLE_SERVER_ERROR;
				CustomObjectsReader.logDebug("DownloadManager",
						"Response code is not in the 200 range: " + responseCode);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			this.error = DownloadError.FATAL_MALFORMED_URL;
		} catch (ConnectException e) {

			// A refused connection counts as fatal only when the device has no network at all.
			if (!IssueCollector.isNetworkAvailable(manager.context)) {
				this.error = DownloadError.FATAL_NO_INTERNET_CONNECTION;
			} else {
				e.printStackTrace();
				this.error = DownloadError.RECOVERABLE_UNABLE_TO_CONNECT;
			}
		} catch (SocketException e) {
			// ConnectException extends SocketException, which extends IOException, so these catch
			// clauses must stay in this order.
			this.error = DownloadError.RECOVERABLE_CONNECTION_ERROR;
		} catch (IOException e) {
			e.printStackTrace();
			this.error = DownloadError.FATAL_UNDOCUMENTED;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				// ignore errors while closing
			}
			if (connection != null) {
				connection.disconnect();
			}
		}

		return result;
	}

	/**
	 * Reports the progress of the AsyncTask back to the UI thread.
	 * 
	 * @param values
	 *            Contains the [0] number of downloaded bytes and [1] the total
	 *            size of the download in bytes.
	 */
	private void reportProgress(Long... values) {
		this.listener.onProgress(this.information, values[0], values[1]);
	}

	/**
	 * Notifies the listener of the cancellation of the download.
	 */
	private void notifyCanceled() {
		// report the progress reached at the time of cancelling, if known
		if (this.downloadedSize != -1) {
			reportProgress(this.downloadedSize, this.totalSize);
		}
		this.manager.activeDownloads.remove(this.information);
		this.listener.onCanceled(this.information);
	}

	/**
	 * {@inheritDoc}
	 */
	protected final Boolean doInBackground(Void... unused) {
		return download();
	}

	/**
	 * Helper method that will ensure that the correct cancellation signal is
	 * sent out for when {@link #cancel(boolean)} is called in this AsyncTask.
	 */
	@Override
	protected final void onCancelled() {
		// From API 11 the framework calls onCancelled(Boolean) itself. Forwarding only on older
		// versions keeps the listener from being told twice.
		if (SdkVersion.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
			onCancelled(false);
		}
	}

	/**
	 * Helper method that will ensure that the correct cancellation signal is
	 * sent out for when {@link #cancel(boolean)} is called in this AsyncTask.
	 */
	@Override
	protected final void onCancelled(Boolean result) {
		notifyCanceled();
	}

	/**
	 * {@inheritDoc}
	 */
	protected final void onPostExecute(Boolean pResult) {
		super.onPostExecute(pResult);

		// The map entry is removed before the listener runs, so a listener may start a new
		// download in the freed slot.
		if (pResult != null) {
			this.manager.activeDownloads.remove(this.information);
			if (pResult) {
				this.listener.onCompleted(this.information);
			} else {
				this.listener.onFailed(this.information, this.error.code, this.error.message);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	protected final void onPreExecute() {
		File basePath = new File(this.information.getBasePath());
		if (!basePath.exists()) {
			basePath.mkdirs();
		}

		// The part file is created next to the destination, and RandomAccessFile does not create
		// directories, so the parent must exist first.
		File parentPath = new File(this.information.getBasePath() +
				DownloadManager.FILE_SEPARATOR +
				this.information.getRelativePath()).getParentFile();
		if (!parentPath.exists()) {
			parentPath.mkdirs();
		} 
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void onProgressUpdate(Long[] values) {
		// below SDK 11, no progress is reported once the task is cancelled
		if (SdkVersion.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB || !isCancelled()) {
			reportProgress(values[0], values[1]);
		}
	}

}
