package com.telsator.billing.google;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * A request to Android Market (IMarketBillingService, API version 1). It is sent
 * once the service is bound; its asynchronous response code arrives by broadcast
 * under the request ID that the market returned.
 */
abstract class BillingRequest {
    private final BillingService service;

    /** Request ID returned by the market, or the start ID until then. */
    protected long requestId;

    protected BillingRequest(BillingService service, int startId) {
        this.service = service;
        this.requestId = startId;
    }

    /**
     * Sends the request now when the market service is bound, else queues it and binds.
     *
     * @return false if the market service cannot be bound
     */
    final boolean run() {
        if (service.marketService != null) {
            try {
                requestId = handleRequestResponse(sendRequest());
                if (requestId >= 0) {
                    service.sentRequests.put(requestId, this);
                }
            } catch (RemoteException e) {
                onRemoteException(e);
            }
            return true;
        }
        return service.bind(this);
    }

    /** Reads the synchronous response; returns the request ID the async response code comes with. */
    protected long handleRequestResponse(Bundle response) {
        return response.getLong("REQUEST_ID", BillingService.DEFAULT_REQUEST_ID);
    }

    /** The market service died: it is bound again with the next request. */
    protected void onRemoteException(RemoteException e) {
        service.marketService = null;
    }

    /** Called with the response code the market broadcasts for this request. */
    protected void responseCodeReceived(BillingResponseCode responseCode) {
    }

    protected abstract Bundle sendRequest() throws RemoteException;

    protected final Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", service.context.getPackageName());
        return request;
    }
}
