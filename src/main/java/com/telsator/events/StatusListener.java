/*
 * Receives connection state and network type changes from EventBus.
 */
package com.telsator.events;

public interface StatusListener {

    public void onStatusChanged(boolean isConnected, String networkType);

}
