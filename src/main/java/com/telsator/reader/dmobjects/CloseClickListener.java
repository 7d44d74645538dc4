/*
 * Click handler for the close overlay image. It hides the toolbar, then deactivates the owning
 * hotspot, passing the overlay's selected flag as the reset argument.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	private CloseDMObject dmObject;

	CloseClickListener(final CloseDMObject dmObject) {
		this.dmObject = dmObject;
	}

	@Override
	public final void onClick(final View view) {
		this.dmObject.reader.getToolbar().hide(false);
		this.dmObject.hotspot.deactivate(this.dmObject.selected);
	}

}
