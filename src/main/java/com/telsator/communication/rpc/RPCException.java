/*
 * Pairs a numeric error code with a message; toJsonNode renders both as the code/message object
 * that the errorJson builders put under "error", and toString puts the class name in front.
 */
package com.telsator.communication.rpc;

import org.codehaus.jackson.node.ObjectNode;

public class RPCException extends Exception {

	private final int code;
	
	public RPCException(int code, String message) {
		super(message);
		this.code = code;
	}
	
	public final ObjectNode toJsonNode(){
		ObjectNode errorJson = DMRPC.mapper.createObjectNode();
		
		errorJson.put("code", getCode());
		errorJson.put("message", this.getMessage());
		
		return errorJson;
	}

	public int getCode() {
		return code;
	}
	
	@Override
	public String toString(){
		return getClass().getCanonicalName() + ": error code " + code + ": " + getMessage();
	}
}
