/*
 * Follows one progressive issue through its IssueDownloader's events, saves each state change to
 * the manager's database, and keeps activeIssues and the persisted queue in step. Starting marks
 * the issue downloading, adds it to activeIssues and stops every other active issue download.
 * Stopping marks it halted and removes it. The issue is installed only once the download has
 * completed and the issue is readable. These two events may arrive in either order, so each
 * handler checks the other condition before calling completeIssue.
 */
package com.telsator.downloads.queue;

import android.os.Handler;
import android.os.Looper;

import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.apis.downloads.ProgressiveIssueDownloadListener;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.communication.rpc.jsonobjects.Issue.DownloadState;
import com.telsator.downloads.DownloadMarker;
import com.telsator.downloads.task.DownloadController;

import java.util.ArrayList;
import java.util.List;

final class ProgressiveIssueListener implements ProgressiveIssueDownloadListener {

    private IssueDownloadManager manager;

    /**
     * This field is package-private so that the manager's cancelDownload can find this listener by
     * issue identity.
     */
    Issue issue;

    ProgressiveIssueListener(IssueDownloadManager manager, Issue issue) {
        this.manager = manager;
        this.issue = issue;
    }

    @Override
    public void onDownloadStarted(ProgressiveIssueDownloadInterface downloader) {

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
    public void onDownloadStopped(ProgressiveIssueDownloadInterface downloader) {

        issue.setDownloadState(DownloadState.DOWNLOAD_HALTED);
        manager.storage.saveIssue(issue);

        manager.activeIssues.remove(issue);
        manager.syncStorage();
    }

    @Override
    public void onProgressChanged(ProgressiveIssueDownloadInterface downloader,
            long bytesDownloaded, long downloadSize) { }

    @Override
    public void onDownloadCompleted(ProgressiveIssueDownloadInterface downloader) {

        // If the issue is not readable yet, onIssueReadable completes it later.
        if (downloader.isIssueReadable()) {
            completeIssue();
        }
    }

    @Override
    public void onArticleProgressChanged(ProgressiveIssueDownloadInterface downloader,
            int section, long bytesDownloaded, long sectionSize) { }

    @Override
    public void onArticleDownloadCompleted(ProgressiveIssueDownloadInterface downloader,
            int section) { }

    @Override
    public void onArticleDownloadResumed(ProgressiveIssueDownloadInterface downloader,
            int section) { }

    @Override
    public void onIssueReadable(ProgressiveIssueDownloadInterface downloader) {

        // The register learns of the issue as soon as it is readable, which can be before the
        // whole download has finished.
        manager.register.onIssueDownloaded(issue.getId());

        if (downloader.isDownloadCompleted()) {
            completeIssue();
        }
    }

    @Override
    public void onDownloadError(ProgressiveIssueDownloadInterface downloader, String errorType,
            int httpCode, String message) { }

    private void completeIssue() {

        // The issue is removed before syncStorage so that the persisted queue is cleared when this
        // was the last active issue.
        manager.activeIssues.remove(issue);
        manager.syncStorage();

        issue.setDownloadState(DownloadState.INSTALLED);
        manager.storage.saveIssue(issue);

        // Other listeners of this download still look the issue up: drop the download after them.
        new Handler(Looper.getMainLooper()).post(() -> manager.cancelDownload(issue));
    }
}
