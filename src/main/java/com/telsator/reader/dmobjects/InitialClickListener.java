package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.log.CustomObjectsReader;

/**
 * The initial display implementation for the Android platform.
 * 
 */
final class InitialClickListener implements View.OnClickListener {
    private VideoElement video;

    /**
     * Generates a new initial display.
     * 
     * @param p_video
     *            The video element.
     */
    InitialClickListener(final VideoElement p_video) {
        video = p_video;
    }

    @Override
    public void onClick(final View v) {
        CustomObjectsReader.logDebug("Video", "InitialDisplay#onClick()");
        video.hideInitialView();

        // An existing video view is reused; otherwise it is built on the first tap.
        if (video.videoView == null) {
            video.createVideoView();
        }

        // Fullscreen is entered before the player is attached, so the player receives the view in
        // its final container.
        if (video.fullscreenRequested) {
            video.enterFullscreen();
        }
        video.attachPlayer();
        video.player.start();
    }
}
