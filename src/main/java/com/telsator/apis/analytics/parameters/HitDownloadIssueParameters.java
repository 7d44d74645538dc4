package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Used to create an {@link EventParameters} with the parameters for the
 * event of the same name.
 *
 */
public class HitDownloadIssueParameters implements EventParameters {

	private String issueId;
	private String currencyCode;
	/**
	 * The price is a binary float: 4.99f is held as about 4.9899998, but toString prints 4.99.
	 * Nothing here checks the currency code or the sign.
	 */
	private float price;
	private String purchaseId;
	private boolean isSubscriber;
	
	public HitDownloadIssueParameters(String aIssueId, String aCurrencyCode, float aPrice, String aPurchaseId, boolean aIsSubscriber){
		this.issueId = aIssueId;
		this.currencyCode = aCurrencyCode;
		this.price = aPrice;
		this.purchaseId = aPurchaseId;
		this.isSubscriber = aIsSubscriber;
	}

	/**
	 * @return Currency code (like EUR)
	 */
	public String getCurrencyCode() {
		return this.currencyCode;
	}

	/**
	 * @return Issue id.
	 */
	public String getIssueId() {
		return this.issueId;
	}

	/**
	 * @return Total price.
	 */
	public float getPrice() {
		return this.price;
	}

	/**
	 * @return Id of the purchased product
	 */
	public String getPurchaseId() {
		return this.purchaseId;
	}

	/**
	 * @return True if it is for an existing subscriber
	 */
	public boolean isSubscriber() {
		return this.isSubscriber;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void setPurchaseId(String purchaseId) {
		this.purchaseId = purchaseId;
	}

	public void setSubscriber(boolean isSubscriber) {
		this.isSubscriber = isSubscriber;
	}
	
	@Override
	public String toString(){
		// A null issueId or purchaseId shows up as null in this log line.
		return "HitDownloadIssueParameters issueId: " + this.issueId
				+ " - currencyCode: " + this.currencyCode
				+ " - price: " + this.price
				+ " - purchaseId: " + this.purchaseId
				+ " - isSubscriber: " + this.isSubscriber;
	}
}
