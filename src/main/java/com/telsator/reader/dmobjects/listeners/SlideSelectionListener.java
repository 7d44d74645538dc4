/*
 * Callbacks for a Hotspot being activated or deactivated, the latter with a reset flag.
 */
package com.telsator.reader.dmobjects.listeners;

import com.telsator.reader.dmobjects.Hotspot;

public interface SlideSelectionListener {

    void onHotspotActivated(Hotspot hotspot);

    void onHotspotDeactivated(Hotspot hotspot, boolean reset);

}
