/*
 * Toggles the hotspot on tap. It first hides the toolbar, then deactivates an active hotspot
 * without reset, or activates an inactive one.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.log.CustomObjectsReader;

final class HotspotClickListener implements View.OnClickListener {

	private Hotspot dmObject;

	HotspotClickListener(final Hotspot dmObject) {
		this.dmObject = dmObject;
	}

	@Override
	public final void onClick(final View view) {
		this.dmObject.reader.getToolbar().hide(false); 
		CustomObjectsReader.logDebug("Hotspot", "onClick()");
		if (this.dmObject.active) {
			this.dmObject.deactivate(false); 
		} else {
			this.dmObject.activate();
		}
	}
}
