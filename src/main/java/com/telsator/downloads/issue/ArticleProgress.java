package com.telsator.downloads.issue;

final class ArticleProgress
{
    private long downloadedSize = 0;
    private int articleId = -1;
    private long totalSize;

    ArticleProgress(long totalSize, int articleId) {
        this.totalSize = totalSize;
        this.articleId = articleId;
    }

    final long getTotalSize()
    {
        return totalSize;
    }

    final void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    final long getDownloadedSize() {
        return downloadedSize;
    }

    final int getArticleId() {
        return articleId;
    }

    final boolean isComplete() {
        // Exact equality, so a size that overshoots totalSize is never complete; markComplete is
        // what guarantees this returns true.
        return totalSize == downloadedSize;
    }

    /**
     * Needs to be called when download has completed to fix progress not exactly updating the file in time.
     */
    final void markComplete() {
        this.downloadedSize = totalSize;
    }
}
