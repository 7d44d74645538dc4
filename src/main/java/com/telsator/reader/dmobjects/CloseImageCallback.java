/*
 * Delivers the loaded close-button bitmap into CloseDMObject.image. A failed load is ignored and
 * leaves the ImageView empty.
 */
package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;

import com.telsator.resources.ResourceCallback;

final class CloseImageCallback implements ResourceCallback {

	private CloseDMObject dmObject;

	CloseImageCallback(final CloseDMObject dmObject) {
		this.dmObject = dmObject;
	}

	@Override
	public final void onLoadFailed(final String url) {
	}

	@Override
	public final void onLoaded(final String url, final Object object) {
		this.dmObject.image.setImageBitmap((Bitmap) object);
	}

}
