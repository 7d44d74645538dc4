package com.telsator.reader.pages;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.telsator.resources.ResourceCallback;

/**
 * Resource callback class for loading an image
 * as the background of an existing view.
 */
final class ViewImageCallback implements ResourceCallback {
	private View view;
	ViewImageCallback(View view) {
		this.view = view;
	}
	/**
	 * On failure the placeholder keeps no background image.
	 */
	@Override
	public final void onLoadFailed(String key) {
	}
	/**
	 * Always targets the view given at construction, even if a rebind has since replaced it.
	 */
	@Override
	public final void onLoaded(String key, Object resource) {
		// Set it as background of a layer.
		Bitmap bitmap = (Bitmap)resource;
		//noinspection deprecation
		view.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}
}
