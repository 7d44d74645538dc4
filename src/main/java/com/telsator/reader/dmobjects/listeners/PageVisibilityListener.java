/*
 * Callbacks for a DMObject opening and closing its fullscreen view.
 */
package com.telsator.reader.dmobjects.listeners;

import com.telsator.reader.dmobjects.DMObject;

public interface PageVisibilityListener {

    void onFullscreenOpened(DMObject dmObject);

    void onFullscreenClosed(DMObject dmObject);

}
