/*
 * Toggles the playback controls of a video element on a tap of its controller overlay. It hides
 * them when they are visible and shows them otherwise.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.log.CustomObjectsReader;

/**
 * Toggles the visibility of the video controls.
 * 
 */
final class ControllerClickListener implements View.OnClickListener {
    private VideoElement video;

    /**
     * Default constructor.
     * 
     * @param p_video
     *            The video element.
     */
    ControllerClickListener(final VideoElement p_video) {
        video = p_video;
    }

    @Override
    public void onClick(final View v) {
        CustomObjectsReader.logDebug("Video", "Controller#onClick()");
        // The container exists only while a controller is attached, so a tap with no controller
        // does nothing.
        if (video.controlsContainer != null) {
            if (video.controlsContainer.getVisibility() == View.VISIBLE) {
                video.hideControls();
            } else {
                video.showControls();
            }
        }
    }

}
