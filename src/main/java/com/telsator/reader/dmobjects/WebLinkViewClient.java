package com.telsator.reader.dmobjects;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.telsator.digimagsolution.R;
import com.telsator.downloads.issue.DownloadPlistParser;
import com.telsator.downloads.queue.IssueDownloadManager;
import com.telsator.log.CustomObjectsReader;
import com.telsator.issuecollector.IssueCollector;

final class WebLinkViewClient extends WebViewClient {

	private WebLinkElement webLink;

	/**
	 * Class that prevents the link to be opened in an other browser.
	 */
	WebLinkViewClient(WebLinkElement webLink) {
		this.webLink = webLink;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every link loads inside the popup web view; returning true keeps the system from handing
		// it to a browser.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		CustomObjectsReader.logDebug("WebLink", "onReceivedError()#" + description);
		showError(view);
	}

	private void showError(WebView webView) {
		if (webView != null) {
			webView.stopLoading();
		}
		// Needs layout from onPageSelected; the error view takes the web view's layout params to
		// cover the same area.
		FrameLayout errorView = (FrameLayout) View.inflate(webLink.layout.getContext(), R.layout.webview_error, null);
		errorView.setLayoutParams(webView.getLayoutParams());

		// use onTouchListener to consume touch events.
		errorView.setOnTouchListener(new ConsumeTouchListener());

		// remove the webview
		WebView view = (WebView) webLink.reader.getActivity().findViewById(R.id.webLinkWebView);
		webLink.layout.removeView(view);

		// display a message
		webLink.popupView.addView(errorView);
	}

	/**
	 * Shows the error view when a resource that is not a local file is loaded without an internet connection.
	 */
	@Override
	public void onLoadResource(WebView view, String url) {
		// Check only non-file urls.
		if (!DownloadPlistParser.isFileUrl(url)) {
			if (IssueCollector.isNetworkAvailable(webLink.reader.getActivity())) {
				IssueDownloadManager.handleYoutubeLink(view.getContext(), view, url);
			} else {
				showError(view);
			}
		}
	}

	@Override
	public void onPageFinished(final WebView view, String url) {
		// Focus moves to the page after each load so key and text input reach the popup.
		view.requestFocus(View.FOCUS_DOWN);
	}

}
