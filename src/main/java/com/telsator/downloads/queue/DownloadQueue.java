/*
 * Holds download requests in two lists: pending, which is sorted by priority, and active, which
 * holds downloads the manager has accepted. addDownload appends to pending and, while autoPush is
 * on, sorts the list and pushes from it. pushPending hands the head of pending to the manager
 * until the manager refuses one. QueueListener receives the manager's callbacks, drops finished
 * downloads from active and pushes again, so the queue refills as downloads end. A download is
 * identified by its base directory and relative path, compared case-insensitively.
 */
package com.telsator.downloads.queue;

import com.telsator.apis.downloads.DownloadInformation;
import com.telsator.apis.downloads.DownloadListener;
import com.telsator.apis.downloads.DownloadManagerInterface;

import java.util.Collections;
import java.util.LinkedList;

/**
 * Maintains a queue of download requests, pushes them to the DownloadManager and shuffles<br/>
 * them around as priorities alter & DownloadManager starts/finishes downloads.
 */
public class DownloadQueue implements DownloadQueueApi {
    
    static final String TAG = DownloadQueue.class.getSimpleName();
    
    private DownloadManagerInterface manager;
    /**
     * One listener instance is passed to the manager for every download. It forwards events to
     * each download's own listeners.
     */
    private DownloadListener progressListener = new QueueListener(this);
    private LinkedList<QueuedDownload> pending = new LinkedList<>();
    private PriorityComparator comparator = new PriorityComparator();
    
    /**
     * This list is package-private so that QueueListener can remove downloads that ended.
     */
    LinkedList<QueuedDownload> active = new LinkedList<>();
    
    /**
     * While this is false, added downloads wait in pending until setAutoPush(true) is called.
     */
    private boolean autoPush = true;

    /**
     * @param manager DownloadManager that performs the queued downloads.
     */
    public DownloadQueue(DownloadManagerInterface manager) {
        this.manager = manager;
        this.manager.setProgressUpdateThrottle(25L);
    }
    
    /**
     * Works only for objects returned by addDownload, which are QueuedDownload; any other
     * DownloadInformation throws ClassCastException.
     */
    public static void addListener(DownloadInformation instance, DownloadListener listener) {
        QueuedDownload info = (QueuedDownload) instance;
        info.listeners.add(listener);
    }
    
    public static void removeListener(DownloadInformation instance, DownloadListener listener) {
        QueuedDownload info = (QueuedDownload) instance;
        info.listeners.remove(listener);
    }
    
    /**
     * Searches active first, then pending, and returns null when neither list holds a matching
     * download.
     */
    private QueuedDownload findDownload(String localBaseDir, String localRelativePath) {
        for (QueuedDownload info : active) {
            if (info.getBasePath().equalsIgnoreCase(localBaseDir) && 
                    info.getRelativePath().equalsIgnoreCase(localRelativePath)) {
                return info;
            }
        }
        for (QueuedDownload info : pending) {
            if (info.getBasePath().equalsIgnoreCase(localBaseDir) && 
                    info.getRelativePath().equalsIgnoreCase(localRelativePath)) {
                return info;
            }
        }
        return null;
    }
    
    private void sortPending() {
        // Collections.sort is stable, so downloads with equal priority keep the order in which
        // they were added.
        Collections.sort(pending, comparator);
    }
    
    /**
     * Stops at the first refusal and leaves the refused download at the head. For example, if the
     * manager accepts two of three downloads, the third waits for the next push.
     */
    final void pushPending() {
        boolean isDownloadAdded = true;
        while (pending.peek() != null && isDownloadAdded) {
            QueuedDownload download = pending.peek();
            isDownloadAdded = manager.startDownload(download, progressListener);
            if (isDownloadAdded) {
                active.add(download);
                pending.remove(download);
            }
        }
    }
    
    public final DownloadInformation getDownload(String localBaseDir, String localRelativePath) {
        return findDownload(localBaseDir, localRelativePath);
    }

    @Override
    public final DownloadInformation addDownload(String localBaseDir, String localRelativePath,
            String url, String cookie, DownloadPriority priority, 
            DownloadListener listener) {
        // A duplicate target is rejected even when the existing download is already active.
        if (findDownload(localBaseDir, localRelativePath) != null) {
            throw new UnsupportedOperationException(
                    "File is already being downloaded: " + localBaseDir + "/" + localRelativePath);
        }
        QueuedDownload queuedDownload = new QueuedDownload(localBaseDir, localRelativePath, 
                url, cookie, priority);
        // The listener is attached before pushing, so it receives events from the moment the
        // manager starts the download.
        queuedDownload.listeners.add(listener);
        pending.add(queuedDownload);
        if (autoPush) {
            sortPending();
            pushPending();
        }
        return queuedDownload;
    }

    @Override
    public final void cancelDownload(DownloadInformation info) {
        QueuedDownload queuedDownload = (QueuedDownload) info;
        // For an active download, the manager's cancel comes back through
        // QueueListener.onCanceled, which notifies listeners and pushes. A pending download is
        // removed and its listeners are notified directly.
        if (active.contains(queuedDownload)) {
            manager.cancelDownload(queuedDownload);
        } else {
            pending.remove(queuedDownload);
            for (DownloadListener listener : queuedDownload.listeners) {
                listener.onCanceled(queuedDownload);
            }
        }
    }

    @Override
    public final void setPriority(DownloadInformation info, DownloadPriority priority) {
        // Only pending downloads can be reprioritized; active or unknown ones are ignored. The
        // list is re-sorted, but nothing is pushed here.
        if (pending.contains(info)) {
            QueuedDownload queuedDownload = (QueuedDownload) info;
            queuedDownload.setPriority(priority);
            sortPending();    
        }
    }

    @Override
    public final void setAutoPush(boolean autoPush) {
        this.autoPush = autoPush;
        // Turning auto push back on sends the downloads that built up in pending.
        if (autoPush) {
            sortPending();
            pushPending();
        }
    }

    @Override
    public final boolean isActive(DownloadInformation info) {
        // Returns false for both pending and unknown downloads.
        return active.contains(info);
    }

}
