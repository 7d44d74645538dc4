package com.telsator.reader.pages;

/**
 * Implementors receive a callback when a page gets selected.
 */
public interface PageSelectedListener {

	/**
	 * Called whenever another page is selected.
	 * @param pos The 0-based index of the page.
	 */
	void onPageSelected(int pos);

}
