/*
 * Receives the result of a resource load for an ImageHotzone and puts the loaded bitmap into that
 * hotzone's image view; a failed load leaves the view as it was.
 */
package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;

import com.telsator.resources.ResourceCallback;

final class ActiveAreaImageCallback implements ResourceCallback {

	private ImageHotzone activeArea;

	ActiveAreaImageCallback(ImageHotzone activeArea) {
		this.activeArea = activeArea;
	}

	@Override
	public void onLoadFailed(String resourceId) {
	}

	@Override
	public void onLoaded(String resourceId, Object imageObject) {
		// show the loaded image
		activeArea.imageView.setImageBitmap((Bitmap) imageObject);
	}
}
