/*
 * Updates an IssueViewHolder's progress bar and text from a progressive issue download, which can
 * become readable before it finishes. IssueViewHolder.startListening registers it with the
 * ProgressiveIssueDownloadInterface when the issue's download is of that type, and stopListening
 * unregisters it. When the download reports the issue readable, the dimming overlay is hidden and
 * a ready-for-reading analytics hit is fired.
 */
package com.telsator.digimagkiosk.issue;

import android.view.View;

import com.telsator.apis.analytics.parameters.HitDownloadReadyForReadingParameters;
import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.apis.downloads.ProgressiveIssueDownloadListener;

/***************************************************************************
 * Listener for progress updates of the issues.
 ***************************************************************************/
final class ProgressiveDownloadListener implements ProgressiveIssueDownloadListener
{

	
	/*******************************************************************************
	 * Members
	 ******************************************************************************/
	
	private IssueViewHolder issueView = null;
	
	
	
	/*******************************************************************************
	 * Methods
	 ******************************************************************************/
	
	ProgressiveDownloadListener(final IssueViewHolder view)
	{
		this.issueView = view;
	}
	
	
	/**
	 * Errors, per-article events, stop and completion leave the view unchanged here.
	 */
	@Override
	public void onDownloadError(final ProgressiveIssueDownloadInterface pidi, final String domain, final int errorCode, final String description)
	{
	}

	@Override
	public void onProgressChanged(final ProgressiveIssueDownloadInterface pidi, final long downloaded, final long total)
	{
		// The float casts avoid long division truncating to 0. For example, 3 of 8 bytes gives
		// 37.5: bar 37, text "37.5%".
		final float progress = ((float) downloaded / (float) total) * 100F;
		issueView.progressBar.setProgress((int) progress);
		issueView.progressText.setText( IssueViewHolder.percentFormat.format(progress) + "%");
	}

	@Override
	public void onArticleProgressChanged(final ProgressiveIssueDownloadInterface pidi, final int articleIndex, final long articleDownloadedSize, final long articleSize)
	{
	}

	@Override
	public void onArticleDownloadCompleted(final ProgressiveIssueDownloadInterface pidi, final int articleIndex)
	{
	}

	@Override
	public void onArticleDownloadResumed(final ProgressiveIssueDownloadInterface pidi, final int articleIndex)
	{
	}

	@Override
	public void onDownloadCompleted(final ProgressiveIssueDownloadInterface pidi)
	{
	}

	@Override
	public void onDownloadStarted(final ProgressiveIssueDownloadInterface pidi)
	{
		// A start shows 0.0% whatever the recycled view displayed before.
		issueView.progressBar.setProgress(0);
		issueView.progressText.setText(IssueViewHolder.percentFormat.format(0.0f) + "%");
	}

	@Override
	public void onDownloadStopped(final ProgressiveIssueDownloadInterface pidi)
	{
	}

	@Override
	public void onIssueReadable(final ProgressiveIssueDownloadInterface pidi)
	{
		// Removes the overlay that updateViews shows while a started issue is not yet readable.
		issueView.disabledBackground.setVisibility(View.GONE);
		issueView.readerContext.getAnalytics().fireHitDownloadReadyForReading(new HitDownloadReadyForReadingParameters(issueView.issue.getProductId()));
	}
	
	
}
