/*
 * Drives one open magazine issue. It loads the issue description from the issue directory and
 * wires the issue's views and listeners. It turns taps, two-finger swipes, toolbar menu actions
 * and orientation changes into navigation on the IssueNavigator. It also keeps back and forward
 * history in two pairs of parallel stacks: onPageChanged fills them, requestBackPage and
 * requestForwardPage use them, and the Back and Forward menu items are enabled to match.
 * ReaderFragment calls open before gotoPage, resume and pause around visibility, and close and
 * destroy at the end. gotoPage, gotoArticle and the tap and scroll handlers dereference issue
 * directly, so they need an issue loaded by open.
 */
package com.telsator;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.digimagsolution.R;
import com.telsator.events.ToggleListener;
import com.telsator.issues.IssueManager;
import com.telsator.log.CustomObjectsReader;
import com.telsator.log.Setting;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.auth.ReaderContext;
import com.telsator.reader.dmobjects.listeners.PageEventListener;
import com.telsator.reader.gui.HorizontalViewHolder;
import com.telsator.reader.gui.PageListener;
import com.telsator.reader.gui.ReaderView;
import com.telsator.reader.gui.ReaderViewListener;
import com.telsator.reader.gui.ViewHolder;
import com.telsator.reader.media.MediaController;
import com.telsator.reader.pages.IssueNavigator;
import com.telsator.reader.pages.PageChangeListener;
import com.telsator.reader.pages.PageComponent;
import com.telsator.reader.pages.SizeListener;
import com.telsator.toolbar.ButtonPredicate;
import com.telsator.toolbar.ToolbarAction;
import com.telsator.toolbar.ToolbarBase;
import com.telsator.util.DisplayUtils;
import com.telsator.util.SdkVersion;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

public final class ReaderPresenter implements View.OnClickListener, View.OnLongClickListener, ButtonPredicate,
        PageChangeListener, SizeListener, PageComponent, PageEventListener, PageListener, ReaderViewListener {
    // Internal data
    IssueManager issueManager;

    ToolbarBase toolBar;

    private MediaController mediaController;

    private IssueNavigator issue;

    /**
     * Configuration orientation, landscape or portrait, as last given to the constructor or
     * onOrientationChanged; FullscreenListener reads and rewrites it.
     */
    int orientation;

    private ReaderView readerView;

    /**
     * Set in open from configuration, then forced to "Portrait" or "Landscape" when the first
     * article lacks pages for the other orientation; FullscreenListener reapplies it.
     */
    String orientationLock;

    private FlipViewer pageViewer;

    private String issuePath;

    // Preferences
    private boolean showToolbarOnOpen;

    boolean showFlipViewOnToolbar;

    private boolean alwaysShowToolbars;

    private boolean horizontalNavigation;

    private boolean tapTopToShowToolbars;

    /**
     * Hotzone sizes stay 0 unless their tap setting is on; a zero size makes the zone match no tap
     * inside the view.
     */
    private int topHotzoneHeight;

    private boolean tapSidesForNavigation;

    private boolean tapBottomToShowToolbars;

    /**
     * Read only before Honeycomb, matching the checks in onClick and handleTapZone.
     */
    private int bottomHotzoneHeight;

    private int leftHotzoneWidth;

    private int rightHotzoneWidth;

    private ToggleListener toolBarListener;

    /**
     * Starts at 0, which is neither Configuration.ORIENTATION_PORTRAIT nor ORIENTATION_LANDSCAPE,
     * so the first valid onOrientationChanged always counts as a change.
     */
    int lastOrientation; // Also used by the FullscreenListener

    /**
     * Set by setError; handleTapZone swallows the next tap and clears it.
     */
    private boolean ignoreTap;

    /**
     * Set by onOrientationChanged and cleared at the end of the next onPageChanged, so only that
     * page change uses the rotation media rule.
     */
    private boolean orientationChanging = false;

    /**
     * Marks a two-finger gesture as already used; only resetTwoFingerScroll clears it.
     */
    private boolean twoFingerScrolled = false;

    private final boolean honeycombOrLater = SdkVersion.getHoneycombOrLater();

    // Navigation History
    private Stack<Integer> backArticles = new Stack<Integer>();

    private Stack<Integer> backPages = new Stack<Integer>();

    private Stack<Integer> forwardArticles = new Stack<Integer>();

    private Stack<Integer> forwardPages = new Stack<Integer>();

    /**
     * Tells onPageChanged that the next change came from history navigation, so it is not recorded
     * again.
     */
    private boolean navigatingHistory = false;

    // Fullscreen support
    boolean inFullscreen = false;

    private FullscreenListener fullscreenListener;

    /**
     * Constructor.
     */
    public ReaderPresenter(IssueManager context, int orientation, String directory, ToolbarBase toolBar) {
        issueManager = context;
        this.orientation = orientation;
        this.toolBar = toolBar;
        // A trailing slash is added so "magazine.xml" can be appended directly in open.
        issuePath = directory.endsWith("/") ? directory : directory + "/";

        // Registers this presenter with the issue manager as toolbar owner, reader controller and
        // data source.
        context.setToolbar(toolBar);
        context.setReaderController(this);
        context.setDataSource(this);

        showToolbarOnOpen = context.getConfig().getBoolean(Setting.NAVIGATION_SHOW_TOOLBAR_ON_OPENING_ISSUE);
        showFlipViewOnToolbar = context.getConfig().getBoolean(Setting.NAVIGATION_SHOW_FLIPVIEW_ON_SHOW_TOOLBAR);
        alwaysShowToolbars = context.getConfig().getBoolean(Setting.NAVIGATION_ALWAYS_SHOW_TOOLBARS);

        horizontalNavigation = context.getConfig().getBoolean(Setting.NAVIGATION_HORIZONTAL_NAVIGATION);

        tapTopToShowToolbars = context.getConfig().getBoolean(Setting.HOTZONES_TAP_TOP_TO_SHOW_TOOLBARS);
        tapSidesForNavigation = context.getConfig().getBoolean(Setting.HOTZONES_TAP_SIDES_FOR_NAVIGATION);

        if (tapTopToShowToolbars) {
            topHotzoneHeight = context.getConfig().getInt(Setting.HOTZONES_AREAS_TOP_HEIGHT);
        }
        tapBottomToShowToolbars = context.getConfig().getBoolean(Setting.HOTZONES_TAP_BOTTOM_TO_SHOW_TOOLBARS);
        // The bottom hotzone is used only before Honeycomb.
        if (!honeycombOrLater && tapBottomToShowToolbars) {
            bottomHotzoneHeight = context.getConfig().getInt(Setting.HOTZONES_AREAS_BOTTOM_HEIGHT);
        }
        if (tapSidesForNavigation) {
            leftHotzoneWidth = context.getConfig().getInt(Setting.HOTZONES_AREAS_LEFT_WIDTH);
            rightHotzoneWidth = context.getConfig().getInt(Setting.HOTZONES_AREAS_RIGHT_WIDTH);
        }

        // Listen for fullscreen events
        fullscreenListener = new FullscreenListener(this);
        issueManager.getDispatcher().addDmObjectListener(fullscreenListener);

        // Toolbar toogle listener
        toolBarListener = new PresenterToolBarListener(this);
    }

    /**
     * Open flip viewer.
     */
    public void openPageViewer() {
        if (issue == null) {
            return;
        }
        if (pageViewer == null) {
            createPageViewer();
        }
        pageViewer.updateSelection();
        pageViewer.show();
    }

    /**
     * Hide flip viewer.
     */
    public void hideFlipViewer(boolean animated) {
        if (pageViewer != null) {
            CustomObjectsReader.logDebug("Presenter", "Hide flipviewer.");
            pageViewer.hide(animated);
        }
    }

    /**
     * Returns current visible article.
     * 
     * @return The current visible article.
     */
    public int getCurrentArticle() {
        return issue != null ? issue.getCurrentArticleIndex() : 0;
    }

    /**
     * Returns current visible page.
     * 
     * @return The current visible page.
     */
    public int getCurrentPage() {
        return issue != null ? issue.getCurrentPageIndex() : 0;
    }

    /**
     * Setup the menu.
     * 
     * @param menu
     *            The menu to use.
     */
    public void setupMenu(Menu menu) {
        toolBar.setMenu(menu);
        // Example: items Back, Home, TOC, FlipView with a maximum of 2. Back takes one slot first,
        // Home gets SHOW_AS_ACTION_IF_ROOM (1 < 2), and TOC and FlipView get SHOW_AS_ACTION_NEVER
        // because counter has reached 2.
        final Vector<String> reducedToolBar = issueManager.getConfig().getStringList(Setting.NAVIGATION_TOOLBARITEMS);
        final int itemsNumber = issueManager.getConfig().getInt(Setting.NAVIGATION_MAX_TOOLBARITEMS);
        int counter = 0;
        boolean includeBack = reducedToolBar.contains("Back");
        if (includeBack) {
            counter++;
        }
        boolean includeForward = reducedToolBar.contains("Forward");
        if (includeForward) {
            counter++;
        }

        // Add other items if they are part of the settings.
        for (final String item : reducedToolBar) {
            // Computed before each item, so it depends only on how many recognised items came
            // earlier; unrecognised names, including Back and Forward, add nothing in the loop.
            int showOnToolbar = counter < itemsNumber ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER;
            if (item.equals("Home")) {
                toolBar.addMenuItem(ToolbarAction.COVER, R.string.action_home, R.drawable.homeicon, showOnToolbar);
                counter++;
            } else if (item.equals("Help")) {
                toolBar.addMenuItem(ToolbarAction.HELP, R.string.action_help, R.drawable.helpicon, showOnToolbar);
                counter++;
            } else if (item.equals("TOC")) {
                toolBar.addMenuItem(ToolbarAction.TOC, R.string.action_toc, R.drawable.tocicon, showOnToolbar);
                counter++;
            } else if (item.equals("FlipView")) {
                toolBar.addMenuItem(ToolbarAction.FLIPVIEW, R.string.action_flipview, R.drawable.flipviewicon,
                        showOnToolbar);
                counter++;
            }
        }
        // Back and Forward are always shown and start disabled; onPageChanged and the history
        // methods enable them.
        if (includeBack) {
            toolBar.addMenuItem(ToolbarAction.BACK, R.string.action_back, R.drawable.backselector,
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
            toolBar.setMenuItemEnabled(ToolbarAction.BACK, false);
        }
        if (includeForward) {
            toolBar.addMenuItem(ToolbarAction.FORWARD, R.string.action_forward, R.drawable.forwardselector,
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
            toolBar.setMenuItemEnabled(ToolbarAction.FORWARD, false);
        }
    }

    /**
     * Sets the toolbar to use.
     * 
     * @param toolbar
     *            The toolbar to use.
     */
    public void setToolBar(ToolbarBase toolbar) {
        toolBar = toolbar;
    }

    @Override
    public boolean onActionSelected(ToolbarAction action) {
        String destination;
        // Without an issue, nothing is handled, so ReaderFragment falls back to the default menu
        // handling.
        if (issue == null) {
            return false;
        }
        switch (action) {
        case COVER:
            gotoPage(0, 0, "intentButton");
            return true;
        case HELP:
            destination = issueManager.getConfig().getString(Setting.INTENTS_HELP);
            // With an empty destination the switch breaks, and the action is still reported as
            // handled.
            if (!destination.equals("")) {
                return gotoIntent(destination, "intentButton");
            }
            break;
        case TOC:
            destination = issueManager.getConfig().getString(Setting.INTENTS_TOC);
            if (!destination.equals("")) {
                return gotoIntent(destination, "intentButton");
            }
            break;
        case FLIPVIEW:
            // Created first so isShowing can be queried; openPageViewer then reuses this instance.
            if (pageViewer == null) {
                createPageViewer();
            }
            if (!pageViewer.isShowing()) {
                CustomObjectsReader.logDebug("Presenter", "Show the pageviewer.");
                openPageViewer();
            } else {
                CustomObjectsReader.logDebug("Presenter", "Hide the pageviewer.");
                hideFlipViewer(false);
            }
            return true;
        case BACK:
            requestBackPage();
            return true;
        case FORWARD:
            requestForwardPage();
            return true;
        default:
            return false;
        }
        return true;
    }

    @Override
    public void gotoArticle(int article, int page) {
        // The article id is translated to an index, with -1 when it is not found; the page is
        // translated within that article before navigating.
        final int articleIndex = issue.findArticleIndex(article);
        if (articleIndex != -1) {
            final int pageIndex = issue.findPageIndex(articleIndex, page);
            issue.gotoPage(articleIndex, pageIndex, "dossierLink");
        } else {
            CustomObjectsReader.logDebug("Presenter", "Can't go to a non-existing article");
        }
    }

    @Override
    public void gotoPage(int newArticlePosition, int newPagePosition, String actionName) {
        issue.gotoPage(newArticlePosition, newPagePosition, actionName);
    }

    /**
     * Called when the current page changes; records the navigation history.
     */
    @Override
    public void onPageChanged(int newArticle, int oldArticle, int oldPage) {
        // A -1 old position, as on the first page shown, or a history jump, is not recorded; the
        // flag is reset in both cases. Example: leaving article 2, page 5 pushes (2, 5), enables
        // Back and clears any forward history.
        if (oldPage == -1 || oldArticle == -1 || navigatingHistory) {
            navigatingHistory = false;
        } else {
            backArticles.push(Integer.valueOf(oldArticle));
            backPages.push(Integer.valueOf(oldPage));
            toolBar.setMenuItemEnabled(ToolbarAction.BACK, true);
            if (!forwardArticles.isEmpty()) {
                forwardArticles.clear();
                forwardPages.clear();
                toolBar.setMenuItemEnabled(ToolbarAction.FORWARD, false);
            }
        }

        // Stop playing media when leaving the page.
        if (mediaController != null
                && mediaController.isPlaying()
                && (horizontalNavigation
                        || (!horizontalNavigation && (newArticle != oldArticle))
                        || (orientationChanging && mediaController.getMediaObject() == null))) {
            mediaController.stop();
        }

        // refresh the selection of the flip viewer to highlight the active page.
        if (showFlipViewOnToolbar && pageViewer != null) {
            pageViewer.updateSelection();
        }
        orientationChanging = false;
    }

    @Override
    public void onAudioStarted(MediaController mediaController) {
        this.mediaController = mediaController;
    }

    /**
     * Releases the attached media controller.
     */
    @Override
    public void onAudioFinished() {
        mediaController = null;
    }

    /**
     * Callback for two finger scrolling.
     */
    @Override
    public boolean onTwoFingerScroll(MotionEvent e1, MotionEvent e2) {
        // Only the first qualifying move of a gesture acts. Example: e1 x=500, e2 x=300 gives
        // -200; if the threshold is at most 200, the leftward move goes to the next article.
        if (!twoFingerScrolled && (e2.getPointerCount() == 2)) {
            final float distance = Math.abs(e2.getX() - e1.getX());
            if (distance >= HorizontalViewHolder.getScrollThreshold()) {
                if (e2.getX() - e1.getX() < 0) {
                    issue.nextArticle();
                } else {
                    issue.previousArticle();
                }
                twoFingerScrolled = true;
            }
        }
        // Always consumes the event, even below the threshold.
        return true;
    }

    /**
     * Reset the two finger scroll flag.
     */
    @Override
    public void resetTwoFingerScroll() {
        twoFingerScrolled = false;
    }

    /**
     * Callback fired after a swipe ended.
     */
    @Override
    public void onSwipeEnd() {
        // A one-finger swipe hides the toolbar; a swipe that triggered article navigation leaves
        // it alone.
        if (!twoFingerScrolled) {
            toolBar.hide(false);
        }
    }

    /**
     * Tap was detected.
     */
    @Override
    public boolean onTap(View v, float x, float y) {
        return handleTapZone(v, x, y);
    }

    /**
     * Set the error.
     * 
     * @param hasError
     *            True if there was an error.
     */
    @Override
    public void setError(boolean hasError) {
        ignoreTap = hasError;
    }

    /**
     * Setup for opening of a new issue.
     * 
     * @param readerView
     *            The view that contains the article pager.
     * @param issueDownloader
     *            Download issue to use.
     * 
     * @return True if successful else false.
     */
    public boolean open(ReaderView readerView, ProgressiveIssueDownloadInterface issueDownloader) {
        this.readerView = readerView;

        // Reopening releases the old issue and its flip viewer, and clears all history together
        // with the Back and Forward items.
        if (issue != null) {
            // close previous issue.
            issue.release();
            if (pageViewer != null) {
                destroyPageViewer();
            }
            pageViewer = null;
            issue = null;
        }
        toolBar.setMenuItemEnabled(ToolbarAction.BACK, false);
        toolBar.setMenuItemEnabled(ToolbarAction.FORWARD, false);
        backArticles.clear();
        backPages.clear();
        forwardArticles.clear();
        forwardPages.clear();

        InputStream in = null;
        try {
            in = issueManager.getResourceManager().openStream(issuePath + "magazine.xml");
            if (in != null) {
                issue = ReaderContext.load(in, issueManager, issuePath);
                in.close();
            }
        } catch (IOException e) {
            // An IOException is logged and the stream closed; issue stays null unless load had
            // already returned.
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException ignore) {
                }
            }
        }

        boolean result = true;
        if (issue == null) {
            CustomObjectsReader.logDebug("Presenter",
                    "issue == null --> possible reason is an empty magazine.xml file.");
            // On failure issuePath is cleared and false is returned, but the toolbar setup below
            // still runs.
            issuePath = null;
            result = false;
        } else {
            issue.setDownloadInterface(issueDownloader);
            issue.setOnClickListener(this);
            issue.setOnLongClickListener(this);
            issue.setViewHolder((ViewHolder) readerView.findViewById(R.id.pageHolder));

            // Setup some additional properties for the holder if necessary.
            if (horizontalNavigation
                    && issueManager.getConfig().getBoolean(Setting.NAVIGATION_SCROLL_ARTICLES_WITH_TWO_FINGER_SCROLL)) {
                ((HorizontalViewHolder) readerView.findViewById(R.id.pageHolder)).setPageListener(this);
            }

            issue.setPageChangeListener(this);

            orientationLock = issueManager.getConfig().getString(Setting.NAVIGATION_ORIENTATION_LOCK);
            // The portrait check runs second, so if the first article has neither page set, the
            // lock ends up "Landscape".
            if (issue.getArticle(0).getLandscapePages().isEmpty()) {
                orientationLock = "Portrait";
            }
            if (issue.getArticle(0).getPortraitPages().isEmpty()) {
                orientationLock = "Landscape";
            }

            DisplayUtils.setOrientation(orientationLock, issueManager.getActivity());
            CustomObjectsReader.logDebug("Presenter", "issuePath: " + issuePath);

            // Maps the three known fit names to modes 0, 1 and 2; any other value leaves the
            // issue's fit mode unchanged.
            final String fitMethod = issueManager.getConfig().getString(Setting.METRICS_FITTING_FIT_MODE);
            if ("Fit width".equals(fitMethod)) {
                issue.setFitMode(0);
            } else if ("Fit Screen".equals(fitMethod)) {
                issue.setFitMode(1);
            } else if ("Fit screen disproportionately".equals(fitMethod)) {
                issue.setFitMode(2);
            }

            // Receive tap events from the reader view.
            readerView.setTapListener(this);
        }

        // Either hide the toolbar or show it, optionally with the flipviewer.
        if (!showToolbarOnOpen && !alwaysShowToolbars) {
            toolBar.hide(false);
        } else {
            toolBar.showToolbar();
            if (showFlipViewOnToolbar) {
                openPageViewer();
            }
        }

        return result;
    }

    /**
     * Close current issue.
     */
    public void close() {
        // Unloads the issue but keeps the object, so resume can reload it; the media controller is
        // stopped if playing and dropped.
        if (issue != null) {
            issue.unload();
        }

        if (mediaController != null) {
            if (mediaController.isPlaying()) {
                mediaController.stop();
            }
            mediaController = null;
        }
    }

    /**
     * Unloads the issue and releases the page viewer.
     */
    public void destroy() {
        // Unloads only a ready issue, then removes the presenter's menu group and flip viewer and
        // drops the view reference.
        if ((issue != null) && issue.isReady()) {
            issue.unload();
        }

        toolBar.removeMenuGroup(256);
        destroyPageViewer();
        readerView = null;
    }

    /**
     * Resume sequence which sets up the presenter component.
     */
    public void resume() {
        if (issue != null) {
            // An issue unloaded by close is reloaded here.
            if (!issue.isReady()) {
                issue.reload();
            }
        }

        // Dispatch menu events to ourselves
        toolBar.setMenuListener(this);

        // Listen for toolbar related events
        issueManager.getToolbarDispatcher().addListener(toolBarListener);

        issueManager.getDispatcher().addMediaListener(this);
    }

    /**
     * Pause sequence which breaks down the presenter component.
     */
    public void pause() {
        issueManager.getDispatcher().removeMediaListener(this);
        issueManager.getToolbarDispatcher().removeListener(toolBarListener);

        // Stop playing media.
        final MediaController media = issueManager.getOrCreatePlayer(false);
        if ((media != null) && media.hasVideo()) {
            media.stop();
        }
    }

    /**
     * Tells we are not going to use the drop down menu anymore.
     */
    public void dismissToolBar() {
        toolBar.clearMenu();
    }

    @Override
    public View getView() {
        return issue.getView();
    }

    @Override
    public ViewGroup getContainer() {
        return readerView;
    }

    @Override
    public void onClick(View v) {
        // With a top hotzone, or a bottom hotzone before Honeycomb, a plain click only hides the
        // toolbar and showing it is left to the hotzone; otherwise a click toggles it. Clicks
        // during fullscreen or after a two-finger scroll do nothing.
        if (!twoFingerScrolled && !inFullscreen) {
            if (tapTopToShowToolbars || (!honeycombOrLater && tapBottomToShowToolbars)) {
                toolBar.hide(false);
            } else {
                toolBar.toggleToolbar();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        CustomObjectsReader.logDebug("Presenter", "onLongClick");
        // Returns false so the long click is not consumed.
        return false;
    }

    /**
     * Handle tap zone events.
     * 
     * @param view
     *            The view that was tapped.
     * @param x
     *            The x position.
     * @param y
     *            The y position.
     * @return Return true if event was handled else false.
     */
    @Override
    public boolean handleTapZone(View view, float x, float y) {
        boolean result = true;

        // Zones are checked in order: fullscreen, error, top, bottom, sides. Example: width 1000,
        // right zone 100, tap at x=950 gives 1000-950=50 < 100, so the next page or article opens.
        if (inFullscreen) {
            result = false;
        } else if (ignoreTap) {
            ignoreTap = false;
            result = false;
        } else if (tapTopToShowToolbars && y < topHotzoneHeight) {
            toolBar.toggleToolbar();
        } else if (!honeycombOrLater && tapBottomToShowToolbars && view.getHeight() - y < bottomHotzoneHeight) {
            toolBar.toggleToolbar();
        } else if (tapSidesForNavigation) {
            if (x < leftHotzoneWidth) {
                if (horizontalNavigation) {
                    issue.previousPage();
                } else {
                    issue.previousArticle();
                }
            } else if (view.getWidth() - x < rightHotzoneWidth) {
                if (horizontalNavigation) {
                    issue.nextPage();
                } else {
                    issue.nextArticle();
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Handles a change of the screen orientation.
     * 
     * @param orientation
     *            The new screen orientation
     */
    public void onOrientationChanged(int orientation) {
        // Other orientation values are ignored. During fullscreen only the field is updated;
        // lastOrientation is left alone so FullscreenListener can replay the change later.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.orientation = orientation;

            if (lastOrientation != orientation && !inFullscreen) {
                orientationChanging = true;

                // An unloaded issue is not reloaded here; the flip viewer is refreshed only after
                // a reload.
                if (issue != null && issue.isReady()) {
                    // Reload the issue and refresh the flipviewer for the new size.
                    issue.reload();
                    if (pageViewer != null) {
                        pageViewer.refresh();
                    }
                }
                // Save last orientation.
                lastOrientation = orientation;
            }
        }
    }

    /**
     * Goes to the page of the specified intent.
     * 
     * @param intent
     *            The intent name.
     * @param actionName
     *            The action name.
     * @return True if the intent was found, else false.
     */
    private boolean gotoIntent(String intent, String actionName) {
        // The intent's index is used as the article index, opening at its first page.
        final int page = issue.indexOfIntent(intent);
        final boolean pageFound = page != -1;
        if (pageFound) {
            issue.gotoPage(page, 0, actionName);
        } else {
            CustomObjectsReader.logDebug("Presenter", "gotoIntent()#Intent not found.");
        }
        return pageFound;
    }

    /**
     * Creates and attaches the page viewer.
     */
    private void createPageViewer() {
        // The flip viewer lives in the toolbar container and is added to the toolbar's views.
        pageViewer = new FlipViewer(issueManager, issueManager.getActivity(), issue, toolBar.getContainer());
        toolBar.addView(pageViewer.getContainer(), true);
    }

    /**
     * Releases and detaches the page viewer.
     */
    private void destroyPageViewer() {
        if (pageViewer != null) {
            toolBar.removeView(pageViewer.getContainer());
            pageViewer = null;
        }
    }

    /**
     * Returns one page back, if possible.
     */
    private void requestBackPage() {
        int article;
        int page;
        int pageIndex;
        // Pops entries until one differs from the current position; entries that resolve to the
        // current position are discarded. The current position goes onto the forward stack, and
        // navigatingHistory stops onPageChanged from recording the jump.
        while (!backArticles.isEmpty()) {
            article = backArticles.pop().intValue();
            page = backPages.pop().intValue();
            pageIndex = issue.findPageIndex(article, page);
            if (article != issue.getCurrentArticleIndex() || pageIndex != issue.getCurrentPageIndex()) {
                forwardArticles.push(Integer.valueOf(issue.getCurrentArticleIndex()));
                forwardPages.push(Integer.valueOf(issue.getCurrentPageIndex()));
                toolBar.setMenuItemEnabled(ToolbarAction.FORWARD, true);
                navigatingHistory = true;
                issue.gotoPage(article, pageIndex, "goPageBackward");
                break;
            }
        }
        // Back is disabled once the stack is empty, even when this call just used its last entry.
        if (backArticles.isEmpty()) {
            toolBar.setMenuItemEnabled(ToolbarAction.BACK, false);
        }
    }

    /**
     * Returns one page forward, if possible.
     */
    private void requestForwardPage() {
        int article;
        int page;
        int pageIndex;
        // Mirrors requestBackPage with the stacks swapped: the current position is pushed onto the
        // back history before jumping forward.
        while (!forwardArticles.isEmpty()) {
            article = forwardArticles.pop().intValue();
            page = forwardPages.pop().intValue();
            pageIndex = issue.findPageIndex(article, page);
            if (article != issue.getCurrentArticleIndex() || pageIndex != issue.getCurrentPageIndex()) {
                backArticles.push(Integer.valueOf(issue.getCurrentArticleIndex()));
                backPages.push(Integer.valueOf(issue.getCurrentPageIndex()));
                toolBar.setMenuItemEnabled(ToolbarAction.BACK, true);
                navigatingHistory = true;
                issue.gotoPage(article, pageIndex, "goPageForward");
                break;
            }
        }
        // Forward is disabled once no forward entries remain.
        if (forwardArticles.isEmpty()) {
            toolBar.setMenuItemEnabled(ToolbarAction.FORWARD, false);
        }
    }
}
