/*
 * The single listener the queue registers with the manager for every download. On a cancel,
 * completion or failure it removes the download from the queue's active list and pushes waiting
 * downloads. Only then does it forward the event to the download's own listeners, so those run
 * after the next downloads may already have started.
 */
package com.telsator.downloads.queue;

import com.telsator.apis.downloads.DownloadInformation;
import com.telsator.apis.downloads.DownloadListener;

/**
 * Keeps the queue up to date on current downloads and forwards<br/>
 * the events to the listeners of each download.
 */
final class QueueListener implements DownloadListener {
    
    private DownloadQueue queue;

    QueueListener(DownloadQueue queue) {
        this.queue = queue;
    }

    @Override
    public final void onCanceled(DownloadInformation info) {
        QueuedDownload queuedDownload = (QueuedDownload) info;
        // active is removed before pushPending so that isActive already reports false for this
        // download during the push and while its listeners run.
        queue.active.remove(queuedDownload);
        queue.pushPending();
        for (DownloadListener listener : queuedDownload.listeners) {
            listener.onCanceled(info);
        }
    }

    @Override
    public final void onCompleted(DownloadInformation info) {
        QueuedDownload queuedDownload = (QueuedDownload) info;
        queue.active.remove(queuedDownload);
        queue.pushPending();
        for (DownloadListener listener : queuedDownload.listeners) {
            listener.onCompleted(info);
        }
    }

    @Override
    public final void onFailed(DownloadInformation info, int statusCode, String message) {
        QueuedDownload queuedDownload = (QueuedDownload) info;
        queue.active.remove(queuedDownload);
        queue.pushPending();
        for (DownloadListener listener : queuedDownload.listeners) {
            listener.onFailed(info, statusCode, message);
        }
    }

    @Override
    public final void onProgress(DownloadInformation info, long bytesDownloaded, long totalBytes) {
        QueuedDownload queuedDownload = (QueuedDownload) info;
        // Progress only passes through; it changes no queue state.
        for (DownloadListener listener : queuedDownload.listeners) {
            listener.onProgress(info, bytesDownloaded, totalBytes);
        }
    }
}
