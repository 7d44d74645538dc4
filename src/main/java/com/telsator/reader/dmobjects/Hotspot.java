/*
 * A tappable image on a page that switches between inactive and active states. Activating runs the
 * optional effect, popup and close overlay through their load, in-view and selected callbacks,
 * registers with the dispatcher and records an analytics event. Deactivating takes them back
 * through disappearing, out-of-view, deselected and unload. The effect is drawn in the page
 * layout, while the popup and overlay go into the data source's container. Priorities decide,
 * through the dispatcher notifications, which other active hotspots close when one opens or
 * closes.
 */
package com.telsator.reader.dmobjects;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.issues.IssueManager;
import com.telsator.log.CustomObjectsReader;
import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;
import com.telsator.reader.touch.HotzoneTouchListener;
import com.telsator.reader.dmobjects.listeners.SlideSelectionListener;

public final class Hotspot extends DMObject implements SlideSelectionListener {
	
	private Popup popup;
	private ImageHotzone effect;
	private CloseDMObject overlay;
	private String url;
	private FrameLayout pageLayout;
	private FrameLayout hotspotLayout; 
	private FrameLayout.LayoutParams params; 
	/**
	 * When true, onPageSelected activates the hotspot right after adding its image.
	 */
	private boolean showOnLoad;

	ImageView image; 
	boolean active = false;

	/**
	 * Compared with other hotspots in the activation and deactivation notices.
	 */
	private int priority;

	public Hotspot(final int priority, final String objectId, final int left, final int top, final int width, final int height, final IssueManager reader) {
		super(objectId, left, top, width, height, reader);
		this.priority = priority;
	}

	/**
	 * Runs on unload and on deselection, and acts only when an image exists. It deregisters from
	 * the dispatcher if the hotspot is still active, then drops the image, the layout params and
	 * the active flag, so that a later onPageSelected starts fresh.
	 */
	private void reset() {
		if (this.image != null) {
			if (this.active) {
				this.reader.getDispatcher().removeHotspotListener(this);
			}
			if (this.popup != null) {
				this.hotspotLayout = null;
			}
			this.image.setImageDrawable(null);
			this.image = null;
			this.params= null; 
			this.active = false;
		}
	}

	@Override
	public final void pageInView() {
		CustomObjectsReader.logDebug("Hotspot", "pageInView()");
	}
	
	/**
	 * Sub-objects are scaled with the same factors, so their rectangles stay in the same
	 * coordinate space as the hotspot's.
	 */
	@Override
	public final void scale(final float factorX, final float factorY) {
		super.scale(factorX, factorY);
		
		if (this.effect != null)
			this.effect.scale(factorX, factorY);
		
		if (this.overlay != null)
			this.overlay.scale(factorX, factorY);
		
		if (this.popup != null)
			this.popup.scale(factorX, factorY);
	}

	@Override
	public final void onPageLoad(final FrameLayout pageLayout) {
		CustomObjectsReader.logDebug("Hotspot", "onPageLoad(): @" + super.getLeft() + "," + super.getTop() + " [" + super.getWidth() + "x" + super.getHeight() + "]");
		
		// Kept so that activate and deactivate can later show and remove the effect in this
		// layout.
		this.pageLayout = pageLayout;
	}
	
	public final void setEffect(final ImageHotzone effect) {
		this.effect = effect;
		this.effect.setHotspot(this);
	}

	public final void setOverlay(final CloseDMObject overlay) {
		this.overlay = overlay;
		this.overlay.setHotspot(this);
	}

	/**
	 * Closes this hotspot when another opens with a priority no higher than its own. With this
	 * hotspot at 2, a newly activated hotspot at 1 or 2 closes it, and one at 3 does not.
	 */
	@Override
	public final void onHotspotActivated(final Hotspot hotspot) {
		if (this.active && (this.priority >= hotspot.priority)) {
			deactivate(false);
		}
	}

	/**
	 * Closes this hotspot on a reset, or when the closing hotspot had a strictly lower priority.
	 * With this hotspot at 2, a closing hotspot at 1 closes it, and one at 2 does so only if reset
	 * is true.
	 */
	@Override
	public final void onHotspotDeactivated(final Hotspot hotspot, final boolean reset) {
		if (this.active && (reset || (this.priority > hotspot.priority))) {
			deactivate(false);
		}
	}

	public final void setPopup(final Popup popup) {
		this.popup = popup;
	}

	public final void setUrl(final String url) {
		this.url = url;
	}

	/**
	 * Does nothing when already inactive. active is cleared first, so even a notice about its own
	 * deactivation is ignored by this object's handlers. Each sub-object goes through
	 * disappearing, out-of-view, deselected and unload, reversing the activation order.
	 */
	public final void deactivate(final boolean reset) {
		if (this.active) {
			this.active = false;
			this.reader.getDispatcher().removeHotspotListener(this);
			// Brings back the hotspot image that activate hid while the effect is shown.
			this.image.setVisibility(ImageView.VISIBLE); // Hotspot image
			 
			if (this.overlay != null) {
				this.overlay.onPageDisappearing(this.hotspotLayout);
				this.overlay.pageOutOfView();
				this.overlay.onPageNoLongerSelected(this.hotspotLayout);
				this.overlay.onPageUnload(this.hotspotLayout);
			}
			if (this.popup != null) {
				this.popup.onPageDisappearing(this.hotspotLayout);
				this.popup.pageOutOfView();
				this.popup.onPageNoLongerSelected(this.hotspotLayout);
				this.popup.onPageUnload(this.hotspotLayout);
			}
			if (this.effect != null) {
				this.effect.onPageDisappearing(this.pageLayout);
				this.effect.pageOutOfView();
				this.effect.onPageNoLongerSelected(this.pageLayout);
				this.effect.onPageUnload(this.pageLayout);
			}
			// activate removed the click listener when an overlay exists, leaving the overlay as
			// the way to close. It is restored here so the image can be tapped to open the hotspot
			// again.
			if (hasOverlay()) {
				this.image.setOnClickListener(new HotspotClickListener(this));
			}
			// Sent after this object is deregistered and fully torn down, so other hotspots react
			// to a finished deactivation.
			this.reader.getDispatcher().notifyHotspotDeactivated(this, reset);
		}
	}

	@Override
	public final void pageOutOfView() {
		CustomObjectsReader.logDebug("Hotspot", "pageOutOfView()");

		if (this.active) {
			deactivate(false);
		}
	}

	@Override
	public final void onPageSelected(final FrameLayout pageLayout) {
		
		// The popup and overlay are drawn into the data source container rather than into the page
		// layout passed in.
		this.hotspotLayout = (FrameLayout) this.reader.getDataSource().getContainer(); 
		 
		this.image = new ImageView(pageLayout.getContext());
		this.params = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
		this.params.setMargins(super.getLeft(), super.getTop(), 0, 0);
		this.params.gravity = Gravity.TOP | Gravity.LEFT;
		this.image.setLayoutParams(this.params);
		this.image.setOnClickListener(new HotspotClickListener(this));
		final SettingsPageView settings = this.reader.getConfig();
		// HotzoneTouchListener is attached only when this setting is on.
		if (settings.getBoolean(Setting.HOTZONES_BELOW_INTERACTIVE_ELEMENTS)) {
			this.image.setOnTouchListener(new HotzoneTouchListener(this.reader.getDataSource()));
		}
		this.reader.getResourceManager().loadBitmap(this.url, this.scaleX, this.scaleY, new HotspotImageCallback(this));
		pageLayout.addView(this.image);
		// Activation uses image, hotspotLayout and the pageLayout from onPageLoad, so it runs only
		// after all three are set.
		if (this.showOnLoad) {
			activate();
		}
	}

	public final void setShowOnLoad(final boolean showOnLoad) {
		this.showOnLoad = showOnLoad;
	}

	public final void activate() {
		if (!this.active) {
			this.active = true;
			// Other hotspots are notified before this one registers as a listener. Any that close
			// in response do so before the sub-objects here are shown.
			this.reader.getDispatcher().notifyHotspotActivated(this);
			if (this.effect != null) {
				this.image.setVisibility(ImageView.INVISIBLE); // Hotspot image
				// replaced by effect
				this.effect.onPageLoad(this.pageLayout);
				this.effect.pageInView();
				this.effect.onPageSelected(this.pageLayout);
			}
			if (this.popup != null) {
				this.popup.onPageLoad(this.hotspotLayout);
				this.popup.pageInView();
				this.popup.onPageSelected(this.hotspotLayout);
			}
			if (this.overlay != null) {
				this.overlay.onPageLoad(this.hotspotLayout);
				this.overlay.pageInView();
				this.overlay.onPageSelected(this.hotspotLayout);
			}
			// While an overlay is shown, tapping the hotspot image no longer toggles it, and
			// closing goes through the overlay's CloseClickListener.
			if (hasOverlay()) {
				this.image.setOnClickListener(null);
			}
			// Registered only after the sub-objects are shown. From here on, notices from other
			// hotspots can close this one until deactivate removes the listener.
			this.reader.getDispatcher().addHotspotListener(this);
			this.reader.getAnalytics().trackHotspotOpen(super.getObjectId());
		}
	}

	/**
	 * Unload is forwarded to sub-objects only while active, because deactivate has already
	 * unloaded them otherwise. reset then clears the image state in either case.
	 */
	@Override
	public final void onPageUnload(final FrameLayout pageLayout) {
		CustomObjectsReader.logDebug("Hotspot", "onPageRecycled()");
		if (this.active) {
			if (this.effect != null) {
				this.effect.onPageUnload(pageLayout);
			}
			if (this.overlay != null) {
				this.overlay.onPageUnload(this.hotspotLayout);
			}
			if (this.popup != null) {
				this.popup.onPageUnload(this.hotspotLayout);
			}
		}
		reset();
	}

	public final int getPriority() {
		return this.priority;
	}


	/**
	 * Mirrors onPageUnload for deselection and then clears the state through reset, so a later
	 * onPageSelected builds a new image.
	 */
	@Override
	public final void onPageNoLongerSelected(final FrameLayout pageLayout) {
		if (this.active) {
			if (this.effect != null) {
				this.effect.onPageNoLongerSelected(pageLayout);
			}
			if (this.overlay != null) {
				this.overlay.onPageNoLongerSelected(this.hotspotLayout);
			}
			if (this.popup != null) {
				this.popup.onPageNoLongerSelected(this.hotspotLayout);
			}
		}
		reset();
	}

	@Override
	public final void onPageDisappearing(final FrameLayout pageLayout) {
		// Disappearing notices go only to sub-objects that are currently shown, which is the case
		// only while active.
		if (this.active) {
			if (this.effect != null) {
				this.effect.onPageDisappearing(pageLayout);
			}
			if (this.overlay != null) {
				this.overlay.onPageDisappearing(this.hotspotLayout);
			}
			if (this.popup != null) {
				this.popup.onPageDisappearing(this.hotspotLayout);
			}
		}
	}

	public final boolean hasOverlay() {
		return (this.overlay != null);
	}

	public final Popup getPopup() {
		return this.popup;
	}
	
	@Override
	public final void onPageDisappearingStopped(final FrameLayout pageLayout) {
		if (this.active) {
			if (this.effect != null) {
				this.effect.onPageDisappearingStopped(pageLayout); 
			}
			if (this.overlay != null) {
				this.overlay.onPageDisappearingStopped(this.hotspotLayout); 
			}			
			if(this.popup != null) {
				this.popup.onPageDisappearingStopped(this.hotspotLayout); 
			}

		}
	}
}
