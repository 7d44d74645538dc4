/*
 * Feeds the slide show's slides to its gallery as black-backed, fit-centred image views, asking
 * the resource manager to load each slide's bitmap in the background at the page scale. Count and
 * items are read straight from the slide show's list on every call. The owner's fullscreen flag
 * decides whether the full image or the thumbnail URL is loaded.
 */
package com.telsator.reader.dmobjects;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public final class SlideAdapter extends BaseAdapter {
    private SlideShowPage slideShow;
    /**
     * Scale factors passed on to loadBitmap; the constructor always replaces the defaults of 1.
     */
    private float scaleX = 1, scaleY = 1;

    public SlideAdapter(final SlideShowPage slideShow, final float scaleX, final float scaleY) {
        this.slideShow = slideShow;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Returns the slide at the given position.
     * 
     * @param position
     * @return SlideSource
     */
    private SlideSource getSlide(final int position) {
        return this.slideShow.getSlides().get(position);
    }

    @Override
    public final int getCount() {
        return this.slideShow.getSlides().size();
    }

    @Override
    public final Object getItem(final int position) {
        return getSlide(position);
    }

    @Override
    public final long getItemId(final int position) {
        // Positions double as ids.
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final SlideSource slide = getSlide(position);
        ImageView iv;
        // A recycled view keeps its layout, scale type and background; only its bitmap is replaced
        // below, and the old image shows until the new one arrives.
        if (convertView != null) {
            iv = (ImageView) convertView;
        } else {
            // New views fill the gallery cell and letterbox the slide on black.
            iv = new ImageView(this.slideShow.reader.getActivity());

            iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setBackgroundColor(Color.BLACK);
        }

        // Retrieve bitmap to display...
        final String slideURI;
        // The flag is read on every call, so after SlideShowPage toggles it and notifies the
        // adapter, rebuilt views load the other URL.
        if (this.slideShow.isFullscreen()) {
            // Prepare to retrieve bitmap for fullscreen...
            slideURI = slide.getFullUrl();
        } else {
            // Prepare to retrieve bitmap for thumbnail...
            slideURI = slide.getThumbnailUrl();
        }

        // Load the bitmap and show it when it arrives...
        this.slideShow.reader.getResourceManager().loadBitmap(slideURI, scaleX, scaleY, new SlideBitmapCallback(iv));
        // The view is returned before its bitmap arrives; SlideBitmapCallback sets it later, and
        // if loading fails the view keeps whatever it showed before.
        return iv;
    }
}
