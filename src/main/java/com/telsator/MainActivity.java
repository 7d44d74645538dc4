/*
 * Hosts a tabbed toolbar whose tabs each show one fragment, plus the shared reader context and
 * analytics events for the app's lifecycle. Selecting a tab builds a new fragment, passes it the
 * Bundle stored for that tab as its arguments, and adds it to the container; unselecting saves the
 * fragment's state into the same per-tab slot and removes it. The reader tab's slot also holds the
 * arguments openIssue creates, and hasReaderIssue reports whether it is filled. A restored
 * instance state is held until onAttachedToWindow, which reapplies the tab states before handling
 * the launch intent.
 */
package com.telsator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.telsator.apis.analytics.parameters.AppActivateParameters;
import com.telsator.apis.analytics.parameters.AppDeactivateParameters;
import com.telsator.apis.analytics.parameters.AppExitParameters;
import com.telsator.apis.analytics.parameters.AppLaunchParameters;
import com.telsator.apis.analytics.parameters.HitVisitToNewsFeedParameters;
import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.apis.reader.ReaderActivityInterface;
import com.telsator.digimagsolution.R;
import com.telsator.events.AnalyticsTracker;
import com.telsator.issuecallbacks.DownloadController;
import com.telsator.issuecallbacks.LibraryHost;
import com.telsator.issues.IssueManager;
import com.telsator.log.CustomObjectsReader;
import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.repositories.AppComponents;
import com.telsator.toolbar.TabListener;
import com.telsator.toolbar.ToolbarBase;
import com.telsator.toolbar.ToolbarTab;
import com.telsator.util.DisplayUtils;
import com.telsator.util.SdkVersion;
import com.telsator.webdialog.WebDialogFragment;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidParameterException;
import java.util.Arrays;

/**
 * Serves as the host for its fragments: LibraryFragment gets the reader context and toolbar
 * through the LibraryHost methods at the end of this class.
 */
public class MainActivity extends FragmentActivity
		implements ReaderActivityInterface, LibraryHost, DownloadController, TabListener {

	/**
	 * Set by openIssue, even to null, and returned by getProgressiveIssueDownload.
	 */
	private ProgressiveIssueDownloadInterface progressiveIssueDownload = null;
	/** Indicates whether the activity needs to restore its saved instance state. */
	private Bundle restoredState = null;
	/** Stores instance states for the toolbar fragments. */
	private Bundle[] fragmentStates = new Bundle[ToolbarTab.values().length];
	// Set fragments to null when unselected.
	private ReaderFragment readerFragment = null;
	/**
	 * Each of these fields is set in onTabSelected and cleared in onTabUnselected;
	 * onAttachFragment compares by identity against them to choose the toolbar layout.
	 */
	private Fragment libraryFragment = null;
	private Fragment storeFragment = null;
	private Fragment newsFeedFragment = null;
	private Fragment customFragment = null;
	/** Caches a reader activity controller. */
	private SoftReference<ReaderContext> cachedReaderController = null;

	/**
	 * Built first in onCreate and supplies settings and the analytics manager to the rest of the
	 * activity.
	 */
	private AppComponents coreRepository;

	/**
	 * Lives inside the toolbar container and is removed and re-added in onAttachFragment so its
	 * divider flag can change per tab.
	 */
	private View mainView;
	private ToolbarBase toolBarInterface;

	/**
	 * Called on creation of the activity. Also called when the orientation changes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getSettings is called before any SettingsPageView lookup, the same order onTabSelected
		// keeps before reading tab URLs.
		coreRepository = new AppComponents(this.getApplication());
		coreRepository.getSettings();
		// disableHoneycomb runs before the next check, so the overlay feature request below also
		// depends on this hidden setting.
		if (SettingsPageView.getBoolean(Setting.HIDDEN_DISABLE_ACTION_BAR)) {
			SdkVersion.disableHoneycomb();
		}
		if (SdkVersion.getHoneycombOrLater()) {
			requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);	// Needs to be done before super.onCreate
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		boolean isAnalyticsEnabled = SettingsPageView.getBoolean(Setting.ANALYTICS_ENABLED);
		SharedPreferences analyticsPreferences = getSharedPreferences("AnalyticsPreferences", MODE_PRIVATE);
		// A missing key reads as true, and the key is committed as false right away, so only a run
		// that finds no stored value reports a first launch.
		boolean firstLaunch = analyticsPreferences.getBoolean("firstLaunch", true);
		boolean packageUpdated = analyticsPreferences.getBoolean("packageUpdated", false);
		analyticsPreferences.edit().putBoolean("firstLaunch", false).commit();
		// A stored update flag is reported on one launch and then reset.
		if (packageUpdated) {
			analyticsPreferences.edit().putBoolean("packageUpdated", false).commit();
		}
		// Modules are initialized only when analytics is enabled, but the launch event below is
		// fired either way.
		if (isAnalyticsEnabled) {
			coreRepository.getAnalyticsManager().initializeModules();
		}
		coreRepository.getAnalyticsManager().fireAppLaunch(new AppLaunchParameters(firstLaunch, packageUpdated));
		toolBarInterface = AnalyticsTracker.createToolbar(this, coreRepository);

		// The toolbar's view becomes the content, and the main layout is inflated against the
		// toolbar container without attaching, then added without a divider.
		setContentView(toolBarInterface.getView());
		mainView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.main, toolBarInterface.getContainer(), false);
		toolBarInterface.addView(mainView, false);
		// Registering the listener lets tab selection changes reach onTabSelected and
		// onTabUnselected.
		toolBarInterface.setListener(this);
		// The reader tab is not added here; it appears only through openIssue or a restored reader
		// state.
		addTab(ToolbarTab.STORE);
		addTab(ToolbarTab.LIBRARY);
		addTab(ToolbarTab.NEWSFEED);
		addTab(ToolbarTab.CUSTOM);

		// Check device support.
		DisplayUtils.checkDeviceMetrics(this, this.coreRepository);
		// Restart a download the last run left halted.
		for (com.telsator.communication.rpc.jsonobjects.Issue issue : getReaderController().getIssueCollector().getIssues()) {
			// getReaderController builds the reader context on its first call; every collected
			// issue is passed so any halted download for it can restart.
			IssueManager.restartHaltedDownload(getReaderController(), issue.getId());
		}
	}

	// Adds a tab that is known to the toolbar, with its title and icon.
	private void addTab(ToolbarTab tab) {
		// An index of -1 means the toolbar has no slot for this tab, so nothing is added and no
		// exception is thrown.
		int index = toolBarInterface.indexOfTab(tab);
		if (index != -1) {
			switch (tab) {
				case READER:
					toolBarInterface.addTab(tab, index, R.string.tab_reader, R.drawable.magazine_icon);
					break;
				case LIBRARY:
					toolBarInterface.addTab(tab, index, R.string.tab_library, R.drawable.libraryicon);
					break;
				case STORE:
					toolBarInterface.addTab(tab, index, R.string.tab_store, R.drawable.storeicon);
					break;
				case NEWSFEED:
					toolBarInterface.addTab(tab, index, R.string.tab_newsfeed, R.drawable.feedicon);
					break;
				case CUSTOM:
					toolBarInterface.addTab(tab, index, R.string.tab_custom, R.drawable.customicon);
					break;
				default:
					throw new UnsupportedOperationException("Unknown tab.");
			}
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Deactivate and activate events pair with the pause and resume callbacks.
		coreRepository.getAnalyticsManager().fireAppDeactivate(new AppDeactivateParameters());
	}


	@Override
	protected void onResume() {
		super.onResume();
		coreRepository.getAnalyticsManager().fireAppActivate(new AppActivateParameters());
	}


	/**
	 * Keeps the saved state until the activity is attached to the window.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The toolbar tabs are not ready to be selected here, so the Bundle is only kept until
		// onAttachedToWindow.
		restoredState = savedInstanceState;
	}


	/**
	 * Restores the tab states and handles the intent.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (restoredState != null && restoredState.containsKey("fragmentInstanceStates")) {
			// Copying to fragmentStates.length retypes the Parcelable array as Bundle[] and pads
			// with nulls or truncates; with four saved entries and five tabs, the fifth slot
			// becomes null.
			fragmentStates = Arrays.copyOf(restoredState.getParcelableArray("fragmentInstanceStates"), fragmentStates.length, Bundle[].class);
			// The reader tab is re-added only when its saved state exists.
			if (fragmentStates[ToolbarTab.READER.ordinal()] != null) {
				addTab(ToolbarTab.READER);
			}
			toolBarInterface.selectTab(ToolbarTab.values()[restoredState.getInt("selectedTab")]);
			// Clearing the field keeps a later window attach from restoring the same state again.
			restoredState = null;
		}
		// Runs after the restore, so a restored selection makes getSelectedIndex non-negative and
		// the Store default is not forced.
		handleIntent();
	}


	/**
	 * Tells the activity it must attach a toolbar tab specific view to the main screen view, when one is selected.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Reader fragments keep the current toolbar state and no divider; library shows the top
		// bar; store, news feed and custom hide it.
		boolean hasDivider = false;
		if (fragment == readerFragment) {
			hasDivider = false;
		} else if (fragment == libraryFragment) {
			toolBarInterface.show(false);
			toolBarInterface.showTopBar(false);
			hasDivider = true;
		} else if (fragment == storeFragment) {
			toolBarInterface.show(false);
			toolBarInterface.hideTopBar(false);
			hasDivider = true;
		} else if (fragment == newsFeedFragment || fragment == customFragment) {
			toolBarInterface.show(false);
			toolBarInterface.hideTopBar(false);
			hasDivider = true;
		} else {
			// Fragments not tracked by this activity leave the toolbar and mainView untouched.
			return;
		}
		// Removing first lets addView apply the new divider flag to the same view.
		toolBarInterface.removeView(mainView);
		toolBarInterface.addView(mainView, hasDivider);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ToolbarTab selectedTab = toolBarInterface.getSelectedTab();
		// With no selected tab nothing is written, so onAttachedToWindow later finds no saved key.
		if (selectedTab != null) {
			Fragment currentFragment = null;
			switch (selectedTab) {
				case READER:
					currentFragment = readerFragment;
					break;
				case LIBRARY:
					currentFragment = libraryFragment;
					break;
				case STORE:
					currentFragment = storeFragment;
					break;
				case NEWSFEED:
					currentFragment = newsFeedFragment;
					break;
				case CUSTOM:
					currentFragment = customFragment;
					break;
				default:
					throw new UnsupportedOperationException("Unknown tab unselected.");
			}
			Bundle newFragmentState = new Bundle();
			// Only the visible fragment is saved fresh; the other slots keep the states stored
			// when their tabs were unselected.
			currentFragment.onSaveInstanceState(newFragmentState);
			fragmentStates[selectedTab.ordinal()] = newFragmentState;
			outState.putInt("selectedTab", selectedTab.ordinal());
			outState.putParcelableArray("fragmentInstanceStates", fragmentStates);
		}
	}


	/**
	 * Handles the action of the intent the activity was started with.
	 */
	private void handleIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// A null action is treated as empty so the equality checks fall through to the default
		// branch.
		if (action == null) {
			action = "";
		}
		if (action.equals("com.telsator.OPEN_EXTERNAL_ISSUE")) {
			// Both extras must be present before the path is handed to openIssue with no
			// progressive download.
			if (!intent.hasExtra("issuePath") || !intent.hasExtra("issueId")) {
				throw new InvalidParameterException("The open external magazine action requires an issue path and issue id.");
			}
			openIssue(getIntent().getStringExtra("issuePath"), null);
		} else if (action.equals("com.telsator.DOWNLOAD_OPEN_ISSUE_BY_ID")) {
			if (!intent.hasExtra("issueId")) {
				throw new InvalidParameterException("The download and/or open issue by issue id action requires an issue id.");
			}
			// Creates the kiosk argument handler, when it is available.
			ClassLoader mainClassLoader = this.getClassLoader();
			try {
				// Tries loading the class.
				Class<?> argumentHandler = mainClassLoader.loadClass("com.telsator.digimagkiosk.DMArgumentHandler");

				argumentHandler.getConstructor(AppComponents.class, Activity.class).newInstance(coreRepository, this);

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else if (action.equals("com.telsator.OPEN_EXTERNAL_PROGRESSIVE_ISSUE")) {
			throw new UnsupportedOperationException("Progressive downloads are not yet supported.");
		} else {
			// If no tab is active, the user started the app manually and we want to show the Store.
			if (toolBarInterface.getSelectedIndex() == -1) {
				// Runs for an unknown or empty action as well as for a manual start.
				toolBarInterface.selectTab(ToolbarTab.STORE);
			}
		}
	}


	@Override
	public final void showLibrary() {
		toolBarInterface.selectTab(ToolbarTab.LIBRARY);
	}


	/**
	 * Removes the reader tab when the deleted issue is the one opened in the reader.
	 */
	@Override
	public final void onIssueDeleted(int issueId) {
		CustomObjectsReader.logDebug("MainActivity", "onIssueDeleted");
		// Only the tab is removed; the reader slot in fragmentStates is left as it was.
		if (ReaderFragment.isCurrentIssue(this, issueId)) {
			toolBarInterface.removeTab(ToolbarTab.READER);
		}
	}


	@Override
	public final void onTabSelected(ToolbarTab tab) {
		// Every selection builds a new fragment instance; news feed and custom pages come from
		// WebDialogFragment.show using URLs read from settings.
		Fragment fragmentToSelect = null;
		switch(tab) {
			case READER:
				readerFragment = new ReaderFragment();
				fragmentToSelect = readerFragment;
				break;
			case LIBRARY:
				libraryFragment = new LibraryFragment();
				fragmentToSelect = libraryFragment;
				break;
			case STORE:
				storeFragment = new StoreFragment();
				fragmentToSelect = storeFragment;
				break;
			case NEWSFEED:
				coreRepository.getSettings();
				newsFeedFragment = WebDialogFragment.show(this, SettingsPageView.getString(Setting.NAVIGATION_NEWSFEED_URL), "newsfeed", false);
				fragmentToSelect = newsFeedFragment;
				coreRepository.getAnalyticsManager().fireHitVisitToNewsFeed(new HitVisitToNewsFeedParameters());
				break;
			case CUSTOM:
				coreRepository.getSettings();
				customFragment = WebDialogFragment.show(this, SettingsPageView.getString(Setting.NAVIGATION_CUSTOM_BUTTON_URL), "custom", false);
				fragmentToSelect = customFragment;
				break;
			default:
				throw new UnsupportedOperationException("Unknown tab selected.");
		}
		// The stored Bundle becomes the fragment's arguments; for the reader this is how the issue
		// from openIssue reaches ReaderFragment.
		if (fragmentStates[tab.ordinal()] != null) {
			fragmentToSelect.setArguments(fragmentStates[tab.ordinal()]);
		}
		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		// The fragment for the previous tab was already removed by onTabUnselected.
		transaction.add(R.id.fragmentContainer, fragmentToSelect).commit();
	}


	/**
	 * Shows the given issue in the reader tab, or removes the reader tab when no issue is given.
	 */
	@Override
	public final void openIssue(String issueInformation, ProgressiveIssueDownloadInterface progressiveIssueDownload) {
		this.progressiveIssueDownload = progressiveIssueDownload;
		if (issueInformation != null) {
			// New arguments replace any saved reader state, so opening another issue discards the
			// earlier reader state.
			fragmentStates[ToolbarTab.READER.ordinal()] = ReaderFragment.createArguments(issueInformation, "library");
			if (!toolBarInterface.hasTab(ToolbarTab.READER)) {
				addTab(ToolbarTab.READER);
			}
		} else {
			// With no issue the tab is removed and the slot cleared, so hasReaderIssue turns false
			// and nothing is selected.
			if (toolBarInterface.hasTab(ToolbarTab.READER)) {
				toolBarInterface.removeTab(ToolbarTab.READER);
			}
			fragmentStates[ToolbarTab.READER.ordinal()] = null;
			return;
		}
		// The issue id is parsed from the same issue information string passed to ReaderFragment.
		IssueManager.restartHaltedDownload(this.getReaderController(), FlipViewer.parseIssueId(issueInformation));
		// Select the reader tab.
		toolBarInterface.selectTab(ToolbarTab.READER);
	}


	@Override
	public final void onTabUnselected(ToolbarTab tab) {
		Fragment fragmentToUnselect = null;
		switch (tab) {
			case READER:
				fragmentToUnselect = readerFragment;
				readerFragment = null;
				break;
			case LIBRARY:
					fragmentToUnselect = libraryFragment;
					libraryFragment = null;
					break;
			case STORE:
					fragmentToUnselect = storeFragment;
					storeFragment = null;
					break;
			case NEWSFEED:
				fragmentToUnselect = newsFeedFragment;
				newsFeedFragment = null;
				break;
			case CUSTOM:
				fragmentToUnselect = customFragment;
				customFragment = null;
				break;
			default:
				throw new UnsupportedOperationException("Unknown tab unselected.");
		}
		// A tab whose fragment field is already null keeps its previous saved state.
		if (fragmentToUnselect != null) {
			FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
			Bundle newFragmentState = new Bundle();
			// State is captured before removal so the next onTabSelected can pass it back as
			// arguments.
			fragmentToUnselect.onSaveInstanceState(newFragmentState);
			fragmentStates[tab.ordinal()] = newFragmentState;
			transaction.remove(fragmentToUnselect).commit();
		}
	}


	@Override
	public final boolean hasReaderIssue() {
		// Stays true after onIssueDeleted removes the tab, since that path does not clear the
		// slot.
		return fragmentStates[ToolbarTab.READER.ordinal()] != null;
	}


	/**
	 * Returns the reader controller.
	 */
	@Override
	public final Object getReaderContext() {
		// Returned as Object to fit the host interface; LibraryFragment casts it back to
		// ReaderContext.
		return this.getReaderController();
	}


	/**
	 * Returns a reader activity controller for this activity.
	 * @return Reader activity controller object.
	 */
	private ReaderContext getReaderController() {
		ReaderContext readerController = null;
		// The garbage collector may clear the soft reference under memory pressure, in which case
		// a new ReaderContext is built and cached, so two calls can return different instances.
		if (cachedReaderController != null) {
			readerController = cachedReaderController.get();
		}
		if (readerController == null) {
			readerController = new ReaderContext(coreRepository, this);
			cachedReaderController = new SoftReference<ReaderContext>(readerController);
		}
		return readerController;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		coreRepository.getAnalyticsManager().fireAppExit(new AppExitParameters());
		// A context already cleared by the garbage collector has nothing left to release.
		if (cachedReaderController != null) {
			ReaderContext readerController = cachedReaderController.get();
			if (readerController != null) {
				readerController.release();
			}
			cachedReaderController = null;
		}
	}


	@Override
	public Object getCoreRepository() {
		return coreRepository;
	}


	@Override
	public ProgressiveIssueDownloadInterface getProgressiveIssueDownload(String issueInformation) {
		// A halted download is restarted only while a progressive download is held.
		if (progressiveIssueDownload != null) {
			IssueManager.restartHaltedDownload(this.getReaderController(), FlipViewer.parseIssueId(issueInformation));
		}
		return progressiveIssueDownload;
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes handleIntent's getIntent read the new intent rather than the launch one.
		setIntent(intent);
		handleIntent();
	}


    @Override
    public Object getToolBarInterface() {
        // Returned as Object to fit the host interface; LibraryFragment casts it to ToolbarBase.
        return toolBarInterface;
    }

}
