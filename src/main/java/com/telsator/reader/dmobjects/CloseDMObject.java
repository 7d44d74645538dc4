/*
 * Draws a close image over an active hotspot and deactivates that hotspot when tapped.
 * Hotspot.activate drives it through onPageLoad, pageInView and onPageSelected, and onPageSelected
 * builds the ImageView, starts the bitmap load and attaches CloseClickListener. Deactivation and
 * page unload remove the image again. Hotspot.setOverlay supplies the back-reference through
 * setHotspot.
 */
package com.telsator.reader.dmobjects;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.issues.IssueManager;
import com.telsator.log.CustomObjectsReader;
import com.telsator.reader.touch.HotzoneTouchListener;

public final class CloseDMObject extends DMObject {

	private String url;
	Hotspot hotspot;

	/**
	 * Passed as the reset flag to Hotspot.deactivate on tap. Hotspot.onHotspotDeactivated treats
	 * true as a reason to deactivate regardless of priority.
	 */
	boolean selected = false;
	ImageView image;

	public CloseDMObject(final IssueManager reader) {
		super(reader);
	}

	/**
	 * Does nothing when no image is attached, so unload and deselection can both call it in either
	 * order.
	 */
	private void removeImage(final FrameLayout pageLayout) {
		if (this.image != null) {
			pageLayout.removeView(this.image);
			this.image.setImageDrawable(null);
			this.image = null;
		}
	}

	@Override
	public final void pageInView() {
	}

	@Override
	public final void onPageLoad(final FrameLayout pageLayout) {
	}

	public final void setHotspot(final Hotspot hotspot) {
		this.hotspot = hotspot;
	}

	public final void setUrl(final String url) {
		this.url = url;
	}

	public final void setSelected(final boolean selected) {
		this.selected = selected;
	}

	@Override
	public final void pageOutOfView() {
	}

	@Override
	public final void onPageSelected(final FrameLayout pageLayout) {
		CustomObjectsReader.logDebug("Close", "onPageSelected()#url = " + this.url);
		this.image = new ImageView(pageLayout.getContext());
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
		params.setMargins(super.getLeft(), super.getTop(), 0, 0);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		// CloseImageCallback writes the bitmap into image, so image has to be assigned before this
		// call in case the callback runs at once.
		this.reader.getResourceManager().loadBitmap(this.url, this.scaleX, this.scaleY, new CloseImageCallback(this));
		this.image.setLayoutParams(params);
		this.image.setOnTouchListener(new HotzoneTouchListener(this.reader.getDataSource()));
		this.image.setOnClickListener(new CloseClickListener(this));
		pageLayout.addView(this.image);
	}

	@Override
	public final void onPageUnload(final FrameLayout pageLayout) {
		removeImage(pageLayout);
	}

	@Override
	public final void onPageNoLongerSelected(final FrameLayout pageLayout) {
		CustomObjectsReader.logDebug("Close", "onPageNoLongerSelected()");
		removeImage(pageLayout);
	}

	@Override
	public final void onPageDisappearing(final FrameLayout pageLayout) {
	}

	@Override
	public final void onPageDisappearingStopped(final FrameLayout pageLayout) {
	}

}
