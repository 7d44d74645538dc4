package com.telsator.reader.dmobjects;

import com.telsator.log.CustomObjectsReader;

/**
 * Hides the video controls after a delay.
 * 
 */
final class ControlsHider implements Runnable {
    private VideoElement video;

    /**
     * Default constructor.
     * 
     * @param p_video
     *            The video element.
     */
    ControlsHider(final VideoElement p_video) {
        video = p_video;
    }

    /**
     * Restarts the delay after which the controls are hidden.
     */
    public void start() {
        // Removing any pending hide first keeps one callback queued, so each call pushes the hide
        // back a full 3000 ms.
        stop();
        video.handler.postDelayed(this, 1000 * 3);
    }

    /**
     * Cancels the pending hide.
     */
    public void stop() {
        video.handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        CustomObjectsReader.logDebug("Video", "ControlsHider#run()");
        video.hideControls();
    }

}
