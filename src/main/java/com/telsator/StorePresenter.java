package com.telsator;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telsator.apis.analytics.parameters.HitDownloadIssueParameters;
import com.telsator.apis.analytics.parameters.HitVisitToStoreLandingPageParameters;
import com.telsator.billing.BillingManager;
import com.telsator.billing.google.GoogleBillingFactory;
import com.telsator.communication.CdsConnector;
import com.telsator.communication.Market;
import com.telsator.communication.rpc.RPCException;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.communication.rpc.jsonobjects.Issue.PurchaseState;
import com.telsator.database.IssueDatabase;
import com.telsator.digimagsolution.R;
import com.telsator.downloads.IssueCallback;
import com.telsator.downloads.queue.IssueDownloadManager;
import com.telsator.events.IssueDownloadListener;
import com.telsator.events.StatusListener;
import com.telsator.issuecallbacks.DownloadController;
import com.telsator.issuecollector.IssueCollector;
import com.telsator.log.CustomObjectsReader;
import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.billing.store.StoreJsonBuilder;
import com.telsator.resources.ExternalResourceManager;
import com.telsator.store.StoreCallHandler;
import com.telsator.store.StoreWebViewClient;
import com.telsator.toolbar.ButtonPredicate;
import com.telsator.toolbar.ToolbarAction;
import com.telsator.toolbar.ToolbarBase;
import com.telsator.toolbar.ToolbarTab;
import com.telsator.util.DisplayUtils;
import com.telsator.webview.DialogChromeClient;

import java.util.Collection;

/**
 * Drives the store WebView, billing and issue events for StoreFragment. Its package-private fields
 * are read by BillingListener and IssueListener.
 */
public class StorePresenter implements IssueCallback, ButtonPredicate {

	// CLASS LOGGING

	static final String tag = StorePresenter.class.getSimpleName();

	// STATIC SETTINGS

	/** The store url for loading a local HTML/JS application */
	static final String defaultStoreUrl = "file:///android_asset/htmlstore/index-android.html"; //$NON-NLS-1$ 

	// MEMBERS OF THE PRESENTER

	/* callbacks into the store page */
	com.telsator.issuecallbacks.IssueListener viewCallbacks = null;

	/* the actual presentation widget to project our browser views on */
	WebView webView;

	// REFERENCES WITHIN THE PRESENTER

	/* host activity that shows the store */
	private DownloadController host = null;
	ReaderContext reader;
	private CdsConnector communication;
	IssueCollector issueStore;
	IssueDatabase purchaseStore;
	private ToolbarBase toolBar;
	/**
	 * Set once in the constructor; an empty store setting selects the bundled asset page.
	 */
	String url;

	/**
	 * Creates the presenter: reads the store settings, creates the listeners
	 * for connection and issue events, sets up billing and applies the
	 * orientation lock.
	 */
	public StorePresenter(DownloadController host, ReaderContext reader, ToolbarBase toolbar) {

		// FOR READER USE

		this.host = host;
		this.reader = reader;
		this.communication = reader.getCdsConnector();
		this.issueStore = reader.getIssueCollector();
		this.purchaseStore = reader.getIssueDatabase();
		this.toolBar = toolbar;

		// STORE OPTIONS

		reader.getSettings();
		String storeUrl = SettingsPageView.getString(Setting.STORE_HTML_STORE_URL);
		this.url = (storeUrl.equals("")) ? defaultStoreUrl : storeUrl;			

		// MARKET COMPONENTS

		this.connectionListener = new StoreConnectionListener(this);
		// The listeners are created here but only registered in loadStore.
		this.issueListener = new IssueListener(this);
		if (billing == null) {
			billing = GoogleBillingFactory.create(reader.getContext());
			billingListener = new BillingListener(this);
			// Billing results go to BillingListener; its onSubscriptionsChecked sets
			// billingSupported and loads the store page.
			billing.setListener(billingListener);
			billing.setGoogleListener(new StoreJsonBuilder(this.communication, this.reader));
		}	
		// Prepare billing while its support is not confirmed yet.
		if (!billingSupported)
			billing.isReady();

		// ORIENTATION

		reader.getSettings();
		// The orientation lock comes from the settings and is applied with the reader context.
		DisplayUtils.setOrientation(
				SettingsPageView.getString(Setting.NAVIGATION_ORIENTATION_LOCK),
				reader.getContext());
	}

	/**
	 * Loads the fallback URL as specified in the <code>SettingsPageView</code> when the store URL is
	 * a remote http(s) address and no network is available.
	 *
	 * @return true if fallback was loaded
	 */
	final boolean loadFallback() {

		String uri = url;
		boolean fallbackPossible = false;

		// Only a remote store URL can need a fallback.
		boolean remoteStore = !uri.startsWith("file://") &&  //$NON-NLS-1$
		(uri.startsWith("http://") ||  //$NON-NLS-1$
		uri.startsWith("https://"));  //$NON-NLS-1$

		// Fall back only when no network is available.
		if (remoteStore && !IssueCollector.isNetworkAvailable(reader.getContext())) {

			// Read the fallback URL.
			reader.getSettings();
			// An empty fallback setting returns false, and the caller then loads the regular url.
			String fallbackURI = SettingsPageView.getString(Setting.STORE_HTML_STORE_FALLBACK_URL);
			CustomObjectsReader.logDebug(tag, "fallbackURI = [" + fallbackURI + "]"); //$NON-NLS-1$ 

			// When set, load the fallback URL.
			fallbackPossible = !fallbackURI.isEmpty();
			if (fallbackPossible)
				webView.loadUrl(fallbackURI);
		}

		// No fallback, no changes.
		return fallbackPossible;
	}

	/**
	 * Loads the fallback URL if needed, otherwise the store url. Sets the event listeners for the store.
	 */
	public final void loadStore() {
		// webView is set by attachWebView, which must run first.
		if (!loadFallback())
			webView.loadUrl(url);

		// Listen to store toolbar events.
		toolBar.setMenuListener(this);

		// Listen to client events.
		registerListeners(false);

		// Track with analytics.
		reader.getAnalytics().fireHitVisitToStoreLandingPage(
				new HitVisitToStoreLandingPageParameters());
	}

	/**
	 * Notifies the store callbacks when the screen orientation is switched.
	 *
	 * @param orientation the new screen orientation that is detected
	 */
	public final void onOrientationChanged(int orientation) {
		CustomObjectsReader.logDebug(tag, "onOrientationChanged orientation = " + orientation); 
		// Landscape is sent as 90 and portrait as 0; any other orientation value sends nothing.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			viewCallbacks.setOrientationManual(90);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			viewCallbacks.setOrientationManual(0);
		}
	}

	/**
	 * Passes the menu to the toolbar and reads the toolbar settings.
	 * @param menu the options menu, or null
	 */
	public final void setupMenu(Menu menu) {

		// Set the menu for further manipulation.
		toolBar.setMenu(menu);

		// Read the toolbar settings.
		reader.getSettings();
		SettingsPageView.getStringList(Setting.NAVIGATION_TOOLBARITEMS);
		reader.getSettings();
		SettingsPageView.getInt(Setting.NAVIGATION_MAX_TOOLBARITEMS);
	}

	/**
	 * Finds the WebView in the layout and configures it: JavaScript, plugins, zoom and DOM storage
	 * are enabled, and the chrome and web view clients are set.
	 *
	 * @param parent layout containing the store WebView
	 */
	public final void attachWebView(FrameLayout parent) {
		// Get the WebView component from the layout.
		webView = (WebView) parent.findViewById(R.id.store_content);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Allow JavaScript.
		webView.getSettings().setJavaScriptEnabled(true);

		// Allow plugins.
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		// Do not allow to open multiple windows -disables <A HREF="_blank/_tab/_parent" synonyms>.
		webView.getSettings().setSupportMultipleWindows(false);

		// Allow JavaScript to open a new tab by itself.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// Allowing zoom.
		webView.getSettings().setSupportZoom(true);

		// Let the HTML load the information it wants to display.
		webView.getSettings().setUseWideViewPort(true);
		// With a wide viewport and overview mode, the page starts zoomed out to fit its width.
		webView.getSettings().setLoadWithOverviewMode(true);

		// Enable DOM storage and set its database path.
		webView.getSettings().setDomStorageEnabled(true);
		// DOM storage is kept in the reader's local storage directory.
		webView.getSettings().setDatabasePath(FlipViewer.localStorageDirectory(this.reader.getContext()));

		// Create the handler for callbacks from the store page.
		if (viewCallbacks == null)
			viewCallbacks = new StoreCallHandler(this, this.reader, this.webView);

		// Set client to handle alert() calls from javascript within webview.
		webView.setWebChromeClient(new DialogChromeClient(this.reader.getContext()));

		// Handle page loading with the store callbacks.
		webView.setWebViewClient(new StoreWebViewClient(viewCallbacks));
	}

	// DOWNLOADABLE ISSUES

	@Override
	public final void onIssuesFailed(RPCException e) {
		// RPC errors are passed to the store page instead of being shown natively.
		viewCallbacks.onError(e);
	}	

	/**
	 * Only issues listing the Google market are handed to billing; others are ignored.
	 */
	public final void onMarketIssue(Issue issue) {
		if (issue.getMarkets().contains(Market.GOOGLE_MARKET)) {
			// Hand the product over to the Google billing.
			String signedData = "";
			billing.verifySignature(issue.getProductId(), signedData);
		}
	}

	/**
	 * The purchase state is set before saving, so the stored record is already PURCHASED.
	 */
	public final void purchaseIssue(Issue issue, Collection<Issue> issues) {

		// Mark as purchased.
		issue.setPurchaseState(PurchaseState.PURCHASED);

		// Store the purchased issue.
		purchaseStore.saveIssue(issue);

		// Report to analytics tracking.
		boolean sub = (issue.getType() == 2) || (issue.getType() == 3);
		// Issue types 2 and 3 are reported to analytics as subscriptions.
		reader.getAnalytics().fireHitDownloadIssue(new HitDownloadIssueParameters(issue.getProductId(), null, 0.0F, null, sub));

		// Add to downloads when purchase completes.
		if (issue.isParent()) {
			// A parent issue is not downloaded itself; its children, found in the given
			// collection, are marked purchased instead.
			Collection<Issue> bundles = ExternalResourceManager.findChildIssues(issue.getId(), issues);
			CustomObjectsReader.logDebug(tag, "before setIssuesPurchased()");
			issueStore.markPurchased(bundles);
			CustomObjectsReader.logDebug(tag, "after setIssuesPurchased()");
		} else {
			IssueDownloadManager queue = reader.getIssueDownloadManager();
			queue.startDownload(issue);
			queue.queueDownload(issue);
		}

		// Make sure the toolbar is updated in accordance with an active download.
		showLibrary();
	}

	@Override
	public final void onIssuesReceived(Collection<Issue> issues) {
		viewCallbacks.onIssuesLoaded(issues);
	}

	// LISTENER

	private StatusListener connectionListener;
	private IssueDownloadListener issueListener;

	/**
	 * Add our handlers for store events.
	 */
	public final void registerListeners(boolean onlyOpen) {
		// With onlyOpen true nothing is registered. loadStore passes false on every resume, and
		// onPause removes the listeners again with the same flag.
		if (!onlyOpen) {
			reader.getEventBus().addStatusListener(connectionListener);
			reader.getEventBus().addIssueDownloadListener(issueListener);
			issueStore.addListener(this);
		}
	}

	// MARKETS (as opposed to store)

	boolean billingSupported = false;
	/**
	 * Only the Google market can be supported, using the flag set by onSubscriptionsChecked; every
	 * other market gives false.
	 */
	public final boolean isMarketSupported(Market market) {
		switch(market) {
		case GOOGLE_MARKET:
			return billingSupported;
		}
		return false;
	}

	// BILLING

	BillingManager billing;
	private BillingListener billingListener;

	// BUTTON PREDICATE

	@Override
	public final boolean onActionSelected(ToolbarAction button) {
		switch(button) {
		case MYACCOUNT:
			return false;
		}
		return false;
	}

	// STATE

	/**
	 * Stops listening to store events while the fragment is paused.
	 */
	public final void onPause() {
		unregisterListeners(false);
	}

	// DOWNLOADS DATABASE

	@Override
	public final void onSubscriptionIssuesFailed(RPCException e) {
		viewCallbacks.onError(e);
	}

	@Override
	public final void onIssuesChanged(Collection<Issue> issues) {
		// Any change in the collector reloads the whole store page.
		webView.reload();
	}

	/**
	 * Removes our handlers for store events.
	 */
	public final void unregisterListeners(boolean onlyClose) {
		// Must mirror registerListeners, removing the same three listeners for the same flag.
		if (!onlyClose) {
			reader.getEventBus().removeStatusListener(connectionListener);
			reader.getEventBus().removeIssueDownloadListener(issueListener);
			issueStore.removeListener(this);
		}
	}

	// TOOLBAR

	public final void destroy() {
		CustomObjectsReader.logDebug(tag, "onDestroy");
		// Billing is disposed before its listener is cleared. Afterwards billing is null, so code
		// that calls billing on this presenter must not run.
		billing.dispose();
		billing.setListener(null);
		billing = null; 
		toolBar.removeMenuGroup(257);
	}

	/**
	 * Selects the library tab of the toolbar.
	 */
	public final void showLibrary() {
		host.showLibrary();
	}

	/**
	 * Selects the reader tab of the toolbar when the reader holds an issue.
	 */
	public final void showReader() {
		// Nothing is selected when the host holds no reader issue.
		if (host.hasReaderIssue()) {
			((ToolbarBase)host.getToolBarInterface()).selectTab(ToolbarTab.READER);
		}
	}

	/**
	 * Clears the toolbar menu.
	 */
	public final void clearToolbar() {
		toolBar.clearMenu();
	}
}
