package com.telsator.reader.pages;

import android.view.View;
import android.view.ViewGroup;

/**
 * A component shown on a page, with a view, a container and an error mode.
 */
public interface PageComponent {

	/**
	 * Get the Android view object for this component.
	 */
	View getView();

	/**
	 * Get the container of this component.
	 *
	 * @return View container
	 */
	ViewGroup getContainer();

	/**
	 * Switch the error mode of this component on or off.
	 */
	void setError(boolean error);

	/**
	 * Handles a tap at x, y of the view when it falls into a tap zone.
	 *
	 * @return True if the tap was handled.
	 */
	boolean handleTapZone(View view, float x, float y);

}
