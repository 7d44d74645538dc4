package com.telsator.reader.touch;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telsator.reader.pages.PageComponent;

/**
 * Passes a tap on an interactive element to the reader's tap zones (previous/next,
 * toolbar) when it falls into one of them.
 */
public final class HotzoneTouchListener implements View.OnTouchListener {

    private final PageComponent component;

    public HotzoneTouchListener(PageComponent component) {
        this.component = component;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        final ViewGroup container = component.getContainer();
        final int[] origin = new int[2];
        container.getLocationOnScreen(origin);
        return component.handleTapZone(container, event.getRawX() - origin[0], event.getRawY() - origin[1]);
    }
}
