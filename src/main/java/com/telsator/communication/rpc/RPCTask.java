/*
 * doInBackground runs on AsyncTask's worker thread and onPostExecute on the UI thread, so the
 * callback is called on the UI thread after the network read has finished. The error field links
 * the two: readResponse is its only writer, and it decides which callback method fires.
 */
package com.telsator.communication.rpc;

import android.os.AsyncTask;

import com.telsator.log.CustomObjectsReader;
import com.telsator.publisher.settings.DigiMagSettings;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

// Sends the request of an RPC in the background and hands the parsed reply
// (or the error that occurred) to the callback.
final class RPCTask<ResponseType> extends AsyncTask<Void, Void, ResponseType> {

	private DMRPC rpc;
	private Class<ResponseType> responseClass;
	private RPCCallback<ResponseType> callback;
	private Exception error;
	
	public RPCTask(DMRPC rpc, Class responseClass, RPCCallback callback){
		this.rpc = rpc;
		this.responseClass = responseClass;
		this.callback = callback;
	}
	
	private ResponseType readResponse(){
		ResponseType result = null;
		
		try {
			// The params node is attached only when the task runs, so parameters that a subclass
			// constructor added are included.
			rpc.request.put("params", rpc.params);
			InputStream in = DMRPC.sendRequest(rpc);
				
			if (DigiMagSettings.DEBUG) {
				// In debug builds the whole reply is copied into memory for the log, then the
				// stream is replaced by one over those bytes so the parser still reads from the
				// first byte.
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
			    int c;
			    while ((c = in.read()) >= 0) { out.write(c); }
				CustomObjectsReader.logDebug("RPC", "RESPONSE: " + rpc.method + ": " + out.toString("UTF-8"));
				in = new ByteArrayInputStream(out.toByteArray());
			}
			
			in = new BufferedInputStream(in);
			result = (ResponseType) DMRPC.parseResponse(in, responseClass);

		} catch (Exception e) {
			// Any failure, from sending or from parsing, is kept for onPostExecute, and result
			// stays null.
			error = e;
		}
		
		return result;		
	}
	
	@Override
	protected final ResponseType doInBackground(Void... v) {
		return readResponse();
	}

	@Override
	protected final void onPostExecute(ResponseType response) {
		if (error == null) {
        	callback.onSuccess(response);
        } else {
        	callback.onError(error);
        }
    }
}
