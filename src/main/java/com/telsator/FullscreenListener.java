/*
 * Tracks an element going into and out of fullscreen. It sets the presenter's inFullscreen flag,
 * hides or restores the toolbar, and changes the activity's requested orientation. On open it
 * stores the presenter's orientation, then may unlock rotation or force a landscape or portrait
 * orientation for video elements, as configured. On close it reapplies the issue's orientation
 * lock and, when a lock is set, restores the stored orientation. The two callbacks share
 * savedOrientation, so a close relies on an earlier open having stored it.
 */
package com.telsator;

import android.content.pm.ActivityInfo;
import android.os.Build;

import com.telsator.log.CustomObjectsReader;
import com.telsator.log.Setting;
import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.dmobjects.VideoElement;
import com.telsator.reader.dmobjects.listeners.PageVisibilityListener;
import com.telsator.util.DisplayUtils;
import com.telsator.util.SdkVersion;

/**
 * Fullscreen listener for the reader presenter.
 */
final class FullscreenListener implements PageVisibilityListener {
    /**
     * Presenter orientation captured in onFullscreenOpened and read back in onFullscreenClosed; it
     * stays 0 until the first open.
     */
    private int savedOrientation;

    private ReaderPresenter presenter;

    /**
     * Constructor.
     * 
     * @param presenter
     *            The presenter to use.
     */
    FullscreenListener(ReaderPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFullscreenOpened(DMObject dmObject) {
        CustomObjectsReader.logDebug("Presenter", "onFullscreenOpened(" + dmObject.toString() + ")");
        presenter.inFullscreen = true;
        presenter.toolBar.hide(true);

        savedOrientation = presenter.orientation;
        int newOrientation = presenter.orientation;
        // When fullscreen rotation is allowed, the orientation is left to the system; the video
        // setting below can still override this.
        if (presenter.issueManager.getConfig().getBoolean(Setting.NAVIGATION_ALLOW_FULLSCREEN_ROTATION)) {
            newOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }

        // Force the orientation for example on a video element.
        if (dmObject instanceof VideoElement) {
            final String videoOrientation = presenter.issueManager.getConfig().getString(
                    Setting.NAVIGATION_FORCE_FULLSCREEN_VIDEO_ORIENTATION);
            // Gingerbread and later get the sensor variant, which allows either landscape
            // direction; older platforms get the fixed one. Any other setting value keeps the
            // orientation chosen above.
            if (videoOrientation.equals("Landscape")) {
                if (SdkVersion.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
                    newOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                } else {
                    newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
            } else if (videoOrientation.equals("Portrait")) {
                if (SdkVersion.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
                    newOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                } else {
                    newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            }
        }
        // The activity is asked to change only when the computed value differs from the
        // presenter's stored orientation.
        if (newOrientation != presenter.orientation) {
            presenter.issueManager.getActivity().setRequestedOrientation(newOrientation);
        }
    }

    @Override
    public void onFullscreenClosed(DMObject dmObject) {
        CustomObjectsReader.logDebug("Presenter", "onFullscreenClosed(" + dmObject.toString() + ")");
        presenter.inFullscreen = false;
        // Reapplies the lock string set in ReaderPresenter.open, which replaces any orientation
        // requested when fullscreen opened.
        DisplayUtils.setOrientation(presenter.orientationLock, presenter.issueManager.getActivity());
        presenter.toolBar.showIfAlwaysOn();

        // Restore the last orientation.
        if (presenter.orientationLock.length() > 0) {
            presenter.lastOrientation = savedOrientation;
            presenter.orientation = savedOrientation;
        }
        // Without a lock, an orientation change during fullscreen updated presenter.orientation
        // but not lastOrientation. Replaying it now, with inFullscreen false, lets the presenter
        // reload the issue for the new size.
        if (presenter.orientation != savedOrientation) {
            presenter.onOrientationChanged(presenter.orientation);
        }
    }
}
