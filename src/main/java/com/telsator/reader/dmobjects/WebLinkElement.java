/*
 * Places an invisible tappable rectangle for a link on a page. A tap either opens the URL in an
 * in-app popup web view added to the reader's container, or hands it to an outside app. The popup,
 * layout and link settings are package-visible so the listeners and view client can reach them.
 * Deselecting or unloading the page closes any open popup before the view references are dropped.
 */
package com.telsator.reader.dmobjects;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telsator.digimagsolution.R;
import com.telsator.issues.IssueManager;
import com.telsator.log.CustomObjectsReader;
import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;
import com.telsator.reader.touch.HotzoneTouchListener;

public final class WebLinkElement extends DMObject {

	String url;
	/**
	 * This is non-null only while the popup is open; closePopup needs it set and clears it.
	 */
	ViewGroup popupView;
	/** The layout the hot zone is added to */
	FrameLayout layout;
	private View hotZoneView;
	boolean zoomable = true;
	boolean showInPopup;

	public WebLinkElement(String objectId, int left, int top, int width, int height, IssueManager reader) {
		super(objectId, left, top, width, height, reader);
	}

	@Override
	public void pageInView() {
		// not relevant
	}

	@Override
	public void onPageLoad(FrameLayout layout) {
		CustomObjectsReader.logDebug("WebLink", "onPageLoad() @" + getLeft() + "," + getTop() + " [" + getWidth() + "x"
				+ getHeight() + "]");
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setShowInPopup(boolean showInPopup) {
		this.showInPopup = showInPopup;
	}

	@Override
	public void pageOutOfView() {
		// not relevant
	}

	@Override
	public void onPageSelected(FrameLayout layout) {
		// store layout because the error view of the popup needs it
		this.layout = layout;

		hotZoneView = new View(layout.getContext());
		{
			// Resource 0 removes any background, so the zone draws nothing over the page.
			hotZoneView.setBackgroundResource(0);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getWidth(), getHeight());
			layoutParams.setMargins(getLeft(), getTop(), 0, 0);
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			hotZoneView.setLayoutParams(layoutParams);
			hotZoneView.setOnClickListener(new WebLinkClickListener(this));

			reader.getConfig();
			if (SettingsPageView.getBoolean(Setting.HOTZONES_BELOW_INTERACTIVE_ELEMENTS)) {
				hotZoneView.setOnTouchListener(new HotzoneTouchListener(reader.getDataSource()));
			} // no else
		}
		layout.addView(hotZoneView);
	}

	public void setZoomable(boolean zoomable) {
		CustomObjectsReader.logDebug("Reader", "WebView: " + zoomable);
		this.zoomable = zoomable;
	}

	@Override
	public void onPageUnload(FrameLayout layout) {
		clearViews();
	}

	@Override
	public void onPageNoLongerSelected(FrameLayout layout) {
		clearViews();
	}

	/**
	 * The null check on popupView matters because closePopup uses the popup without checking it.
	 */
	private void clearViews() {
		// we may have a popup to remove
		if (popupView != null) {
			closePopup();
		}

		hotZoneView = null;
		layout = null;
	}

	/**
	 * this will only assume a popup exists and remove it.
	 */
	final void closePopup() {
		// The WebView is destroyed before the popup leaves the container. The closed notification
		// goes out only after removal, pairing the opened notification sent when the popup was
		// shown.
		WebView webView = (WebView) popupView.findViewById(R.id.webLinkWebView);
		webView.destroy();

		// remove popup from page container
		reader.getDataSource().getContainer().removeView(popupView);
		// clear popup
		popupView = null;
		reader.getDispatcher().notifyDmObjectClosed(this);
	}

	@Override
	public void onPageDisappearing(FrameLayout layout) {
	}

	@Override
	public void onPageDisappearingStopped(FrameLayout layout) {
	}

}
