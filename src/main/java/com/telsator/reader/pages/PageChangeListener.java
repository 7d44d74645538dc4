package com.telsator.reader.pages;

/**
 * Is told when the reader moves to another page.
 */
public interface PageChangeListener {

	/**
	 * The current page changed; oldArticle/oldPage are -1 when there was none.
	 */
	void onPageChanged(int newArticle, int oldArticle, int oldPage);
}
