/*
 * Handles the rewind button by seeking the player five seconds back, clamped at zero, then
 * restarting the controls' auto-hide delay.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.log.CustomObjectsReader;

/**
 * Skips the video five seconds back.
 * 
 */
final class RewindClickListener implements View.OnClickListener {
    private VideoElement video;

    /**
     * Default constructor.
     * 
     * @param p_video
     *            The video element.
     */
    RewindClickListener(final VideoElement p_video) {
        video = p_video;
    }

    @Override
    public void onClick(final View v) {
        CustomObjectsReader.logDebug("Video", "Rewind#onClick()");
        // Example: at 3000 ms the target becomes 0 rather than -2000, so playback restarts from
        // the beginning.
        final int seekTo = Math.max(0, video.player.getCurrentPosition() - (1000 * 5));
        if (seekTo >= 0 && seekTo <= video.player.getDuration()) {
            video.player.seekTo(seekTo);
        }
        video.controlsHider.start();
    }

}
