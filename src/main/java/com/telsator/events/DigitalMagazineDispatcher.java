package com.telsator.events;

import com.telsator.reader.dmobjects.DMObject;
import com.telsator.reader.dmobjects.Hotspot;
import com.telsator.reader.dmobjects.listeners.PageEventListener;
import com.telsator.reader.dmobjects.listeners.PageVisibilityListener;
import com.telsator.reader.dmobjects.listeners.SlideSelectionListener;
import com.telsator.reader.media.MediaController;
import com.telsator.util.WeakSet;

public final class DigitalMagazineDispatcher {

    private WeakSet<PageVisibilityListener> dmObjectListeners;

    private WeakSet<SlideSelectionListener> layoutListeners;

    private WeakSet<PageEventListener> mediaListeners;

    public DigitalMagazineDispatcher() {
        dmObjectListeners = new WeakSet<PageVisibilityListener>();
        layoutListeners = new WeakSet<SlideSelectionListener>();
        mediaListeners = new WeakSet<PageEventListener>();
    }

    public final void notifyMediaEnded() {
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

    public final void addLayoutListener(SlideSelectionListener slideSelectionListener) {
        layoutListeners.add(slideSelectionListener);
    }

    public final void notifyDmObjectOpened(DMObject dmObject) {
        for (PageVisibilityListener pageVisibilityListener : dmObjectListeners.snapshot()) {
            pageVisibilityListener.onFullscreenOpened(dmObject);
        }
    }

    public final void notifyLayoutChanged(Hotspot hotspot) {
        for (SlideSelectionListener slideSelectionListener : layoutListeners.snapshot()) {
            slideSelectionListener.onHotspotActivated(hotspot);
        }
    }

    public final void notifyLayoutChangedWithFlag(Hotspot hotspot, boolean fullScreenFlag) {
        for (SlideSelectionListener slideSelectionListener : layoutListeners.snapshot()) {
            slideSelectionListener.onHotspotDeactivated(hotspot, fullScreenFlag);
        }
    }

    public final void removeMediaListener(PageEventListener pageEventListener) {
        mediaListeners.remove(pageEventListener);
    }

    public final void removeLayoutListener(SlideSelectionListener slideSelectionListener) {
        layoutListeners.remove(slideSelectionListener);
    }

    public final void notifyDmObjectClosed(DMObject dmObject) {
        for (PageVisibilityListener pageVisibilityListener : dmObjectListeners.snapshot()) {
            pageVisibilityListener.onFullscreenClosed(dmObject);
        }
    }

}
