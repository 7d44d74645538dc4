package com.telsator.reader.gui;

import android.view.View;

/**
 * Receives the taps and swipe ends of a ReaderView.
 */
public interface ReaderViewListener {

    /** A tap at x, y of the view; returns true if it was handled. */
    boolean onTap(View view, float x, float y);

    /** A swipe over the reader ended. */
    void onSwipeEnd();
}
