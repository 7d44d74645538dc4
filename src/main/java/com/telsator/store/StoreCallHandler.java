/*
 * Serves the store web page's requests and answers them by loading javascript URLs into the
 * WebView that call the function named in each request with a JSON argument. Simple queries such
 * as settings, login state and connectivity are answered at once from the reader context, while
 * configuration goes through an asynchronous RPC whose callback replies. Issue and subscription
 * lists are asynchronous too: the callback name is kept in a pending field, the issue collector is
 * told to load, and onIssuesLoaded or onError later replies and clears it. Subscription loading
 * unregisters the presenter's listeners until the reply is sent.
 */
package com.telsator.store;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.telsator.StorePresenter;
import com.telsator.billing.store.StoreJsonBuilder;
import com.telsator.communication.CdsConnector;
import com.telsator.communication.Market;
import com.telsator.communication.rpc.GetIssuesResponse;
import com.telsator.communication.rpc.GetSubscriptionIssuesResponse;
import com.telsator.communication.rpc.RPCException;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.apis.analytics.parameters.HitExistingSubscriberParameters;
import com.telsator.apis.analytics.parameters.HitVisitFreePreviewPageParameters;
import com.telsator.issuecallbacks.IssueListener;
import com.telsator.issuecollector.IssueCollector;
import com.telsator.issues.IssueManager;
import com.telsator.log.CustomObjectsReader;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.resources.ExternalResourceManager;
import com.telsator.subscription.SubscriptionManager;
import com.telsator.util.SdkVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for handling calls from the js store and sending the results back.
 */
public class StoreCallHandler implements IssueListener {

    /**
     * Helper TAG for debugging.
     */
    static final String TAG = StoreCallHandler.class.getSimpleName();

    /**
     * Callback for Store Service for requests performed in 'getIssues' store event.
     */
    private String pendingIssuesCallback = null;
    /**
     * Callback for Store Service for requests performed in 'getSubscriptionIssues' store event.
     */
    private String pendingSubscriptionCallback = null;

    /**
     * Controller responsible for managing issues.
     */
    private StorePresenter issueController;

    /**
     * Reader context providing the services and the android context.
     */
    private ReaderContext readerContext;

    /**
     * Store service for retrieving configuration.
     */
    private CdsConnector storeService;

    /**
     * View containing the frontend store application.
     */
    private WebView webView;

    /**
     * Collector loading and providing the issue list.
     */
    private IssueCollector issueCollector;

    /**
     * Creates the store call handler, responsible for managing calls from the frontend store and
     * back.
     *
     * @param issueController controller managing issues.
     * @param readerContext   reader context containing downloading and communication methods.
     * @param webView         WebView containing the store frontend.
     */
    public StoreCallHandler(final StorePresenter issueController, final ReaderContext readerContext,
            final WebView webView) {

        this.issueController = issueController;
        this.readerContext = readerContext;
        // Connector and collector are fetched once here, so later changes to what the reader
        // context returns are not seen by this handler.
        this.storeService = this.readerContext.getCdsConnector();
        this.webView = webView;
        this.issueCollector = this.readerContext.getIssueCollector();
    }

    /**
     * Performs a javacript call.
     *
     * @param function name of the function
     * @param argument argument passed to the function
     */
    void callJavascript(String function, String argument) {

        // For function cb and argument {"a":1} this builds javascript:(function(){ cb({"a":1});
        // })(); an empty argument produces cb() with no value.
        String call = String.format("javascript:(function(){ %s(%s); })();", function, argument);
        CustomObjectsReader.logDebug(TAG, "call:" + call);
        // With no WebView the call is only logged and the page receives nothing.
        if (webView != null) {
            webView.loadUrl(call);
        }
    }

    /**
     * Converts the argument to string and performs a js call.
     *
     * @param function name of the js function.
     * @param argument argument passed - JSON.
     */
    private void callJavascript(String function, JSONObject argument) {

        callJavascript(function, argument.toString());
    }

    /**
     * Passes the subscription issues of the list to the pending subscription callback.
     *
     * @param issues list of issues.
     */
    private void sendSubscriptionIssues(final Collection<Issue> issues) {

        // Restores the listeners that getSubscriptionIssues unregistered before starting the load.
        issueController.registerListeners(true);
        // wrap issues
        List<Issue> subscriptionIssues = new ArrayList<Issue>();
        for (Issue issue : issues) {
            // Only type 2 issues go into the subscription answer, even though the full collection
            // is passed in.
            if (issue.getType() == 2) {
                subscriptionIssues.add(issue);
            }
        }

        final String jsonResponse = GetSubscriptionIssuesResponse.subscriptionJson(subscriptionIssues);
        callJavascript(pendingSubscriptionCallback, jsonResponse);
    }

    // -----------------------------------------------------------------
    // ----- IssueListener EVENT METHODS ---------------------------
    // -----------------------------------------------------------------

    @Override
    public final void logOff() {

        CustomObjectsReader.logDebug(TAG, "logOff");
        readerContext.getSubscriptionManager().logOff();
    }

    @Override
    public final void setOrientationManual(final int orientation) {

        CustomObjectsReader.logDebug(TAG, "setOrientationManual event");
        callJavascript("setOrientationManual", String.valueOf(orientation));
    }

    @Override
    public final void onError(final RPCException exception) {

        // Subscription errors are answered first; one error can answer both pending callbacks, and
        // each is cleared so a later event does not reply twice.
        if (pendingSubscriptionCallback != null) {
            issueController.registerListeners(true);
            // For error codes 4010 and 4011 the stored credentials, email and password are wiped,
            // so the next subscription request without parameters takes the empty-response path.
            if (exception.getCode() == 4011
                    || exception.getCode() == 4010) {
                readerContext.getSubscriptionManager().clearCredentials();
                readerContext.getSubscriptionManager().setEmail("");
                readerContext.getSubscriptionManager().setPassword("");
            }
            final String jsonResponse = GetSubscriptionIssuesResponse.errorJson(exception);
            callJavascript(pendingSubscriptionCallback, jsonResponse);
            pendingSubscriptionCallback = null;
        }

        if (pendingIssuesCallback != null) {
            CustomObjectsReader.logDebug(TAG, "Error occurred while retreiving issues list from server: "
                    + exception.toString());
            final String jsonResponse = GetIssuesResponse.errorJson(exception);
            callJavascript(pendingIssuesCallback, jsonResponse);
            pendingIssuesCallback = null;
        }
    }

    @Override
    public final void onIssueUpdated(final Issue issue) {

        // Child issues are never pushed to the page, and nothing is sent when the builder returns
        // null.
        if (!issue.isChild()) {
            JSONObject json = StoreJsonBuilder.buildIssueJson(issue);
            if (json != null) {
                CustomObjectsReader.logDebug(TAG, "jsonResponse: " + json.toString());
                callJavascript("issueUpdated", json);
            }
        }
    }

    @Override
    public final void getStoreSettings(final StoreCall call) {

        CustomObjectsReader.logDebug(TAG, "getStoreSettings");
        final JSONObject jsonResponse = StoreJsonBuilder.buildSettingsJson(readerContext);
        if (jsonResponse != null) {
            CustomObjectsReader.logDebug(TAG, "jsonResponse: " + jsonResponse.toString());
            callJavascript(call.callback, jsonResponse);
        }
    }

    @Override
    public final void connectionStateChanged(String message) {

        // The message NONE is mapped to a null type, the same value hasConnection passes when
        // there is no active network.
        final String type = message.equals("NONE") ? null : message;
        final JSONObject jsonResponse = StoreJsonBuilder.buildConnectionJson(readerContext, type);
        if (jsonResponse != null) {
            CustomObjectsReader.logDebug(TAG, "connectionStateChanged event");
            CustomObjectsReader.logDebug(TAG, "jsonResponse: " + jsonResponse.toString());
            callJavascript("connectionStateChanged", jsonResponse);
        }
    }

    @Override
    public final void onIssuesLoaded(final Collection<Issue> issues) {

        boolean anySupported;
        // Loaded issues are filtered and sent only when a getIssues request is waiting; otherwise
        // this branch is skipped.
        if (pendingIssuesCallback != null) {
            List<Issue> list = new ArrayList<Issue>();
            // adjust issues to skip
            for (final Issue issue : issues) {
                // Child issues and type 3 issues are left out; types 0 and 2 need at least one
                // supported market, and any other type is listed as is. For example, a type 0
                // issue whose markets are null or all unsupported is dropped.
                if (!issue.isChild()) {
                    if (issue.getType() != 3) {
                        // these types are only listed when one of their markets is supported
                        if (issue.getType() == 0 || issue.getType() == 2) {
                            // Reset for each issue so a supported market found for one issue does
                            // not carry over to the next.
                            anySupported = false;
                            List<Market> markets = issue.getMarkets();
                            if (markets != null) {
                                for (Market market : markets) {
                                    if (issueController.isMarketSupported(market)) {
                                        anySupported = true;
                                        break;
                                    }
                                }
                            }
                            if (anySupported) {
                                list.add(issue);
                            }
                        } else {
                            list.add(issue);
                        }
                    }
                }
            }
            // sort issues
            IssueManager.sortIssues(list);
            // wrap issues
            final String jsonResponse = GetIssuesResponse.issuesJson(list);
            callJavascript(pendingIssuesCallback, jsonResponse);
            pendingIssuesCallback = null;
        }

        // A waiting subscription request is answered from the same collection, so one load can
        // serve both pending callbacks.
        if (pendingSubscriptionCallback != null) {
            sendSubscriptionIssues(issues);
            pendingSubscriptionCallback = null;
        }
    }

    @Override
    public final void backToIssue() {

        CustomObjectsReader.logDebug(TAG, "backToIssue");
        // The reader is shown only on devices older than Honeycomb; on later versions this call
        // does nothing beyond logging.
        if (!SdkVersion.getHoneycombOrLater()) {
            issueController.showReader();
        }
    }

    @Override
    public final void hasConnection(final StoreCall call) {

        CustomObjectsReader.logDebug(TAG, "hasConnection");
        final ConnectivityManager manager = (ConnectivityManager)readerContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and the connection type is
        // then passed as null.
        NetworkInfo info = manager.getActiveNetworkInfo();
        JSONObject json = StoreJsonBuilder.buildConnectionJson(readerContext, info != null ? info.getTypeName() : null);
        if (json != null) {
            CustomObjectsReader.logDebug(TAG, "jsonResponse: " + json.toString());
            callJavascript(call.callback, json);
        }
    }

    @Override
    public final void gotoLibrary() {

        CustomObjectsReader.logDebug(TAG, "gotoLibrary");
        issueController.showLibrary();
    }

    @Override
    public final void isLoggedOn(final StoreCall call) {

        CustomObjectsReader.logDebug(TAG, "isLoggedOn");
        final JSONObject json = StoreJsonBuilder.buildLoginJson(readerContext.getSubscriptionManager());
        if (json != null) {
            CustomObjectsReader.logDebug(TAG, "jsonResponse: " + json.toString());
            callJavascript(call.callback, json);
        }
    }

    @Override
    public final void getConfiguration(final StoreCall call) {

        CustomObjectsReader.logDebug(TAG, "getConfiguration");
        // The answer is sent later by ConfigurationCallback, which calls back into callJavascript
        // with this request's callback name.
        storeService.getConfiguration(new ConfigurationCallback(this, call));
    }

    @Override
    public final void getIssues(final StoreCall call) {

        CustomObjectsReader.logDebug(TAG, "getIssues");
        // Only one issues callback is kept; a second getIssues before the load finishes overwrites
        // the first, which then gets no reply.
        pendingIssuesCallback = call.callback;
        // The reply comes from onIssuesLoaded or onError once the collector reports back.
        issueCollector.load(true);
    }

    @Override
    public final void buyIssue(final StoreCall call) {

        CustomObjectsReader.logDebug(TAG, "buyIssue");
        // The page's callback is answered at once with no argument, before the purchase itself
        // runs.
        callJavascript(call.callback, "");
        final Collection<Issue> allIssues = issueCollector.getIssues();
        // The first parameter must be a decimal issue id, or parseInt throws
        // NumberFormatException; the web view client routes here only when the call has exactly
        // one parameter.
        int issueId = Integer.parseInt(call.parameters.get(0));
        Issue issue = ExternalResourceManager.findIssueById(issueId, allIssues);
        // Nothing happens if the id matches no known issue or the app version check fails; type 0
        // issues are handed to onMarketIssue, other types to purchaseIssue along with the full
        // issue list.
        if (issue != null && IssueManager.checkAppVersion(readerContext.getContext(), issue)) {
            if (issue.getType() == 0) {
                issueController.onMarketIssue(issue);
            } else {
                issueController.purchaseIssue(issue, allIssues);
            }
        }
    }

    @Override
    public final void getSubscriptionIssues(final StoreCall call) {

        CustomObjectsReader.logDebug(TAG, "getSubscriptionIssues");
        SubscriptionManager subscriptionManager = readerContext.getSubscriptionManager();
        // Exactly three parameters mean email, password and a save flag; any other count leaves
        // the stored credentials as they are.
        if (call.parameters.size() == 3) {
            String email = call.parameters.get(0);
            String password = call.parameters.get(1);
            // Only the exact string true saves the credentials; anything else, such as True,
            // clears them.
            boolean saveCredentials = call.parameters.get(2).equals("true");
            CustomObjectsReader.logDebug(TAG, "User: " + email + "; Password = ***");
            subscriptionManager.setEmail(email);
            subscriptionManager.setPassword(password);

            if (saveCredentials) {
                subscriptionManager.saveCredentials();
            } else {
                subscriptionManager.clearCredentials();
            }
        }
        // Without credentials no load starts, and the page gets a wrapped object whose issues
        // field is an empty string.
        if (!subscriptionManager.hasCredentials()) {
            // skip loading - return empty response
            final JSONObject json = new JSONObject();
            try {
                json.put("issues", "");
                final JSONObject response = StoreJsonBuilder.wrapResponse(json);
                callJavascript(call.callback, response);
            } catch (JSONException e) {
                CustomObjectsReader.logDebug(TAG, "Failed to create fake GetSubscriptionIssues response");
            }
        } else {
            // Listeners stay unregistered until sendSubscriptionIssues or onError re-registers
            // them.
            issueController.unregisterListeners(true);
            pendingSubscriptionCallback = call.callback;
            // A forced reload is requested when the user is not logged in. If load returns false,
            // the collector's current issues are sent right away and the pending name is cleared;
            // otherwise onIssuesLoaded or onError replies.
            if (!issueCollector.load(!subscriptionManager.isLoggedIn())) {
                sendSubscriptionIssues(issueCollector.getIssues());
                pendingSubscriptionCallback = null;
            }
        }
    }

    @Override
    public final void openURL(final StoreCall call) {

        CustomObjectsReader.logDebug(TAG, "openURL");

        // The action holds the URL path after the open host; it is URL-decoded before parsing, and
        // no callback reply is sent.
        final String url = call.action;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(Uri.decode(url)));
        readerContext.getContext().startActivity(intent);
    }

    @Override
    public final void analytics(final StoreCall call) {

        // Only hitVisitFreePreviewPage replies to the page, with an empty JSON, and its first
        // parameter is the first query value other than callb; hitExistingSubscriber and unknown
        // actions send no reply.
        if (call.action.equals("hitVisitFreePreviewPage")) {
            final String path = call.parameters.get(0);
            readerContext.getAnalytics().fireHitVisitFreePreviewPage(new HitVisitFreePreviewPageParameters(path, "0"));
            callJavascript(call.callback, StoreJsonBuilder.buildEmptyJson());
        } else if (call.action.equals("hitExistingSubscriber")) {
            readerContext.getAnalytics().fireHitExistingSubscriber(new HitExistingSubscriberParameters());
        } else {
            CustomObjectsReader.logDebug(TAG, "Unknown analytics action: " + call.action);
        }
    }

}
