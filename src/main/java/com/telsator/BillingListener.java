/*
 * Turns billing callbacks into user feedback and store updates through the StorePresenter that
 * owns it, reading its package-private fields (reader, issueStore, billing, webView, url). Most
 * callbacks either show a long toast, often naming the issue found by product id in the
 * presenter's issue collector, or write a debug log line. A started purchase marks the issue
 * purchased through the presenter, and a failed one deletes it. The subscription check records
 * billing support and then loads the store page, either the fallback or the configured URL, so the
 * presenter's WebView must already be attached.
 */
package com.telsator;

import android.widget.Toast;

import com.telsator.billing.BillingStateListener;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagsolution.R;
import com.telsator.issues.IssueManager;
import com.telsator.log.CustomObjectsReader;
import com.telsator.resources.ExternalResourceManager;

import java.util.Collection;

/**
 * Shows billing events to the user and updates the store accordingly.
 */
final class BillingListener implements BillingStateListener {

    // IMPLEMENTATION MEMBERS

    private StorePresenter presenter;

    // C'TOR

    BillingListener(StorePresenter store) {
    	// Never checked for null; every callback dereferences it.
    	presenter = store;
    }

    // HELPERS


    private void showMessage(int resource) {
    	Toast.makeText(presenter.reader.getContext(), resource, Toast.LENGTH_LONG).show();
    }

    private void showIssueMessage(int resource, Issue issue) {
    	// The issue name fills the first format argument of the string resource.
    	Toast.makeText(presenter.reader.getContext(), presenter.reader.getContext().getString(resource, issue.getName()), Toast.LENGTH_LONG).show();
    }

    private void showIssueMessageForId(int resource, String productId) {
    	Issue issue = ExternalResourceManager.findIssueByProductId(productId,
    			presenter.issueStore.getIssues());
    	// An unknown product id shows nothing and raises no error.
    	if (issue != null)
    		showIssueMessage(resource, issue);
    }

    // INTERFACE

    @Override
    public final void onPurchaseStarted(String productId) {

    	// Alert user this item was bought.
    	Collection<Issue> purchasable = presenter.issueStore.getIssues();
    	// This same collection goes to purchaseIssue, so the children of a parent issue are looked
    	// up among these issues.
    	Issue issue = ExternalResourceManager.findIssueByProductId(productId, purchasable);
    	if (issue != null) {
    		// The toast is shown before purchaseIssue saves the issue and starts or queues its
    		// download.
    		showIssueMessage(R.string.store_androidmarket_item_purchased, issue);
    		presenter.purchaseIssue(issue, purchasable);
    	}
    }

    @Override
    public final void onPurchaseFailed(String productId) {

    	// Alert user this item was refunded and remove it.
    	Issue issue = ExternalResourceManager.findIssueByProductId(productId,
    			presenter.issueStore.getIssues());
    	if (issue != null) {
    		showIssueMessage(R.string.store_androidmarket_item_refunded, issue);
    		// The issue is removed through IssueManager with the reader context; no refresh is
    		// triggered here.
    		IssueManager.deleteIssue(presenter.reader, issue);
    	}
    }

    @Override
    public final void onPurchaseCanceled(String productId) {
    	// Shows the same issue-named toast as above, and only when the product id matches an
    	// issue.
    	showIssueMessageForId(R.string.store_androidmarket_purchase_error, productId);
    }

    @Override
    public final void onProductRestored(String productId) {
        // Only logs the product id; there is no user-visible feedback or state change.
        CustomObjectsReader.logDebug(StorePresenter.tag, "User canceled the purchase of item '" + productId + "'."); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public final void onSkuDetailsRequested(String productId) {
        CustomObjectsReader.logDebug(StorePresenter.tag, "Item '" + productId + "' unavailable in the android market: "); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public final void onProductDetailsLoaded(String productId) {
    	showIssueMessageForId(R.string.store_androidmarket_purchase_canceled_by_server, productId);
    }

    @Override
    public final void onSubscriptionsChecked(boolean supported) {
        CustomObjectsReader.logDebug(StorePresenter.tag, "onBillingSupported"); //$NON-NLS-1$
        // isMarketSupported later returns this flag for the Google market.
        presenter.billingSupported = supported;
        // isSupported is called only when billing is supported and the purchase database reports
        // that it has been created.
        if (supported && presenter.purchaseStore.isCreated()) {
            presenter.billing.isSupported();
        }

        // Load the store once billing support is known.
		if (!presenter.loadFallback())
            presenter.webView.loadUrl(presenter.url);
    }

    @Override
    public final void onInventoryLoaded() {
        // These message-only callbacks show a fixed string with no issue name.
        showMessage(R.string.store_androidmarket_unavailable);
    }

    @Override
    public final void onConsumeStarted() {
        showMessage(R.string.store_androidmarket_restoring_transactions);
    }

    @Override
    public final void onConsumed(String productId) {
        CustomObjectsReader.logDebug(StorePresenter.tag, "Purchase of item '" + productId + "' submitted to the android market server."); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public final void onSetupFinished() {
        showMessage(R.string.store_androidmarket_verification_failed);
    }

    @Override
    public final void onDestroyed() {
        // Only a log line; billing is not disposed here.
        CustomObjectsReader.logDebug(StorePresenter.tag, "An error occurred while restoring transactions."); //$NON-NLS-1$
    }

    @Override
    public final void onServiceDisconnected() {
        // No state is changed, so billingSupported keeps its last value.
        showMessage(R.string.store_androidmarket_market_unavailable);
    }
}
