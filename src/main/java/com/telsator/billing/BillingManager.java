package com.telsator.billing;

import com.telsator.billing.google.TransactionCreator;

/** Billing managers which takes care of all billing dependent objects
 */
public interface BillingManager
{
	/** Sets a listener for the billing lifecycle */
	void setListener(BillingStateListener billingStateListener);

	/** Sets the TransactionCreator */
	void setGoogleListener(TransactionCreator googleTransactionListener);

	/** Checks whether concrete manager is initialized and connected with billing service */
	boolean isReady();

	/** Verifies the signature of the signed data */
	boolean verifySignature(String signedData, String expectedPayload);

	/** Is billing supported */
	boolean isSupported();

	/** Cleans up the manager */
	void dispose();
}
