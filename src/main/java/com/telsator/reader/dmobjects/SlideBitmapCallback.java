/*
 * Resource callback bound to one ImageView that shows the loaded object, cast to Bitmap, when
 * loading succeeds; a failed load leaves the view untouched. SlideAdapter creates one per getView
 * call.
 */
package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.telsator.resources.ResourceCallback;

final class SlideBitmapCallback implements ResourceCallback {
    private ImageView imageView;

    SlideBitmapCallback(final ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void onLoadFailed(final String uri) {
    }

    @Override
    public final void onLoaded(final String uri, final Object loadedObject) {
        this.imageView.setImageBitmap((Bitmap) loadedObject);
    }
}
