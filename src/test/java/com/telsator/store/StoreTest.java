package com.telsator.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.webkit.WebView;

import com.telsator.LibraryFragment;
import com.telsator.MainActivity;
import com.telsator.StoreFragment;
import com.telsator.TestApp;
import com.telsator.communication.rpc.GetSubscriptionIssuesResponse;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.device.DeviceId;
import com.telsator.digimagsolution.R;
import com.telsator.events.LogonStateListener;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.resources.ExternalResourceManager;
import com.telsator.stubs.market.MarketBillingStandIn;
import com.telsator.subscription.SubscriptionManager;
import com.telsator.toolbar.ToolbarTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** The store page's ww:// calls, as the page sends them, through the running app (issues 6, 7, 8). */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	private static final String SUBSCRIBER = "reader@example.com";

	/** Sends a page call; returns what the app sent back to the page once it answered the callback. */
	private static String call(MainActivity activity, String path) throws Exception {
		WebView store = (WebView) activity.findViewById(R.id.store_content);
		shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, "ww://" + path + "?callb=reply");
		// String.valueOf turns a null URL, from before any load, into "null" instead of throwing.
		TestApp.await(() -> String.valueOf(shadowOf(store).getLastLoadedUrl()).contains("reply("));
		String sent = shadowOf(store).getLastLoadedUrl();
		// Loading a blank page keeps the next call's wait from taking this answer for its own.
		store.loadUrl("about:blank");
		return sent;
	}

	/** Sends a page call whose answer is not awaited. */
	private static void send(MainActivity activity, String path) throws Exception {
		WebView store = (WebView) activity.findViewById(R.id.store_content);
		shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, "ww://" + path + "?callb=reply");
		// Only lets pending work run; no answer is awaited.
		TestApp.settle();
	}

	private static Issue issue(MainActivity activity, int id) {
		return ExternalResourceManager.findIssueById(id, TestApp.services(activity).getIssueCollector().getIssues());
	}

	@Test
	public void issuesListedWithoutSubscriptionOnlyOnes() throws Exception {
		String reply = call(TestApp.start(), "issues/get");
		assertTrue(reply.contains("\"id\":101") && reply.contains("\"id\":102"));
		// Issue 103 is listed only once a subscriber is signed in.
		assertFalse(reply.contains("\"id\":103"));
	}

	@Test
	public void freeIssueBoughtIsInstalledAndInTheLibrary() throws Exception {
		MainActivity activity = TestApp.start();
		call(activity, "issues/get");
		send(activity, "issues/get/101");
		TestApp.await(() -> "installed".equals(issue(activity, 101).getIssueState()));

		TestApp.select(activity, ToolbarTab.LIBRARY);
		GridView grid = (GridView) TestApp.shownFragment(activity).getView().findViewById(R.id.grid);
		boolean listed = false;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Compared by identity: the library shows the same Issue objects as the collector.
			listed |= grid.getAdapter().getItem(i) == issue(activity, 101);
		}
		assertTrue(listed);
	}

	@Test
	public void issueNeedingNewerAppIsRefused() throws Exception {
		MainActivity activity = TestApp.start();
		call(activity, "issues/get");
		call(activity, "issues/get/104");
		assertEquals(activity.getString(R.string.error_app_version_too_low),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refusal leaves the issue not purchased.
		assertEquals(Issue.PurchaseState.NOT_PURCHASED, issue(activity, 104).getPurchaseState());
	}

	@Test
	public void deviceCallsAnswerAndLibraryGotoSelectsLibrary() throws Exception {
		MainActivity activity = TestApp.start();
		assertTrue(call(activity, "settings/get").contains(DeviceId.getDeviceId()));
		assertTrue(call(activity, "store/hasconnection").contains("reply({"));
		send(activity, "store");
		send(activity, "library/goto");
		assertTrue(TestApp.shownFragment(activity) instanceof LibraryFragment);
	}

	/** A paid issue bought in the store page asks the market: unpaid it stays not purchased, paid it is purchased. */
	@Test
	public void storePurchaseNeedsPaidMarketAnswer() throws Exception {
		try {
			MainActivity activity = TestApp.start();
			assertTrue(call(activity, "issues/get").contains("\"id\":102"));
			// With no paid answer from the market, the page's callback gets no arguments.
			assertEquals("javascript:(function(){ reply(); })();", call(activity, "issues/get/102"));
			TestApp.settle();
			assertEquals(Issue.PurchaseState.NOT_PURCHASED, issue(activity, 102).getPurchaseState());

			// The answer is static; finally restores it so it does not leak into other tests.
			MarketBillingStandIn.setAnswerPaid(true);
			send(activity, "issues/get/102");
			TestApp.await(() -> issue(activity, 102).getPurchaseState() == Issue.PurchaseState.PURCHASED);
		} finally {
			MarketBillingStandIn.setAnswerPaid(false);
		}
	}

	/** Billing is supported on a first start: the market's earlier purchases are restored. */
	@Test
	public void firstStartRestoresTransactions() throws Exception {
		MainActivity activity = TestApp.start();
		TestApp.settle();
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.store_androidmarket_restoring_transactions)));
		// The store is the tab shown first.
		assertTrue(TestApp.shownFragment(activity) instanceof StoreFragment);
	}

	@Test
	public void subscriberSignsInDownloadsAndSignsOff() throws Exception {
		MainActivity activity = TestApp.start();
		// Path segments: e-mail, password and whether to remember the credentials.
		String reply = call(activity, "subscriptions/get/" + SUBSCRIBER + "/secret/false");
		assertTrue(reply, reply.contains("\"subscriptionIssues\":[{") && reply.contains("\"id\":103"));
		assertTrue(TestApp.cds().isSignedIn(SUBSCRIBER));

		send(activity, "issues/get/103");
		TestApp.await(() -> "installed".equals(issue(activity, 103).getIssueState()));

		// The store tab must be shown for its WebView to receive the call.
		TestApp.select(activity, ToolbarTab.STORE);
		send(activity, "store/logoff");
		TestApp.await(() -> !TestApp.cds().isSignedIn(SUBSCRIBER));
		assertTrue(call(activity, "store/isloggedon").contains("\"loggedOn\":false"));
	}

	/** Signing in again with the same e-mail and password (new strings from the page) keeps the subscriber signed in. */
	@Test
	public void sameCredentialsAgainKeepSignIn() throws Exception {
		MainActivity activity = TestApp.start();
		AtomicInteger changes = new AtomicInteger();
		// Counts every logon state change.
		LogonStateListener listener = changes::incrementAndGet;
		TestApp.services(activity).getEventBus().addLogonStateListener(listener);
		call(activity, "subscriptions/get/" + SUBSCRIBER + "/secret/false");
		assertEquals(1, changes.get());
		// The second sign-in with equal credentials fires no further change.
		call(activity, "subscriptions/get/" + SUBSCRIBER + "/secret/false");
		assertEquals(1, changes.get());
	}

	/** Issues that are neither subscription kind stay in the answer (the store itself passes subscription issues only). */
	@Test
	public void subscriptionAnswerKeepsOtherIssues() throws Exception {
		Issue free = new Issue();
		free.setId(101);
		free.setType(1);
		String json = GetSubscriptionIssuesResponse.subscriptionJson(java.util.Collections.singletonList(free));
		assertTrue(json, json.contains("\"issues\":[{") && json.contains("\"id\":101"));
	}

	@Test
	public void wrongPasswordShowsErrorAndClearsStoredCredentials() throws Exception {
		MainActivity activity = TestApp.start();
		// The reply carries error code 4011, and "remember" was asked for, yet nothing may be
		// kept.
		String reply = call(activity, "subscriptions/get/" + SUBSCRIBER + "/wrong/true");
		assertTrue(reply, reply.contains("4011"));
		SubscriptionManager account = TestApp.services(activity).getSubscriptionManager();
		assertFalse(account.hasCredentials() || account.hasSavedEmail());
	}

	@Test
	public void rememberMeKeepsCredentialsAcrossRestart() throws Exception {
		call(TestApp.start(), "subscriptions/get/" + SUBSCRIBER + "/secret/true");
		// A fresh start reads the remembered credentials and signs in again.
		String reply = call(TestApp.start(), "store/isloggedon");
		assertTrue(reply, reply.contains("\"loggedOn\":true") && reply.contains(SUBSCRIBER));
	}

	@Test
	public void libraryLoginDialogSignsIn() throws Exception {
		MainActivity activity = TestApp.start();
		TestApp.select(activity, ToolbarTab.LIBRARY);
		activity.findViewById(R.id.signInBtn).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.username)).setText(SUBSCRIBER);
		((EditText) login.findViewById(R.id.password)).setText("secret");
		// The privacy link opens a fragment tagged "privacy".
		login.findViewById(R.id.privacy).performClick();
		TestApp.await(() -> activity.getSupportFragmentManager().findFragmentByTag("privacy") != null);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("privacy").getArguments().getString("url")
				.endsWith("web/privacy.html"));
		login.findViewById(R.id.submit).performClick();
		// The dialog closes once sign-in succeeds.
		TestApp.await(() -> !login.isShowing());
		assertTrue(TestApp.cds().isSignedIn(SUBSCRIBER));
		ReaderContext services = TestApp.services(activity);
		assertTrue(services.getSubscriptionManager().isLoggedIn());
	}
}
