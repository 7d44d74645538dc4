/*
 * Toggles an AudioElement between pause and play when its icon is tapped, deciding from the
 * element's package-visible playing flag.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.log.CustomObjectsReader;

final class AudioClickListener implements View.OnClickListener {

	private AudioElement audioElement;

	AudioClickListener(AudioElement audioElement) {
		this.audioElement = audioElement;
	}

	@Override
	public void onClick(View v) {
		// Toggle player between play and pause
		CustomObjectsReader.logDebug("Audio", "onClick()");
		if (audioElement.playing) {
			CustomObjectsReader.logDebug("Audio", "pauseAudio()");
			audioElement.audioPlayer.pause();
		} else {
			// playAudio first connects the element to the reader's shared player when it has none
			// yet, then starts it.
			audioElement.playAudio();
		}
	}
}
