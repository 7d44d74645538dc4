/*
 * Jackson bean for one issue in RPC replies, plus client-side state that JSON never carries: a
 * download state and a purchase state, whose accessors are JsonIgnore. Setting either state to a
 * different value notifies the EventBus if one is attached, and getIssueState folds the two states
 * into one status string. The payment type and the store list are converted as they are read in.
 * setPaymentType maps names to the numeric type that GetSubscriptionIssuesResponse sorts on, and
 * setStores keeps only the stores that Market recognises.
 */
package com.telsator.communication.rpc.jsonobjects;

import com.telsator.communication.Market;
import com.telsator.events.EventBus;
import com.telsator.log.CustomObjectsReader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class Issue {

	public enum DownloadState {
		  NONE
		, DOWNLOAD_STARTING
		, DOWNLOAD_HALTED
		, DOWNLOADING
		, INSTALLING
		, INSTALL_HALTED
		, INSTALLED
	}

	public enum PurchaseState {
		  NOT_PURCHASED
		, PURCHASED
	}

	private String magazineUrl;
	private int id;
	private String name;
	/**
	 * -1 marks a size that has not been set; a reply with totalSize overwrites it.
	 */
	private long totalSize = -1;
	private int publishDate;
	private List<Market> markets;
	private int uploadDate;
	private String minApplicationVersion;
	private String checkStore;
	private List<CustomAttributes> custom;
	private String productId;
	private String iat;
	private boolean parent;
	private int parentId;
	private boolean progressive;
	private int childOrder;

	/**
	 * Stays null until setEventPublisher is called, and until then state changes are stored
	 * without any notification.
	 */
	private EventBus eventPublisher = null;

	// 0 = paid, 1 = free, 2 = subscription, 3 = subscription only
	private int type;
	private int purchaseDate;
	
	/**
	 * Both states start at their first constant, so a freshly parsed issue reports "notPurchased"
	 * from getIssueState.
	 */
	private DownloadState downloadState = DownloadState.NONE;
	private PurchaseState purchaseState = PurchaseState.NOT_PURCHASED;
	
	public Issue(){
		// Starting with an empty list lets findCustomAttribute run on an issue whose reply had no
		// custom entries.
		custom = new ArrayList<CustomAttributes>();
	}
	
	@JsonIgnore
	public final String findCustomAttribute(String name){
		String value = null;
		
		// Scans in list order and stops at the first entry whose name equals the argument, so with
		// duplicate names the earliest value wins; null comes back when nothing matches.
		for (int i=0; i<custom.size(); i++){
			if (custom.get(i).getName().equals(name)){
				value = custom.get(i).getValue();
				break;
			}
		}
		
		return value;
	}
	
	
	/**
	 * @return the magazineUrl
	 */
	public String getMagazineUrl() {
		return magazineUrl;
	}
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the totalSize
	 */
	public long getTotalSize() {
		
		return totalSize;
	}	
	/**
	 * @return the publishDate
	 */
	public int getPublishDate() {
		return publishDate;
	}
	
	/**
	 * Returns the stores that the Issue can download from.
	 * @return the stores
	 */
	@JsonIgnore
	public List<Market> getMarkets() {
		// Null until setStores has run, since the constructor leaves it unset; being JsonIgnore,
		// it is not written back out.
		return markets;
	}
	/**
	 * @return the uploadDate
	 */
	public int getUploadDate() {
		return uploadDate;
	}
	
	@JsonIgnore
	public DownloadState getDownloadState(){
		return downloadState;
	}

	
	/**
	 * @return the purchaseDate
	 */
	public int getPurchaseDate() {
		return purchaseDate;
	}
	
	public List<CustomAttributes> getCustom() {
		return custom;
	}
	
	@JsonDeserialize(contentAs=CustomAttributes.class, as=ArrayList.class)
	public void setCustom(List<CustomAttributes> custom) {
		this.custom = custom;
	}
	
	/**
	 * @param magazineUrl the magazineUrl to set
	 */
	public void setMagazineUrl(String magazineUrl) {
		this.magazineUrl = magazineUrl;
	}
	
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * @param totalSize the totalSize to set
	 */
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}	
	/**
	 * @param publishDate the publishDate to set
	 */
	public void setPublishDate(int publishDate) {
		this.publishDate = publishDate;
	}
	
	/**
	 * Sets the stores on which the Issue can download 
	 * the associated product
	 */
	@JsonDeserialize(contentAs=String.class, as=ArrayList.class)
	public void setStores(List<String> stores){
		// The list is rebuilt on every call, not appended to; names that Market.fromStoreName
		// cannot resolve are logged and dropped, so two names of which one is unknown leave one
		// market.
		markets = new ArrayList<Market>();	
		for (String storeName: stores){
			Market store = Market.fromStoreName(storeName);
			if (store != null){
				markets.add(store);
			} else {
				CustomObjectsReader.logDebug(Issue.class.getSimpleName(), "Market not supported: " + storeName + " for " + this.toString());
			}
		}
	}
	
	/**
	 * @param uploadDate the uploadDate to set
	 */
	public void setUploadDate(int uploadDate) {
		this.uploadDate = uploadDate;
	}

	@JsonIgnore
	public void setDownloadState(DownloadState downloadState){
		// Setting the state it already has does nothing, so listeners hear only real changes.
		if (this.downloadState != downloadState){
			this.downloadState = downloadState;
			if (eventPublisher != null) eventPublisher.notifyDownloadStateChanged(this);
		}
	}
	
	/**
	 * @param purchaseDate the purchaseDate to set
	 */
	public void setPurchaseDate(int purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	/**
	 * @return the paymentType
	 */
	public String getPaymentType() {
		String strPaymentType;
		
		// Types 0 and 2 both read as "Paid", as does any unlisted number; type 3 reads as
		// "Subscription".
		switch (this.type){
		case 1:
			strPaymentType = "Free";
			break;
		case 3:
			strPaymentType = "Subscription";
			break;
		default:
			strPaymentType = "Paid";
			break;			
		}
		
		return strPaymentType;
	}
	
	/**
	 * @param strPaymentType the paymentType to set
	 */
	public void setPaymentType(String strPaymentType) {
		
		// Both "iTunes" and "Paid" map to 0, so the name read back is "Paid"; an unlisted name, or
		// null, leaves type unchanged. No name gives type 2, which only setType can set.
		if ("iTunes".equals(strPaymentType)){
			this.type = 0;
		} else if ("Free".equals(strPaymentType)){
			this.type = 1;
		} else if ("Paid".equals(strPaymentType)){
			this.type = 0;
		} else if ("Subscription".equals(strPaymentType)){
			this.type = 3;
		}
	}
	
	@JsonIgnore
	public PurchaseState getPurchaseState() {
		return purchaseState;
	}
	
	@JsonIgnore
	public void setPurchaseState(PurchaseState purchaseState) {
		// If the purchase state has changed, notify the eventPublisher
		if (this.purchaseState != purchaseState){
			this.purchaseState = purchaseState;
			if (eventPublisher != null) eventPublisher.notifyPurchaseStateChanged(this);
		}
	}
	
	@JsonIgnore
	public void setEventPublisher(EventBus eventPublisher){
		this.eventPublisher = eventPublisher;
	}


	/**
	 * @return the issueState
	 */
	public String getIssueState() {
		// Purchase state is checked first, so an unpurchased issue is "notPurchased" whatever its
		// download state. A purchased issue maps halted downloads and installs back to
		// "purchased", and groups starting, downloading and installing as "downloading".
		String issueState = "";
		
		if (purchaseState == PurchaseState.NOT_PURCHASED){
			issueState = "notPurchased";
		} else {
			switch (downloadState){
			case NONE:
				issueState = "purchased";
				break;
			case DOWNLOAD_STARTING:
				issueState = "downloading";
				break;
			case DOWNLOAD_HALTED:
				issueState = "purchased";
				break;
			case DOWNLOADING:
				issueState = "downloading";
				break;
			case INSTALLING:
				issueState = "downloading";
				break;
			case INSTALL_HALTED:
				issueState = "purchased";
				break;
			case INSTALLED:
				issueState = "installed";
				break;
			default:
				// Each current DownloadState constant has its own case, so this fires only if a
				// constant is added without one.
				throw new UnsupportedOperationException("Unknown download state.");
			}
		}
		
		return issueState;
	}
	
	/**
	 * @return the productId
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * @param productId the productId to set
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	/**
	 * @return the minApplicationVersion
	 */
	public String getMinApplicationVersion() {
		return minApplicationVersion;
	}

	/**
	 * @param minApplicationVersion the minApplicationVersion to set
	 */
	public void setMinApplicationVersion(String minApplicationVersion) {
		this.minApplicationVersion = minApplicationVersion;
	}
	
	/**
	 * @return the checkStore
	 */
	public String getCheckStore() {
		return checkStore;
	}

	/**
	 * @param checkStore the checkStore to set
	 */
	public void setCheckStore(String checkStore) {
		this.checkStore = checkStore;
	}

	@JsonIgnore
	public String getDownloadFileName(){
		
		String strFile = "";
		try {
			// Keeps the text after the last slash of the URL's file part, query included: a file
			// part of "/issues/7/mag.zip?v=2" gives "mag.zip?v=2". A malformed URL gives an empty
			// string.
			URL issue = new URL(magazineUrl);
			strFile = issue.getFile();
			strFile = strFile.substring(strFile.lastIndexOf('/') + 1);			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return strFile;
	}

	/**
	 * @return the iat
	 */
	public String getIat() {
		return iat;
	}

	/**
	 * @param iat the iat to set
	 */
	public void setIat(String iat) {
		this.iat = iat;
	}

	
	public boolean isParent() {
		return parent;
	}

	public int getParentId() {
		return parentId;
	}

	@JsonIgnore
	public boolean isChild(){
		// A parentId of 0, which is the default, or any negative value means the issue has no
		// parent.
		return (parentId > 0);
	}

	public int getChildOrder() {
		return childOrder;
	}

	public boolean isProgressive(){
		return progressive;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setChildOrder(int childOrder) {
		this.childOrder = childOrder;
	}

	/**
	 * Jackson takes the property name from the text after "set", so this fills parent from a JSON
	 * key "isParent", while the isParent getter writes it out as "parent".
	 */
	public void setisParent(boolean parent){
		this.parent = parent;
	}

	public void setisProgressive(boolean progressive){
		this.progressive = progressive;
	}

	@JsonIgnore
	public void setType(int type){
		this.type = type;
	}

	@JsonIgnore
	public int getType(){
		return type;
	}

	@Override
	@JsonIgnore
	public String toString(){
		String strType = "Unknown";
		// Types outside 0 to 3 print as "Unknown"; the hash code in the output tells apart
		// separate instances of the same issue.
		switch (getType()){
		case 1:
			strType = "Free";
			break;
		case 0:
			strType = "Paid";
			break;
		case 2:
			strType = "Subscription";
			break;
		case 3:
			strType = "SubscriptionOnly";
			break;
			
		}
		
		return "issue #" + getId() + ", name = [" + name + "], purchaseState = [" + purchaseState + "], downloadState = [" + downloadState + "], type = [" + strType + "], isParent = [" + (isParent() ? "true" : "false") + "], hash = [" + this.hashCode() + "]";
	}


}
