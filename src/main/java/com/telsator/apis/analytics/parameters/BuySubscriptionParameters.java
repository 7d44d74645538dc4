package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Used to create an {@link EventParameters} with the parameters for the
 * event of the same name.
 *
 */
public class BuySubscriptionParameters implements EventParameters {

	/**
	 * Values are stored as given, without checks. Mutable, so the same object can be changed after
	 * construction. toString prints null for a missing value.
	 */
	private String subscriptionKind;
	private String purchaseId;
	
	public BuySubscriptionParameters(String aSubscriptionKind, String aPurchaseId){
		this.subscriptionKind = aSubscriptionKind;
		this.purchaseId = aPurchaseId;
	}

	/**
	 * @return Subscription Id purchased
	 */
	public String getPurchaseId() {
		return this.purchaseId;
	}

	/**
	 * @return Name of the subscription kind
	 */
	public String getSubscriptionKind() {
		return this.subscriptionKind;
	}

	public void setPurchaseId(String purchaseId) {
		this.purchaseId = purchaseId;
	}

	public void setSubscriptionKind(String subscriptionKind) {
		this.subscriptionKind = subscriptionKind;
	}
	
	@Override
	public String toString(){
		return "BuySubscriptionParameters subscriptionKind: " + this.subscriptionKind
				+ " - purchaseId: " + this.purchaseId;
	}
}
