package com.telsator.store;

import com.telsator.communication.rpc.GetConfigurationResponse;
import com.telsator.communication.rpc.RPCCallback;
import com.telsator.log.CustomObjectsReader;

/**
 * Callback for the RPC call on getConfiguration; passes the configuration to the store callback.
 */
final class ConfigurationCallback implements RPCCallback {

    private StoreCallHandler storeHandler;
    private StoreCall call;

    // CONSTRUCTORS

    ConfigurationCallback(StoreCallHandler storeHandler, StoreCall call) {
        super();
        this.storeHandler = storeHandler;
        this.call = call;
    }

    // PUBLIC METHODS

    @Override
    public final void onError(final Exception exception) {

        exception.printStackTrace();
    }

    @Override
    public final void onSuccess(final Object response) {
        final String jsonResponse = GetConfigurationResponse.toJson((GetConfigurationResponse)response);
        storeHandler.callJavascript(call.callback, jsonResponse);
        CustomObjectsReader.logDebug(StoreCallHandler.TAG, "JSON String: " + jsonResponse);
    }

}
