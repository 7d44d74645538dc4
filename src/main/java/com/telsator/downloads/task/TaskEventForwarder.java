package com.telsator.downloads.task;

import com.telsator.util.UnzipListener;

/**
 * This {@link com.telsator.util.UnzipListener} forwards events to {@link DownloadTaskListener}
 */
final class TaskEventForwarder implements UnzipListener {

    private DownloadTask task;

    /**
     * Construct an event forwarder
     *
     * @param task to notify
     */
    TaskEventForwarder(final DownloadTask task) {
        // Listener snapshots are taken on every event, so listeners added or removed during
        // unzipping affect the remaining events.
        this.task = task;
    }

    /**
     * Propagate the unzip is done event to all listeners {@link DownloadTaskListener#onUnzipCompleted(DownloadTask)}
     */
    @Override
    public final void onComplete() {
        for (final DownloadTaskListener listener : task.listeners.snapshot()) {
            // The task is passed so that a listener shared by several tasks knows which one
            // finished.
            listener.onUnzipCompleted(task);
        }
    }

    /**
     * Propagate the unzip progress event to all listeners {@link DownloadTaskListener#onUnzipProgress(long, long)}
     *
     * @param size  of download
     * @param total expected download
     */
    @Override
    public final void onProgress(long size, long total) {
        for (final DownloadTaskListener listener : task.listeners.snapshot()) {
            // These are the unzipper's figures, passed through unchanged, not the download's
            // lengths.
            listener.onUnzipProgress(size, total);
        }
    }

    /**
     * Propagate the unzip cancel event to all listener {@link DownloadTaskListener#onUnzipCanceled()}
     */
    @Override
    public final void onCancel() {
        for (final DownloadTaskListener listener : task.listeners.snapshot()) {
            listener.onUnzipCanceled();
        }
    }

    /**
     * Propagate the unzip failure event to all listener {@link DownloadTaskListener#onUnzipFailed()}
     */
    @Override
    public final void onFailure() {
        for (final DownloadTaskListener listener : task.listeners.snapshot()) {
            listener.onUnzipFailed();
        }
    }
}
