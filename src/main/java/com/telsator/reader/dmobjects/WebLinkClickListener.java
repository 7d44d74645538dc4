package com.telsator.reader.dmobjects;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.telsator.digimagsolution.R;
import com.telsator.log.CustomObjectsReader;
import com.telsator.reader.gui.WebViewTouchListener;
import com.telsator.webdialog.WebDownloadListener;
import com.telsator.webview.DialogChromeClient;

/**
 * WebLinkElement
 * <p/>
 * The layer that will capture the onClick() events for a web link.
 */
final class WebLinkClickListener implements View.OnClickListener {

	private WebLinkElement webLink;

	WebLinkClickListener(WebLinkElement webLink) {
		this.webLink = webLink;
	}

	@Override
	public void onClick(View v) {
		CustomObjectsReader.logDebug("WebLink", "onClick()");

		// record that we have tapped a link
		webLink.reader.getAnalytics().trackUrlVisit(webLink.url);

		// mailto links are always opened outside the app
		if (!webLink.url.startsWith("mailto:") && webLink.showInPopup) {
			Context context = webLink.reader.getActivity();
			// link should be opened in the app
			webLink.popupView = (ViewGroup) View.inflate(context, R.layout.weblink_internal, null);

			final ImageView backButton = (ImageView) webLink.popupView.findViewById(R.id.weblinkBackButton);
			ImageView closeButton = (ImageView) webLink.popupView.findViewById(R.id.weblinkCloseButton);
			WebView webView = (WebView) webLink.popupView.findViewById(R.id.webLinkWebView);

			// scrollbars overlay the content
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings webSettings = webView.getSettings();

			// Enable JavaScript
			webSettings.setJavaScriptEnabled(true);
			// Enable plugins.
			webSettings.setPluginState(WebSettings.PluginState.ON);

			// set the listeners
			backButton.setOnClickListener(new WebLinkBackListener(webLink));
			closeButton.setOnClickListener(new WebLinkCloseListener(webLink));
			webView.setWebViewClient(new WebLinkViewClient(webLink));
			webView.setOnTouchListener(new WebViewTouchListener());
			webView.setDownloadListener(new WebDownloadListener(webLink.reader.getActivity()));

			// add support for webview supporting JS dialogs
			webView.setWebChromeClient(new DialogChromeClient(webLink.reader.getActivity()));

			// apply the zoom setting of the weblink
			webSettings.setBuiltInZoomControls(webLink.zoomable);
			webView.getSettings().setSupportZoom(webLink.zoomable);

			// load the content in the webview
			webView.loadUrl(webLink.url);

			// add the layer with the webview to the main layout
			webLink.reader.getDataSource().getContainer().addView(webLink.popupView);

			// Sent after the popup is added; closePopup sends the matching closed notification.
			webLink.reader.getDispatcher().notifyDmObjectOpened(webLink);
		} else {
			// link should be opened outside the app
			Uri uri = Uri.parse(webLink.url);
			// Hands the link to whatever app handles ACTION_VIEW for the URI.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
			v.getContext().startActivity(browserIntent);
		}
	}

}
