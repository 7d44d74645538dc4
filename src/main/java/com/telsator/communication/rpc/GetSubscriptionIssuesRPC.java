/*
 * Prepares a getSubscriptionIssues call that carries the authentication built by DMRPC; sending it
 * parses the reply into GetSubscriptionIssuesResponse and hands it to the callback.
 */
package com.telsator.communication.rpc;

import com.telsator.reader.auth.ReaderContext;

public class GetSubscriptionIssuesRPC extends DMRPC {

	public GetSubscriptionIssuesRPC(ReaderContext context, String serverUrl){
		super(context, serverUrl, "getSubscriptionIssues");
		params.put("authentication", buildAuthentication());
	}

	public final void sendGetSubscriptionIssues(RPCCallback<GetSubscriptionIssuesResponse> callback) {
		super.execute(GetSubscriptionIssuesResponse.class, callback);
	}
}
