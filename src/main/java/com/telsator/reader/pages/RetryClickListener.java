package com.telsator.reader.pages;

import android.view.View;

/**
 * Requeues the downloads and clears the error state of a page.
 */
final class RetryClickListener implements View.OnClickListener {

	private DownloadPage page;

	public RetryClickListener(DownloadPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View view) {
		// Without a download interface the tap does nothing and the error stays shown.
		if (page.downloadInterface!=null) {
			page.downloadInterface.requeueDownloads();
			page.error = false;
			page.refreshPage(false);
		}
	}
}
