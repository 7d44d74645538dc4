/*
 * Handles taps on opaque popup areas. It toggles the reader toolbar only when the
 * tap-top-to-show-toolbars setting is off; otherwise the tap is consumed and nothing happens.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;

final class PopupClickListener implements View.OnClickListener {

	private Popup dmObject;

	PopupClickListener(final Popup dmObject) {
		this.dmObject = dmObject;
	}

	@Override
	public final void onClick(final View view) {
		final SettingsPageView settings = this.dmObject.reader.getConfig();
		if (!settings.getBoolean(Setting.HOTZONES_TAP_TOP_TO_SHOW_TOOLBARS)) {
			this.dmObject.reader.getToolbar().toggleToolbar();
		}
	}

}
