/*
 * Callbacks for audio on a page starting, with its MediaController, and finishing.
 */
package com.telsator.reader.dmobjects.listeners;

import com.telsator.reader.media.MediaController;

public interface PageEventListener {

    void onAudioStarted(MediaController mediaController);

    void onAudioFinished();

}
