/*
 * Shows an image hotspot on a page while the page is selected, and removes it when the page is
 * deselected or unloaded. onPageSelected builds an ImageView from the inherited left, top, width
 * and height, loads its bitmap with the current scale factors, and wires click and touch
 * listeners. For a hotspot with positive priority, the image goes into an extra layout added to
 * the page's parent, which carries any negative offset. removeImage takes both views down again
 * and clears the references.
 */
package com.telsator.reader.dmobjects;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.issues.IssueManager;
import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;
import com.telsator.reader.touch.HotzoneTouchListener;

/**
 * Android implementation of the <code>ImageHotzone</code> class.
 * 
 */
public final class ImageHotzone extends DMObject {

    private String imageUrl;
    Hotspot hotspot;
    ImageView imageView;
    private FrameLayout layout;
    private FrameLayout parentLayout = null;
    /**
     * Set when the inherited left (or top, for negativeY) is negative; the image then sits at zero
     * inside the wrapper, and the wrapper carries the offset.
     */
    private boolean negativeX = false;
    private boolean negativeY = false;

    /**
     * Default constructor.
     * 
     * @param reader
     *            The IssueManager.
     */
    public ImageHotzone(final IssueManager reader) {
        super(reader);
    }

    /**
     * Removes the image view and the surrounding layout, if any.
     * 
     * @param layout
     *            The layout that holds the image view.
     */
    private void removeImage(final FrameLayout layout) {
        // Detaches the image from the passed layout and the wrapper from the stored parent;
        // afterwards imageView, layout and parentLayout are all null.
        if (imageView != null) {
            if (imageView.getParent() != null) {
                layout.removeView(imageView);
            }
            imageView.setImageDrawable(null);
        }
        imageView = null;
        if (parentLayout != null) {
            parentLayout.removeView(this.layout);
            parentLayout = null;
        }
        this.layout = null;
    }

    @Override
    public void pageInView() {
        // Nothing to do.
    }

    @Override
    public void onPageLoad(final FrameLayout layout) {
        // Nothing to do.
    }

    public void setHotspot(final Hotspot hotspot) {
        this.hotspot = hotspot;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void pageOutOfView() {
        // Nothing to do.
    }

    @Override
    public void onPageSelected(final FrameLayout pageLayout) {
        // Starts with the page as the target and clears both flags, so offsets from an earlier
        // selection do not carry over.
        this.layout = pageLayout;
        negativeX = false;
        negativeY = false;

        // Example with a page at x 0: left -20 and width 100 give a 100-wide wrapper at x -20 with
        // the image at 0; left 30 gives a 130-wide wrapper at the page's x with the image at 30.
        if (hotspot.getPriority() > 0) {
            parentLayout = (FrameLayout) pageLayout.getParent();
            final FrameLayout transparentLayout = new FrameLayout(pageLayout.getContext());
            int boxWidth = 0;
            int framelayoutX = 0;
            if (super.getLeft() < 0) {
                boxWidth = super.getWidth();
                framelayoutX = pageLayout.getLeft() + super.getLeft();
                negativeX = true;
            } else {
                boxWidth = super.getLeft() + super.getWidth();
                framelayoutX = pageLayout.getLeft();
                negativeX = false;
            }

            int boxHeight = 0;
            int framelayoutY = 0;
            // The same rule applies vertically, using top and height.
            if (super.getTop() < 0) {
                boxHeight = super.getHeight();
                framelayoutY = pageLayout.getTop() + super.getTop();
                negativeY = true;
            } else {
                boxHeight = super.getTop() + super.getHeight();
                framelayoutY = pageLayout.getTop();
                negativeY = false;
            }

            final FrameLayout.LayoutParams framelayoutParams = new FrameLayout.LayoutParams(boxWidth, boxHeight);
            framelayoutParams.setMargins(framelayoutX, framelayoutY, 0, 0);
            transparentLayout.setLayoutParams(framelayoutParams);
            this.layout = transparentLayout;
        }

        this.imageView = new ImageView(pageLayout.getContext());
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());

        // A negative side maps to zero because the wrapper's margin already holds that offset.
        params.setMargins(negativeX ? 0: super.getLeft(), negativeY ? 0: super.getTop(), 0, 0);
        params.gravity = Gravity.TOP | Gravity.LEFT;

        reader.getResourceManager().loadBitmap(this.imageUrl, scaleX, scaleY, new ActiveAreaImageCallback(this));

        imageView.setLayoutParams(params);
        // With an overlay no click listener is set on the image.
        if (!this.hotspot.hasOverlay()) {
            imageView.setOnClickListener(new ActiveAreaClickListener(this));
        }
        reader.getConfig();
        if (SettingsPageView.getBoolean(Setting.HOTZONES_BELOW_INTERACTIVE_ELEMENTS)) {
            imageView.setOnTouchListener(new HotzoneTouchListener(reader.getDataSource()));
        }
        // The image goes into the wrapper when one was made; the wrapper then joins the page's
        // parent only after it holds the image.
        layout.addView(imageView);
        if (parentLayout != null) {
            parentLayout.addView(layout);
        }
    }

    @Override
    public void onPageUnload(final FrameLayout layout) {
        // Unloading and deselecting both take the same removal path.
        this.removeImage(layout);
    }

    @Override
    public void onPageNoLongerSelected(final FrameLayout layout) {
        removeImage(layout);

    }

    @Override
    public void onPageDisappearing(final FrameLayout layout) {
        // Nothing to do.
    }

    @Override
    public void onPageDisappearingStopped(final FrameLayout layout) {
        // Nothing to do.

    }

}
