package com.telsator.issuedownload;

import com.telsator.communication.rpc.RPCCallback;
import com.telsator.communication.rpc.RegisterIssueDownloadsResponse;
import com.telsator.communication.rpc.jsonobjects.Issue;

import java.util.List;

/**
 * Callback for one registration request. Both outcomes clear the static registering flag, so a
 * later registerDownloads call can send again.
 */
final class IssueDownloadCallback implements RPCCallback {

    private IssueDownloadRegistrar registrar;

    IssueDownloadCallback(IssueDownloadRegistrar registrar) {
        this.registrar = registrar;
    }

    @Override
    public final void onError(Exception err) {
        // The registration failed; it is sent again on the next tick or connection.
        registrar.readerContext.getPersistentStorage().unsetIssueDownloadRegister();
        IssueDownloadRegistrar.registering = false;
        err.printStackTrace();

    }

    @Override
    public final void onSuccess(Object arg) {
        RegisterIssueDownloadsResponse response = (RegisterIssueDownloadsResponse)arg;

        // Remove the registerer from the downloader
        registrar.readerContext.getPersistentStorage().unsetIssueDownloadRegister();

        // decrement the downloads for the issues that were reported to the server
        List<Issue> registeredIssues = response.getIssues();
        // A null or empty list leaves every download count unchanged.
        if (registeredIssues != null && registeredIssues.size() > 0) {
            registrar.downloadStore.decrementDownloadCounts(registeredIssues);
        }

        // now set the registerer so it can receive ticks of the downloadprocess
        IssueDownloadRegistrar.registering = false;
        // The flag must be cleared first, or this call would skip. Downloads stored while the
        // request was running are sent right away.
        registrar.registerDownloads();

    }
}
