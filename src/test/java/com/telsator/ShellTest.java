package com.telsator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telsator.broadcastreceivers.PackageReplacedService;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagsolution.R;
import com.telsator.log.Setting;
import com.telsator.resources.ExternalResourceManager;
import com.telsator.toolbar.FroyoToolbar;
import com.telsator.toolbar.ToolbarBase;
import com.telsator.toolbar.ToolbarTab;
import com.telsator.util.SdkVersion;
import com.telsator.webdialog.WebDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	/** The web view a page fragment shows. */
	private static WebView page(Fragment fragment) {
		// getView returns the container around the web view, so the web view is its first child.
		return (WebView) ((ViewGroup) fragment.getView()).getChildAt(0);
	}

	/** The Newsfeed tab shows the "Newsfeed URL" of DMSettings.plist in its web view; a download no app opens leaves it shown. */
	@Test
	public void newsfeedTabShowsNewsfeedUrl() throws Exception {
		MainActivity activity = TestApp.start();
		TestApp.select(activity, ToolbarTab.NEWSFEED);
		WebDialogFragment newsfeed = (WebDialogFragment) TestApp.shownFragment(activity);
		WebView page = page(newsfeed);
		assertEquals("file:///android_asset/newsfeed.html", shadowOf(page).getLastLoadedUrl());

		// Makes startActivity throw ActivityNotFoundException when no activity resolves, so both
		// attempts in WebDownloadListener fail.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(page).getDownloadListener().onDownloadStart("http://example.com/issue.xyz", "", "", "application/x-xyz", 10);
		// The failed download must leave the same fragment shown.
		assertEquals(newsfeed, TestApp.shownFragment(activity));
	}

	/** A page dialog shows the page the user went to once the screen is turned. */
	@Test
	public void pageDialogKeepsItsPageWhenTurned() throws Exception {
		MainActivity activity = TestApp.start();
		TestApp.select(activity, ToolbarTab.LIBRARY);
		activity.findViewById(R.id.signInBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.privacy).performClick();
		TestApp.await(() -> activity.getSupportFragmentManager().findFragmentByTag("privacy") != null);
		Fragment privacy = activity.getSupportFragmentManager().findFragmentByTag("privacy");
		// Any URL differing from the argument will do; it proves the restored page comes from
		// saved state.
		String next = privacy.getArguments().getString("url").replace("privacy", "license");
		page(privacy).loadUrl(next);

		// Recreating saves and restores instance state, so the new fragment is built from the
		// saved URL.
		TestApp.controller.recreate();
		TestApp.settle();
		assertEquals(next, shadowOf(page(TestApp.controller.get().getSupportFragmentManager().findFragmentByTag("privacy"))).getLastLoadedUrl());
	}

	/** After the process was ended in the background, the app comes back on the tab it showed. */
	@Test
	public void restoreAfterProcessEndShowsSavedTab() throws Exception {
		MainActivity activity = TestApp.start();
		TestApp.select(activity, ToolbarTab.LIBRARY);
		Bundle saved = new Bundle();
		TestApp.controller.saveInstanceState(saved);
		// The Parcel round trip serializes the bundle as a real process end would, not just
		// passing the same object.
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(saved);
		parcel.setDataPosition(0);

		MainActivity restored = Robolectric.buildActivity(MainActivity.class, activity.getIntent()).setup(parcel.readBundle()).get();
		TestApp.settle();
		assertEquals(ToolbarTab.LIBRARY, restored.getActionBar().getSelectedTab().getTag());
	}

	/** Open by id: a free issue not yet downloaded is bought and downloaded; once installed it opens in the reader. */
	@Test
	public void openByIdDownloadsFreeIssueThenOpensIt() throws Exception {
		Intent openById = new Intent("com.telsator.DOWNLOAD_OPEN_ISSUE_BY_ID").putExtra("issueId", 106);
		MainActivity activity = TestApp.start(openById);
		// Waits until purchase and download have finished and the issue is installed.
		TestApp.await(() -> {
			Issue issue = ExternalResourceManager.findIssueById(106, TestApp.services(activity).getIssueCollector().getIssues());
			return issue != null && issue.getDownloadState() == Issue.DownloadState.INSTALLED;
		});

		// The same intent, now with the issue installed, opens it in the reader.
		TestApp.controller.newIntent(new Intent(openById));
		TestApp.settle();
		assertEquals(ToolbarTab.READER, activity.getActionBar().getSelectedTab().getTag());
		assertTrue(TestApp.shownFragment(activity) instanceof ReaderFragment);

		// No issue given: the reader tab goes.
		activity.openIssue(null, null);
		TestApp.settle();
		assertFalse(((ToolbarBase) activity.getToolBarInterface()).hasTab(ToolbarTab.READER));
	}

	/** With "Disable ActionBar" the app starts with the Froyo toolbar; its tab bar switches Store -> Library. */
	@Test
	public void froyoToolbarSwitchesTabs() throws Exception {
		// Must be set before start, as the toolbar is chosen at startup.
		Setting.HIDDEN_DISABLE_ACTION_BAR.setOverrideValue(true);
		try {
			MainActivity activity = TestApp.start();
			assertTrue(activity.getToolBarInterface() instanceof FroyoToolbar);
			assertTrue(TestApp.shownFragment(activity) instanceof StoreFragment);
			activity.findViewById(R.id.LibraryImageView).performClick();
			TestApp.settle();
			assertTrue(TestApp.shownFragment(activity) instanceof LibraryFragment);
		} finally {
			Setting.HIDDEN_DISABLE_ACTION_BAR.setOverrideValue(null);
			// The static flag in SdkVersion may be set during the run and outlives the test, so it
			// is cleared for later tests.
			Field disabled = SdkVersion.class.getDeclaredField("honeycombDisabled");
			disabled.setAccessible(true);
			disabled.set(null, false);
		}
	}

	/** Start, pause, resume, finish and a second start after an update reach the analytics module. */
	@Test
	public void lifecycleEventsReachAnalyticsModule() throws Exception {
		TestApp.start();
		TestApp.controller.pause().resume().pause().stop().destroy();
		// After this service has run, the next launch is expected to report isUpgrade true.
		Robolectric.buildService(PackageReplacedService.class).create();
		TestApp.start();

		File log = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
				"analytic_modules/com.telsator.stubs.analytics.RecordingAnalyticsModule/events.log");
		List<String> events = Files.readAllLines(log.toPath());
		// Only the first event is checked by position; the others are checked by presence, as
		// their order is not asserted.
		assertEquals("appLaunch\tAppLaunchParameters firstLaunch: true - isUpgrade: false", events.get(0));
		assertTrue(events.contains("appDeactivate\tAppDeactivateParameters"));
		assertTrue(events.contains("appActivate\tAppActivateParameters"));
		assertTrue(events.contains("appExit\tAppExitParameters"));
		assertTrue(events.contains("appLaunch\tAppLaunchParameters firstLaunch: false - isUpgrade: true"));
	}
}
