/*
 * Keeps the download object for each issue, plus two lists: queuedIssues for issues waiting for
 * server download info, and activeIssues for issues that are downloading. queueDownload marks an
 * issue purchased and starting, stops running issue downloads and asks the server for URLs.
 * DownloadInfoCallback then starts the object created by startDownload, so startDownload must have
 * run for that issue before the answer arrives. cancelDownload detaches the issue's listener and
 * forgets the object. The listeners and the callback change the package-private lists and call
 * syncStorage, which saves or clears this manager and the register in persistent storage.
 */
package com.telsator.downloads.queue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.communication.CdsConnector;
import com.telsator.communication.CdsService;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.communication.rpc.jsonobjects.Issue.DownloadState;
import com.telsator.communication.rpc.jsonobjects.Issue.PurchaseState;
import com.telsator.database.IssueDatabase;
import com.telsator.downloads.DownloadMarker;
import com.telsator.downloads.issue.IssueDownloader;
import com.telsator.downloads.task.DownloadController;
import com.telsator.downloads.task.DownloadTask;
import com.telsator.issuecallbacks.ProgressListener;
import com.telsator.reader.FlipViewer;
import com.telsator.repositories.PersistentStorage;
import com.telsator.util.ZipExtractor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The issue download manager coordinates issue downloads. It maintains the download
 * objects and registers progress listeners with them.
 */
public final class IssueDownloadManager {
    
    /**
     * This field is package-private so that the listeners and the callback can save issue states.
     */
    IssueDatabase storage;
    private CdsService communication;
    private DownloadQueueApi queue;
    private Context context;
    
    /**
     * Maps each issue to its IssueDownloader or DownloadTask. A new put for the same key replaces
     * the earlier object.
     */
    Map<Issue,DownloadMarker> issueDownloads;
    /**
     * Holds at most one issue, because queueDownload adds only while this list is empty.
     */
    List<Issue> queuedIssues;
    List<Issue> activeIssues;
    /*
     * Keeps track of listener objects added to the various different downloads
     * this object starts, so that those can be removed later.
     */
    private List<Object>issueListeners;
    
    private PersistentStorage persistentStorage;
    
    /**
     * The listeners report issues to this object once they become readable or installed.
     */
    ProgressListener register;
    
    /**
     * Leaves every field null; only the full constructor creates the map, the lists and the
     * collaborators.
     */
    public IssueDownloadManager() {}
    /**
     * @param applicationContext Context used to resolve the issue directories.
     * @param storage   Storage in which issue state changes are saved.
     * @param queue     Download queue used by the issue downloads.
     * @param connector CdsConnector is used for requesting download information from the server.
     * @param register  Keeps track of download progress.
     * @param persistentStorage Used for persisting the download queue.
     */
    public IssueDownloadManager(Context applicationContext, IssueDatabase storage, 
            DownloadQueueApi queue, CdsService connector, ProgressListener register,
            PersistentStorage persistentStorage) {
        this.issueDownloads = new HashMap<>();
        this.queuedIssues = new ArrayList<>();
        this.activeIssues = new ArrayList<>();
        this.issueListeners = new ArrayList<>();
        this.context = applicationContext;
        this.storage = storage;
        this.queue = queue;
        this.register = register;
        this.communication = connector;
        this.persistentStorage = persistentStorage;
    }

    /**
     * Opens YouTube mobile links in the YouTube app and reloads the web view.
     *
     * @return true if the url was handled
     */
    public static boolean handleYoutubeLink(Context context, WebView webView, String url) {
        if (url.contains("s.youtube.") && url.contains("app=youtube_mobile") && url.contains("docid=")) {
            Uri uri = Uri.parse(url);
            String docId = uri.getQueryParameter("docid");
            Uri appUri = Uri.parse("http://www.youtube.com/watch?v=" + docId);
            Intent intent = new Intent(Intent.ACTION_VIEW, appUri);
            context.startActivity(intent);
            webView.reload();
            return true;
        }
        return false;
    }

    /**
     * Children are deleted first because File.delete removes only empty directories. The result
     * reports only the deletion of the top entry.
     */
    public static boolean deleteRecursive(String directoryOrFile) {
        File fileOrDirectory = new File(directoryOrFile);
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child.getAbsolutePath());
        }
        return fileOrDirectory.delete();
    }
    
    /**
     * Persists the download queue while issues are queued or active and clears it otherwise.
     */
    final void syncStorage() {
        // A non-null stored queue serves as the "already saved" mark. State is written only when
        // the lists turn non-empty and is cleared once both are empty; changes in between write
        // nothing.
        if (persistentStorage.getIssueDownloadQueue() != null) {
            if (activeIssues.isEmpty() && queuedIssues.isEmpty()) {
                persistentStorage.unsetIssueDownloadQueue();
                persistentStorage.unsetIssueDownloadRegister();
            }
        } else if (!activeIssues.isEmpty() || !queuedIssues.isEmpty()) {
            persistentStorage.setIssueDownloadRegister(register);
            persistentStorage.setIssueDownloadQueue(this);
        }
    }
    
    public final IssueDatabase getStorage() {
        return storage;
    }
    
    /**
     * A linear scan comparing by identity; it returns null for an object not registered here.
     */
    public final Issue getIssueFor(DownloadMarker marker) {
        for (Map.Entry<Issue, DownloadMarker> entry : issueDownloads.entrySet()) {
            if (entry.getValue() == marker) {
                return entry.getKey();
            }
        }
        return null;
    }
    
    public final void startDownload(Issue issue) {
        
        DownloadMarker marker = null;
        
        String issueDir = FlipViewer.issueDirectory(context, issue.getId());
        
        if (issue.isProgressive()) {
            
            IssueDownloader downloader = new IssueDownloader(issueDir, queue);
            marker = downloader;
            
            String url = issue.getMagazineUrl();
            // The URL may still be unset before the server answers, so null is passed through as
            // the base URL. Otherwise the part before the last "/" is used, and
            // DownloadInfoCallback initializes again with the server's URL.
            downloader.initialize(url == null ? null : url.substring(0, url.lastIndexOf("/")), issue.getIat());
            ProgressiveIssueListener issueListener = new ProgressiveIssueListener(this, issue);
            downloader.registerListener(issueListener);
            issueListeners.add(issueListener);
            
        } else {
            
            DownloadTask task = new DownloadTask(issueDir, queue, new ZipExtractor(), issue.getTotalSize());
            marker = task;

            // The URL may still be unset here; DownloadInfoCallback calls setSource again with the
            // server's values.
            task.setSource(issue.getMagazineUrl(), issue.getIat());
            IssueDownloadListener issueListener = new IssueDownloadListener(this, issue);
            task.addListener(issueListener);
            issueListeners.add(issueListener);
            
        }
        
        issueDownloads.put(issue, marker);
        
    }
    
    /**
     * Returns the connector used for communication with the server.
     */
    public final CdsConnector getCommunication() {
        // Requires the CdsService given to the constructor to be a CdsConnector; otherwise the
        // cast throws.
        return (CdsConnector) communication;
    }

    public final void cancelDownload(Issue issue) {
        
        DownloadMarker marker = issueDownloads.get(issue);
        
        // The branch must match the listener type chosen in startDownload for this issue. The
        // break after the removal ends the loop, so the list is not iterated again after it
        // changed.
        if (issue.isProgressive()) {
            
            for (Object object : issueListeners) {
                if (object instanceof ProgressiveIssueListener) {
                    ProgressiveIssueListener listener = (ProgressiveIssueListener) object;
                    if (listener.issue == issue) {
                        ((ProgressiveIssueDownloadInterface)marker).unregisterListener(listener);
                        issueListeners.remove(listener);
                        break;
                    }
                }
            }
            
        } else {
            
            for (Object object : issueListeners) {
                if (object instanceof IssueDownloadListener) {
                    IssueDownloadListener listener = (IssueDownloadListener) object;
                    if (listener.issue == issue) {
                        ((DownloadController)marker).removeListener(listener);
                        issueListeners.remove(listener);
                        break;
                    }
                }
            }
            
        }
        
        // The marker was read before the listener search, so the mapping can be dropped only now.
        issueDownloads.remove(issue);
        
    }
    
    public final DownloadMarker getDownload(Issue issue) {
        return issueDownloads.get(issue);
    }
    
    public final Collection<Issue> getActiveIssues() {
        // Returns the internal list itself, so callers see later changes.
        return activeIssues;
    }
    
    public final void queueDownload(Issue issue) {
        
        // While one issue is waiting for server info, calls for other issues are ignored without
        // notice.
        if (queuedIssues.isEmpty()) {
            
            issue.setPurchaseState(PurchaseState.PURCHASED);
            issue.setDownloadState(DownloadState.DOWNLOAD_STARTING);
            
            queuedIssues.add(issue);
            syncStorage();
            
            // A copy is used because stopping a download may remove its issue from activeIssues
            // through that download's listener.
            for (Issue active : new ArrayList<>(activeIssues)) {
                
                DownloadMarker marker = issueDownloads.get(active);
                if (active.isProgressive()) {
                    
                    ((ProgressiveIssueDownloadInterface)marker).stopDownload();
                    
                } else {
                    
                    ((DownloadController)marker).cancel();
                    
                }
            }
            
            // Request the download URLs from the server.
            communication.requestDownload(issue.getId(), !issue.isProgressive(), 
                    new DownloadInfoCallback(this, issue));
        }
        
    }

}
