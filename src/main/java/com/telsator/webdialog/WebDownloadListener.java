package com.telsator.webdialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a download started in a web view to the system (browser or viewer app).
 */
public final class WebDownloadListener implements android.webkit.DownloadListener {

	private final Activity activity;

	public WebDownloadListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
			final String mimetype, final long contentLength) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// First asks for an app that handles this MIME type.
		intent.setDataAndType(Uri.parse(url), mimetype);
		try {
			activity.startActivity(intent);
		} catch (final ActivityNotFoundException e) {
			try {
				// No app takes the type, so the bare URL is tried, which a browser can open.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (final ActivityNotFoundException noViewer) {
				// No installed app opens it: the page stays as it is
			}
		}
	}
}
