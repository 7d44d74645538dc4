/*
 * Logs each connectivity change reported through StatusListener and, on connect, builds a fresh
 * IssueDownloadRegistrar from the controller's services and asks it to register downloads; a
 * disconnect is only logged.
 */
package com.telsator;

import com.telsator.events.StatusListener;
import com.telsator.issuedownload.IssueDownloadRegistrar;
import com.telsator.log.CustomObjectsReader;
import com.telsator.util.SdkVersion;

final class ConnectionStateListener implements StatusListener
{
    private IssueLibraryController controller;

    ConnectionStateListener(IssueLibraryController libraryController)
    {
        controller = libraryController;
    }

    /**
     * @see com.telsator.events.StatusListener#onStatusChanged(boolean, String)
     */
    @Override
    public final void onStatusChanged(boolean isConnected, String info)
    {
        CustomObjectsReader.logDebug(IssueLibraryController.TAG, "onConnectionStateChanged -> isConnected = "
            + isConnected + " (" + info + ")");

        if (isConnected)
        {
            // request issues
            IssueDownloadRegistrar registrar = new IssueDownloadRegistrar(controller.appServices);
            registrar.registerDownloads();
        }

        // Return value is ignored
        SdkVersion.getHoneycombOrLater();

    }
}
