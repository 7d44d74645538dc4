/*
 * Receives the result of a background thumbnail load that ImageAdapter.getView starts, and puts it
 * into that holder's image view. A successful load is scaled to the viewer's thumbHeight, and a
 * failed one is replaced by a blank bitmap.
 */
package com.telsator.reader;

import android.graphics.Bitmap;

import com.telsator.resources.ResourceCallback;

/**
 * ResourceCallback for background image loading.
 */
final class ThumbLoadCallback implements ResourceCallback {
    /** Reference to flip adapter.*/
    private ImageAdapter  adapter;
    /** View holder.*/
    private ThumbViewHolder holder;

    /**
     * Constructor.
     * 
     * @param adapter the flip adapter
     * @param holder the view holder
     */
    ThumbLoadCallback(final ImageAdapter adapter, final ThumbViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * {@inheritDoc}.
     */
    public void onLoadFailed(String resourceId) {
        // A blank ALPHA_8 bitmap of the current thumb size keeps the cell the same size as loaded
        // thumbs.
        holder.pageImage.setImageBitmap(Bitmap.createBitmap(adapter.viewer.thumbWidth, adapter.viewer.thumbHeight, Bitmap.Config.ALPHA_8));
    }

    /**
     * {@inheritDoc}.
     */
    public void onLoaded(String resourceId, Object resource) {
        Bitmap thumb = (Bitmap) resource;
        // Scaling keeps the aspect ratio, for example a 200x300 bitmap with thumbHeight 150 gives
        // ratio 0.5 and becomes 100x150; a null resource skips this and is set as is.
        if ((thumb != null) && (thumb.getHeight() != adapter.viewer.thumbHeight)) {
            float ratio = (float) adapter.viewer.thumbHeight / (float) thumb.getHeight();
            thumb = Bitmap.createScaledBitmap(thumb, (int) (thumb.getWidth() * ratio), adapter.viewer.thumbHeight, true);
        }
        holder.pageImage.setImageBitmap(thumb);
    }
}
