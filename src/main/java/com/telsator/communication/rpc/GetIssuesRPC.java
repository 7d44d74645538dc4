package com.telsator.communication.rpc;

import com.telsator.reader.auth.ReaderContext;

public class GetIssuesRPC extends DMRPC {
    /**
     * Constructor creates an instance of {@link GetIssuesRPC}.
     *
     * @param context   the reader context
     * @param serverUrl url of the server
     */
    public GetIssuesRPC(ReaderContext context, String serverUrl) {
        // Adds nothing to params beyond the common version and display fields, so no
        // authentication is sent.
        super(context, serverUrl, "getIssues");
    }
    
    /**
     * @param callback receives the issues
     */
    public final void sendGetIssues(RPCCallback<GetIssuesResponse> callback) {
        super.execute(GetIssuesResponse.class, callback);
    }
}
