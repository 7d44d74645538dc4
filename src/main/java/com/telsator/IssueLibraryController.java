/*
 * Keeps the library's issue list in step with the issue collector and event bus and feeds a
 * filtered, sorted copy to the grid adapter. Every incoming collection passes through
 * updateIssues, which keeps non-parent issues that are purchased or of type 2 or 3, reseeds the
 * issue and segment selectors, and hooks download callbacks for issues still downloading or
 * installing; filterIssues then narrows the list by the selected values. onResume adds the
 * listeners and onPause removes them, so the two must be paired. With the auto-open setting on,
 * finished unzips and readable progressive downloads open the issue through the navigator.
 */
package com.telsator;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.telsator.apis.analytics.parameters.HitVisitToLibraryParameters;
import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.apis.downloads.ProgressiveIssueDownloadListener;
import com.telsator.communication.rpc.RPCException;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.adapter.IssueListAdapter;
import com.telsator.digimagkiosk.login.LoginPresenter;
import com.telsator.digimagkiosk.view.interfaces.FilterSelectorInterface;
import com.telsator.digimagkiosk.view.interfaces.FilterSelectorListener;
import com.telsator.digimagsolution.R;
import com.telsator.downloads.DownloadMarker;
import com.telsator.downloads.IssueCallback;
import com.telsator.downloads.queue.IssueDownloadManager;
import com.telsator.downloads.task.DownloadController;
import com.telsator.downloads.task.DownloadTaskListener;
import com.telsator.events.IssueDownloadListener;
import com.telsator.events.IssueListener;
import com.telsator.events.StatusListener;
import com.telsator.issuecallbacks.LibraryHost;
import com.telsator.issuecollector.IssueCollector;
import com.telsator.issues.IssueManager;
import com.telsator.log.CustomObjectsReader;
import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.util.DisplayUtils;
import com.telsator.util.ErrorDialog;
import com.telsator.util.SdkVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Serves as listener for the collector, both download APIs and the filter selectors; most download
 * callbacks below do nothing, and only download errors, readable progressive issues and completed
 * unzips lead to action.
 */
public class IssueLibraryController
    implements ProgressiveIssueDownloadListener, FilterSelectorListener, IssueCallback, DownloadTaskListener
{
    /**
     * Package-visible so the helper listener classes log under the same tag.
     */
    static final String TAG = IssueLibraryController.class.getSimpleName();
    private int viewMode;
    private GridView gridView;
    /**
     * These four fields are package-visible because the helper listeners use them:
     * OpenDialogClickListener stores a new presenter here, IssueDeletedListener calls the
     * navigator, IssuePurchaseListener uses downloadManager, and the click and connection
     * listeners reach services through appServices.
     */
    LoginPresenter loginPresenter;
    LibraryHost navigator;
    ReaderContext appServices;
    IssueDownloadManager downloadManager;
    /**
     * Unfiltered list of accepted issues, replaced as a whole by updateIssues;
     * IssuePurchaseListener checks membership in it and feeds it back into updateIssues when an
     * issue turns unpurchased.
     */
    List<Issue> issues = new ArrayList<Issue>();
    /**
     * Reassigned from filterIssues in updateIssues and onSelectionChanged rather than edited here.
     */
    private List<Issue> filteredIssues = new ArrayList<Issue>();
    /**
     * Selected issue filter values: empty until a selector is attached, which adds the 'all
     * issues' label, then replaced by the selector's list on each selection change; while the
     * label is present, filterIssues skips issue filtering.
     */
    private ArrayList<String> issueFilterValues = new ArrayList<String>();
    /**
     * Same role for segment filter values and the 'all segments' label.
     */
    private ArrayList<String> segmentFilterValues = new ArrayList<String>();
    private FilterSelectorInterface issueFilter = null;
    private FilterSelectorInterface segmentFilter = null;
    /**
     * Read once in the constructor, so a later change to the setting takes effect only for a new
     * controller.
     */
    private boolean autoOpenMagazine;
    private IssueDownloadListener issuePurchaseListener;
    private IssueListener issueDeletedListener;
    private StatusListener connectionListener;
    private IssueListAdapter issueAdapter;
    private Context context;
    private View.OnClickListener loginListener;
    private View.OnClickListener refreshListener;

    /**
     * Settings are read once here; the three helper listeners are only created, and are added to
     * the event bus in onResume.
     */
    public IssueLibraryController(LibraryHost navigator, ReaderContext services, int viewMode)
    {
        // The click listeners of the login button
        loginListener = new OpenDialogClickListener(this);
        refreshListener = new RefreshClickListener(this);

        // Save the params;
        this.navigator = navigator;
        appServices = services;
        this.viewMode = viewMode;
        downloadManager = appServices.getIssueDownloadManager();
        issueAdapter = new IssueListAdapter(appServices, navigator);
        context = appServices.getContext();

        // Some default values
        services.getSettings();
        autoOpenMagazine = SettingsPageView.getBoolean(Setting.LIBRARY_AUTO_OPEN_MAGAZINE);

        // Setup listeners
        connectionListener = new ConnectionStateListener(this);
        issuePurchaseListener = new IssuePurchaseListener(this);
        issueDeletedListener = new IssueDeletedListener(this);

        // Manage the orientation of the device
        services.getSettings();
        DisplayUtils.setOrientation(SettingsPageView.getString(Setting.NAVIGATION_ORIENTATION_LOCK),
            services.getContext());
    }

    /**
     * Apply the filters on the issue list.
     * 
     * @param issues
     * @return The filtered list of issues
     */
    private List<Issue> filterIssues(List<Issue> issues)
    {
        // Works on a copy, so the passed list is left as is. Example: with issue values [A] and
        // segment values [X], an issue tagged A and X stays; one tagged A and Y passes the first
        // check and is removed by the second; one tagged B and X is removed by the first and
        // skipped by the second.
        List<Issue> result = new ArrayList<Issue>(issues);
        // Issue filtering applies only with a selector attached and the 'all issues' label
        // unselected; each issue whose filter_value is not among the selected values is then
        // removed.
        if ( issueFilter != null && !issueFilterValues.contains(context.getString(R.string.all_issues)))
        {
            for (Issue issue : issues)
            {
                String filtervalue = issue.findCustomAttribute("filter_value");
                if (!issueFilterValues.contains(filtervalue))
                {
                    result.remove(issue);
                }
            }
        }

        if ( segmentFilter != null && !segmentFilterValues.contains(context.getString(R.string.all_segments)))
        {
            for (Issue issue : issues)
            {
                // Skips issues the first pass already removed, so each issue is removed at most
                // once.
                if (!result.contains(issue))
                {
                    continue;
                }

                String filtervalue = issue.findCustomAttribute("section_filter_value");
                if (!segmentFilterValues.contains(filtervalue))
                {
                    result.remove(issue);
                }
            }
        }

        // Sorting runs on the filtered copy only, after both passes.
        IssueManager.sortIssues(result);

        return result;
    }

    /**
     * Registers the download listener for the given issues.
     * 
     * @param issue
     */
    void registerDownloadListener(Issue issue)
    {
        // Both callers reach here only for issues whose state is DOWNLOADING or INSTALLING; the
        // download is cast by the issue's progressive flag, so the manager must return a
        // ProgressiveIssueDownloadInterface for progressive issues and a DownloadController
        // otherwise.
        DownloadMarker issueDownload = downloadManager.getDownload(issue);

        if (issue.isProgressive())
        {
            ((ProgressiveIssueDownloadInterface) issueDownload).registerListener(this);
        }
        else
        {
            ((DownloadController) issueDownload).addListener(this);
        }
    }

    /**
     * Apply the filter values of this issue to the current filter selections.
     * 
     * @param issue
     */
    private void applyIssueFilter(Issue issue)
    {
        // Make sure that at least one filter, that matches this specific
        // issue, is selected.
        if (issueFilter != null)
        {
            // Adds the issue's filter_value as an item only if it is non-empty and not yet listed,
            // so each distinct value appears once.
            String filtervalue = issue.findCustomAttribute("filter_value");
            if (filtervalue != null && filtervalue.length() != 0 && !issueFilter.hasItem(filtervalue))
            {
                issueFilter.addItem(filtervalue);
            }
        }

    }

    public static void logDestroy()
    {
        // Static and only logs; it touches no instance state.
        CustomObjectsReader.logDebug(TAG, "onDestroy");
    }

    /**
     * Apply the section filter values of this issue to the current filter
     * selections.
     * 
     * @param issue
     */
    private void applySegmentFilter(Issue issue)
    {
        // Make sure that at least one filter, that matches this specific
        // issue, is selected.
        if (segmentFilter != null)
        {
            // Same rule for section_filter_value on the segment selector.
            String filtervalue = issue.findCustomAttribute("section_filter_value");
            if (filtervalue != null && filtervalue.length() != 0 && !segmentFilter.hasItem(filtervalue))
            {
                segmentFilter.addItem(filtervalue);
            }
        }
    }

    /**
     * Updates the issues list
     * 
     * @param issues
     */
    void updateIssues(Collection<Issue> issues)
    {
        // Filter out issues that we have a state unknown for.
        List<Issue> purchasedIssues = new ArrayList<Issue>();

        // Selector items are cleared and reseeded with the 'all' labels before the loop re-adds
        // values, so values of issues no longer present drop out; the selected-value lists are not
        // touched here.
        if (issueFilter != null)
        {
            issueFilter.clearItems();
            issueFilter.addItem(context.getString(R.string.all_issues));
        }

        if (segmentFilter != null)
        {
            segmentFilter.clearItems();
            segmentFilter.addItem(context.getString(R.string.all_segments));
        }

        for (Issue issue : issues)
        {
            // We can't deal with parent Issues, so ignore those
            if (issue.isParent())
            {
                // Parent issues are skipped entirely: they are not listed, not used for filter
                // items and get no download callbacks.
                continue;
            }

            // If it's purchased, or of type 2 or 3, then it's a good issue.
            if (issue.getPurchaseState() == Issue.PurchaseState.PURCHASED || issue.getType() == 2
                || issue.getType() == 3)
            {
                // The accepted list keeps the incoming collection's order; only the filtered copy
                // gets sorted.
                purchasedIssues.add(issue);
                applyIssueFilter(issue);

                if (segmentFilter != null)
                {
                    applySegmentFilter(issue);
                }

                // we need to update the progress of ongoing downloads
                if (issue.getDownloadState() == Issue.DownloadState.DOWNLOADING
                    || issue.getDownloadState() == Issue.DownloadState.INSTALLING)
                {
                    // Downloads already running when the list arrives get this controller as
                    // listener here, so auto-open and error dialogs still fire for them.
                    registerDownloadListener(issue);
                }
            }
        }

        // Save the purchased issues
        this.issues = purchasedIssues;

        // Filter and save the issues
        filteredIssues = filterIssues(purchasedIssues);

        // Runs whether or not a grid is attached, since the adapter exists from construction.
        refreshAdapter();
    }

    public static void clearStatics()
    {
    }

    private void applyViewMode()
    {
        // Check if we have a viewmode.
        if (viewMode != Configuration.ORIENTATION_LANDSCAPE)
        {
        }
    }

    private void refreshAdapter()
    {
        // Passes the filteredIssues reference to the adapter.
        issueAdapter.setIssues(filteredIssues);
    }

    /**
     * @see Activity#onResume
     */
    public final void onResume()
    {
        // Listeners are added before the list is refreshed and a load is requested, so callbacks
        // caused by that load can reach this controller.
        CustomObjectsReader.logDebug(TAG, "onResume");
        // Register everything.
        appServices.getIssueCollector().addListener(this);
        appServices.getEventBus().addStatusListener(connectionListener);
        appServices.getEventBus().addIssueDownloadListener(issuePurchaseListener);
        appServices.getEventBus().addIssueListener(issueDeletedListener);

        // Return value is ignored
        SdkVersion.getHoneycombOrLater();

        // Check the layout mode
        applyViewMode();

        // Set the filters
        updateIssues(appServices.getIssueCollector().getIssues());

        // only when we have a connection, make a server request for purchased
        // issues
        if (IssueCollector.isNetworkAvailable(appServices.getContext()))
        {
            // Uses load(false), whereas the refresh button calls load(true); with no network the
            // load is skipped and the collector's current issues stay shown.
            appServices.getIssueCollector().load(false);
        }
        
        // A library visit hit is sent on every resume, with or without network.
        appServices.getAnalytics().fireHitVisitToLibrary(new HitVisitToLibraryParameters());
    }

    public final void setViewMode(int mode)
    {
        viewMode = mode;
        applyViewMode();
    }

    @Override
    public final void onDownloadProgress(long bytesReadAccum, long bytesToReadAccum)
    {
    }

    public final void setGridView(GridView gridView)
    {
        this.gridView = gridView;

        // A null grid only clears the reference; the previously set grid keeps the adapter. A
        // non-null grid gets the adapter as both adapter and recycler listener, then the list is
        // refilled from the collector.
        if (this.gridView == null)
        {
        }
        else
        {
            this.gridView.setAdapter(issueAdapter);
            this.gridView.setRecyclerListener(issueAdapter);
            updateIssues(appServices.getIssueCollector().getIssues());

        }
    }

    @Override
    public final void onIssuesFailed(RPCException e)
    {
    }

    /** Signed in: the status shows the e-mail and reloads the issues; else the button opens the login dialog. */
    public final void attachLoginButton(View loginView)
    {
        // The branch depends only on whether the layout holds signInBtn; without it the layout
        // must contain a signedInUsername TextView.
        View signIn = loginView.findViewById(R.id.signInBtn);
        if (signIn != null) {
            signIn.setOnClickListener(loginListener);
        } else {
            TextView user = (TextView) loginView.findViewById(R.id.signedInUsername);
            user.setText(appServices.getSubscriptionManager().getEmail());
            user.setOnClickListener(refreshListener);
        }
    }

    public final void attachIssueFilter(FilterSelectorInterface issueFilter, int emptyTextResource)
    {
        // Attaching puts the 'all issues' label in the selected values and as the first item, then
        // adds values from the current unfiltered issues; filteredIssues is not recomputed here.
        // Calling it again appends the label to the selected values again.
        if (issueFilter != null)
        {
            this.issueFilter = issueFilter;
            this.issueFilter.setSelectorListener(this);
            issueFilter.setEmptyTextResource(emptyTextResource);
            issueFilterValues.add(context.getString(R.string.all_issues));
            issueFilter.addItem(context.getString(R.string.all_issues));
            for (Issue i : issues)
            {
                applyIssueFilter(i);
            }

            applyViewMode();
        }
        else
        {
            // Passing null detaches the listener from the old selector so its later selections no
            // longer reach this controller.
            if (this.issueFilter != null)
                this.issueFilter.setSelectorListener(null);
            this.issueFilter = null;
        }
    }

    @Override
    public final void onSelectionChanged(FilterSelectorInterface selector, ArrayList<String> selectedFilterValues)
    {
        // Selectors are matched by identity; a call from neither attached selector still
        // re-filters with the unchanged values. The passed list is kept by reference.
        if (selector == issueFilter)
        {
            issueFilterValues = selectedFilterValues;
        }
        else if (selector == segmentFilter)
        {
            segmentFilterValues = selectedFilterValues;
        }

        filteredIssues = filterIssues(issues);
        refreshAdapter();
    }

    @Override
    public final void onUnzipCompleted(DownloadController downloadController)
    {
        // This callback comes from DownloadController listeners added in registerDownloadListener;
        // the issue is looked up from the controller and opened from its FlipViewer issue
        // directory with no download handle.
        if (autoOpenMagazine)
        {
            Issue issue = downloadManager.getIssueFor(downloadController);
            navigator.openIssue(FlipViewer.issueDirectory(appServices.getContext(), issue.getId()), null);
        }
    }

    @Override
    public final void onIssuesReceived(Collection<Issue> issues)
    {
        // Received and changed collections both go through updateIssues.
        updateIssues(issues);
    }

    @Override
    public final void onUnzipProgress(long downloadedBytes, long size)
    {
    }

    /**
     * @see Activity#onPause()
     */
    public final void onPause()
    {
        CustomObjectsReader.logDebug(TAG, "onPause");

        // Removes exactly the four registrations made in onResume; the adapter, grid and selectors
        // stay attached.
        appServices.getEventBus().removeStatusListener(connectionListener);
        appServices.getEventBus().removeIssueDownloadListener(issuePurchaseListener);
        appServices.getEventBus().removeIssueListener(issueDeletedListener);
        appServices.getIssueCollector().removeListener(this);
    }

    @Override
    public final void onSubscriptionIssuesFailed(RPCException e)
    {
    }

    /**
     * Attaches the segment filter selector.
     * 
     * @param segmentFilter
     * @param emptyTextResource
     */
    public final void attachSegmentFilter(FilterSelectorInterface segmentFilter, int emptyTextResource)
    {
        if (segmentFilter != null)
        {
            this.segmentFilter = segmentFilter;
            this.segmentFilter.setSelectorListener(this);
            segmentFilter.setEmptyTextResource(emptyTextResource);
            segmentFilterValues.add(context.getString(R.string.all_segments));
            segmentFilter.addItem(context.getString(R.string.all_segments));
            for (Issue i : issues)
            {
                applySegmentFilter(i);
            }

            applyViewMode();
        }
        else if (this.segmentFilter != null)
        {
            this.segmentFilter.setSelectorListener(null);
            this.segmentFilter = null;
        }

    }

    @Override
    public final void onIssuesChanged(Collection<Issue> issues)
    {
        updateIssues(issues);
    }

    @Override
    public final void onDownloadStarted()
    {
        // Do nothing
    }

    @Override
    public final void onDownloadFailed()
    {
        // Do nothing
    }

    @Override
    public final void onDownloadCanceled()
    {
        // Do nothing
    }

    @Override
    public final void onUnzipCanceled()
    {
        // Do nothing
    }

    @Override
    public final void onDownloadCompleted()
    {
        // Do nothing
    }

    @Override
    public final void onUnzipFailed()
    {
        // Do nothing
    }

    /**
     * @see com.telsator.apis.downloads.ProgressiveIssueDownloadListener#onArticleDownloadCompleted(com.telsator.apis.downloads.ProgressiveIssueDownloadInterface,
     *      int)
     */
    @Override
    public void onArticleDownloadCompleted(
        ProgressiveIssueDownloadInterface progressiveIssueDownloadInterface, int articleid)
    {
        // Do nothing

    }

    /**
     * @see com.telsator.apis.downloads.ProgressiveIssueDownloadListener#onArticleDownloadResumed(com.telsator.apis.downloads.ProgressiveIssueDownloadInterface,
     *      int)
     */
    @Override
    public void onArticleDownloadResumed(ProgressiveIssueDownloadInterface progDl, int articleId)
    {
        // Do nothing

    }

    /**
     * @see com.telsator.apis.downloads.ProgressiveIssueDownloadListener#onArticleProgressChanged(com.telsator.apis.downloads.ProgressiveIssueDownloadInterface,
     *      int, long, long)
     */
    @Override
    public void onArticleProgressChanged(ProgressiveIssueDownloadInterface progDl, int articleId,
        long downloadedbytes, long sizebytes)
    {
        // Do nothing

    }

    /**
     * @see com.telsator.apis.downloads.ProgressiveIssueDownloadListener#onDownloadCompleted(com.telsator.apis.downloads.ProgressiveIssueDownloadInterface)
     */
    @Override
    public void onDownloadCompleted(ProgressiveIssueDownloadInterface progDl)
    {
        // Do nothing

    }

    /**
     * @see com.telsator.apis.downloads.ProgressiveIssueDownloadListener#onDownloadError(com.telsator.apis.downloads.ProgressiveIssueDownloadInterface,
     *      java.lang.String, int, java.lang.String)
     */

    @Override
    public void onDownloadError(ProgressiveIssueDownloadInterface progDl, String section, int errorcode,
        String message)
    {
        // show a message
        if (errorcode >= 3000 && errorcode <= 3499)
        {
            // Only codes 3000 to 3499 are looked at, and only 3000 shows a dialog, with the
            // error_progdl_corrupt_plist text; for example 3001 or 4000 shows nothing, and section
            // and message are never used.
            switch (errorcode)
            {
                case 3000:
                {
                    ErrorDialog dialog = new ErrorDialog(context);
                    dialog.showMessage(context.getString(R.string.error_progdl_corrupt_plist));
                    break;
                }
            }
        }
    }

    /**
     * @see com.telsator.apis.downloads.ProgressiveIssueDownloadListener#onDownloadStarted(com.telsator.apis.downloads.ProgressiveIssueDownloadInterface)
     */
    @Override
    public void onDownloadStarted(ProgressiveIssueDownloadInterface progDl)
    {
        // Do nothing

    }

    /**
     * @see com.telsator.apis.downloads.ProgressiveIssueDownloadListener#onDownloadStopped(com.telsator.apis.downloads.ProgressiveIssueDownloadInterface)
     */
    @Override
    public void onDownloadStopped(ProgressiveIssueDownloadInterface progDl)
    {
        // Do nothing

    }

    /**
     * @see com.telsator.apis.downloads.ProgressiveIssueDownloadListener#onIssueReadable(com.telsator.apis.downloads.ProgressiveIssueDownloadInterface)
     */
    @Override
    public void onIssueReadable(ProgressiveIssueDownloadInterface progDl)
    {
     // check if we have to auto open a magazine...
        if (autoOpenMagazine)
        {
            // A completed download opens the directory with a null handle; an incomplete one also
            // passes progDl to the navigator.
            if (progDl.isDownloadCompleted())
            {
                navigator.openIssue(progDl.getIssueDirectory(), null);
            }
            else
            {
                navigator.openIssue(progDl.getIssueDirectory(), progDl);
            }
        }

    }

    /**
     * @see com.telsator.apis.downloads.ProgressiveIssueDownloadListener#onProgressChanged(com.telsator.apis.downloads.ProgressiveIssueDownloadInterface,
     *      long, long)
     */
    @Override
    public void onProgressChanged(ProgressiveIssueDownloadInterface progDl, long downloadedbytes,
        long sizebytes)
    {
        // Do nothing

    }

}
