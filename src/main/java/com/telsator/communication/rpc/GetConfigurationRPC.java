package com.telsator.communication.rpc;

import com.telsator.reader.auth.ReaderContext;

public class GetConfigurationRPC extends DMRPC {
    /**
     * GetConfigurationRPC constructor.
     * 
     * @param context   the reader context
     * @param serverUrl url of the server
     * @param deviceId  id of this device
     */
    public GetConfigurationRPC(ReaderContext context, String serverUrl, String deviceId) {
        super(context, serverUrl, "getConfiguration");
        // The device id is sent as given. An empty string is not rejected here.
        params.put("deviceId", deviceId);
    }

    /**
     * @param callback receives the configuration
     */
    public final void sendGetConfiguration(RPCCallback<GetConfigurationResponse> callback) {
        super.execute(GetConfigurationResponse.class, callback);
    }
}
