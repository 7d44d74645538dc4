/*
 * Handles the play/pause button: it pauses a playing video, and otherwise starts playback after
 * attaching the shared player if none is held. Either way it restarts the controls' auto-hide
 * delay.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.log.CustomObjectsReader;

/**
 * Toggles between playing and pausing the video.
 * 
 */
final class PlayPauseClickListener implements View.OnClickListener {
    private VideoElement video;

    /**
     * Default constructor.
     * 
     * @param p_video
     *            The video element.
     */
    PlayPauseClickListener(final VideoElement p_video) {
        video = p_video;
    }

    @Override
    public void onClick(final View v) {
        CustomObjectsReader.logDebug("Video", "PlayPause#onClick()");
        // hasPlayer is checked first because player is null after detaching, as happens on
        // completion or a media error.
        if (video.hasPlayer() && video.player.isPlaying()) {
            video.player.pause();
        } else {
            if (!video.hasPlayer()) {
                video.attachPlayer();
            }
            video.player.start();
        }
        video.controlsHider.start();
    }

}
