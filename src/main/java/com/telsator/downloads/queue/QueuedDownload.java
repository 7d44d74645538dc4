package com.telsator.downloads.queue;

import com.telsator.apis.downloads.DownloadInformation;
import com.telsator.apis.downloads.DownloadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains download information that is available to the download queue,<br/>
 * together with the listeners registered for the download.
 */
final class QueuedDownload extends DownloadInformation {
    
    private DownloadPriority priority;
    /**
     * Filled by addDownload and DownloadQueue.addListener. QueueListener passes every event to
     * each entry.
     */
    public List<DownloadListener> listeners = new ArrayList<>();

    QueuedDownload(String basePath, String relativePath, 
            String url, String cookie, DownloadPriority priority) {
        super(basePath, relativePath, url, cookie);
        this.priority = priority; 
    }

    /**
     * Package private.
     * @return Priority of download as per Queue's reckoning.
     */
    final DownloadPriority getPriority() {
        return priority;
    }
    
    /**
     * The pending order changes only when this is called through DownloadQueue.setPriority, which
     * resorts the list.
     */
    final void setPriority(DownloadPriority priority) {
        this.priority = priority;
    }
}
