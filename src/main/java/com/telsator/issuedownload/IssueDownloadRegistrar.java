package com.telsator.issuedownload;

import com.telsator.communication.CdsConnector;
import com.telsator.database.IssueDatabase;
import com.telsator.issuecallbacks.ProgressListener;
import com.telsator.reader.auth.ReaderContext;

import java.util.List;

public final class IssueDownloadRegistrar implements ProgressListener {

    private CdsConnector rpcClient = null;
    ReaderContext readerContext;
    IssueDatabase downloadStore;

    /**
     * Static, so it is shared by every registrar: at most one registration request is in flight,
     * whichever instance sent it.
     */
    static boolean registering = false;

    public IssueDownloadRegistrar(ReaderContext readerContext) {
        this.readerContext = readerContext;

        downloadStore = readerContext.getIssueDatabase();
        rpcClient = readerContext.getCdsConnector();
    }

    /**
     * Sends the downloads stored in the database to the server,
     * unless a registration is already running.
     */
    public final void registerDownloads() {
        // Retrieve the download-values from the database -> send to the server
        if (!registering) {

            // now set the registerer so it can receive ticks of the downloadprocess
            readerContext.getPersistentStorage().setIssueDownloadRegister(this);

            List registerIssueIds = readerContext.getIssueDatabase().getDownloadingIssueIds();
            if (registerIssueIds != null && registerIssueIds.size() > 0) {
                // Set only when there is something to send. With no ids the flag stays false and
                // no request goes out.
                registering = true;
                rpcClient.registerIssueDownloads(registerIssueIds, new IssueDownloadCallback(this));
            }
        }
    }

    @Override
    public final void onIssueDownloaded(int issueId) {
        // as soon as a progress-tick is passed, register to the server
        // and update the database-values.
        downloadStore.incrementDownloadCount(issueId);
        // The count is stored first. While a request is in flight this call does nothing, and the
        // stored count goes out with the next tick or after the success callback.
        registerDownloads();
    }
}
