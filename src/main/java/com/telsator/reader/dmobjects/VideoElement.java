/*
 * Manages one video on a page: an initial tap target, a video view with optional playback
 * controls, a fullscreen mode and a link to the reader's shared player. Page events drive setup
 * and teardown. Selection builds the initial view once and either auto-plays or shows it,
 * disappearing pauses and returns from fullscreen, and deselection or unload releases everything.
 * Player callbacks update the controls, restore the saved position after a move between page and
 * fullscreen, and reset to the initial view on completion or error. The listener classes in this
 * package act on its package-visible fields.
 */
package com.telsator.reader.dmobjects;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.telsator.digimagsolution.R;
import com.telsator.downloads.issue.DownloadPlistParser;
import com.telsator.issuecollector.IssueCollector;
import com.telsator.issues.IssueManager;
import com.telsator.log.CustomObjectsReader;
import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;
import com.telsator.reader.gui.ControllerTouchListener;
import com.telsator.reader.gui.DMVideoView;
import com.telsator.reader.media.MediaController;
import com.telsator.reader.media.VideoPlayerListener;
import com.telsator.reader.touch.HotzoneTouchListener;

/**
 * Video implementation for the Android platform.
 * 
 */
public final class VideoElement extends DMObject implements VideoPlayerListener {

    private String videoPath;
    private boolean autoPlay;
    /**
     * Set before the player is stopped for a move into or out of fullscreen. The next
     * onMediaStarted then seeks back to savedPosition, and onDetached skips its teardown while it
     * is set.
     */
    private boolean pendingResume;
    /**
     * Taken from player.isMediaLoaded() when a move stops the player; when true, onMediaStarted
     * pauses right after restoring the position.
     */
    private boolean wasPlaying;
    /**
     * True while the page is disappearing; play/pause icon updates are skipped in the meantime.
     */
    private boolean pageScrolling;
    boolean fullscreenRequested;
    /**
     * True from onMediaPrepared until the next onMediaPreparing; showControls refreshes progress
     * only while it is set.
     */
    private boolean controlsEnabled = false;
    /**
     * True from createController until removeVideoView, and guards uses of the controller views,
     * hider and updater.
     */
    private boolean controllerAttached = false;
    boolean fullscreen = false;
    /**
     * When false, createVideoView builds no controller, but enterFullscreen still creates one.
     */
    private boolean controllerEnabled = true;
    private int savedPosition;
    /**
     * Created on first selection; ControlsHider and ProgressUpdater post their delayed runs to it.
     */
    Handler handler;
    private ViewGroup initialView;
    private ImageView initialIcon;
    DMVideoView videoView;
    /**
     * The reader's shared player, held only between attachPlayer and detachPlayer.
     */
    MediaController player;
    private ViewGroup fullscreenContainer;
    private FrameLayout pageLayout;
    private ViewGroup controllerView;
    ViewGroup controlsContainer;
    private ImageView rewindButton;
    private ImageView playPauseButton;
    private ImageView forwardButton;
    private ImageView fullscreenButton;
    SeekBar progressBar;
    private ProgressUpdater progressUpdater;
    ControlsHider controlsHider;

    /**
     * Default constructor.
     * 
     * @param id
     *            The identifier of the element.
     * @param left
     *            The left position.
     * @param top
     *            The top position.
     * @param width
     *            The width.
     * @param height
     *            The height.
     * @param reader
     *            The IssueManager.
     */
    public VideoElement(final String id, final int left, final int top, final int width, final int height, final IssueManager reader) {
        super(id, left, top, width, height, reader);
    }

    /**
     * Enable the initial view.
     */
    private void enableInitialView() {
        if (initialView != null) {
            initialView.setEnabled(true);
            initialIcon.setEnabled(true);
        }
    }

    /**
     * Disable the initial view.
     */
    private void disableInitialView() {
        if (initialView != null) {
            initialView.setEnabled(false);
            initialIcon.setEnabled(false);
        }
    }

    /**
     * Check is the player is initialized.
     * 
     * @return True if the player is initialized.
     */
    boolean hasPlayer() {
        return player != null;
    }

    /**
     * Connect the player to the video.
     */
    void attachPlayer() {
        // Callers create the video view first, so the player receives the current view together
        // with this listener.
        player = reader.getPlayer();
        player.setMediaObject(this, videoView);
    }

    /**
     * Disconnect the player from the video.
     */
    private void detachPlayer() {
        if (player != null) {
            // Clears the media object on the shared player before dropping the reference, so this
            // element stops receiving its callbacks.
            player.setMediaObject(null);
            player = null;
        }
    }

    /**
     * Leave the fullscreen mode.
     * 
     * @param backToPage
     *            Set true to move the video view back onto the page; false removes the video view.
     */
    private void leaveFullscreen(final boolean backToPage) {
        if (controllerAttached) {
            progressUpdater.stop();
        }
        if (backToPage) {
            // Set before stopping, so the start after the move restores the position instead of
            // being tracked as a new play.
            pendingResume = true;

            // Position is saved only when media is playing or loaded; otherwise the earlier
            // savedPosition stays.
            if (player.isPlaying() || player.isMediaLoaded()) {
                wasPlaying = player.isMediaLoaded();
                savedPosition = player.getCurrentPosition();
                player.stop();
            }
            fullscreenContainer.removeView(videoView);
            ((ImageView) videoView.findViewById(R.id.fullscreen)).setImageResource(R.drawable.maximize);
            // Restores the page-relative size and margins the view had before fullscreen.
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
            params.setMargins(super.getLeft(), super.getTop(), 0, 0);
            params.gravity = Gravity.TOP | Gravity.LEFT;

            videoView.setLayoutParams(params);
            pageLayout.addView(videoView);

            fullscreenContainer = null;
            fullscreen = false;

        } else {
            // Without a return, the view is removed outright, which also clears fullscreen and the
            // resume state.
            removeVideoView();
        }
        // Both branches notify the dispatcher, matching the opened notification sent by
        // enterFullscreen.
        reader.getDispatcher().notifyDmObjectClosed(this);
    }

    /**
     * Switch between the fullscreen mode and the page display.
     */
    void toggleFullscreen() {
        if (fullscreen) {
            leaveFullscreen(true);
        } else {
            enterFullscreen();
        }
    }

    /**
     * Release the associated resources.
     */
    private void releaseResources() {
        // Afterwards pageLayout is null, so the next onPageSelected rebuilds the initial view and
        // handler from scratch.
        if (hasPlayer()) {
            detachPlayer();
        }
        if (videoView != null) {
            removeVideoView();
        }
        controlsHider = null;
        progressUpdater = null;
        handler = null;
        initialIcon = null;
        initialView = null;
        pageLayout = null;
    }

    /**
     * Update icon of the play/pause button to the present state.
     */
    private void updatePlayPauseIcon() {
        // While the page scrolls the icon is left as is; onPageDisappearingStopped updates it
        // afterwards.
        if (!pageScrolling) {
            if (hasPlayer() && player.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.pause);
            } else {
                playPauseButton.setImageResource(R.drawable.play);
            }
        }
    }

    void showControls() {
        // Progress updates run only once media is prepared, since the updater reads the player's
        // position and duration.
        if (controlsEnabled) {
            progressUpdater.refresh();
        }

        controlsContainer.setVisibility(View.VISIBLE);
        // Each show restarts the three-second hide delay.
        controlsHider.start();
    }

    void hideControls() {
        controlsContainer.setVisibility(View.INVISIBLE);
        progressUpdater.stop();
        controlsHider.stop();
    }

    /**
     * Set up a new video view.
     */
    void createVideoView() {
        // The initial view's click listener is removed while a video view exists; removeVideoView
        // puts it back.
        initialView.setOnClickListener(null);
        videoView = (DMVideoView) View.inflate(pageLayout.getContext(), R.layout.video, null);

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
        params.setMargins(super.getLeft(), super.getTop(), 0, 0);
        params.gravity = Gravity.TOP | Gravity.LEFT;

        videoView.setLayoutParams(params);
        if (controllerEnabled) {
            createController();
        }
        // The video view is added to the same page layout as the initial view, after it.
        pageLayout.addView(videoView);
    }

    /**
     * Removes the video view.
     */
    private void removeVideoView() {
        if (controllerAttached) {
            controllerView.setOnTouchListener(null);

            videoView.removeView(controllerView);

            // Pending runs are cancelled before the hider and updater are dropped, so no posted
            // hide or progress update reaches the nulled fields.
            controlsHider.stop();
            progressUpdater.stop();
            controlsHider = null;
            progressUpdater = null;
            progressBar = null;
            controlsContainer = null;
            controllerView = null;
            playPauseButton = null;
            rewindButton = null;
            forwardButton = null;
            fullscreenButton = null;
            controllerAttached = false;
        }
        // The parent is chosen by the fullscreen flag, so this has to run before the flag is
        // cleared below.
        if (fullscreen) {
            if (fullscreenContainer != null) {
                fullscreenContainer.removeView(videoView);
            }
        } else {
            if (pageLayout != null) {
                pageLayout.removeView(videoView);
            }
        }
        videoView = null;
        fullscreenContainer = null;
        fullscreen = false;
        // Resets the resume state, so a later start is handled as a fresh play.
        pendingResume = false;
        wasPlaying = false;
        savedPosition = 0;
        // Restores the tap target that createVideoView cleared.
        if (initialView != null) {
            initialView.setOnClickListener(new InitialClickListener(this));
        }
    }

    /**
     * Creates the playback controls and adds them to the video view.
     */
    private void createController() {
        CustomObjectsReader.logDebug("Video", "createController()");

        controllerView = (ViewGroup) View.inflate(pageLayout.getContext(), R.layout.video_controller, null);
        controlsContainer = (ViewGroup) controllerView.findViewById(R.id.controlsContainer);
        rewindButton = (ImageView) controllerView.findViewById(R.id.rewind);
        playPauseButton = (ImageView) controllerView.findViewById(R.id.playPause);
        forwardButton = (ImageView) controllerView.findViewById(R.id.forward);
        fullscreenButton = (ImageView) controllerView.findViewById(R.id.fullscreen);
        progressBar = (SeekBar) controllerView.findViewById(R.id.progressBar);

        controllerView.setOnClickListener(new ControllerClickListener(this));
        // This touch listener is replaced below when the hotzone setting is on.
        controllerView.setOnTouchListener(new ControllerTouchListener());
        rewindButton.setOnClickListener(new RewindClickListener(this));
        playPauseButton.setOnClickListener(new PlayPauseClickListener(this));
        forwardButton.setOnClickListener(new FastForwardClickListener(this));
        fullscreenButton.setOnClickListener(new FullscreenClickListener(this));
        progressBar.setOnSeekBarChangeListener(new ProgressChangeListener(this));
        // Progress is a percentage: both ProgressUpdater and ProgressChangeListener map 0 to 100
        // onto the duration.
        progressBar.setMax(100);

        // The hider and updater have to exist before hideControls, which stops both; the controls
        // start hidden.
        progressUpdater = new ProgressUpdater(this);
        controlsHider = new ControlsHider(this);
        hideControls();
        reader.getConfig();
        if (SettingsPageView.getBoolean(Setting.HOTZONES_BELOW_INTERACTIVE_ELEMENTS)) {
            final HotzoneTouchListener lTouchListener = new HotzoneTouchListener(reader.getDataSource());
            controllerView.setOnTouchListener(lTouchListener);
            playPauseButton.setOnTouchListener(lTouchListener);
            rewindButton.setOnTouchListener(lTouchListener);
            forwardButton.setOnTouchListener(lTouchListener);
            fullscreenButton.setOnTouchListener(lTouchListener);
        }

        videoView.addView(controllerView);
        // Set last, once every controller field is assigned.
        controllerAttached = true;
    }

    /**
     * Display the proxy to activate the video.
     */
    private void showInitialView() {
        if (initialView != null) {
            initialView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide the initial touch proxy.
     */
    void hideInitialView() {
        // The view stays in the layout; showInitialView makes it visible again.
        initialView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void pageInView() {
        CustomObjectsReader.logDebug("Video", "onPageVisible()");
    }

    @Override
    public void onMediaError(final int what, final int extra) {
        // Tears down in order: release the player, leave fullscreen without returning the view,
        // remove the view, then show the initial view disabled and report the error.
        CustomObjectsReader.logDebug("Video", "onError()#what=" + what + "; extra=" + extra);
        detachPlayer();
        if (fullscreen) {
            leaveFullscreen(false);
        }
        removeVideoView();
        showInitialView();
        disableInitialView();
        Toast.makeText(reader.getActivity(), R.string.error_media_cannot_be_played, Toast.LENGTH_LONG).show();

    }

    @Override
    public void onPageLoad(final FrameLayout layout) {
        CustomObjectsReader.logDebug("Video", "onPageLoad()");
    }

    public void setVideoPath(final String path) {
        this.videoPath = path;
    }

    public void setAutoPlay(final boolean autoplay) {
        this.autoPlay = autoplay;
    }

    @Override
    public void pageOutOfView() {
        CustomObjectsReader.logDebug("Video", "onPageNonVisible()");
    }

    @Override
    public void onPageSelected(final FrameLayout layout) {
        pageScrolling = false;

        // Builds the initial view only while pageLayout is unset; releaseResources clears it so
        // the next selection builds again.
        if (pageLayout == null) {
            pageLayout = layout;
            handler = new Handler();

            initialView = (ViewGroup) View.inflate(layout.getContext(), R.layout.video_initial, null);
            initialIcon = (ImageView) initialView.findViewById(R.id.initialIcon);
            // A remote video with no network gets the disabled icon.
            if (!DownloadPlistParser.isFileUrl(videoPath)) {
                if (!IssueCollector.isNetworkAvailable(reader.getActivity())) {
                    initialIcon.setImageResource(R.drawable.videodisabledicon);
                    initialIcon.setEnabled(false);
                }
            }

            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
            params.setMargins(super.getLeft(), super.getTop(), 0, 0);
            params.gravity = Gravity.TOP | Gravity.LEFT;

            initialView.setLayoutParams(params);

            initialView.setOnClickListener(new InitialClickListener(this));
            // Starts disabled and hidden; the branch below reveals it when autoplay is off.
            disableInitialView();
            hideInitialView();

            reader.getConfig();
            if (SettingsPageView.getBoolean(Setting.HOTZONES_BELOW_INTERACTIVE_ELEMENTS)) {
                initialView.setOnTouchListener(new HotzoneTouchListener(reader.getDataSource()));
            }

            layout.addView(initialView);
        }

        // Autoplay follows the same sequence as InitialClickListener: create the view, enter
        // fullscreen if requested, attach the player, then start.
        if (autoPlay) {
            createVideoView();

            if (fullscreenRequested) {
                enterFullscreen();
            }
            attachPlayer();
            player.start();

        } else {
            showInitialView();
            // Enabled only for a local file or when a network is available; otherwise it stays
            // disabled from setup.
            if (DownloadPlistParser.isFileUrl(videoPath) || IssueCollector.isNetworkAvailable(reader.getActivity())) {
                enableInitialView();
            }
        }
        // Each selection is tracked as a media open, whether or not playback starts.
        reader.getAnalytics().trackMediaOpen(videoPath);
    }

    public void setFullscreenRequested(final boolean requested) {
        this.fullscreenRequested = requested;

    }

    @Override
    public void onMediaPaused() {
        // A pause cancels any pending restore, so the next start is tracked as a new play.
        pendingResume = false;
        if (controllerAttached) {
            controlsHider.stop();
            progressUpdater.stop();
        }

    }

    @Override
    public void onPageUnload(final FrameLayout layout) {
        CustomObjectsReader.logDebug("Video", "onPageRecycled()");
        releaseResources();
    }

    public void setControllerEnabled(final boolean enabled) {
        this.controllerEnabled = enabled;

    }

    @Override
    public void onMediaStarted() {
        // Example: entering fullscreen at 42000 ms with media loaded stores 42000 with wasPlaying
        // true; the next start seeks to 42000, shows the controls and pauses.
        if (pendingResume) {
            player.seekTo(savedPosition);

            showControls();
            if (wasPlaying) {
                player.pause();
            }
            pendingResume = false;
        } else {
            // Position is reported in whole seconds, so 12500 ms becomes 12.
            reader.getAnalytics().trackMediaPlay(videoPath, player.getCurrentPosition() / 1000);
        }
        if (controllerAttached) {
            updatePlayPauseIcon();
        }

    }

    @Override
    public void onPageNoLongerSelected(final FrameLayout layout) {
        releaseResources();
    }

    @Override
    public void onDetached() {
        reader.getAnalytics().trackMediaClose(videoPath);
        // Teardown is skipped while a fullscreen move is pending, since the move itself stops the
        // player.
        if (!pendingResume) {
            if (fullscreen) {
                leaveFullscreen(false);
            }
            removeVideoView();
            showInitialView();
            enableInitialView();
            detachPlayer();
            if (controllerAttached) {
                controlsHider.stop();
                progressUpdater.stop();
            }
        }

    }

    @Override
    public void onPageDisappearing(final FrameLayout layout) {
        pageScrolling = true;
        // Playback pauses while the page scrolls away, and fullscreen returns the view to the
        // page.
        if (hasPlayer() && player.isPlaying()) {
            player.pause();
        }
        if (fullscreen) {
            leaveFullscreen(true);
        }

    }

    @Override
    public void onMediaStopped() {
        // A stop ends progress updates and shows the play icon, unless the page is scrolling.
        if (controllerAttached) {
            progressUpdater.stop();
            updatePlayPauseIcon();
        }
    }

    @Override
    public void onPageDisappearingStopped(final FrameLayout layout) {
        pageScrolling = false;
        if (controllerAttached) {
            updatePlayPauseIcon();
        }

    }

    @Override
    public void onMediaCompleted() {
        // Completion resets to the start state: view removed, initial view shown and enabled,
        // player released and saved position cleared.
        reader.getAnalytics().trackMediaClose(videoPath);
        if (fullscreen) {
            leaveFullscreen(false);
        } else {
            removeVideoView();
        }
        showInitialView();
        enableInitialView();
        detachPlayer();
        savedPosition = 0;

    }

    @Override
    public boolean isVideo() {
        return true;
    }

    /**
     * Gets the video path.
     *
     * @return the video path
     */
    @Override
    public String getUrl() {
        return this.videoPath;
    }

    @Override
    public void onMediaPrepared() {
        // Buttons and seek bar follow the preparation state; onMediaPreparing below disables the
        // same five views.
        controlsEnabled = true;
        if (controllerAttached) {
            rewindButton.setEnabled(controlsEnabled);
            playPauseButton.setEnabled(controlsEnabled);
            forwardButton.setEnabled(controlsEnabled);
            fullscreenButton.setEnabled(controlsEnabled);
            progressBar.setEnabled(controlsEnabled);
        }
    }

    @Override
    public void onMediaPreparing() {
        controlsEnabled = false;
        if (controllerAttached) {
            rewindButton.setEnabled(controlsEnabled);
            playPauseButton.setEnabled(controlsEnabled);
            forwardButton.setEnabled(controlsEnabled);
            fullscreenButton.setEnabled(controlsEnabled);
            progressBar.setEnabled(controlsEnabled);
        }
    }

    /**
     * Resize the video view and attach it to the fullscreen container.
     */
    public void enterFullscreen() {
        // A controller is always present in fullscreen, even when controllerEnabled is false.
        if (controllerAttached) {
            progressUpdater.stop();
        } else {
            createController();
        }
        pendingResume = true;
        // The player is stopped only when this element holds it and media is playing or loaded.
        if (hasPlayer() && (reader.getPlayer().isPlaying() || reader.getPlayer().isMediaLoaded())) {
            wasPlaying = reader.getPlayer().isMediaLoaded();
            savedPosition = reader.getPlayer().getCurrentPosition();
            reader.getPlayer().stop();
        }

        // Fill-parent size with zero margins makes the view cover the whole fullscreen container.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

        params.setMargins(0, 0, 0, 0);
        params.gravity = Gravity.TOP | Gravity.LEFT;

        videoView.setLayoutParams(params);
        pageLayout.removeView(videoView);
        ((ImageView) videoView.findViewById(R.id.fullscreen)).setImageResource(R.drawable.minimize);
        // The view moves from the page to the data source's container; leaveFullscreen reverses
        // the move.
        fullscreenContainer = reader.getDataSource().getContainer();
        fullscreenContainer.addView(videoView);
        fullscreen = true;
        reader.getDispatcher().notifyDmObjectOpened(this);

    }
}
