/*
 * Receives visibility and animation flag changes from FlagDispatcher.
 */
package com.telsator.events;

public interface ToggleListener {

    public void onFlagsChanged(boolean visible, boolean animated);

}
