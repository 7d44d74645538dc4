package com.telsator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagsolution.R;
import com.telsator.issuecollector.IssueCollector;
import com.telsator.resources.ExternalResourceManager;
import com.telsator.stubs.market.MarketBillingStandIn;
import com.telsator.toolbar.ToolbarTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The app starts on the Store tab; the toolbar switches Store -> Library -> Store. */
	@Test
	public void toolbarSwitchesBetweenStoreAndLibrary() throws Exception {
		MainActivity activity = TestApp.start();
		assertEquals(ToolbarTab.STORE, activity.getActionBar().getSelectedTab().getTag());
		assertTrue(TestApp.shownFragment(activity) instanceof StoreFragment);

		TestApp.select(activity, ToolbarTab.LIBRARY);
		assertTrue(TestApp.shownFragment(activity) instanceof LibraryFragment);

		TestApp.select(activity, ToolbarTab.STORE);
		assertTrue(TestApp.shownFragment(activity) instanceof StoreFragment);
	}

	/** A paid issue bought in the store page counts as purchased only once the market reports it paid. */
	@Test
	public void storePurchaseNeedsPaidMarketAnswer() throws Exception {
		try {
			MainActivity activity = TestApp.start();
			IssueCollector issues = TestApp.services(activity).getIssueCollector();
			WebView store = (WebView) activity.findViewById(R.id.store_content);
			shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, "ww://issues/get?callb=f");
			TestApp.settle();
			Issue paidEdition = ExternalResourceManager.findIssueById(102, issues.getIssues());

			shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, "ww://issues/get/102?callb=f");
			TestApp.settle();
			assertEquals(Issue.PurchaseState.NOT_PURCHASED, paidEdition.getPurchaseState());

			MarketBillingStandIn.setAnswerPaid(true);
			shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, "ww://issues/get/102?callb=f");
			TestApp.settle();
			assertEquals(Issue.PurchaseState.PURCHASED, paidEdition.getPurchaseState());
		} finally {
			MarketBillingStandIn.setAnswerPaid(false);
		}
	}
}
