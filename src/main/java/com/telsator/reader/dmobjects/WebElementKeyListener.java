/*
 * Lets the hardware menu key toggle the reader toolbar from inside a web element, unless toolbars
 * are shown by tapping the top of the page.
 */
package com.telsator.reader.dmobjects;

import android.view.KeyEvent;
import android.view.View;

import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;

final class WebElementKeyListener implements View.OnKeyListener {

	private WebElement element;

	WebElementKeyListener(WebElement element) {
		this.element = element;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		element.reader.getConfig();
		if (!SettingsPageView.getBoolean(Setting.HOTZONES_TAP_TOP_TO_SHOW_TOOLBARS)) {
			if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
				element.reader.getToolbar().toggleToolbar();
			} // no else
		}// no else
		// Returning false leaves every key event, the menu key included, to the WebView's own
		// handling.
		return false;
	}

}
