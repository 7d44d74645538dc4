package com.telsator.downloads.queue;

import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.communication.rpc.jsonobjects.Issue.DownloadState;
import com.telsator.downloads.DownloadMarker;
import com.telsator.downloads.task.DownloadController;
import com.telsator.downloads.task.DownloadTaskListener;

import java.util.ArrayList;
import java.util.List;

final class IssueDownloadListener implements DownloadTaskListener {

    private IssueDownloadManager manager;
    
    Issue issue;

    IssueDownloadListener(IssueDownloadManager manager, Issue issue) {
        this.manager = manager;
        this.issue = issue;
    }

    @Override
    public void onDownloadStarted() {

        issue.setDownloadState(DownloadState.DOWNLOADING);

        manager.storage.saveIssue(issue);

        manager.activeIssues.add(issue);
        manager.syncStorage();

        // Stop every other active download.
        List<Issue> activeIssues = new ArrayList(manager.activeIssues);
        for (Issue active : activeIssues) {
            if (active == issue) {
                continue;
            }

            DownloadMarker download = manager.issueDownloads.get(active);

            if (active.isProgressive()) {
                ((ProgressiveIssueDownloadInterface)download).stopDownload();
            } else {
                ((DownloadController)download).cancel();
            }
        }
    }

    @Override
    public void onDownloadStopped() {

        issue.setDownloadState(DownloadState.DOWNLOAD_HALTED);
        manager.storage.saveIssue(issue);

        manager.activeIssues.remove(issue);
        manager.syncStorage();
    }

    @Override
    public void onDownloadFailed() {

        issue.setDownloadState(DownloadState.DOWNLOAD_HALTED);
        manager.storage.saveIssue(issue);
    }

    @Override
    public void onInstallStarted() {

        issue.setDownloadState(DownloadState.INSTALLING);

        manager.storage.saveIssue(issue);

        if (!manager.activeIssues.contains(issue)) {
            manager.activeIssues.add(issue);
        }
    }

    @Override
    public void onInstallStopped() {

        issue.setDownloadState(DownloadState.INSTALL_HALTED);
        manager.storage.saveIssue(issue);

        manager.activeIssues.remove(issue);
        manager.syncStorage();
    }

    @Override
    public void onInstallFailed() {

        issue.setDownloadState(DownloadState.INSTALL_HALTED);
        manager.storage.saveIssue(issue);

        manager.activeIssues.remove(issue);
        manager.syncStorage();
    }

    @Override
    public void onDownloadProgress(long bytesDownloaded, long totalBytes) {
        if (issue.getTotalSize() != totalBytes) {
            issue.setTotalSize(totalBytes);
        }
    }

    @Override
    public void onInstallProgress(long downloadedBytes, long totalBytes) { }

    @Override
    public void onCompleted(DownloadController controller) {

        manager.activeIssues.remove(issue);
        manager.syncStorage();

        issue.setDownloadState(DownloadState.INSTALLED);
        manager.storage.saveIssue(issue);

        manager.register.setProgress(issue.getId());

        manager.cancelDownload(issue);
    }
}
