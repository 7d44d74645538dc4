package com.telsator.reader.pages;

/**
 * Receives size reports from a component.
 */
public interface SizeListener {

	/**
	 * Called with the current width and height of the component.
	 */
	public void onSizeChanged(int width, int height);

	/**
	 * Same as onSizeChanged, with an additional tag to tell the reporting components apart.
	 */
	public void onSizeChangedFor(int width, int height, String tag);
}
