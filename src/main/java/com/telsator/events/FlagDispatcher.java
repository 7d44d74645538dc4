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

    public final void notifyListeners(boolean flag1, boolean flag2) {
        for (ToggleListener toggleListener : listeners.snapshot()) {
            toggleListener.onFlagsChanged(flag1, flag2);
        }
    }

    public final void removeListener(ToggleListener toggleListener) {
        listeners.remove(toggleListener);
    }

}
