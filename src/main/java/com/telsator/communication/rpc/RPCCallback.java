/*
 * Receives an RPC's outcome: either the parsed reply or the exception raised.
 */
package com.telsator.communication.rpc;

public interface RPCCallback<ResponseType> {
	public void onSuccess(ResponseType response);

	public void onError(Exception exception);
}
