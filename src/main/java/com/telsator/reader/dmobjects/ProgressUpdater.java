package com.telsator.reader.dmobjects;

import com.telsator.log.CustomObjectsReader;

/**
 * Updates the progress bar every second.
 * 
 */
final class ProgressUpdater implements Runnable {
    private VideoElement video;

    /**
     * Default constructor.
     * 
     * @param p_video
     *            The video element.
     */
    ProgressUpdater(final VideoElement p_video) {
        video = p_video;
    }

    /**
     * Updates the progress bar now and schedules the next update.
     */
    public void refresh() {
        // Runs the first update immediately on the calling thread instead of waiting a second.
        run();
    }

    /**
     * Cancels the scheduled update.
     */
    public void stop() {
        video.handler.removeCallbacks(this);

    }

    @Override
    public void run() {
        CustomObjectsReader.logDebug("Video", "ProgressBarUpdate#run()");
        // Position as a percentage of duration: 30000 of 120000 ms gives 25. Float division avoids
        // integer division yielding 0 until the end.
        final int progress = (int) (100 * ((float) video.player.getCurrentPosition() / video.player.getDuration()));
        video.progressBar.setProgress(progress);
        // Reschedules itself every 1000 ms until stop() removes the callback.
        video.handler.postDelayed(this, 1000);
    }

}
