/*
 * Turns each connectivity broadcast into a status update on the event bus of the ReaderContext
 * given at construction. onReceive reads the active network from the system ConnectivityManager
 * and passes on whether it is connected, along with its type name.
 */
package com.telsator.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telsator.reader.auth.ReaderContext;

/** 
 * {@link android.content.BroadcastReceiver} that responds to changes in network connectivity.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    private ReaderContext reader = null;

    @SuppressWarnings("unused")
    private static String TAG = ConnectionChangeReceiver.class.getSimpleName();

    /**
     * Creates the receiver for the given {@link ReaderContext}.
     *
     * @param reader {@link ReaderContext}
     */
    public ConnectionChangeReceiver(ReaderContext reader) {
        this.reader = reader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager conmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conmgr.getActiveNetworkInfo();

        boolean isConnected = false;
        String type = "NONE";
        // getActiveNetworkInfo returns null when no network is active, so the defaults stand and
        // the bus receives (false, "NONE").
        if(ni != null) {
            isConnected = ni.isConnected();
            type = ni.getTypeName();
        }

        reader.getEventBus().notifyStatusChanged(isConnected, type);
    }

}
