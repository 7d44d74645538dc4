/*
 * Wraps the caller's RPCCallback for CdsConnector.getConfiguration. On success it caches the reply
 * in the connector before forwarding it; errors are forwarded unchanged and leave the cache null.
 */
package com.telsator.communication;

import com.telsator.communication.rpc.GetConfigurationResponse;
import com.telsator.communication.rpc.RPCCallback;

final class ConfigurationCallback implements RPCCallback {
    private CdsConnector connector;
    private RPCCallback callback;

    ConfigurationCallback(CdsConnector connector, RPCCallback callback) {
        this.connector = connector;
        this.callback = callback;
    }

    @Override
    public final void onError(Exception e) {
        callback.onError(e);
    }

    @Override
    public final void onSuccess(Object result) {
        GetConfigurationResponse configuration = (GetConfigurationResponse) result;
        // The reply is stored before the callback is notified, so a callback that calls
        // isConfigurationReceived already sees true.
        connector.configuration = configuration;
        callback.onSuccess(configuration);
    }
}
