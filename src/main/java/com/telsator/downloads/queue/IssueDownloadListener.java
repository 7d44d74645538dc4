/*
 * Follows one non-progressive issue through the events of its download task. Each event is mapped
 * to an issue download state, which is saved to the manager's database, and the manager's
 * activeIssues list and persisted queue are kept in step. Starting a download adds the issue to
 * activeIssues and stops every other active issue download, so only this one keeps running. A
 * cancelled or failed download is marked download-halted, and a cancelled or failed unzip is
 * marked install-halted; either way the issue leaves activeIssues. A finished download moves the
 * issue to INSTALLING, and a finished unzip marks it INSTALLED and reports it to the register.
 */
package com.telsator.downloads.queue;

import android.os.Handler;
import android.os.Looper;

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
    
    /**
     * This field is package-private so that the manager's cancelDownload can find this listener by
     * issue identity.
     */
    Issue issue;

    IssueDownloadListener(IssueDownloadManager manager, Issue issue) {
        this.manager = manager;
        this.issue = issue;
    }

    @Override
    public void onDownloadStarted() {

        issue.setDownloadState(DownloadState.DOWNLOADING);

        manager.storage.saveIssue(issue);

        // The issue is added before syncStorage so that the queue is persisted when this is the
        // first active issue.
        manager.activeIssues.add(issue);
        manager.syncStorage();

        // Stop every other active download.
        List<Issue> activeIssues = new ArrayList(manager.activeIssues);
        for (Issue active : activeIssues) {
            if (active == issue) {
                continue;
            }

            DownloadMarker download = manager.issueDownloads.get(active);

            // The cast follows the issue's progressive flag, matching the object type that
            // startDownload created for it.
            if (active.isProgressive()) {
                ((ProgressiveIssueDownloadInterface)download).stopDownload();
            } else {
                ((DownloadController)download).cancel();
            }
        }
    }

    @Override
    public void onDownloadCanceled() {

        issue.setDownloadState(DownloadState.DOWNLOAD_HALTED);
        manager.storage.saveIssue(issue);

        manager.activeIssues.remove(issue);
        manager.syncStorage();
    }

    @Override
    public void onDownloadFailed() {

        issue.setDownloadState(DownloadState.DOWNLOAD_HALTED);
        manager.storage.saveIssue(issue);

        manager.activeIssues.remove(issue);
        manager.syncStorage();
    }

    @Override
    public void onDownloadCompleted() {

        issue.setDownloadState(DownloadState.INSTALLING);

        manager.storage.saveIssue(issue);

        // activeIssues is a list, so this check keeps the issue from being added twice.
        if (!manager.activeIssues.contains(issue)) {
            manager.activeIssues.add(issue);
        }
    }

    @Override
    public void onUnzipCanceled() {

        issue.setDownloadState(DownloadState.INSTALL_HALTED);
        manager.storage.saveIssue(issue);

        manager.activeIssues.remove(issue);
        manager.syncStorage();
    }

    @Override
    public void onUnzipFailed() {

        issue.setDownloadState(DownloadState.INSTALL_HALTED);
        manager.storage.saveIssue(issue);

        manager.activeIssues.remove(issue);
        manager.syncStorage();
    }

    @Override
    public void onDownloadProgress(long bytesDownloaded, long totalBytes) {
        // Keeps the issue's total size in line with the size reported by the task.
        if (issue.getTotalSize() != totalBytes) {
            issue.setTotalSize(totalBytes);
        }
    }

    @Override
    public void onUnzipProgress(long downloadedBytes, long totalBytes) { }

    @Override
    public void onUnzipCompleted(DownloadController controller) {

        // The issue is removed before syncStorage so that the persisted queue is cleared when this
        // was the last one.
        manager.activeIssues.remove(issue);
        manager.syncStorage();

        issue.setDownloadState(DownloadState.INSTALLED);
        manager.storage.saveIssue(issue);

        manager.register.onIssueDownloaded(issue.getId());

        // Other listeners of this download still look the issue up: drop the download after them.
        new Handler(Looper.getMainLooper()).post(() -> manager.cancelDownload(issue));
    }
}
