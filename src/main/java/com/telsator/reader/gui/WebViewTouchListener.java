package com.telsator.reader.gui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that leaves every touch to the view's own handling.
 */
public final class WebViewTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
