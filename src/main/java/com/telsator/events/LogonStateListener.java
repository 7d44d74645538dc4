package com.telsator.events;

/**
 * Listener of changes of the subscription log-on state.
 */
public interface LogonStateListener {
    public void onLogonStateChanged();
}
