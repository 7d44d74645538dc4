package com.telsator.reader.dmobjects;

import android.content.Context;
import android.widget.Gallery;

/**
 * The strip of slides of a slideshow.
 */
final class SlideGallery extends Gallery {

    SlideGallery(final Context context) {
        super(context);
    }
}
