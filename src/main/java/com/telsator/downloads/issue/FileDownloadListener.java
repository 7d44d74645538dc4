/*
 * Handles the callbacks for the files.plist request, the only one continueDownload starts with
 * this listener. Each callback first removes the request from the downloader's inFlightFiles. A
 * completion during DOWNLOADING calls continueDownload again, which can now parse the plist. A
 * failure reports the error to the listeners and stops. Progress is ignored, so the plist's record
 * stays at 0 of 0 bytes, which counts as complete.
 */
package com.telsator.downloads.issue;

import com.telsator.apis.downloads.DownloadInformation;
import com.telsator.apis.downloads.DownloadListener;
import com.telsator.apis.downloads.ProgressiveIssueDownloadListener;

import java.util.List;

final class FileDownloadListener implements DownloadListener
{
    private IssueDownloader downloader;

    FileDownloadListener(IssueDownloader downloader)
    {
        this.downloader = downloader;
    }

    @Override
    public void onCanceled(DownloadInformation userInfo)
    {
        downloader.inFlightFiles.remove(userInfo);
        downloader.notifyStopped();
    }

    @Override
    public void onCompleted(DownloadInformation userInfo)
    {
        downloader.inFlightFiles.remove(userInfo);

        if (downloader.downloadState == DownloadState.DOWNLOADING) {
            downloader.continueDownload();
        } else {
            // While stopping, the stop is reported only once no other request is left in flight.
            if (downloader.inFlightFiles.isEmpty()) downloader.notifyStopped();
        }
    }

    @Override
    public void onFailed(DownloadInformation userInfo, int errorCode, String description)
    {
        downloader.inFlightFiles.remove(userInfo);

        List<ProgressiveIssueDownloadListener> listeners = downloader.progressListeners.snapshot();
        for (ProgressiveIssueDownloadListener listener : listeners) {
            listener.onDownloadError(downloader, userInfo.getRelativePath(), errorCode, description);
        }

        // Unlike IssueDownloader.onFailed, nothing is put in queuedFiles; the plist is still
        // missing on disk, so the next round requests it again.
        downloader.notifyStopped();
    }

    @Override
    public void onProgress(DownloadInformation userInfo, long downloadedBytes, long totalBytes) {}
}
