package com.telsator.reader.gui;

import android.view.MotionEvent;

/**
 * Receives the scroll events of a HorizontalViewHolder that are not page swipes.
 */
public interface PageListener {

    /** The view holder came to rest on a page. */
    void resetTwoFingerScroll();

    /** A scroll with more than one finger; returns true if it was handled. */
    boolean onTwoFingerScroll(MotionEvent e1, MotionEvent e2);
}
