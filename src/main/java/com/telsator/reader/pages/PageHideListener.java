package com.telsator.reader.pages;

/**
 * Callback for when a page starts disappearing.
 */
public interface PageHideListener {

	/**
	 * Called when a page view starts disappearing.
	 */
	void onPageHidden();

}
