package com.telsator.billing.google;

import com.telsator.billing.BillingResultListener;

/**
 *  Interface to associate market purchase information with a particular user.
 */
public interface TransactionCreator {

    /**
     * Creates a transaction for a market purchase.
     *
     * @param signedData  Signed purchase data
     * @param signature   Signature for the signed data
     * @param productId   Purchased product
     * @param externalId  Identifier of the purchase
     * @param date        Purchase date
     * @param callback    Receives the result
     */
	void createTransaction(String signedData,
                                        String signature,
                                        String productId,
                                        String externalId, 
                                        long date,
                                        BillingResultListener callback);
}
