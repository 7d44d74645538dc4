package com.telsator.apis.reader.dmobjects;

/**
 * Navigation available to external Digital Magazine objects
 */
public interface DMNavigationInterface
{
	/**
	 * Navigates to a specified page/article by index
	 * @param article Article index
	 * @param page Page index
	 */
	void gotoPage(final int article, final int page);
}
