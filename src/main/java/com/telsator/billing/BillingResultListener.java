package com.telsator.billing;

/** A listener which is called when an async billing operation is done. */
public interface BillingResultListener
{
	/**
	 * @param productId Product Id
	 * @param success <code>true</code> if successful, <code>false</code> otherwise
	 */
	void onResult(String productId, boolean success);
}
