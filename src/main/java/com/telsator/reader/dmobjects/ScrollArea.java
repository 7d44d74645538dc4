/*
 * A scrollable region on a page that shows a larger background image with child objects laid over
 * it. onPageLoad sizes a content layout from the content rectangle and the area, pads it so the
 * background sits at its content offset, and nests it in a two-direction scroll view. pageInView
 * then scrolls so that the content at the area's own page position shows first. Lifecycle calls
 * are forwarded to each child with the content layout as parent, and scale applies the same
 * factors to the content rectangle and to the children.
 */
package com.telsator.reader.dmobjects;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.issues.IssueManager;
import com.telsator.log.CustomObjectsReader;
import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;

import java.util.ArrayList;

public final class ScrollArea extends DMObject {

	/**
	 * Callers fill this list through getChildren, which returns the list itself.
	 */
	private ArrayList<DMObject> children = new ArrayList<DMObject>();
	/**
	 * The content rectangle uses the same page coordinates as the area's own left and top.
	 * onPageLoad and pageInView work with its offset from the area.
	 */
	private int contentX;
	private int contentY;
	private int contentWidth;
	private int contentHeight;
	private String url;

	private TwoDScrollView scrollView;
	ImageView background;
	private FrameLayout contentLayout;
	private View spacer;

	public ScrollArea(final String objectId, final int left, final int top, final int width, final int height, final IssueManager reader) {
		super(objectId, left, top, width, height, reader);
	}

	@Override
	public final void pageInView() {
		// When the content starts left of or above the area, it scrolls by the difference so that
		// the visible window begins at the area's page position. For example, content at x 50 with
		// the area at x 120 scrolls 70 to the right, while content starting inside the area
		// scrolls to 0.
		this.scrollView.scrollTo((this.contentX < super.getLeft()) ? super.getLeft() - this.contentX  : 0, (this.contentY < super.getTop()) ? super.getTop() - this.contentY  : 0);
		CustomObjectsReader.logDebug("Reader", "Scroll to: " + ((this.contentX < super.getLeft()) ? super.getLeft() - this.contentX : 0) + "," + ((this.contentY < super.getTop()) ? super.getTop() - this.contentY : 0));
		CustomObjectsReader.logDebug("Reader", "Size of container: " + this.contentLayout.getWidth() + " - " + this.contentLayout.getHeight());
		
		for(final DMObject object : this.children) {
			object.pageInView();
		}
	}

	/**
	 * The content coordinates are scaled with the same factors as the area, so the offsets used in
	 * onPageLoad stay consistent.
	 */
	@Override
	public final void scale(final float factorX, final float factorY) {
		super.scale(factorX, factorY);
		
		this.contentX = (int) (this.contentX * factorX);
		this.contentY = (int) (this.contentY * factorY);
		this.contentWidth = (int) (this.contentWidth * factorX);
		this.contentHeight = (int) (this.contentHeight * factorY);
		
		for (final DMObject object : this.children) {
			object.scale(factorX, factorY);
		}
	}

	@Override
	public final void onPageLoad(final FrameLayout pageLayout) {
		CustomObjectsReader.logDebug("ScrollArea", "contentY = " + this.contentY);
		CustomObjectsReader.logDebug("ScrollArea", "super.getY() = " + super.getTop());
		CustomObjectsReader.logDebug("ScrollArea", "super.getHeight() = " + super.getHeight());
		CustomObjectsReader.logDebug("ScrollArea", "contentHeight = " + this.contentHeight);

		int adjustedContentWidth = 0;
		int adjustedContentHeight = 0;

		int bgX;
		int bgY;

		// Horizontal sizing, with dx = contentX - left. When the content ends before the area's
		// right edge (contentWidth + dx < width), the width becomes width - dx. For example, left
		// 100, width 300, contentX 150 and contentWidth 200 give dx 50; since 250 < 300, the width
		// is 250 and bgX is 50.
		if (this.contentWidth + (this.contentX - super.getLeft()) < super.getWidth()) {
			adjustedContentWidth = this.contentWidth + (super.getWidth() - (this.contentWidth + (this.contentX - super.getLeft())));
			bgX = this.contentX < super.getLeft() ? 0 : this.contentX - super.getLeft();
		} else if ((this.contentX - super.getLeft()) > 0) {
			// The content starts inside the area and reaches past its right edge, so the width
			// grows by dx to fit the padded background. For example, dx 40 and contentWidth 400
			// give 440.
			adjustedContentWidth = this.contentWidth + (this.contentX - super.getLeft());
			bgX = this.contentX - super.getLeft();
		} else {
			// The content starts at or left of the area and reaches its right edge, so there is no
			// padding and the width equals the content width.
			adjustedContentWidth = this.contentWidth;
			bgX = 0;
		}

		// Vertical sizing follows the same three cases, with dy = contentY - top and bgY as the
		// top padding.
		if (this.contentHeight + (this.contentY - super.getTop()) < super.getHeight()) {
			adjustedContentHeight = this.contentHeight + (super.getHeight() - (this.contentHeight + (this.contentY - super.getTop())));
			bgY = this.contentY < super.getTop() ? 0 : (this.contentY - super.getTop());
			CustomObjectsReader.logDebug("ScrollArea", "bgY = " + 0);
		} else if ((this.contentY - super.getTop()) > 0) {
			adjustedContentHeight = this.contentHeight + (this.contentY - super.getTop());
			bgY = this.contentY - super.getTop();
			CustomObjectsReader.logDebug("ScrollArea", "bgY = " + (this.contentY - super.getTop()));
		} else {
			adjustedContentHeight = this.contentHeight;
			bgY = 0;
			CustomObjectsReader.logDebug("ScrollArea", "bgY = " + bgY);
		}
		
		CustomObjectsReader.logDebug("Reader", "bgX: " + bgX + " - bgY: " + bgY + " - contentWidth: " + this.contentWidth + " - contentheight: " + this.contentHeight + " - newContentWidth: " + adjustedContentWidth + " - newContentHeight: " + adjustedContentHeight);

		this.scrollView = new TwoDScrollView(pageLayout.getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
		params.setMargins(super.getLeft(), super.getTop(), 0, 0);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		this.scrollView.setLayoutParams(params);

		this.contentLayout = new FrameLayout(pageLayout.getContext());
		params = new FrameLayout.LayoutParams(adjustedContentWidth, adjustedContentHeight);

		// The padding shifts the background to the content offset inside the content layout. It is
		// 0 whenever the content starts at or before the area's edge.
		this.contentLayout.setPadding(bgX, bgY, 0, 0);
		this.contentLayout.setLayoutParams(params);

		// A plain view with the adjusted content size is added first, so it sits beneath the
		// background in the frame's drawing order.
		this.spacer = new View(pageLayout.getContext());
		final FrameLayout.LayoutParams spacerParams = new FrameLayout.LayoutParams(adjustedContentWidth, adjustedContentHeight);
		this.spacer.setLayoutParams(spacerParams);
		this.contentLayout.addView(this.spacer);

		this.background = new ImageView(pageLayout.getContext());
		final FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		this.background.setLayoutParams(contentParams);
		// PageBitmapCallback receives this object and fills background when the bitmap arrives,
		// loaded at the current scale factors.
		this.reader.getResourceManager().loadBitmap(this.url, this.scaleX, this.scaleY, new PageBitmapCallback(this));
		this.contentLayout.addView(this.background);

		this.scrollView.addView(this.contentLayout);
		pageLayout.addView(this.scrollView);

		// Children are loaded into contentLayout, so their positions scroll together with the
		// background.
		for (final DMObject object : this.children) {
			object.onPageLoad(this.contentLayout);
		}

		this.contentLayout.setOnClickListener(new ToolbarTapListener(this));

		final SettingsPageView settings = this.reader.getConfig(); 
		// This one setting turns the fading edges on or off in both directions.
		final boolean doScroll = settings.getBoolean(Setting.COLOR_ENABLE_NATIVE_SCROLLING_INDICATORS);

		this.scrollView.setVerticalFadingEdgeEnabled(doScroll);
		this.scrollView.setHorizontalFadingEdgeEnabled(doScroll);

		CustomObjectsReader.logDebug("Reader", "Paint scrollArea");
	}

	public final void setUrl(final String url) {
		this.url = url;
	}

	@Override
	public final void pageOutOfView() {
		for (final DMObject object : this.children) {
			object.pageOutOfView();
		}
	}

	@Override
	public final void onPageSelected(final FrameLayout pageLayout) {
		// Re-attach the views when the scroll view was detached from the page
		if (this.scrollView.getParent() == null) {
			// onPageNoLongerSelected emptied contentLayout. The spacer and background are added
			// back in their original order, keeping the spacer beneath the background, before the
			// scroll view rejoins the page.
			this.contentLayout.addView(this.spacer);
			this.contentLayout.addView(this.background);
			pageLayout.addView(this.scrollView);
		}
		for (final DMObject object : this.children) {
			object.onPageSelected(this.contentLayout);
		}
	}
	
	public final ArrayList<DMObject> getChildren() {
		return this.children;
	}

	@Override
	public final void onPageUnload(final FrameLayout pageLayout) {
		for (final DMObject object : this.children) {
			object.onPageUnload(this.contentLayout);
		}

		// After this, onPageLoad must run before pageInView or onPageSelected, because both of
		// them use scrollView.
		this.scrollView = null;
		this.contentLayout = null;
		this.spacer = null;
		this.background.setImageDrawable(null);
		this.background = null;
	}

	@Override
	public final void onPageNoLongerSelected(final FrameLayout pageLayout) {
		for(DMObject object : this.children) {
			object.onPageNoLongerSelected(this.contentLayout);
		}
		// Only the content layout is emptied and the scroll view stays. onPageSelected adds the
		// spacer and background back only when the scroll view has no parent.
		this.contentLayout.removeAllViews(); 
	}

	public final void setContentX(final int contentX) {
		this.contentX = contentX;
	}
	
		
	@Override
	public final void onPageDisappearing(final FrameLayout pageLayout) {
		for(DMObject object : this.children) {
			object.onPageDisappearing(this.contentLayout); 
		}
	}
	
	public final void setContentY(final int contentY) {
		this.contentY = contentY;
	}
	
	@Override
	public final void onPageDisappearingStopped(final FrameLayout pageLayout) {
		for (final DMObject object : this.children) {
			  object.onPageDisappearingStopped(this.contentLayout);
		}
	}

	public final void setContentWidth(int contentWidth) {
		this.contentWidth = contentWidth;
	}

	public final void setContentHeight(int contentHeight) {
		this.contentHeight = contentHeight;
	}

	
}
