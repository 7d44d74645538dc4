package com.telsator.reader.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Root of the reader layout: reports taps and the end of swipes to its listener.
 */
public final class ReaderView extends FrameLayout {

    private ReaderViewListener tapListener;
    private final GestureDetector detector;
    private boolean swiping;
    private boolean tapHandled;

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tapHandled = tapListener != null && tapListener.onTap(ReaderView.this, e.getX(), e.getY());
                return tapHandled;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                swiping = true;
                return false;
            }
        });
    }

    public void setTapListener(ReaderViewListener listener) {
        tapListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            swiping = false;
            tapHandled = false;
        }
        detector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP && swiping && tapListener != null) {
            tapListener.onSwipeEnd();
        }
        return tapHandled;
    }
}
