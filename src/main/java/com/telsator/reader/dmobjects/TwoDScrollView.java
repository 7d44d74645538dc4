package com.telsator.reader.dmobjects;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A container that scrolls its one child both horizontally and vertically.
 */
final class TwoDScrollView extends FrameLayout {

    private float lastX;
    private float lastY;

    TwoDScrollView(final Context context) {
        super(context);
    }

    @Override
    protected void measureChild(final View child, final int parentWidthMeasureSpec, final int parentHeightMeasureSpec) {
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void measureChildWithMargins(final View child, final int parentWidthMeasureSpec, final int widthUsed,
            final int parentHeightMeasureSpec, final int heightUsed) {
        measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
            final View child = getChildAt(0);
            final int x = clamp(getScrollX() + (int) (lastX - event.getX()), child.getWidth() - getWidth());
            final int y = clamp(getScrollY() + (int) (lastY - event.getY()), child.getHeight() - getHeight());
            scrollTo(x, y);
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private static int clamp(final int value, final int max) {
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }
}
