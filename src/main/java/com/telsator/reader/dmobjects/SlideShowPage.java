/*
 * Embeds a swipeable gallery of slides in a page at the object's rectangle, with an icon at its
 * bottom left, and toggles it between that inline spot and fullscreen in the data source's
 * container whenever an item is tapped. onPageSelected builds the gallery, adapter and icon and
 * adds them to the page holder. releaseSlideShow, run when the page is unloaded or deselected,
 * takes the gallery out of fullscreen, notifies the dispatcher and drops the views. The fullscreen
 * flag is shared with SlideAdapter, which picks full or thumbnail URLs from it, and with
 * GallerySelectionListener for analytics.
 */
package com.telsator.reader.dmobjects;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.digimagsolution.R;
import com.telsator.issues.IssueManager;
import com.telsator.log.CustomObjectsReader;
import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;
import com.telsator.reader.touch.HotzoneTouchListener;

import java.util.ArrayList;

public final class SlideShowPage extends DMObject implements AdapterView.OnItemClickListener {
    private SlideGallery gallery;
    private SlideAdapter adapter;
    private FrameLayout.LayoutParams galleryParams;
    /**
     * getSlides returns this same list, and the adapter reads its size and items on every call.
     */
    private ArrayList<SlideSource> slides = new ArrayList<SlideSource>();
    private ImageView fullscreenIcon;

    /**
     * True while the gallery sits in the data source's container at full size. Package-visible so
     * GallerySelectionListener can read it directly.
     */
    boolean fullscreen;

    public SlideShowPage(final String objectId, final int left, final int top, final int width, final int height,
        final IssueManager reader) {
        super(objectId, left, top, width, height, reader);
    }

    /**
     * Destruct if necessary.
     */
    private void releaseSlideShow() {
        // Only in fullscreen is the gallery in the global container; removing it there and sending
        // notifyDmObjectClosed undoes what onItemClick did when opening.
        if (this.fullscreen) {
            // Remove fullscreen gallery from global container...
            this.reader.getDataSource().getContainer().removeView(this.gallery);
            this.fullscreen = false;
            this.reader.getDispatcher().notifyDmObjectClosed(this);
        }
        // The icon is null if onPageSelected never ran or the slide show was already released.
        if (this.fullscreenIcon != null) {
            this.fullscreenIcon.setImageDrawable(null);
            this.fullscreenIcon = null;
        }
        // After this, onPageSelected must run again before the gallery is used; it rebuilds all
        // three.
        this.adapter = null;
        this.galleryParams = null;
        this.gallery = null;
    }

    @Override
    public final void pageInView() {
        CustomObjectsReader.logDebug("SlideShow", "onPageVisible()");
        this.fullscreen = false;
    }

    @Override
    public final void onPageUnload(final FrameLayout pageLayout) {
        releaseSlideShow();
        CustomObjectsReader.logDebug("SlideShow", "destruct()");
    }

    @Override
    public final void onPageNoLongerSelected(final FrameLayout pageLayout) {
        releaseSlideShow(); // destruct if necessary
    }

    @Override
    public final void onPageLoad(final FrameLayout pageLayout) {
        // NO OP
    }

    @Override
    public final void pageOutOfView() {
        CustomObjectsReader.logDebug("SlideShow", "pageOutOfView()");
        // The gallery is null before the first onPageSelected and after a release.
        if (this.gallery != null) {
            CustomObjectsReader.logDebug("SlideShow", "Set selection to 0");
            // Rewinds to the first slide so the page shows slide 0 when it comes back.
            this.gallery.setSelection(0);
        }
    }

    @Override
    public final void onPageDisappearing(final FrameLayout pageLayout) {
        // NO OP
    }

    @Override
    public final void onPageDisappearingStopped(final FrameLayout pageLayout) {
        // NO OP
    }

    @Override
    public final void onPageSelected(final FrameLayout holder) {
        CustomObjectsReader.logDebug("SlideShow", "onPageSelected()");

        // Initialise gallery constraint parameters...
        this.galleryParams = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
        // TOP|LEFT gravity makes the margins act as absolute offsets of the object's rectangle
        // inside the holder.
        this.galleryParams.setMargins(super.getLeft(), super.getTop(), 0, 0);
        this.galleryParams.gravity = Gravity.TOP | Gravity.LEFT;

        // Initialise gallery...
        this.gallery = new SlideGallery(holder.getContext());
        this.gallery.setBackgroundDrawable(null);
        // galleryParams is kept in a field so onItemClick can restore these inline bounds when
        // leaving fullscreen.
        this.gallery.setLayoutParams(this.galleryParams);
        // let the image blend with background
        this.gallery.setUnselectedAlpha(1.0f);

        // The adapter loads the slide bitmaps with the page scale.
        this.adapter = new SlideAdapter(this, super.scaleX, super.scaleY);

        // The adapter passes the page's scaleX and scaleY to every bitmap load.
        this.gallery.setAdapter(adapter);
        this.gallery.setOnItemClickListener(this);
        holder.addView(this.gallery);

        // Initialise fullscreen icon...
        final Drawable dr =
            holder.getContext().getResources().getDrawable(R.drawable.slideshowicon);
        this.fullscreenIcon = new ImageView(holder.getContext());
        this.fullscreenIcon.setImageDrawable(dr);

        // The top margin puts the icon's bottom on the slideshow's bottom edge: top 100, height
        // 300 and a drawable minimum height of 40 give a top margin of 360.
        final FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Show icon on bottom of slideshow...
        iconParams.setMargins(super.getLeft(), super.getTop() + super.getHeight() - dr.getMinimumHeight(), 0, 0);
        iconParams.gravity = Gravity.TOP | Gravity.LEFT;
        this.fullscreenIcon.setLayoutParams(iconParams);
        // Added after the gallery, so the FrameLayout draws the icon on top of it.
        holder.addView(this.fullscreenIcon);

        // Set hotzone listener for hotspots below gallery...
        this.reader.getConfig();
        final boolean hotspotsBelowFG =
            SettingsPageView.getBoolean(Setting.HOTZONES_BELOW_INTERACTIVE_ELEMENTS);
        if (hotspotsBelowFG) {
            // When the setting is on, touches on the gallery go first to a HotzoneTouchListener
            // over the data source.
            this.gallery.setOnTouchListener(new HotzoneTouchListener(this.reader.getDataSource()));
        }

        // Set selection listener...
        this.gallery.setOnItemSelectedListener(new GallerySelectionListener(this));
    }

    /**
     * Returns the live list, which the adapter reads directly.
     */
    public final ArrayList<SlideSource> getSlides() {
        return this.slides;
    }

    /**
     * Read by SlideAdapter.getView to choose between the full and thumbnail URL.
     */
    public final boolean isFullscreen() {
        return this.fullscreen;
    }

    /**
     * A tap on any item toggles fullscreen; the position only feeds analytics.
     */
    @Override
    public final void onItemClick(final AdapterView<?> adapter, final View v, final int position, final long id) {
        // Set fullscreen flag...
        this.fullscreen = !this.fullscreen;
        // Notifying before the move makes the gallery rebuild its item views, so getView reloads
        // each slide with the URL matching the new flag.
        this.adapter.notifyDataSetChanged();

        // In both branches the gallery is removed from its current parent before being added
        // elsewhere, because adding a view that still has a parent throws IllegalStateException.
        if (this.fullscreen) {
            // Change icon visibility...
            this.fullscreenIcon.setVisibility(View.INVISIBLE);

            // Change the layout...
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

            // Open fullscreen by adding view to parent controller...
            ((ViewGroup) this.gallery.getParent()).removeView(this.gallery);
            // The container becomes the gallery's parent until the next tap or a release.
            this.reader.getDataSource().getContainer().addView(this.gallery);

            // FILL_PARENT on both axes makes the gallery cover the container.
            this.gallery.setLayoutParams(params);

            // Add fullscreen toggle listener...
            this.reader.getDispatcher().notifyDmObjectOpened(this);
        } else {
            // Closing reattaches the gallery to the icon's parent, which is the page holder, since
            // the gallery's current parent is now the container.
            CustomObjectsReader.logDebug("SlideShow", "SlideShow fullscreen close");
            // Close fullscreen by removing the gallery from its parent and re-attaching
            // it next to the icon and re-show icon...
            ((ViewGroup) this.gallery.getParent()).removeView(this.gallery);
            ((ViewGroup) this.fullscreenIcon.getParent()).addView(this.gallery);
            // Restores the inline bounds saved in onPageSelected.
            this.gallery.setLayoutParams(this.galleryParams);

            // Change icon visibility...
            this.fullscreenIcon.setVisibility(View.VISIBLE);
            // Re-adding put the gallery after the icon, so the icon is brought back in front of
            // it.
            this.fullscreenIcon.bringToFront();

            // Remove fullscreen listener...
            this.reader.getDispatcher().notifyDmObjectClosed(this);
        }

        // Fire tracking event...
        this.reader.getAnalytics().trackSlideShow(position, this.fullscreen);
    }
}
