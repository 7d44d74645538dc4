/*
 * On a tap inside a web element, toggles the reader toolbar, but only when the
 * tap-top-to-show-toolbars setting is off.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;

final class WebElementClickListener implements View.OnClickListener {

	private WebElement element;

	WebElementClickListener(WebElement element) {
		this.element = element;
	}

	@Override
	public void onClick(View v) {
		element.reader.getConfig();
		if (!SettingsPageView.getBoolean(Setting.HOTZONES_TAP_TOP_TO_SHOW_TOOLBARS)) {
			element.reader.getToolbar().toggleToolbar();
		}// no else
	}

}
