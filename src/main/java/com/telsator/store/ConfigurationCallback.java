/*
 * Receives the outcome of an asynchronous configuration request and forwards it to the javascript
 * function named in the originating store call, as configuration JSON on success or as error JSON
 * in the issues response format on failure.
 */
package com.telsator.store;

import com.telsator.communication.rpc.GetConfigurationResponse;
import com.telsator.communication.rpc.GetIssuesResponse;
import com.telsator.communication.rpc.RPCCallback;
import com.telsator.communication.rpc.RPCException;
import com.telsator.log.CustomObjectsReader;

/**
 * Callback for the RPC call on getConfiguration; passes the configuration, or the error, to the store callback.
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
        // Exceptions that are not RPCException are wrapped with code 1007 and their message, so
        // the page receives error JSON for any failure.
        RPCException error = exception instanceof RPCException ? (RPCException) exception : new RPCException(1007, exception.getMessage());
        storeHandler.callJavascript(call.callback, GetIssuesResponse.errorJson(error));
    }

    @Override
    public final void onSuccess(final Object response) {
        // The response must be a GetConfigurationResponse; any other type throws
        // ClassCastException here.
        final String jsonResponse = GetConfigurationResponse.toJson((GetConfigurationResponse)response);
        storeHandler.callJavascript(call.callback, jsonResponse);
        CustomObjectsReader.logDebug(StoreCallHandler.TAG, "JSON String: " + jsonResponse);
    }

}
