/*
 * An image panel shown while a hotspot is active, holding its own child objects. onPageLoad builds
 * a positioned container with a full-size ImageView and loads the children into it. The other
 * lifecycle calls are forwarded to each child, with the container as their layout. The loaded
 * bitmap is kept so that touch handling can test pixels, and it is recycled when the popup
 * unloads.
 */
package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.issues.IssueManager;
import com.telsator.log.CustomObjectsReader;

import java.util.List;

public final class Popup extends DMObject implements View.OnTouchListener {

	private String url;
	/**
	 * Set by PopupImageCallback when the image arrives, read by onTouch for pixel tests, and
	 * recycled in onPageUnload.
	 */
	Bitmap bitmap;
	/**
	 * Lifecycle calls iterate this list, so it has to be set through setChildren first. onPageLoad
	 * only logs when it is null.
	 */
	private List<DMObject> dmObjects;

	ImageView image;
	private FrameLayout container;

	public Popup(final IssueManager itemReader) {
		super(itemReader);
	}

	/**
	 * Does nothing.
	 */
	public static void noOp() {
	}

	@Override
	public final void pageInView() {
		for (final DMObject object : this.dmObjects){
			object.pageInView();
		}
	}
	
	@Override
	public final void scale(final float factorX, final float factorY) {
		super.scale(factorX, factorY);
		
		for (final DMObject object : this.dmObjects) {
			object.scale(factorX, factorY);
		}
	}

	@Override
	public final void onPageLoad(final FrameLayout pageLayout) {
		if (this.dmObjects == null) {
			CustomObjectsReader.logDebug("Popup.java", "dmObjects is not set in Popup");
		}
		this.container = new FrameLayout(pageLayout.getContext());
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
		params.setMargins(super.getLeft(), super.getTop(), 0, 0);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		this.container.setLayoutParams(params);
		// The touch listener runs before the click handling and decides on each touch-down whether
		// the container is clickable. As a result, PopupClickListener fires only over opaque
		// pixels.
		this.container.setOnTouchListener(this);
		this.container.setOnClickListener(new PopupClickListener(this));

		this.image = new ImageView(pageLayout.getContext());
		final FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		this.image.setLayoutParams(imageParams);
		// Loaded at the current scale factors. The callback fills both image and bitmap.
		this.reader.getResourceManager().loadBitmap(this.url, this.scaleX, this.scaleY, new PopupImageCallback(this));
		this.container.addView(this.image);
		pageLayout.addView(this.container);

		// Children are loaded after the container is attached, with the container as their parent
		// layout.
		for (final DMObject object : this.dmObjects) {
			object.onPageLoad(this.container);
		}
		CustomObjectsReader.logDebug("Popup", "paint() @" + super.getLeft() + "," + super.getTop() + " [" + super.getWidth() + "x" + super.getHeight() + "]");
	}

	/**
	 * Sets the URL for the image.
	 * 
	 * @param url
	 *            The URL to set.
	 */
	public final void setUrl(final String url) {
		this.url = url;
	}

	/**
	 * Set the DMObjects that are located inside the Popup.
	 * 
	 * @param dmObjects
	 *            List of DMObject elements.
	 */
	public final void setChildren(final List<DMObject> dmObjects) {
		this.dmObjects = dmObjects;
	}
	
	@Override
	public final void pageOutOfView() {
		for (final DMObject object : this.dmObjects) {
			object.pageOutOfView();
		}
	}
	
	@Override
	public final void onPageSelected(final FrameLayout pageLayout) {
		// Children were placed in the container during onPageLoad, and the popup's own views need
		// no extra step on selection.
		for (final DMObject object : this.dmObjects) {
			object.onPageSelected(this.container);
		}
	}
	
	@Override
	public final void onPageUnload(final FrameLayout pageLayout) {
		for (final DMObject object : this.dmObjects) {
			object.onPageUnload(this.container);
		}
		// Children are unloaded before the container is detached. The guard keeps a second unload
		// from touching views that are already cleared.
		if (this.container != null) {
			pageLayout.removeView(this.container);
			this.image.setImageDrawable(null);
			this.image = null;
			this.container = null;
			// Recycling frees the bitmap's pixel memory. The field is then cleared so that no
			// later pixel test reads the recycled bitmap.
			if (this.bitmap != null) {
				this.bitmap.recycle();
				this.bitmap = null;
			}
		}
	}

	@Override
	public final void onPageNoLongerSelected(final FrameLayout pageLayout) {
		for (final DMObject object : this.dmObjects) {
			object.onPageNoLongerSelected(this.container);
		}
		// Removes the image and child views from the container, which stays attached to the page
		// until onPageUnload.
		this.container.removeAllViews(); 
	}
	
	@Override
	public final void onPageDisappearing(final FrameLayout pageLayout) {
		for (final DMObject object : this.dmObjects) {
			object.onPageDisappearing(this.container);
		}
	}
	
	@Override
	public final void onPageDisappearingStopped(final FrameLayout pageLayout) {
		for (final DMObject object : this.dmObjects) {
			object.onPageDisappearingStopped(this.container);
		}
	}
	
	/**
	 * On touch down, reads the bitmap pixel under the touch point: on a transparent
	 * pixel, or where there is no bitmap (none loaded, or outside it), the popup is
	 * made non-clickable so the click goes to the view beneath,
	 * otherwise the click is consumed by the Popup view itself.
	 */
	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			final boolean inBitmap = this.bitmap != null && x >= 0 && y >= 0 && x < this.bitmap.getWidth() && y < this.bitmap.getHeight();
			// Points outside the bitmap, and all points when no bitmap is loaded, count as
			// transparent. With a 200x100 bitmap, a touch at (250, 40) falls outside and makes the
			// container non-clickable.
			final int pixel = inBitmap ? this.bitmap.getPixel(x, y) : Color.TRANSPARENT;
			if (pixel == Color.TRANSPARENT) {
				this.container.setClickable(false);
			} else {
				this.container.setClickable(true);
			}
		}
		return false;
	}

}
