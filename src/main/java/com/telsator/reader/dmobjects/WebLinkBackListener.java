/*
 * Back button of a web link popup: steps back through the popup WebView's history, and closes the
 * popup once there is no earlier page.
 */
package com.telsator.reader.dmobjects;

import android.view.View;
import android.webkit.WebView;

import com.telsator.digimagsolution.R;
import com.telsator.log.CustomObjectsReader;

final class WebLinkBackListener implements View.OnClickListener {

	private WebLinkElement webLink;

	WebLinkBackListener(WebLinkElement webLink) {
		this.webLink = webLink;
	}

	@Override
	public void onClick(View v) {
		CustomObjectsReader.logDebug("WebLink", "Popup#Backbutton#onClick()");

		// The WebView is looked up by id in the reader's page container, where the popup was
		// added.
		WebView webView = (WebView) webLink.reader.getDataSource().getContainer()
				.findViewById(R.id.webLinkWebView);

		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			webLink.closePopup();
		}
	}

}
