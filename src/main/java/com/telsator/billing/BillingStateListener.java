package com.telsator.billing;

/** Listener which is notified of in-app billing events */
public interface BillingStateListener
{
	/** Called after billing setup has finished (whether successful or not) */
	void onSetupFinished();

	/** Called after the inventory has been loaded */
	void onInventoryLoaded();

	/** Called after the details of a product have been loaded */
	void onProductDetailsLoaded(String productId);
	
	/** Called after the subscriptions have been checked */
	void onSubscriptionsChecked(boolean isSubscribed);
	
	/** Called after a product has been consumed */
	void onConsumed(String productId);
	
	/** Called when a product is restored. */
	void onProductRestored(String productId);

	/** Called after a purchase process has been started. */
	void onPurchaseStarted(String productId);
	
	/** Called after a purchase process has been canceled. */
	void onPurchaseCanceled(String productId);
	
	/** Called after a purchase process has failed. */
	void onPurchaseFailed(String productId);
	
	/** Called when consuming started. */
	void onConsumeStarted();

	/** Called after billing has been destroyed */
	void onDestroyed();
	
	/** Called after the details of a product have been requested */
	void onSkuDetailsRequested(String productId);

	/** Called after the billing service has been disconnected */
	void onServiceDisconnected();
}
