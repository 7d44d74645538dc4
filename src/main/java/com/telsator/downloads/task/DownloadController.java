package com.telsator.downloads.task;

import com.telsator.downloads.DownloadMarker;

/**
 * Interface to control the download of a specific file for the {@link com.telsator.downloads.managers.DownloadManager}
 */
public interface DownloadController extends DownloadMarker {

    /**
     * Starts the download process. Registers a listener with the downloadServices api. If an extraction of an unzipper
     * needs to be started listeners will be notified too
     *
     * @see com.telsator.util.UnzipListener
     */
    void start();

    /**
     * Registers a listener to be notified for progress
     * @param listener to notify
     */
    void addListener(final DownloadTaskListener listener);

    /**
     * set the url to download the file from and the cookie to send
     * @param url main url to download
     * @param cookie Cookie header sent with the download
     */
    void setSource(String url, String cookie);

    /**
     * Cancels a download
     */
    void cancel();

    /** Removes a registered listener
     * @param listener to remove
     */
    void removeListener(final DownloadTaskListener listener);

    /**
     * The file size existing on the disk when a download is completed and unzipped
     *
     * @return expected size of the file
     */
    long getTotalLength();

    /**
     * The file size on disk
     *
     * @return size of the file on disk
     */
    long getFileLength();
}
