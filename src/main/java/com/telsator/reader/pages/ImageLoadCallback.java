package com.telsator.reader.pages;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;

import com.telsator.resources.ResourceCallback;

/**
 * Resource callback that sets a loaded bitmap as the background of a layer
 * and adopts its size when the page has none yet.
 */
final class ImageLoadCallback implements ResourceCallback {

	private FrameLayout layout;
	private DownloadPage pageView;

	ImageLoadCallback(DownloadPage pageView, FrameLayout backgroundLayer) {
		this.pageView = pageView;
		this.layout = backgroundLayer;
	}

	/**
	 * On failure the layer is left without a background.
	 */
	@Override
	public final void onLoadFailed(String key) {
	}

	@Override
	public final void onLoaded(String key, Object resource) {
		// Set it as background of a layer.
		Bitmap bitmap = (Bitmap)resource;
		// The bitmap size is adopted only when the page has no size yet. The layer's existing
		// layout params are not changed.
		if (pageView.width==0 || pageView.height==0) {
			pageView.width = bitmap.getWidth();
			pageView.height = bitmap.getHeight();
		}
		//noinspection deprecation
		layout.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}
}
