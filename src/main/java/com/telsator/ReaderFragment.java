/*
 * Hosts the reader inside an activity that must implement ReaderActivityInterface, and turns the
 * fragment lifecycle into calls on a ReaderPresenter. onAttach builds the issue manager, the
 * dispatcher and the toolbar, creating its own toolbar when the activity gives none. onCreate
 * reads the issue path and position from saved state or arguments and creates the presenter.
 * onCreateView inflates the reader layout and opens the issue. Later callbacks pass orientation,
 * menu, pause, resume and stop events to the presenter, and the current article and page are saved
 * so a recreated fragment reopens at the same place.
 */
package com.telsator;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telsator.apis.reader.ReaderActivityInterface;
import com.telsator.digimagsolution.R;
import com.telsator.events.AnalyticsTracker;
import com.telsator.events.DigitalMagazineDispatcher;
import com.telsator.issues.IssueManager;
import com.telsator.log.CustomObjectsReader;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.gui.ReaderView;
import com.telsator.repositories.AppComponents;
import com.telsator.toolbar.ToolbarAction;
import com.telsator.toolbar.ToolbarBase;
import com.telsator.util.DisplayUtils;
import com.telsator.util.SdkVersion;

import java.security.InvalidParameterException;

/**
 * The Reader fragment is hosting the Reader.
 */
public class ReaderFragment extends Fragment {
    private static final String TAG = ReaderFragment.class.getSimpleName();

    /**
     * Article and page keys are written only by onSaveInstanceState; createArguments leaves them
     * out, so a fresh start goes to article 0, page 0.
     */
    private static final String ARTICLE_INDEX = "articleIndex";

    private static final String PAGE_INDEX = "pageIndex";

    private static final String ISSUE_PATH = "issuePath";

    private static final String REFERRER = "referrer";

    /**
     * Static, so it is shared by every instance and keeps the last path read by readArguments
     * after the fragment is gone; isCurrentIssue compares against it.
     */
    private static String currentIssuePath = null;

    private ReaderActivityInterface readerActivity;

    private AppComponents coreRepository;

    private IssueManager issueManager;

    private DigitalMagazineDispatcher dispatcher;

    private ToolbarBase toolBar;

    private ReaderPresenter presenter;

    // The value is set by readArguments.
    private int articleIndex;

    /**
     * Stays 0 unless both index keys are present in the bundle.
     */
    private int pageIndex;

    /**
     * Configuration orientation last seen, used by onConfigurationChanged to react only to real
     * changes.
     */
    private int orientation;

    private ReaderView readerView;

    private String referrer = "";

    /**
     * True when this fragment created the toolbar itself; onCreateView then places the reader view
     * inside that toolbar.
     */
    private boolean ownToolBar = false;

    /**
     * Factory method for creating the argument instance to start this fragment.
     * 
     * @param issuePath
     *            The path to the issue.
     * @param referrer
     *            The intent parameter referrer which comes along with the intent.
     * @return The arguments for the reader fragment.
     */
    public static Bundle createArguments(String issuePath, String referrer) {
        final Bundle arguments = new Bundle();
        arguments.putString(ISSUE_PATH, issuePath);
        // A null referrer is not stored, so readArguments keeps its default empty string.
        if (referrer != null) {
            arguments.putString(REFERRER, referrer);
        }

        return arguments;
    }

    /**
     * Read the arguments which started the reader.
     * 
     * @param arguments
     *            The arguments that were bundled.
     */
    private void readArguments(Bundle arguments) {
        // Throws an unchecked exception, so creating the fragment without an issue path fails in
        // onCreate.
        if (!arguments.containsKey(ISSUE_PATH)) {
            throw new InvalidParameterException("Issue path should be specified when starting the reader.");
        }

        currentIssuePath = arguments.getString(ISSUE_PATH);
        // Both indices must be present; with only one key, both fields keep their earlier values.
        if (arguments.containsKey(ARTICLE_INDEX) && arguments.containsKey(PAGE_INDEX)) {
            articleIndex = arguments.getInt(ARTICLE_INDEX);
            pageIndex = arguments.getInt(PAGE_INDEX);
        }
        if (arguments.containsKey(REFERRER)) {
            referrer = arguments.getString(REFERRER);
        }
    }

    /**
     * Check if the current issue corresponds to a specific issue id.
     * 
     * @param context
     *            The context.
     * @param id
     *            The id to check.
     * @return True if the id is the same else false.
     */
    public static boolean isCurrentIssue(Context context, int id) {
        boolean result = false;
        if (currentIssuePath != null) {
            // Exact string comparison with the directory computed for the id; false whenever no
            // issue path has been read yet.
            result = currentIssuePath.equals(FlipViewer.issueDirectory(context, id));
        }

        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        readerActivity = null;
        try {
            readerActivity = (ReaderActivityInterface) activity;
        } catch (final ClassCastException e) {
            // Rethrows with a message naming the activity and the interface it must implement.
            final String errorMessage = activity.toString() + " must implement "
                    + ReaderActivityInterface.class.getName();
            throw new ClassCastException(errorMessage);
        }

        coreRepository = (AppComponents) readerActivity.getCoreRepository();

        dispatcher = new DigitalMagazineDispatcher();

        issueManager = new IssueManager(coreRepository, dispatcher, activity);
        toolBar = (ToolbarBase) readerActivity.getToolBarInterface();
        // An activity that supplies no toolbar gets one built here, and ownToolBar switches
        // onCreateView to the embedded layout.
        if (toolBar == null) {
            toolBar = AnalyticsTracker.createToolbar(getActivity(), coreRepository);
            ownToolBar = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The presenter is told before the field is updated; repeated callbacks with the same
        // orientation are ignored.
        if (orientation != newConfig.orientation) {
            presenter.onOrientationChanged(newConfig.orientation);
            orientation = newConfig.orientation;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is read first, so a restored position overrides the original arguments.
        if (savedInstanceState != null) {
            readArguments(savedInstanceState);
        } else {
            readArguments(getArguments());
        }
        // Uses issueManager, which exists only after onAttach has run.
        orientation = DisplayUtils.getOrientation(issueManager.getActivity());

        presenter = new ReaderPresenter(issueManager, orientation, currentIssuePath, toolBar);
        setHasOptionsMenu(true);

        CustomObjectsReader.logDebug(TAG, "Issue directory = " + currentIssuePath);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        presenter.setupMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the correct UI Component - either own toolbar or inside
        // ActionBar

        View toolbarView;

        if (ownToolBar) {
            // Setup toolbar and re-inflate view in it
            readerView = (ReaderView) inflater.inflate(R.layout.reader, toolBar.getContainer(), false);
            toolBar.addView(readerView, false);
            // disable event management
            toolBar.setListener(null);
            toolbarView = toolBar.getView();

            presenter.setToolBar(toolBar);
        } else {
            readerView = (ReaderView) inflater.inflate(R.layout.reader, container, false);
            toolbarView = readerView;
        }

        // Open the issue from which the fragment was created
        if (presenter.open(readerView, readerActivity.getProgressiveIssueDownload(currentIssuePath))) {
            presenter.gotoPage(articleIndex, pageIndex, referrer);
        }

        // With its own toolbar, the toolbar view wraps the reader and is what the fragment shows.
        return toolbarView;
    }

    @Override
    public void onDestroyOptionsMenu() {
        presenter.dismissToolBar();
    }

    @Override
    public void onDestroyView() {
        presenter.destroy();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        try {
            // Menu item ids are ToolbarAction ordinals; for example id 2 maps to values()[2]. An
            // id outside the enum throws and is treated as unhandled.
            final ToolbarAction action = ToolbarAction.values()[item.getItemId()];
            handled = presenter.onActionSelected(action);
        } catch (final ArrayIndexOutOfBoundsException e) {
            // Not one of the toolbar actions.
        }
        // Unhandled items fall through to the default fragment handling.
        return handled ? handled : super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        presenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set up the menu for pre-honeycomb platforms
        if (SdkVersion.getHoneycombOrLater() == false) {
            presenter.setupMenu(null);
        }
        presenter.resume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(ISSUE_PATH, currentIssuePath);
        outState.putString(REFERRER, referrer);

        // Without a presenter, the values read from arguments are saved unchanged.
        articleIndex = presenter != null ? presenter.getCurrentArticle() : articleIndex;
        outState.putInt(ARTICLE_INDEX, articleIndex);

        pageIndex = presenter != null ? presenter.getCurrentPage() : pageIndex;
        outState.putInt(PAGE_INDEX, pageIndex);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Remove the menu for pre-honeycomb platforms
        if (SdkVersion.getHoneycombOrLater() == false) {
            presenter.dismissToolBar();
        }
        // Unloads the issue and stops audio; resume reloads the issue if it is not ready.
        presenter.close();
    }
}
