/*
 * ScrollView that, once a single scroll step moves it vertically by more than the touch slop, asks
 * its parent to stop intercepting touches, so ancestors leave alone a gesture it is already
 * scrolling.
 */
package com.telsator.reader.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class PageScrollView extends ScrollView {

    /**
     * Static: each constructor overwrites it with the slop from its own context, and all instances
     * use the last value written.
     */
    private static int touchSlop;

    public PageScrollView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PageScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Stops the parent from intercepting touch events once the view has scrolled
     * vertically by more than the touch slop.
     */
    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        // Only the change since the previous callback counts: a jump from t 100 to 120 with slop
        // 16 is 20 and claims the gesture, while a series of 10-pixel steps never does. Horizontal
        // changes are ignored.
        if (Math.abs(t - oldt) > touchSlop) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The superclass callback runs after the check, whatever the delta.
        super.onScrollChanged(l, t, oldl, oldt);
    }

}
