/*
 * Puts the loaded bitmap into the hotspot's ImageView. A failed load is ignored and leaves the
 * image empty.
 */
package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;

import com.telsator.resources.ResourceCallback;

final class HotspotImageCallback implements ResourceCallback {

	private Hotspot dmObject;

	HotspotImageCallback(final Hotspot dmObject) {
		this.dmObject = dmObject;
	}

	@Override
	public final void onLoadFailed(String url) {
	}

	@Override
	public final void onLoaded(final String url, final Object object) {
		this.dmObject.image.setImageBitmap((Bitmap) object);
	}

}
