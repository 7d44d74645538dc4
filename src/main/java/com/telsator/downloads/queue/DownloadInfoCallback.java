/*
 * Receives the server's answer to a download-info request for one queued issue and copies the
 * magazine URL and iat value from the first returned issue onto the local issue. It then starts
 * the download object that the manager registered for that issue. Progressive issues get the
 * directory part of the URL as their base URL, and other issues get the full URL. On error the
 * issue is dequeued, storage is synced and the issue is marked halted.
 */
package com.telsator.downloads.queue;

import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.communication.rpc.GetDownloadInfoResponse;
import com.telsator.communication.rpc.RPCCallback;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.communication.rpc.jsonobjects.Issue.DownloadState;
import com.telsator.downloads.DownloadMarker;
import com.telsator.downloads.task.DownloadController;

import java.util.List;

/**
 * Handles the server's download information response and starts the download
 * with the received URLs.
 */
final class DownloadInfoCallback implements RPCCallback {
    
    private IssueDownloadManager manager;
    private Issue issue;
    
    DownloadInfoCallback(IssueDownloadManager manager, Issue issue) {
        this.manager = manager;
        this.issue = issue;
    }

    @Override
    public final void onError(Exception e) {
        
        // The issue is removed before syncStorage so that, if no other issue is queued or active,
        // the persisted queue gets cleared.
        manager.queuedIssues.remove(issue);
        manager.syncStorage();
        issue.setDownloadState(DownloadState.DOWNLOAD_HALTED);
        
    }

    @Override
    public void onSuccess(Object object) {
        
        GetDownloadInfoResponse response = (GetDownloadInfoResponse) object;
        
        List<Issue> issues = response.getIssues();
        // Only the first returned issue is used, so an empty list makes get(0) throw.
        Issue received = issues.get(0);
        String url = received.getMagazineUrl();
        String iat = received.getIat();
        
        // The manager's startDownload must already have registered this issue; otherwise marker is
        // null and the calls below fail.
        DownloadMarker marker = manager.issueDownloads.get(issue);
        
        issue.setMagazineUrl(url);
        issue.setIat(iat);
        
        if (issue.isProgressive()) {
            
            String baseUrl = url.substring(0, url.lastIndexOf("/"));
            ProgressiveIssueDownloadInterface downloader = (ProgressiveIssueDownloadInterface) marker;
            downloader.initialize(baseUrl, iat);
            downloader.startDownload();
            
        } else {
            
            DownloadController downloader = (DownloadController) marker;
            
            downloader.setSource(url, iat);
            downloader.start();
            
        }
        
        // The issue leaves the queue only after its download has been started, and storage is not
        // synced here.
        manager.queuedIssues.remove(issue);
        
    }

}
