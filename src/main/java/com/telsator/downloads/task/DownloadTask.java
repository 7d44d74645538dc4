package com.telsator.downloads.task;

import com.telsator.apis.downloads.DownloadInformation;
import com.telsator.apis.downloads.DownloadListener;
import com.telsator.downloads.managers.DownloadManager;
import com.telsator.downloads.queue.DownloadPriority;
import com.telsator.downloads.queue.DownloadQueueApi;
import com.telsator.util.Unzipper;
import com.telsator.util.WeakSet;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Manages the download life cycle of a single task
 */
public class DownloadTask implements DownloadController {

    private static final String separator = File.separator;
    /**
     * Non-null only while a queued download is running. cancel uses it to choose between the queue
     * and the unzipper.
     */
    DownloadInformation information;
    private DownloadListener listener;
    private String directory;
    private DownloadQueueApi queue;
    private Unzipper unzipper;

    /**
     * download url
     */
    private String url = null;

    /**
     * cookie sent with the download
     */
    private String cookie = null;


    long totalLength;
    /**
     * -1 means the length is not yet known. getFileLength measures it from disk once, and progress
     * events overwrite it.
     */
    long fileLength = -1;

    /**
     * listeners for changes in the progress
     */
    WeakSet<DownloadTaskListener> listeners = new WeakSet<DownloadTaskListener>();

    /**
     * Creates a download task with the given arguments
     *
     * @param directory
     * @param queue
     * @param unzipper
     * @param totalLength
     */
    public DownloadTask(String directory, DownloadQueueApi queue, Unzipper unzipper, long totalLength) {
        this.directory = directory;
        this.queue = queue;
        this.unzipper = unzipper;
        this.totalLength = totalLength;
    }

    /**
     * Called by {@link DownloadEventForwarder}
     * When the download is complete the first notification to all listeners will be to signal that download is completed.
     * When all listeners have the signal the unzipping is started
     *
     * @see com.telsator.downloads.task.DownloadEventForwarder
     */
    final void complete() {
        // Every listener gets onDownloadCompleted before unzipping starts. The archive is read
        // from directory/<name from URL> and extracted into the same directory.
        for (final DownloadTaskListener listener : listeners.snapshot()) {
            listener.onDownloadCompleted();
        }
        unzipper.unzip(directory + separator + getFileName(), directory, new TaskEventForwarder(this));
    }

	/**
	 * Retrieve file name
	 */
	private String getFileName() {
		String path = "";
		try {
			URL fileUrl = new URL(url);
			path = fileUrl.getFile().substring(fileUrl.getFile().lastIndexOf('/') + 1);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
		return path;
	}

    /**
     * Starts the download process. Registers a listener with the downloadServices api. If an extraction of an unzipper
     * needs to be started listeners will be notified too. It first looks if file exist on disk and then proceeds to
     * download it.
     *
     * @see com.telsator.util.UnzipListener
     */
    @Override
    final public void start() {
        // setSource must come first because the file name comes from the URL.
        File file = new File(directory + separator + getFileName());

        // A file already on disk counts as downloaded and goes straight to unzipping, with no
        // queueing and no onDownloadStarted.
        if (!file.exists()) {
            listener = new DownloadEventForwarder(this);
            information = queue.addDownload(directory, getFileName(), url, cookie, DownloadPriority.LOW, listener);
            for (final DownloadTaskListener listener : listeners.snapshot()) {
                listener.onDownloadStarted();
            }
        } else {
            complete();
        }
    }

    /**
     * Registers a listener to be notified for progress
     * @param listener to notify
     */
    @Override
    final public void addListener(final DownloadTaskListener listener) {
        listeners.add(listener);
    }

    /** Sets the url to download the file from and the cookie to send
     * @param url main url to download
     * @param cookie Cookie header sent with the download
     */
    @Override
    final public void setSource(final String url, final String cookie) {
        this.url = url;
        this.cookie = cookie;
    }

    /**
     * Cancels the task
     */
    @Override
    final public void cancel() {
        // Without information, the task is unzipping or was never queued, so the unzipper is
        // cancelled instead.
        if (information != null) {
            queue.cancelDownload(information);
            information = null;
        }
        else {
            unzipper.cancel();
        }
        listener = null;
    }

    /** Removes a registered listener
     * @param listener to remove
     */
    @Override
    final public void removeListener(DownloadTaskListener listener) {
        listeners.remove(listener);
    }

    /**
     * The file size on disk
     *
     * @return size of the file on disk
     */
    @Override
    final public long getFileLength() {
        // Measured only while still unknown and after setSource. A finished file gives its size;
        // otherwise the partial download's size is used.
        if (fileLength == -1 && url != null) {
            String downloadFileName = getFileName();
            File file = new File(directory + separator + downloadFileName);
            if (file.exists()) {
                fileLength = file.length();
            } else {
                fileLength = DownloadManager.getPartialFileSize(directory, downloadFileName);
            }
        }
        return fileLength;
    }

    /**
     * The file expected size on disk after completing the download
     *
     * @return expected size of the file
     */
    @Override
    final public long getTotalLength() {
        return totalLength;
    }
}
