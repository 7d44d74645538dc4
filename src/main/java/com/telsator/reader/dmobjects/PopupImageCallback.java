package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;

import com.telsator.resources.ResourceCallback;

/**
 * Resource callback for the Popup. Is called when the image is loaded.
 */
final class PopupImageCallback implements ResourceCallback {

	private Popup dmObject;

	PopupImageCallback(final Popup dmObject) {
		this.dmObject = dmObject;
	}

	@Override
	public final void onLoadFailed(final String resource) {
	}

	@Override
	public final void onLoaded(final String url, final Object object) {
		final Bitmap bitmap = (Bitmap) object;
		this.dmObject.image.setImageBitmap(bitmap);
		// The stored bitmap enables pixel hit testing in Popup.onTouch and is recycled in
		// onPageUnload.
		this.dmObject.bitmap = bitmap;
	}

}
