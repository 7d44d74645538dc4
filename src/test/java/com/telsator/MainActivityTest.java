package com.telsator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagsolution.R;
import com.telsator.issuecollector.IssueCollector;
import com.telsator.publisher.settings.DigiMagKioskSettings;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.resources.ExternalResourceManager;
import com.telsator.stubs.cds.CdsServer;
import com.telsator.stubs.market.MarketBillingStandIn;
import com.telsator.toolbar.ToolbarTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The app starts on the Store tab; the toolbar switches Store -> Library -> Store. */
	@Test
	public void toolbarSwitchesBetweenStoreAndLibrary() {
		MainActivity activity = startApp();
		ActionBar bar = activity.getActionBar();
		assertEquals(ToolbarTab.STORE, bar.getSelectedTab().getTag());
		assertTrue(shownFragment(activity) instanceof StoreFragment);

		tab(bar, ToolbarTab.LIBRARY).select();
		ShadowLooper.idleMainLooper();
		assertTrue(shownFragment(activity) instanceof LibraryFragment);

		tab(bar, ToolbarTab.STORE).select();
		ShadowLooper.idleMainLooper();
		assertTrue(shownFragment(activity) instanceof StoreFragment);
	}

	/** A paid issue bought in the store page counts as purchased only once the market reports it paid. */
	@Test
	public void storePurchaseNeedsPaidMarketAnswer() throws Exception {
		CdsServer cds = CdsServer.start(new URL(DigiMagKioskSettings.DigiMag_CdsServerUrl).getPort());
		try {
			MainActivity activity = startApp();
			IssueCollector issues = ((ReaderContext) activity.getToolBarState()).getIssueCollector();
			WebView store = (WebView) activity.findViewById(R.id.store_content);
			shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, "ww://issues/get?callb=f");
			settle();
			Issue paidEdition = ExternalResourceManager.findIssueById(102, issues.getIssues());

			shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, "ww://issues/get/102?callb=f");
			settle();
			assertEquals(Issue.PurchaseState.NOT_PURCHASED, paidEdition.getPurchaseState());

			MarketBillingStandIn.setAnswerPaid(true);
			shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, "ww://issues/get/102?callb=f");
			settle();
			assertEquals(Issue.PurchaseState.PURCHASED, paidEdition.getPurchaseState());
		} finally {
			MarketBillingStandIn.setAnswerPaid(false);
			cds.stop();
		}
	}

	private static MainActivity startApp() {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				MarketBillingStandIn.bindIntent(), MarketBillingStandIn.componentName(),
				Robolectric.setupService(MarketBillingStandIn.class).onBind(null));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Runs the main looper while the server calls finish in the background. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	private static Fragment shownFragment(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	private static ActionBar.Tab tab(ActionBar bar, ToolbarTab which) {
		for (int i = 0; i < bar.getTabCount(); i++) {
			if (bar.getTabAt(i).getTag() == which) {
				return bar.getTabAt(i);
			}
		}
		throw new AssertionError("No tab " + which);
	}
}
