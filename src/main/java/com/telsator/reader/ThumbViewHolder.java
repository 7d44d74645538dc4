package com.telsator.reader;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holder pattern for using ListView/GridView in combination with flipping.
 */
final class ThumbViewHolder {
    /** The wrapper view. */
    LinearLayout wrapper;
    /** The Image view. */
    ImageView    pageImage;
    /** The bullet view. */
    ImageView    bulletImage;
    /** The caption view. */
    TextView     captionView;
    /** The description view. */
    TextView     descriptionView;
    /** The page number view. */
    TextView     pageNumberView;
    /** The progress. */
    ProgressBar  progressBar;
    /** The percentage text. */
    TextView     percentageText;
    /** The progress overlay view. */
    View         progressOverlay;
    /** The text for the status of edition. */
    TextView     statusText;
    /**
     * State of this view (helper var for recycling of views with overlay).
     */
    int          state;
    /**
     * indicate if an overlay exists for this view.
     */
    boolean      hasOverlay;
    
    /**
     * Page number.
     */
    int          page;
}
