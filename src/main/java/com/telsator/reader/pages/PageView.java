package com.telsator.reader.pages;

/**
 * A page being read, as reported to the analytics.
 */
public final class PageView {

	private final String issueName;
	private final Article article;
	private final int articleIndex;
	private final int pageIndex;

	public PageView(String issueName, Article article, int articleIndex, int pageIndex) {
		this.issueName = issueName;
		this.article = article;
		this.articleIndex = articleIndex;
		this.pageIndex = pageIndex;
	}

	public String getIssueName() {
		return issueName;
	}

	public Article getArticle() {
		return article;
	}

	public int getArticleIndex() {
		return articleIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}
}
