package com.telsator.billing.google;

import android.os.Bundle;
import android.os.RemoteException;

import com.telsator.log.CustomObjectsReader;

/**
 * A {@link BillingRequest} that restores purchases that were previously
 * sent to Android Market.
 */
final class RestoreTransactions extends BillingRequest {
    private BillingService billing;

    /** Nonce (number used once) generated for this request. */
    private long nonce;


    /**
     * Restores earlier purchases. The request ID stays at the sentinel -1 until
     * handleRequestResponse returns the one from the response.
     */
    public RestoreTransactions(BillingService billing) {
        // Restore transactions starts with a sentinel request ID until
        // we get a proper one out of the incoming response.
        super(billing, -1);
        this.billing = billing;
    }

    /**
     * Returns the response's REQUEST_ID, or BillingService.DEFAULT_REQUEST_ID when absent. A
     * missing RESPONSE_CODE counts as RESULT_ERROR. Without a listener nothing is checked, but the
     * ID is still returned.
     */
    @Override
    protected final long handleRequestResponse(Bundle response) {
        if (billing.billingListener != null) {
            BillingResponseCode responseCode = BillingResponseCode.fromOrdinal(response.getInt("RESPONSE_CODE",
                    BillingResponseCode.RESULT_ERROR.ordinal()));
            switch (responseCode) {
                case RESULT_OK:
                    break;
                case RESULT_ERROR:
                case RESULT_DEVELOPER_ERROR:
                    CustomObjectsReader.logDebug("GoogleMarket", "Error occurred while making RestoreTransactions request, responseCode = " + responseCode);
                    // Only RESULT_ERROR and RESULT_DEVELOPER_ERROR notify the listener. Other
                    // non-OK codes are only logged.
                    billing.billingListener.onDestroyed();
                    break;
                default:
                    CustomObjectsReader.logDebug("GoogleMarket", "Unknown response code returned while making RestoreTransactions request: " + responseCode);
                    break;
            }
        }
        return response.getLong("REQUEST_ID", BillingService.DEFAULT_REQUEST_ID);
    }

    @Override
    protected final void onRemoteException(RemoteException e) {
        super.onRemoteException(e);
        // Unregister the nonce, since there was an error making the request
        billing.unregisterNonce(nonce);
    }

    @Override
    protected final void responseCodeReceived(BillingResponseCode responseCode) {
        if (billing.billingListener != null) {
            switch (responseCode) {
                case RESULT_OK:
                    // License info is only loaded on RESULT_OK, and only while a listener is set.
                    billing.loadApplicationLicenseInfo();
                    break;
                case RESULT_ERROR:
                case RESULT_DEVELOPER_ERROR:
                    CustomObjectsReader.logDebug("GoogleMarket", "Error returned from RestoreTransactions request, responseCode = " + responseCode);
                    billing.billingListener.onDestroyed();
                    break;
                default:
                    CustomObjectsReader.logDebug("GoogleMarket", "Unknown response code received in response to RestoreTransactions: " + responseCode);
                    break;

            }
        }
    }

    @Override
    protected final Bundle sendRequest() throws RemoteException {
        // A fresh nonce is assigned from the billing object.
        nonce = billing.generateNonce();
        // The nonce is kept in a field so that onRemoteException can unregister the same value if
        // sending fails.
        Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
        request.putLong("NONCE", nonce);
        return billing.marketService.sendBillingRequest(request);
    }
}
