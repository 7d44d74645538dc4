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
import android.widget.FrameLayout;

import com.telsator.broadcastreceivers.ConnectionChangeReceiver;
import com.telsator.digimagsolution.R;
import com.telsator.issuecallbacks.DownloadController;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.toolbar.ToolbarAction;
import com.telsator.toolbar.ToolbarBase;
import com.telsator.util.SdkVersion;

/**
 * Shows the HTML store. The host activity must implement DownloadController, and the lifecycle
 * calls are passed on to a StorePresenter created in onCreate.
 */
public class StoreFragment extends Fragment {
	private static final String tag = StoreFragment.class.getSimpleName();

	/* host activity providing the reader context and the toolbar */
	private DownloadController host = null;
	private ReaderContext reader;
	private ConnectionChangeReceiver connectionReceiver;
	private StorePresenter storePresenter;
	/**
	 * Last seen orientation, so that onConfigurationChanged reports only real orientation changes.
	 */
	private int orientation;

	/**
	 * Called when this fragment is attached to its parent activity and
	 * associated with a view, which will happen between
	 * {@link Activity#onCreate(android.os.Bundle)} and before
	 * {@link #onActivityCreated(android.os.Bundle)} and
	 * {@link #onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)}
	 * 
	 * @param activity
	 *            The current activity attached.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Here a connection is established between the StoreFragment and the
		// host activity. This allows the fragment to interact with the activity
		// using the interface: DownloadController
		host = null;
		try {
			host = (DownloadController) activity;
		} catch (ClassCastException e) {
			// Rethrown with a message naming the required interface.
			throw new ClassCastException(activity.toString() + " must implement " + DownloadController.class.getName());
		}

		// Get the reader context from the host.
		reader = (ReaderContext)host.getReaderContext();
		// Recorded at attach, so the first configuration change compares against the starting
		// orientation.
		orientation = activity.getResources().getConfiguration().orientation;
	}

	/**
	 * Passes a changed screen orientation on to the presenter.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Other configuration changes are ignored. storePresenter is created in onCreate, so this
		// assumes onCreate has already run.
		if (orientation != newConfig.orientation) {
			storePresenter.onOrientationChanged(newConfig.orientation);
			orientation = newConfig.orientation;
		}
	}

	/**
	 * This is called during startup, after
	 * {@link #onActivityCreated(android.os.Bundle)} and before
	 * {@link #onStart()}, but only once when a fragment is created. It is also
	 * called when there is a terminated activity that has to be recreated after
	 * a configuration change.
	 * 
	 * @param savedInstanceState
	 *            The state of the fragment as passed in via
	 *            {@link Activity#onSaveInstanceState(android.os.Bundle)}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The presenter needs the host and reader set in onAttach, so it cannot be created before
		// that.
		super.onCreate(savedInstanceState);

		// Create the presenter.
		storePresenter = new StorePresenter(host, reader, (ToolbarBase)host.getToolBarInterface());

		// Cause onCreateOptionsMenu to be called.
		setHasOptionsMenu(true);

		// Attach broadcast receivers.
		connectionReceiver = new ConnectionChangeReceiver(reader);
		// Registered on the activity; onDestroy unregisters it from the same activity.
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// both calls must stay paired.
		getActivity().registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * This function is called to allow the
	 * fragment to populate the options menu.  This can only occur
	 *  after {@link #onActivityCreated} is called.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		storePresenter.setupMenu(menu);
	}

	/**
	 * Called to have the fragment instantiate its user interface view. This is
	 * optional, and non-graphical fragments can return null. It will be called
	 * between {@link #onCreate(android.os.Bundle)} and
	 * {@link #onActivityCreated(android.os.Bundle)}.
	 * 
	 * @param inflater
	 *            The per-context LayoutInflater
	 * @param container
	 *            If non-null, this is the parent view that the fragment's UI
	 *            should be attached to. The fragment should not add the view
	 *            itself, but this can be used to generate the LayoutParams of
	 *            the view.
	 * @param savedInstanceState
	 *            If non-null, this fragment is being re-constructed from a
	 *            previous saved state, located in this bundle.
	 * @return Return the View for the fragment's UI.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view itself.
		View view = inflater.inflate(R.layout.htmlstore, container, false);
		// The layout root must be a FrameLayout. The WebView must be attached before onResume,
		// because loadStore uses it.
		storePresenter.attachWebView((FrameLayout) view);
		return view;
	}

	/**
	 * Called when the fragment is no longer in use.  This is
	 * called after {@link #onStop()} and before {@link #onDetach()}.
	 */
	@Override
	public void onDestroy() {
		// Dispose of broadcast receivers
		getActivity().unregisterReceiver(connectionReceiver);

		// Release the issue collector and clear references
		reader.getIssueCollector().persistIssues();
		// The issues are persisted before the reader reference is cleared; reversing the order
		// would fail on a null reader.
		reader = null;

		// Call super
		super.onDestroy();
	}

	/**
	 * Called when the options menu is destroyed; clears the toolbar.
	 */
	@Override
	public void onDestroyOptionsMenu() {
		storePresenter.clearToolbar();
	}

	/**
	 * Called when the view previously created by
	 * {@link #onCreateView} has been detached from the fragment.
	 * The next time the fragment needs to be displayed, a new view will be
	 * created.  This is called after {@link #onStop()} and before
	 * {@link #onDestroy()}.  It is called <em>regardless</em> of whether
	 * {@link #onCreateView} returned a non-null view.
	 */
	@Override
	public void onDestroyView() {
		// Disposes billing and removes the toolbar menu group together with the view.
		storePresenter.destroy();
		super.onDestroyView();
	}

	/**
	 * This hook is called whenever an item in options
	 * menu is selected.  The default implementation simply
	 * returns false to have the normal processing happen (calling the
	 * item's Runnable or sending a message to its Handler as
	 * appropriate).  You can
	 * use this method for any items for which you would like to do processing without
	 * those other facilities.
	 * <p/>
	 * <p>Derived classes should call through to the base class for it to
	 * perform the default menu handling.
	 *
	 * @param item The menu item that was selected.
	 * @return boolean Return false to allow normal menu processing to
	 * proceed, true to consume it here.
	 * @see #onCreateOptionsMenu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Get the button order number.
		int button = item.getItemId();

		// Translate to a known action.
		ToolbarAction action = ToolbarAction.values()[button];
		// Menu item ids must equal ToolbarAction ordinals, because the line above indexes values()
		// with them. Any other id throws ArrayIndexOutOfBoundsException.
		boolean result = storePresenter.onActionSelected(action);

		// Update default result.
		if (result == false)
			result = super.onOptionsItemSelected(item);

		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes the listeners that loadStore registers in onResume, so registrations stay
		// balanced.
		storePresenter.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Before Honeycomb the toolbar gets a null menu on every resume instead of one from
		// onCreateOptionsMenu.
		if (!SdkVersion.getHoneycombOrLater())
			storePresenter.setupMenu(null);
		// Loads the page and registers listeners on every resume.
		storePresenter.loadStore();
	}
}
