package com.telsator.reader.dmobjects;

import android.widget.SeekBar;

import com.telsator.log.CustomObjectsReader;

/**
 * Seeks the video when the user moves the progress bar.
 * 
 */
final class ProgressChangeListener implements SeekBar.OnSeekBarChangeListener {
    private VideoElement video;

    /**
     * Default constructor.
     * 
     * @param p_video
     *            The video element.
     */
    ProgressChangeListener(final VideoElement p_video) {
        video = p_video;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        CustomObjectsReader.logDebug("Video", "ProgressBar#onProgressChanged(" + progress + ")");
        // Only user drags seek. The setProgress calls from ProgressUpdater also arrive here and
        // would otherwise seek on every update.
        if (fromUser) {
            // Progress is a percentage of the duration, matching the bar maximum of 100. For
            // example, 25 on a 200000 ms video seeks to 50000 ms.
            final int seekTo = (int) (video.player.getDuration() * ((double) progress / 100));
            if (seekTo >= 0 && seekTo <= video.player.getDuration()) {
                video.player.seekTo(seekTo);

            }
            video.controlsHider.start();
        }

    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        // Nothing to do.
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // Nothing to do.
    }

}
