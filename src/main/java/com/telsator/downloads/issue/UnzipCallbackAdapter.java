/*
 * Applies the outcome of extracting initialload.zip to an IssueDownloader. On success it leaves a
 * marker file, deletes the zip, marks the issue readable and tells the listeners. Cancellation or
 * failure resets the state to NONE, so a later round of continueDownload, which checks for NONE
 * and for the zip on disk, extracts again. Each outcome releases the extractor.
 */
package com.telsator.downloads.issue;

import com.telsator.apis.downloads.ProgressiveIssueDownloadListener;
import com.telsator.util.UnzipListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

final class UnzipCallbackAdapter implements UnzipListener
{
    private IssueDownloader issueDownloader;

    UnzipCallbackAdapter(IssueDownloader issueDownloader)
    {
        this.issueDownloader = issueDownloader;
    }

    @Override
    public void onComplete()
    {
        try {
            // loadDownloadState looks for this marker together with a missing zip when a later
            // downloader is built.
            new File(issueDownloader.issueDir + IssueDownloader.FILE_SEPARATOR + ".initialloadunzipped").createNewFile();
            new File(issueDownloader.issueDir + IssueDownloader.FILE_SEPARATOR + "initialload.zip").delete();
            issueDownloader.initialLoadState = InitialLoadState.COMPLETED;

            List<ProgressiveIssueDownloadListener> listeners = issueDownloader.progressListeners.snapshot();
            for (ProgressiveIssueDownloadListener listener : listeners) {
                listener.onIssueReadable(issueDownloader);
            }
            issueDownloader.unzipper = null;
        } catch (IOException e) {
            e.printStackTrace();
            // If the marker cannot be created, the zip is not deleted and the state goes back to
            // NONE.
            onFailure();
        }
    }

    @Override
    public void onProgress(long bytesWritten, long totalBytesWritten) {}

    @Override
    public void onCancel()
    {
        issueDownloader.initialLoadState = InitialLoadState.NONE;
        issueDownloader.unzipper = null;
    }

    @Override
    public void onFailure()
    {
        issueDownloader.initialLoadState = InitialLoadState.NONE;
        issueDownloader.unzipper = null;
    }
}
