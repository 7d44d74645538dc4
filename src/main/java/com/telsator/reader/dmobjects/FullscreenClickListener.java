package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.log.CustomObjectsReader;

/**
 * Switches the video to or from the fullscreen mode.
 * 
 */
final class FullscreenClickListener implements View.OnClickListener {
    private VideoElement video;

    /**
     * Default constructor.
     * 
     * @param p_video
     *            The video element.
     */
    FullscreenClickListener(final VideoElement p_video) {
        video = p_video;
    }

    @Override
    public void onClick(final View v) {
        CustomObjectsReader.logDebug("Video", "Fullscreen#onClick()");
        // The hide delay is restarted before switching, so the controls stay visible for three
        // seconds after the view changes container.
        video.controlsHider.start();
        video.toggleFullscreen();
    }
}
