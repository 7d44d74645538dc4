/*
 * Forwards connection status changes to the store page callbacks after logging them.
 */
package com.telsator;

import com.telsator.events.StatusListener;
import com.telsator.log.CustomObjectsReader;

/**
 * Passes connection state changes on to the store callbacks.
 */
final class StoreConnectionListener implements StatusListener {

    // IMPLEMENTATION MEMBERS

    private StorePresenter presenter;

    // C'TOR

    StoreConnectionListener(StorePresenter store) {
        presenter = store;
    }

    @Override
    public final void onStatusChanged(boolean connected, String status) {
		CustomObjectsReader.logDebug(StorePresenter.tag, "onConnectionStateChanged -> isConnected = " + connected + " (" + status + ")"); 
        // Only the status string is passed on; the connected flag goes to the log alone.
        presenter.viewCallbacks.connectionStateChanged(status);
    }
}
