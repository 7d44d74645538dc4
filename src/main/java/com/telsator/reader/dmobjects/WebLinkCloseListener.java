/*
 * Close button of a web link popup; closePopup destroys the popup's WebView and removes the popup.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.log.CustomObjectsReader;

final class WebLinkCloseListener implements View.OnClickListener {

	private WebLinkElement webLink;

	WebLinkCloseListener(WebLinkElement webLink) {
		this.webLink = webLink;
	}

	@Override
	public void onClick(View v) {
		CustomObjectsReader.logDebug("WebLink", "Popup#CloseButton#onClick()");
		webLink.closePopup();
	}

}
