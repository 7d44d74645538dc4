/*
 * Keeps one set of ToggleListener instances; notifyListeners calls each listener in the set's
 * snapshot() with the visible and animated flags unchanged, and listeners join and leave through
 * addListener and removeListener.
 */
package com.telsator.events;

import com.telsator.util.WeakSet;

public final class FlagDispatcher {

    private WeakSet<ToggleListener> listeners;

    public FlagDispatcher() {
        listeners = new WeakSet<ToggleListener>();
    }

    public final void addListener(ToggleListener toggleListener) {
        listeners.add(toggleListener);
    }

    public final void notifyListeners(boolean visible, boolean animated) {
        for (ToggleListener toggleListener : listeners.snapshot()) {
            toggleListener.onFlagsChanged(visible, animated);
        }
    }

    public final void removeListener(ToggleListener toggleListener) {
        listeners.remove(toggleListener);
    }

}
