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

import java.net.MalformedURLException;
import java.net.URL;

final class WebElementViewClient extends WebViewClient {

	private WebElement element;

	/**
	 * Class that prevents the link to be opened in an other browser.
	 */
	WebElementViewClient(WebElement element) {
		this.element = element;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("ww://")) {
			try {
				// Swapping the scheme to http lets java.net.URL parse the custom link; its host
				// names the command.
				URL parsed = new URL(url.replaceFirst("ww://", "http://"));
				String call = parsed.getHost();
				CustomObjectsReader.logDebug("WebView", "call=[" + call + "]");
				if (call.equals("storylink")) {
					String itemId = WebElement.getQueryParameter("itemid", url);
					String pageIndex = WebElement.getQueryParameter("pageindex", url);

					// A missing or empty pageindex falls back to the first page.
					if (pageIndex == null || pageIndex.equals("")) {
						pageIndex = "1";
					}
					CustomObjectsReader.logDebug("WebView", "itemid=[" + itemId + "]");
					CustomObjectsReader.logDebug("WebView", "pageindex=[" + pageIndex + "]");
					try {
						int article = Integer.parseInt(itemId);

						// the pageindex of the url is 1-based
						int pageSelection = Integer.parseInt(pageIndex);
						element.reader.getReaderController().gotoArticle(article, pageSelection - 1);
					} catch (NumberFormatException e) {
						// A missing itemid also lands here, since parsing null throws
						// NumberFormatException.
						CustomObjectsReader.logDebug("WebView", "Unable to parse itemid or pageindex of story link "
								+ e);
					}
				} // no else

			} catch (MalformedURLException e) {
				CustomObjectsReader.logDebug("WebView", "Unable to parse url " + e);
			}

		} else {
			view.loadUrl(url);
		}

		// This returns true for every URL, so navigation never goes to another app: this client
		// loads the URL itself or handles the command.
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		CustomObjectsReader.logDebug("WebView", "onReceivedError()#" + description);
		showError(view);
	}

	private void showError(WebView webView) {
		if (webView != null) {
			webView.stopLoading();
		}

		FrameLayout errorView = (FrameLayout) View.inflate(element.parentLayout.getContext(),
				R.layout.webview_error, null);
		// Reusing the container's layout params gives the error view the element's exact position
		// and size.
		errorView.setLayoutParams(element.layoutParams);

		// use onTouchListener to consume touch events.
		errorView.setOnTouchListener(new WebElementTouchListener());

		//remove the webview container
		element.parentLayout.removeView(element.webViewContainer);

		// display a message
		element.parentLayout.addView(errorView);
	}

	/**
	 * Shows the error view when a resource that is not a local file is loaded without an internet connection.
	 */
	@Override
	public void onLoadResource(WebView view, String url) {
		// Check only non-file urls.
		if (!DownloadPlistParser.isFileUrl(url)) {
			if (IssueCollector.isNetworkAvailable(element.reader.getActivity())) {
				IssueDownloadManager.handleYoutubeLink(view.getContext(), view, url);
			} else {
				showError(view);
			}
		}
	}
}
