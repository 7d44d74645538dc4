/*
 * Adapts an RPC callback to a billing result listener: an RPC error reports the stored product id
 * as failed, and any success reports it as successful, ignoring the result object.
 */
package com.telsator.billing.store;

import com.telsator.billing.BillingResultListener;
import com.telsator.communication.rpc.RPCCallback;

final class PurchaseRequestCallback implements RPCCallback
{
	private String productId;
	private BillingResultListener listener;

	public PurchaseRequestCallback(final String productId, final BillingResultListener listener)
	{
		this.productId = productId;
		this.listener = listener;
	}

	@Override
	public final void onError(final Exception exception)
	{
		listener.onResult(productId, false);
	}

	@Override
	public final void onSuccess(final Object result)
	{
		listener.onResult(productId, true);
	}
}
