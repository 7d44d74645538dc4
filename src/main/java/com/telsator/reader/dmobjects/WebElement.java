/*
 * Embeds a live web view in a rectangle of a page. When the page is selected, it inflates a
 * container, configures the WebView inside it (JavaScript, DOM storage, zoom, transparency, focus)
 * and adds it to the page layout at the element's position. Unloading or deselecting the page
 * destroys that WebView and drops every reference, so the next selection inflates a fresh one. The
 * container, its layout params and the parent layout are package-visible so the view client can
 * swap in an error view, and getQueryParameter serves that client's link parsing.
 */
package com.telsator.reader.dmobjects;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telsator.digimagsolution.R;
import com.telsator.issues.IssueManager;
import com.telsator.log.CustomObjectsReader;
import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.gui.DMWebView;
import com.telsator.reader.touch.HotzoneTouchListener;
import com.telsator.util.SdkVersion;
import com.telsator.webdialog.WebDownloadListener;
import com.telsator.webview.DialogChromeClient;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public final class WebElement extends DMObject {

	private String url;
	private boolean fitToWidth = false;
	private boolean zoomEnabled = true;
	/**
	 * These three are set together in onPageSelected and cleared together in releaseWebView; the
	 * view client reads all three to replace the container with an error view.
	 */
	FrameLayout parentLayout;
	ViewGroup webViewContainer;
	FrameLayout.LayoutParams layoutParams;

	public WebElement(String objectId, int left, int top, int width, int height, IssueManager reader) {
		super(objectId, left, top, width, height, reader);
	}

	@Override
	public void pageInView() {
		// not used
	}

	@Override
	public void onPageLoad(FrameLayout layout) {
		CustomObjectsReader.logDebug("WebView", "onPageLoad()");
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFitToWidth(boolean fitToWidth) {
		this.fitToWidth = fitToWidth;
	}

	@Override
	public void pageOutOfView() {
		// The container is null before the first selection and after releaseWebView, so focus is
		// only cleared while a view exists.
		if (webViewContainer != null) {
			WebView webView = (WebView) webViewContainer.findViewById(R.id.webView);
			webView.clearFocus();
		}

	}

	@Override
	public void onPageSelected(FrameLayout layout) {
		this.parentLayout = layout;
		// A new container is inflated on every selection, replacing whatever reference was held
		// before.
		webViewContainer = (ViewGroup) View.inflate(layout.getContext(), R.layout.webview, null);

		DMWebView webView = (DMWebView) webViewContainer.findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();

		// handle internal links and loading of external links
		webView.setWebViewClient(new WebElementViewClient(this));
		webView.setDownloadListener(new WebDownloadListener(reader.getActivity()));

		layoutParams = new FrameLayout.LayoutParams(getWidth(), getHeight());
		layoutParams.setMargins(getLeft(), getTop(), 0, 0);
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		webViewContainer.setLayoutParams(layoutParams);

		// Enable JavaScript
		webSettings.setJavaScriptEnabled(true);
		// Enable plugins.
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDomStorageEnabled(true);
		// HTML local storage is kept under the reader's local storage directory for this context.
		webSettings.setDatabasePath(FlipViewer.localStorageDirectory(layout.getContext()));

		// scrollbars overlay the content
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Check if transparency setting is enabled
		reader.getConfig();
		if (SettingsPageView.getBoolean(Setting.COLOR_ENABLE_TRANSPARENT_WEBELEMENTS)) {
			webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		} // no else
		// add support for webview supporting JS dialogs
		webView.setWebChromeClient(new DialogChromeClient(reader.getActivity()));

		// reset the focus state before loading
		webView.clearFocus();
		webView.setFocusable(false);
		webView.setFocusable(true);
		CustomObjectsReader.logDebug("WebView", "paint()#opening url '" + url + "'.");
		webView.loadUrl(url);

		// pass the fit-to-width flag to the web view
		webView.setInterceptDisabled(fitToWidth);

		// set zooming on/off
		webSettings.setSupportZoom(zoomEnabled);
		// Built-in zoom turns on pinch zooming while the on-screen zoom buttons stay hidden;
		// setDisplayZoomControls exists only from Honeycomb on, hence the version check.
		if (SdkVersion.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);
		} // no else

		webView.setOnClickListener(new WebElementClickListener(this));

		webView.setOnKeyListener(new WebElementKeyListener(this));

		// let touches reach the hotzones if configured
		reader.getConfig();
		if (SettingsPageView.getBoolean(Setting.HOTZONES_BELOW_INTERACTIVE_ELEMENTS)) {
			webViewContainer.setOnTouchListener(new HotzoneTouchListener(reader.getDataSource()));
		} // no else

		layout.addView(webViewContainer);
	}

	public void setZoomable(boolean zoomable) {
		zoomEnabled = zoomable;
	}

	@Override
	public void onPageUnload(FrameLayout layout) {
		CustomObjectsReader.logDebug("WebView", "onPageRecycled()");

		releaseWebView();
	}

	@Override
	public void onPageNoLongerSelected(FrameLayout layout) {
		releaseWebView();
	}

	/**
	 * Destroys the WebView to release it, then clears all three view fields; a second call finds
	 * the container null and only clears the fields again.
	 */
	private void releaseWebView() {
		if (webViewContainer != null) {
			WebView webView = (WebView) webViewContainer.findViewById(R.id.webView);
			webView.destroy();
		}

		layoutParams = null;
		webViewContainer = null;
		parentLayout = null;
	}

	@Override
	public void onPageDisappearing(FrameLayout layout) {
	}

	@Override
	public void onPageDisappearingStopped(FrameLayout layout) {
	}

	static String getQueryParameter(String name, String url) {
		try {
			List<NameValuePair> params = URLEncodedUtils.parse(new URI(url), (String) null);

			for (NameValuePair param : params) {
				// Matching is case-sensitive, and for a repeated name the first occurrence wins.
				if (param.getName().equals(name)) {
					return param.getValue();
				}
			}
		} catch (URISyntaxException e) {
			// ignore
		}

		return null;
	}

}
