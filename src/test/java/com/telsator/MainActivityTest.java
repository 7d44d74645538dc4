package com.telsator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		// The app must start on the Store tab before any switching.
		assertEquals(ToolbarTab.STORE, activity.getActionBar().getSelectedTab().getTag());
		assertTrue(TestApp.shownFragment(activity) instanceof StoreFragment);

		TestApp.select(activity, ToolbarTab.LIBRARY);
		assertTrue(TestApp.shownFragment(activity) instanceof LibraryFragment);

		TestApp.select(activity, ToolbarTab.STORE);
		assertTrue(TestApp.shownFragment(activity) instanceof StoreFragment);
	}
}
