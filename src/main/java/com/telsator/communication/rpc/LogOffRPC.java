/*
 * Prepares a logOff call whose only parameter is the authentication built by DMRPC; execute sends
 * it and gives the callback the reply parsed as a plain Object.
 */
package com.telsator.communication.rpc;

import com.telsator.reader.auth.ReaderContext;

import org.codehaus.jackson.node.ObjectNode;

public class LogOffRPC extends DMRPC {
	public LogOffRPC(ReaderContext readerContext, String serverUrl) {
		super(readerContext, serverUrl, "logOff");
		
		ObjectNode authentication = buildAuthentication();
		params.put("authentication", authentication);
	}
	
	public final void execute(RPCCallback<Object> callback){
		super.execute(Object.class, callback);
	}	
}
