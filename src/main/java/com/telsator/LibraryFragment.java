package com.telsator;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telsator.broadcastreceivers.ConnectionChangeReceiver;
import com.telsator.digimagkiosk.view.interfaces.FilterSelectorInterface;
import com.telsator.digimagsolution.R;
import com.telsator.issuecallbacks.LibraryHost;
import com.telsator.issuecollector.IssueCollector;
import com.telsator.log.CustomObjectsReader;
import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.subscription.SubscriptionManager;
import com.telsator.toolbar.ToolbarBase;
import com.telsator.util.SdkVersion;

/**
 * Displays all the issues in library.
 */
public class LibraryFragment extends Fragment {

	private static final String TAG = LibraryFragment.class.getSimpleName();
	    
	// Information passed by host.
	/** Controls the Reader activity. */
	private ReaderContext readerController;
	/**
	 * Host activity cast to LibraryHost in onAttach. It supplies the reader context and the
	 * toolbar.
	 */
	private LibraryHost hostCallback;
	/** Current screen orientation. */
	private int orientation;
	/** Manages the menu or the action bar of the parent activity. */
	private ToolbarBase toolBar;
	
	private IssueLibraryController libraryController;
	/** Delivers information about issues in the library. */
	private IssueCollector issueCollector;
	
	/** Listens for connectivity changes. */
	private ConnectionChangeReceiver connectionReceiver;

	
	/**
	 * Attaches this fragment to the activity which hosts the fragment.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostCallback = null;
		// The activity must implement LibraryHost. Otherwise the cast fails and is rethrown with a
		// message naming the activity.
		try {
			hostCallback = (LibraryHost) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " + LibraryHost.class.getName());
		}
		// These fields must be set here, before onCreate, because onCreate reads readerController
		// and orientation.
		readerController = (ReaderContext) hostCallback.getReaderContext();
		orientation = activity.getResources().getConfiguration().orientation;
        toolBar = (ToolbarBase)hostCallback.getToolBarInterface();
	}


	/**
	 * Tells the fragment that the configuration of the device has changed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The stored orientation limits setViewMode to real rotations, not every configuration
		// change.
		if (orientation != newConfig.orientation) {
			libraryController.setViewMode(newConfig.orientation);
			orientation = newConfig.orientation;
		}
		
	}
	
	
	/**
	 * Initializes the fragment when it is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		issueCollector = readerController.getIssueCollector();
		SubscriptionManager subscriptionManager = readerController.getSubscriptionManager();
		// Logged in loads with false and stored credentials load with true. With neither, nothing
		// is loaded here.
		if (subscriptionManager.isLoggedIn()) {
			issueCollector.load(false);
		} else if (subscriptionManager.hasCredentials()) {
			issueCollector.load(true);
		}
		// Takes the orientation captured in onAttach.
		libraryController = new IssueLibraryController(hostCallback, readerController, orientation);
		setHasOptionsMenu(true);
		// Listens for connectivity changes.
		connectionReceiver = new ConnectionChangeReceiver(readerController);
		// Registered against the hosting activity and unregistered in onDestroy. The two calls
		// must stay paired.
		getActivity().registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	
	/**
	 * Creates the basic menu or the action bar.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		CustomObjectsReader.logDebug(TAG, "onCreateOptionsMenu");
		readerController.getRepository();
		boolean isSegmentFilterEnabled = SettingsPageView.getBoolean(Setting.LIBRARY_ENABLE_SEGMENT_FILTER);
		boolean isLibraryFilterEnabled = SettingsPageView.getBoolean(Setting.LIBRARY_ENABLE_LIBRARY_FILTER);
		boolean isLoginEnabled = SettingsPageView.getBoolean(Setting.LIBRARY_ENABLE_LOGIN);
		// The filters are only added to the action bar on newer devices.
		if (SdkVersion.getHoneycombOrLater()) {
			// Creates an optional login button, or the signed-in status.
			if (isLoginEnabled) {
				// All library items share group 257 so onDestroyOptionsMenu can drop them in one
				// call. Ids 4, 3 and 2 tell them apart.
				MenuItem loginItem = menu.add(257, 4, 0, null);
				// The layout is chosen from the login state at the moment the menu is built.
				loginItem.setActionView(readerController.getSubscriptionManager().isLoggedIn()
						? R.layout.library_login_status : R.layout.topbar_button_signin).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				libraryController.attachLoginButton(loginItem.getActionView());
			}
			// Creates an optional library filter.
			if (isLibraryFilterEnabled) {
				MenuItem libraryItem = menu.add(257, 3, 0, null);
				libraryItem.setActionView(R.layout.library_library_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				// The view with this id in the layout must implement FilterSelectorInterface or
				// the cast below fails.
				View filterButton = libraryItem.getActionView().findViewById(R.id.library_filter);
				libraryController.attachIssueFilter((FilterSelectorInterface) filterButton, R.string.filter);
			}
			// Creates an optional segment filter.
			if (isSegmentFilterEnabled) {
				MenuItem segmentItem = menu.add(257, 2, 0, null);
				segmentItem.setActionView(R.layout.library_segment_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				View filterButton = segmentItem.getActionView().findViewById(R.id.segment_filter);
				libraryController.attachSegmentFilter((FilterSelectorInterface) filterButton, R.string.segment_filter);
			}
		}
	}


	/**
	 * Returns the fragment's root view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup fragment = (ViewGroup)inflater.inflate(R.layout.library, container, false);
		libraryController.setGridView((GridView)fragment.findViewById(R.id.grid));
		return fragment;
	}


	/**
	 * Tells the fragment that it is no longer used.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(connectionReceiver);
		// Issues are persisted before the collector reference is dropped.
		issueCollector.persistIssues();
		issueCollector = null;
		readerController = null;
	}


	/**
	 * Destroys the compatibility menu or the action bar.
	 */
	@Override
	public void onDestroyOptionsMenu() {
		IssueLibraryController.clearStatics();
		// Detaches view controllers from filters.
		libraryController.attachIssueFilter(null, 0);
		libraryController.attachSegmentFilter(null, 0);
		// Removes filter controls.
		toolBar.removeMenuGroup(257);
		toolBar.clearMenu();
	}


	/**
	 * Cleans up any resources created in onCreateView() that were not cleaned up previously.
	 */
	@Override
	public void onDestroyView() {
		IssueLibraryController.logDestroy();
		super.onDestroyView();
		// Releases the grid so the controller does not keep the destroyed view.
		libraryController.setGridView(null);
	}
	
	
	/**
	 * Pauses the grid controller and removes the menu on older devices.
	 */
	@Override
	public void onPause() {
		super.onPause();
		libraryController.onPause();
		// Without a native action bar, the menu is torn down on every pause and rebuilt in
		// onResume.
		if (!SdkVersion.getHoneycombOrLater()) {
			onDestroyOptionsMenu();
		}
	}



	@Override
	public void onResume() {
		super.onResume();
		if (!SdkVersion.getHoneycombOrLater()) {
			// Passing null menu and inflater works only because onCreateOptionsMenu touches them
			// inside the Honeycomb-or-later branch, which is skipped here.
			onCreateOptionsMenu(null, null);
		}
		libraryController.onResume();
	}


	@Override
	public void onStop() {
		super.onStop();
	}


}
