package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;

import com.telsator.resources.ResourceCallback;

final class PageBitmapCallback implements ResourceCallback {
    private ScrollArea page;

    PageBitmapCallback(final ScrollArea dmPage) {
        this.page = dmPage;
    }

    @Override
    public final void onLoadFailed(final String uri) {
    }

    @Override
    public final void onLoaded(final String uri, final Object loadedObject) {
        final Bitmap thumb = (Bitmap) loadedObject;
        this.page.background.setImageBitmap(thumb);
    }
}
