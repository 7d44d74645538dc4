package com.telsator.downloads.task;

/**
 * Listener of a {@link DownloadController}: told about the download of its file and the unzip that follows.
 */
public interface DownloadTaskListener {

    void onDownloadStarted();

    void onDownloadProgress(long size, long total);

    void onDownloadCanceled();

    void onDownloadFailed();

    void onDownloadCompleted();

    void onUnzipProgress(long size, long total);

    void onUnzipCanceled();

    void onUnzipFailed();

    void onUnzipCompleted(DownloadController task);
}
