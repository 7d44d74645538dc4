/*
 * Mirrors a non-progressive issue download onto the progress bar and percentage text of the
 * IssueViewHolder it was built with, writing that holder's package-visible fields directly.
 * IssueViewHolder.startListening attaches one to a DownloadController, and stopListening removes
 * it. Download progress shows a plain percentage, completion resets the display to "installing
 * 0.0%", unzip progress then drives it, and unzip completion fires a ready-for-reading analytics
 * hit.
 */
package com.telsator.digimagkiosk.issue;

import com.telsator.apis.analytics.parameters.HitDownloadReadyForReadingParameters;
import com.telsator.digimagsolution.R;
import com.telsator.downloads.task.DownloadController;
import com.telsator.downloads.task.DownloadTaskListener;

/***************************************************************************
 * Progress tracking for the progress bar.
 ***************************************************************************/
final class DownloadProgressListener implements DownloadTaskListener
{


	/*******************************************************************************
	 * Members
	 ******************************************************************************/
	
	// Back reference - IssueView that has an open download
	private IssueViewHolder issueView = null;
	
	
	
	/*******************************************************************************
	 * Methods
	 ******************************************************************************/
	
	DownloadProgressListener(final IssueViewHolder view)
	{
		this.issueView = view;
	}
	
	
	
// Download progress
//-----------------------------------------------------------------------------
	
	@Override
	public final void onDownloadProgress(long downloaded, long total)
	{
		// Both values are cast to float before dividing, because long division would truncate to 0
		// below 100%. For example, 250 of 1000 bytes gives 25.0: bar 25, text "25.0%".
		final float percent = ((float) downloaded / (float) total) * 100F;
		// The int cast truncates, so 99.9 puts the bar at 99.
		issueView.progressBar.setProgress((int)percent);
		issueView.progressText.setText(IssueViewHolder.percentFormat.format(percent) + "%");
	}

	@Override
	public final void onUnzipCompleted(DownloadController downloadController)
	{
		// The product id comes from the issue bound to the holder when unzipping ends.
		issueView.readerContext.getAnalytics().fireHitDownloadReadyForReading(new HitDownloadReadyForReadingParameters(issueView.issue.getProductId()));
	}

	@Override
	public final void onUnzipProgress(long installed, long total)
	{
		// Same formula as for download progress, but the text is prefixed with the installing
		// string.
		final float percent = ((float) installed / (float) total) * 100F;
		issueView.progressBar.setProgress((int)percent);
		issueView.progressText.setText(issueView.readerContext.getContext().getString(R.string.installing) + " " + IssueViewHolder.percentFormat.format(percent) + "%");
	}

	/**
	 * These callbacks leave the bar and text unchanged.
	 */
	@Override
	public final void onDownloadStarted()
	{
	}

	@Override
	public final void onDownloadCanceled()
	{
	}

	@Override
	public final void onUnzipCanceled()
	{
	}

	@Override
	public final void onDownloadCompleted()
	{
		// Resets to zero because unzip progress restarts the bar from the beginning.
		issueView.progressBar.setProgress(0);
		issueView.progressText.setText(issueView.readerContext.getContext().getString(R.string.installing) + " " + IssueViewHolder.percentFormat.format(0.0f) + "%");
	}

	@Override
	public final void onUnzipFailed()
	{
	}

	@Override
	public final void onDownloadFailed()
	{
	}
	
	
}
