package com.telsator.store;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telsator.issuecallbacks.IssueListener;
import com.telsator.log.CustomObjectsReader;

/**
 * Responsible for handling events from the store frontend application.
 * Store calls issued by the frontend as "ww://" urls are parsed and passed to the store handler,
 * which returns its results to the WebView through javascript callbacks.
 */
public class StoreWebViewClient extends WebViewClient {

    /**
     * Helper TAG for debugging
     */
    private static final String TAG = StoreWebViewClient.class.getSimpleName();
    /**
     * Responsible for handling store actions. Store calls intercepted by this client are passed
     * to it.
     */
    private IssueListener storeHandler;

    /**
     * Creates a view client responsible for managing web control actions as well as
     * intercepting store events and passing them to the storeHandler.
     *
     * @param storeHandler responsible for managing store functionality.
     */
    public StoreWebViewClient(IssueListener storeHandler) {
        this.storeHandler = storeHandler;
    }

    /**
     * Parses the url as a store call and dispatches it to the store handler.
     *
     * @param url - the call string
     * @return true if handled
     */
    private boolean handleCall(final String url) {

        boolean isWebFunction = false;
        StoreCall call = new StoreCall(url);
        // StoreCall leaves host as "" for urls it does not parse, which is how non-store urls are
        // told apart here.
        if (call.host.length() != 0) {
            isWebFunction = true;
            if (call.host.equals("configuration")) {
                if (call.action.equals("get")) {
                    CustomObjectsReader.logDebug(TAG, "store call = GetConfiguration");
                    storeHandler.getConfiguration(call);
                }
            } else if (call.host.equals("issues")) {
                if (call.action.equals("get")) {
                    // "issues/get" lists issues with no parameters and buys with exactly one (the
                    // issue id). More parameters are recognised but do nothing.
                    if (call.parameters.size() == 0) {
                        CustomObjectsReader.logDebug(TAG, "store call = GetIssues");
                        storeHandler.getIssues(call);
                    } else if (call.parameters.size() == 1) {
                        CustomObjectsReader.logDebug(TAG, "store call = BuyIssue");
                        storeHandler.buyIssue(call);
                    }
                }
            } else if (call.host.equals("settings")) {
                if (call.action.equals("get")) {
                    CustomObjectsReader.logDebug(TAG, "store call = GetStoreSettings");
                    storeHandler.getStoreSettings(call);
                }
            } else if (call.host.equals("subscriptions")) {
                if (call.action.equals("get")) {
                    CustomObjectsReader.logDebug(TAG, "store call = GetSubscriptionIssues");
                    storeHandler.getSubscriptionIssues(call);
                }
            } else if (call.host.equals("store")) {
                if (call.action.equals("logoff")) {
                    CustomObjectsReader.logDebug(TAG, "store call = LogOff");
                    storeHandler.logOff();
                } else if (call.action.equals("isloggedon")) {
                    CustomObjectsReader.logDebug(TAG, "store call = IsLoggedOn");
                    storeHandler.isLoggedOn(call);
                } else if (call.action.equals("hasconnection")) {
                    CustomObjectsReader.logDebug(TAG, "store call = HasConnection");
                    storeHandler.hasConnection(call);
                } else if (call.action.equals("back")) {
                    CustomObjectsReader.logDebug(TAG, "store call = BackToIssue");
                    storeHandler.backToIssue();
                }
            } else if (call.host.equals("library")) {
                if (call.action.equals("goto")) {
                    CustomObjectsReader.logDebug(TAG, "store call = GotoLibrary");
                    storeHandler.gotoLibrary();
                }
            } else if (call.host.equals("open")) {
                // No action check is made here; for "open" the action is the whole path, passed on
                // as the url to open.
                storeHandler.openURL(call);
            } else if (call.host.equals("analytics")) {
                CustomObjectsReader.logDebug(TAG, "store call = Analytics");
                storeHandler.analytics(call);
            } else {
                CustomObjectsReader.logDebug(TAG, "Unsupported call: " + call.host);
            }
        }
        return isWebFunction;
    }

    // -----------------------------------------------------------------
    // ----- STANDARD WEBVIEWCLIENT METHODS -----------------------------
    // -----------------------------------------------------------------

    /**
     * This is the event triggered by the browser when it needs a resource. This
     * allows the client to check if it's a store call and process it.
     * A store call takes the function name as the "host" of the hierarchical uri,
     * the action and parameters as path segments and the callback as query parameter.
     *
     * @param view - the view that is loading it
     * @param url  - the string url that the browser tries to load
     */
    @Override
    public void onLoadResource(WebView view, String url) {

        // Every resource the page loads is parsed too, so store calls are dispatched whether they
        // arrive as a resource load or a navigation.
        handleCall(url);
    }

    /**
     * Make sure the page gets the focus.
     */
    @Override
    public void onPageFinished(WebView view, String url) {

        view.requestFocus(View.FOCUS_DOWN);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        if (errorCode != ERROR_UNSUPPORTED_SCHEME || !failingUrl.startsWith("ww://")) {
            CustomObjectsReader.logDebug(TAG, "onReceivedError()#" + description);
        }
    }

    /**
     * Give application the chance to handle the urls itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        CustomObjectsReader.logDebug(TAG, "shouldOverrideUrlLoading url=[" + url + "]");
        // Returning true stops the WebView from loading a store call url itself.
        return handleCall(url);
    }
}
