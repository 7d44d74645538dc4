/*
 * Fans reader events out to three independent listener sets: media start and end go to
 * PageEventListener instances, fullscreen open and close of a DMObject go to
 * PageVisibilityListener instances, and hotspot activation changes go to SlideSelectionListener
 * instances. Listeners register and unregister through the add and remove methods. Each notify
 * method loops over the snapshot() of the matching set and calls every listener with the same
 * arguments. The dispatcher holds no state other than these sets.
 */
package com.telsator.events;

import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.dmobjects.Hotspot;
import com.telsator.reader.dmobjects.listeners.PageEventListener;
import com.telsator.reader.dmobjects.listeners.PageVisibilityListener;
import com.telsator.reader.dmobjects.listeners.SlideSelectionListener;
import com.telsator.reader.media.MediaController;
import com.telsator.util.WeakSet;

public final class DigitalMagazineDispatcher {

    /**
     * Despite the name, holds the PageVisibilityListener instances told of fullscreen open and
     * close; no method of this class withdraws a registration here.
     */
    private WeakSet<PageVisibilityListener> dmObjectListeners;

    /**
     * Receives both activation and deactivation of hotspots.
     */
    private WeakSet<SlideSelectionListener> hotspotListeners;

    /**
     * Receives audio start and finish events from the two media notify methods.
     */
    private WeakSet<PageEventListener> mediaListeners;

    public DigitalMagazineDispatcher() {
        dmObjectListeners = new WeakSet<PageVisibilityListener>();
        hotspotListeners = new WeakSet<SlideSelectionListener>();
        mediaListeners = new WeakSet<PageEventListener>();
    }

    public final void notifyMediaEnded() {
        // Walks snapshot() rather than the live set; an empty set makes this a no-op.
        for (PageEventListener pageEventListener : mediaListeners.snapshot()) {
            pageEventListener.onAudioFinished();
        }
    }

    public final void notifyMediaStarted(MediaController mediaController) {
        for (PageEventListener pageEventListener : mediaListeners.snapshot()) {
            pageEventListener.onAudioStarted(mediaController);
        }
    }

    public final void addMediaListener(PageEventListener pageEventListener) {
        mediaListeners.add(pageEventListener);
    }

    public final void addDmObjectListener(PageVisibilityListener pageVisibilityListener) {
        dmObjectListeners.add(pageVisibilityListener);
    }

    public final void addHotspotListener(SlideSelectionListener slideSelectionListener) {
        hotspotListeners.add(slideSelectionListener);
    }

    public final void notifyDmObjectOpened(DMObject dmObject) {
        for (PageVisibilityListener pageVisibilityListener : dmObjectListeners.snapshot()) {
            pageVisibilityListener.onFullscreenOpened(dmObject);
        }
    }

    public final void notifyHotspotActivated(Hotspot hotspot) {
        for (SlideSelectionListener slideSelectionListener : hotspotListeners.snapshot()) {
            slideSelectionListener.onHotspotActivated(hotspot);
        }
    }

    /**
     * fullScreenFlag is passed through unchanged to every listener.
     */
    public final void notifyHotspotDeactivated(Hotspot hotspot, boolean fullScreenFlag) {
        for (SlideSelectionListener slideSelectionListener : hotspotListeners.snapshot()) {
            slideSelectionListener.onHotspotDeactivated(hotspot, fullScreenFlag);
        }
    }

    public final void removeMediaListener(PageEventListener pageEventListener) {
        mediaListeners.remove(pageEventListener);
    }

    public final void removeHotspotListener(SlideSelectionListener slideSelectionListener) {
        hotspotListeners.remove(slideSelectionListener);
    }

    public final void notifyDmObjectClosed(DMObject dmObject) {
        for (PageVisibilityListener pageVisibilityListener : dmObjectListeners.snapshot()) {
            pageVisibilityListener.onFullscreenClosed(dmObject);
        }
    }

}
