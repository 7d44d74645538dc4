/*
 * Resource callback tied to one scroll area: when loading succeeds, the loaded object is cast to
 * Bitmap and shown as the area's background image; a failed load changes nothing.
 */
package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;

import com.telsator.resources.ResourceCallback;

final class PageBitmapCallback implements ResourceCallback {
    private ScrollArea scrollArea;

    PageBitmapCallback(final ScrollArea scrollArea) {
        this.scrollArea = scrollArea;
    }

    @Override
    public final void onLoadFailed(final String uri) {
    }

    @Override
    public final void onLoaded(final String uri, final Object loadedObject) {
        // The loaded object must be a Bitmap; any other type throws ClassCastException here.
        this.scrollArea.background.setImageBitmap((Bitmap) loadedObject);
    }
}
