/*
 * Handles a tap on an ImageHotzone's view. It hides the reader toolbar, then deactivates the
 * hotzone's hotspot, or logs instead when no hotspot is set.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.log.CustomObjectsReader;

final class ActiveAreaClickListener implements View.OnClickListener {

	private ImageHotzone activeArea;

	ActiveAreaClickListener(ImageHotzone activeArea) {
		this.activeArea = activeArea;
	}

	@Override
	public void onClick(View v) {
		activeArea.reader.getToolbar().hide(false);

		if (activeArea.hotspot == null) {
			CustomObjectsReader.logDebug("ActiveArea", "Hotspot is not set in ActiveArea");
		} else {
			activeArea.hotspot.deactivate(false);
		}
	}

}
