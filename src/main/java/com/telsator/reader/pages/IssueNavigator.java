package com.telsator.reader.pages;

import android.content.res.Configuration;
import android.view.View;

import com.telsator.apis.downloads.IssueFileDownloadPriority;
import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.apis.downloads.ProgressiveIssueDownloadListener;
import com.telsator.issues.IssueManager;
import com.telsator.reader.gui.ViewHolder;
import com.telsator.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An opened issue: its articles, the position being read and the pages shown in the
 * view holder (all pages of all articles of the current orientation, in order).
 */
public final class IssueNavigator implements PageSelectedListener, ProgressiveIssueDownloadListener {

	private final IssueManager reader;
	private final String issueName;
	private final ArrayList<Article> articles;
	private final PageAdapter adapter = new PageAdapter();
	/** Position in the holder's page list of each article's first page. */
	private final List<Integer> articleStarts = new ArrayList<Integer>();
	private ViewHolder viewHolder;
	private PageChangeListener pageChangeListener;
	private ProgressiveIssueDownloadInterface downloadInterface;
	private int fitMode = 0;
	private int currentArticle = 0;
	private int currentPage = 0;
	private boolean ready = false;

	public IssueNavigator(IssueManager reader, String issuePath, ArrayList<Article> articles) {
		this.reader = reader;
		this.issueName = new File(issuePath).getName();
		this.articles = articles;
		adapter.setSelectedListener(this);
	}

	public int getCurrentArticleIndex() {
		return currentArticle;
	}

	public int getCurrentPageIndex() {
		return currentPage;
	}

	/** Index of the article with the given id, -1 if there is none. */
	public int findArticleIndex(int articleId) {
		for (int i = 0; i < articles.size(); i++) {
			if (articles.get(i).getId() == articleId) {
				return i;
			}
		}
		return -1;
	}

	/** The page index (0-based) within the article, kept within its pages. */
	public int findPageIndex(int articleIndex, int page) {
		// Keeps the page within the article: with 5 pages, 7 gives 4 and -1 gives 0. An article
		// with no pages gives 0.
		return Math.max(0, Math.min(page, articles.get(articleIndex).getPageCount() - 1));
	}

	/** Shows a page and tells the page change listener. */
	public void gotoPage(int articleIndex, int pageIndex, String actionName) {
		if (articleIndex < 0 || articleIndex >= articles.size()) {
			return;
		}
		// The old position is kept so that pageChanged can lower the old article's download
		// priority and report where the reader came from.
		final int oldArticle = currentArticle;
		final int oldPage = currentPage;
		currentArticle = articleIndex;
		currentPage = findPageIndex(articleIndex, pageIndex);
		// The holder is moved only while pages are loaded. articleStarts is filled by load, and
		// unload leaves it in place.
		if (viewHolder != null && ready) {
			final int position = articleStarts.get(currentArticle) + currentPage;
			// The second argument is true only when the target is next to the shown page; longer
			// jumps pass false.
			viewHolder.setCurrentPage(position, Math.abs(position - viewHolder.getCurrentPage()) == 1);
		}
		// Going to the position already shown only re-positions the holder; analytics and the
		// listener are not told.
		if (oldArticle != currentArticle || oldPage != currentPage) {
			pageChanged(oldArticle, oldPage, actionName);
		}
	}

	private void pageChanged(int oldArticle, int oldPage, String actionName) {
		// Priorities change only when the article changes: the old article goes back to NORMAL and
		// the new one gets HIGH.
		if (downloadInterface != null && oldArticle != currentArticle) {
			downloadInterface.setArticlePriority(articles.get(oldArticle).getId(), IssueFileDownloadPriority.NORMAL);
			downloadInterface.setArticlePriority(articles.get(currentArticle).getId(), IssueFileDownloadPriority.HIGH);
		}
		reader.getAnalytics().setCurrentPage(new PageView(issueName, articles.get(currentArticle), currentArticle, currentPage));
		// Swipes pass no action name (onPageSelected gives null), so no trigger is set for them.
		if (actionName != null) {
			reader.getAnalytics().setPageTrigger(actionName);
		}
		reader.getAnalytics().trackPageVisit();
		if (pageChangeListener != null) {
			pageChangeListener.onPageChanged(currentArticle, oldArticle, oldPage);
		}
	}

	/** A page was swiped to in the view holder. */
	@Override
	public void onPageSelected(int position) {
		// Searches from the last article back to the last one starting at or before the position.
		// With starts [0, 3, 7], position 5 gives article 1, page 2. An article with no pages has
		// the same start as the next one, and the backward search picks the later article.
		int article = articleStarts.size() - 1;
		while (article > 0 && articleStarts.get(article) > position) {
			article--;
		}
		if (article != currentArticle || position - articleStarts.get(article) != currentPage) {
			final int oldArticle = currentArticle;
			final int oldPage = currentPage;
			currentArticle = article;
			currentPage = position - articleStarts.get(article);
			pageChanged(oldArticle, oldPage, null);
		}
	}

	public void nextPage() {
		// On the last page of the last article this does nothing.
		if (currentPage + 1 < articles.get(currentArticle).getPageCount()) {
			gotoPage(currentArticle, currentPage + 1, "tapNavigation");
		} else if (currentArticle + 1 < articles.size()) {
			gotoPage(currentArticle + 1, 0, "tapNavigation");
		}
	}

	public void previousPage() {
		if (currentPage > 0) {
			gotoPage(currentArticle, currentPage - 1, "tapNavigation");
		} else if (currentArticle > 0) {
			// Going back across an article boundary lands on the previous article's last page.
			gotoPage(currentArticle - 1, articles.get(currentArticle - 1).getPageCount() - 1, "tapNavigation");
		}
	}

	public void nextArticle() {
		// An index past either end is ignored by the range check in gotoPage.
		gotoPage(currentArticle + 1, 0, "tapNavigation");
	}

	public void previousArticle() {
		gotoPage(currentArticle - 1, 0, "tapNavigation");
	}

	public void setViewHolder(ViewHolder viewHolder) {
		this.viewHolder = viewHolder;
		// The adapter is attached before load so that its page list reaches this holder.
		viewHolder.setAdapter(adapter);
		load();
	}

	/** Puts the pages of the current orientation, fitted to the screen, in the view holder. */
	private void load() {
		final boolean landscape = isLandscape();
		final Map<String, Integer> metrics = DisplayUtils.getDeviceMetrics(reader.getActivity());
		final List<PageItem> pages = new ArrayList<PageItem>();
		articleStarts.clear();
		for (Article article : articles) {
			// Each article takes the current orientation before its pages are collected.
			article.landscape = landscape;
			// 1-based position of the article's first page in the holder. Articles of 3 and 4
			// pages get 1 and 4.
			article.pageNumber = pages.size() + 1;
			articleStarts.add(pages.size());
			for (PageItem page : article.getPages()) {
				page.reloadSize();
				// A page without a size yet keeps its old scale, which avoids an infinite scale
				// from dividing by zero.
				if (page.getWidth() > 0 && page.getHeight() > 0) {
					// For a 1080x1920 screen and a 540x1000 page, scaleX is 2.0 and scaleY 1.92.
					// Mode 1 uses 1.92 for both, mode 0 uses 2.0 for both, and mode 2 uses 2.0 and
					// 1.92.
					final float scaleX = (float) metrics.get("width") / page.getWidth();
					final float scaleY = (float) metrics.get("height") / page.getHeight();
					if (fitMode == 1) {
						page.setScale(Math.min(scaleX, scaleY), Math.min(scaleX, scaleY));
					} else {
						page.setScale(scaleX, fitMode == 2 ? scaleY : scaleX);
					}
				}
				pages.add(page);
			}
		}
		ready = true;
		adapter.setPages(pages);
		// Clamped again, because the portrait and landscape page lists of an article can differ in
		// length.
		currentPage = findPageIndex(currentArticle, currentPage);
		if (viewHolder != null) {
			// Restores the position without animation and without reporting a page change.
			viewHolder.setCurrentPage(articleStarts.get(currentArticle) + currentPage, false);
		}
	}

	public void release() {
		unload();
		if (downloadInterface != null) {
			downloadInterface.unregisterListener(this);
		}
	}

	public void unload() {
		// articleStarts and the current position stay, so a later load returns to the same page.
		ready = false;
		adapter.setPages(new ArrayList<PageItem>());
	}

	public void reload() {
		load();
	}

	public boolean isReady() {
		return ready;
	}

	public void setDownloadInterface(ProgressiveIssueDownloadInterface downloadInterface) {
		this.downloadInterface = downloadInterface;
		if (downloadInterface != null) {
			downloadInterface.registerListener(this);
		}
		// Both orientation lists are updated, so the pages are right after the screen is turned. A
		// null interface is passed to every page, and the pages' states are left as they were.
		for (int i = 0; i < articles.size(); i++) {
			for (List<PageItem> pages : listsOf(articles.get(i))) {
				for (PageItem page : pages) {
					page.setDownloadInterface(downloadInterface);
					if (downloadInterface != null) {
						page.setBitmapsEnabled(downloadInterface.isArticleDownloaded(articles.get(i).getId()));
						page.setDownloading(downloadInterface.isArticleDownloading(articles.get(i).getId()));
					}
				}
			}
		}
	}

	/**
	 * Generic arrays cannot be created, hence the raw array.
	 */
	@SuppressWarnings("unchecked")
	private static List<PageItem>[] listsOf(Article article) {
		return new List[] { article.getPortraitPages(), article.getLandscapePages() };
	}

	/** Applies a download event of an article (its story id) to its pages, on the main thread. */
	private void updateArticle(int articleId, final Boolean done, final float progress, final boolean error) {
		// The id lookup runs on the caller's thread; an unknown id posts nothing.
		final int article = findArticleIndex(articleId);
		if (article < 0) {
			return;
		}
		reader.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (List<PageItem> pages : listsOf(articles.get(article))) {
					for (PageItem page : pages) {
						// A null done leaves the downloading and bitmap state as it is. A negative
						// progress leaves the progress as it is.
						if (done != null) {
							page.setDownloading(!done.booleanValue());
							page.setBitmapsEnabled(done.booleanValue());
						}
						if (progress >= 0) {
							page.setProgress(progress);
						}
						// The error flag is written on every event, so any event without an error
						// clears an earlier error.
						page.setError(error);
					}
				}
			}
		});
	}

	@Override
	public void onDownloadStarted(ProgressiveIssueDownloadInterface progressiveDownload) {
	}

	@Override
	public void onArticleDownloadResumed(ProgressiveIssueDownloadInterface progressiveDownload, int article) {
		updateArticle(article, Boolean.FALSE, -1, false);
	}

	@Override
	public void onProgressChanged(ProgressiveIssueDownloadInterface progressiveDownload, long downloadedBytes, long totalBytes) {
	}

	@Override
	public void onArticleDownloadCompleted(ProgressiveIssueDownloadInterface progressiveDownload, int article) {
		// Completion also sets the progress to 100.
		updateArticle(article, Boolean.TRUE, 100, false);
	}

	@Override
	public void onDownloadCompleted(ProgressiveIssueDownloadInterface progressiveDownload) {
	}

	@Override
	public void onDownloadError(ProgressiveIssueDownloadInterface progressiveDownload, String domain, int code, String message) {
		// The error names no article, so it is shown on the current article.
		updateArticle(articles.get(currentArticle).getId(), null, -1, true);
	}

	@Override
	public void onDownloadStopped(ProgressiveIssueDownloadInterface progressiveDownload) {
	}

	@Override
	public void onIssueReadable(ProgressiveIssueDownloadInterface progressiveDownload) {
	}

	@Override
	public void onArticleProgressChanged(ProgressiveIssueDownloadInterface progressiveDownload, int article,
			long downloadedBytes, long totalBytes) {
		// Percentage, e.g. 250 of 1000 bytes gives 25. A total of 0 gives 0 instead of dividing by
		// zero.
		updateArticle(article, null, totalBytes > 0 ? 100f * downloadedBytes / totalBytes : 0, false);
	}

	public void setPageChangeListener(PageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		adapter.setOnClickListener(listener);
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		adapter.setOnLongClickListener(listener);
	}

	/** 0 = fit width, 1 = fit screen, 2 = fit screen disproportionately. */
	public void setFitMode(int fitMode) {
		// Setting the same mode does nothing. A new mode is applied at once only while loaded,
		// otherwise at the next load.
		if (this.fitMode != fitMode) {
			this.fitMode = fitMode;
			if (ready) {
				load();
			}
		}
	}

	public View getView() {
		return viewHolder;
	}

	/** Index of the first article with the given intent, -1 if there is none. */
	public int indexOfIntent(String intent) {
		for (int i = 0; i < articles.size(); i++) {
			// Called on the argument, so an article without an intent does not throw. A null
			// argument does throw.
			if (intent.equals(articles.get(i).getIntent())) {
				return i;
			}
		}
		return -1;
	}

	public Article getArticle(int index) {
		return articles.get(index);
	}

	public ArrayList<Article> getArticles() {
		return articles;
	}

	/** Thumb of the first article in the current orientation. */
	public PageItem getThumb() {
		return isLandscape() ? articles.get(0).getLandscapeThumb() : articles.get(0).getPortraitThumb();
	}

	public boolean isLandscape() {
		return reader.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
