/*
 * Base type for interactive page objects. It holds an object id and a pixel rectangle, and
 * declares the page lifecycle callbacks that containers forward to their children. Subclasses read
 * the rectangle to place their views through margins in a FrameLayout.
 */
package com.telsator.reader.dmobjects;

import android.widget.FrameLayout;

import com.telsator.issues.IssueManager;

public abstract class DMObject {

	private String objectId = null;
	private int left = 0;
	private int top = 0;
	private int width = 0;
	private int height = 0;
	protected float scaleX = 1.0f;
	protected float scaleY = 1.0f;
	IssueManager reader;

	public DMObject(final IssueManager reader) {
		this.reader = reader;
	}

	public DMObject(final String objectId, final int left, final int top, final int width, final int height, final IssueManager reader) {
		this(reader);
		this.objectId = objectId;
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	/**
	 * Multiplies the stored rectangle in place and truncates toward zero, so repeated calls
	 * compound: a left of 100 scaled by 1.5 becomes 150, and becomes 225 after a second call.
	 * scaleX and scaleY keep only the latest factors, which subclasses pass to bitmap loading.
	 */
	public void scale(final float factorX, final float factorY) {
		this.scaleX = factorX;
		this.scaleY = factorY;

		this.left = (int) (this.left * factorX);
		this.top = (int) (this.top * factorY);
		this.width = (int) (this.width * factorX);
		this.height = (int) (this.height * factorY);
	}

	public abstract void pageInView();

	public abstract void onPageLoad(final FrameLayout pageLayout);

	public abstract void pageOutOfView();
	
	public abstract void onPageSelected(final FrameLayout pageLayout);
	
	public abstract void onPageNoLongerSelected(final FrameLayout pageLayout);
	
	public abstract void onPageUnload(final FrameLayout pageLayout);
	
	public abstract void onPageDisappearing(final FrameLayout pageLayout);
	
	public abstract void onPageDisappearingStopped(final FrameLayout pageLayout);
	
	
	public final void setLeft(final int left) {
		this.left = left;
	}

	public final void setTop(final int top) {
		this.top = top;
	}

	public final void setWidth(final int width) {
		this.width = width;
	}

	public final void setHeight(final int height) {
		this.height = height;
	}

	public final String getObjectId() {
		return this.objectId;
	}

	public final int getLeft() {
		return this.left;
	}

	public final int getTop() {
		return this.top;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}
}
