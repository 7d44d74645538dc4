package com.telsator.reader.pages;

/**
 * Moves the reader to another page of the issue.
 */
public interface SizeListener {

	/**
	 * Goes to a page of the article with the given id, as story links name it.
	 */
	public void gotoArticle(int articleId, int page);

	/**
	 * Goes to a page of the article at the given index; actionName tells the analytics what led there.
	 */
	public void gotoPage(int article, int page, String actionName);
}
