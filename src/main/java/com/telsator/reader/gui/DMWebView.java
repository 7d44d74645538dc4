/*
 * WebView that decides with its parent who owns a touch gesture. Each press stops the parent from
 * intercepting; a clearly horizontal or vertical move that keeps pushing against an edge of the
 * content for more than the touch slop hands the gesture back. A quick release at exactly the
 * press point calls performClick. Before Honeycomb the built-in zoom controls are turned off on
 * each press and on again when another pointer goes down. A hidden WebView method is called
 * through reflection to learn whether WebView wants the move itself, and if so the edge logic is
 * skipped. Every event still reaches WebView.onTouchEvent.
 */
package com.telsator.reader.gui;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.telsator.log.CustomObjectsReader;
import com.telsator.util.SdkVersion;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DMWebView extends WebView {
    /**
     * When true, any clearly horizontal move made before dragging starts hands the gesture to the
     * parent at once, whatever the scroll position.
     */
    private boolean interceptDisabled = false;
    /**
     * Position of the previous event. Each move's delta is previous minus current, so a positive
     * deltaX means the finger went left and pushes toward the content's right edge.
     */
    private float lastX = -1;
    private float lastY = -1;
    /**
     * Where the press started; a release counts as a tap only at exactly this point, and -1 is
     * stored after a tap.
     */
    private float downX = -1;
    private float downY = -1;
    /**
     * Static, so it is read once when the class loads; compared in milliseconds with the time
     * since the press.
     */
    private static final int jumpTapTimeout = ViewConfiguration.getJumpTapTimeout();
    // Touch slop and drag state
    private int touchSlop;
    /**
     * Squared so the drag test can compare squared deltas without a square root: a slop of 8 gives
     * 64.
     */
    private int touchSlopSquared;
    /**
     * Set once a clamped move passes the slop; until up or cancel no further edge handoff requests
     * are made.
     */
    private boolean dragging;
    /**
     * Point where a push against an edge began; -1 means none is being tracked.
     */
    private float edgeStartX;
    private float edgeStartY;
    // Reflection support
    private Method forwardTouchMethod;

    public DMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The slop is already scaled for screen density by ViewConfiguration.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        touchSlopSquared = touchSlop * touchSlop;
        initForwardTouchMethod();
    }

    public DMWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        touchSlopSquared = touchSlop * touchSlop;
        initForwardTouchMethod();
    }

    /**
     * getDeclaredMethod searches only WebView itself, not its superclasses; if the method is
     * absent there, the field stays null and shouldForwardTouch always answers false.
     */
    private void initForwardTouchMethod() {
        try {
            forwardTouchMethod = WebView.class.getDeclaredMethod("shouldForwardTouchEvent");
            forwardTouchMethod.setAccessible(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers false when the method is missing or the call throws, so the edge handling runs in
     * those cases.
     */
    private boolean shouldForwardTouch() {
        boolean forward = false;
        if (null != forwardTouchMethod) {
            try {
                forward = (Boolean) forwardTouchMethod.invoke(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            CustomObjectsReader.logDebug("DMWebView", "Can't retreive forward-touch method.");
        }
        return forward;
    }

    public final void setInterceptDisabled(final boolean interceptDisabled) {
        this.interceptDisabled = interceptDisabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Focus is requested on every event until it is gained, not only on the press.
        if (!this.hasFocus()) {
            this.requestFocusFromTouch();
        }

        // The raw action keeps pointer index bits, which is why the pointer-down cases list the
        // indexed constants: a second finger arrives as ACTION_POINTER_2_DOWN, not plain
        // ACTION_POINTER_DOWN.
        final int action = event.getAction();
        final float y = event.getY();
        final float x = event.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Every press claims the gesture, so ancestors stop intercepting until a move
                // below gives it back or the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(true);

                // Starting the previous point here makes the first move's delta count from the
                // press.
                this.lastY = y;
                this.lastX = x;

                this.downX = event.getX();
                this.downY = event.getY();

                // only needed below API level 11:
                if (SdkVersion.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
                    // Before Honeycomb, zoom buttons are hidden for single-finger use and shown
                    // again only for multi-touch further down.
                    if (getSettings().supportZoom()) {
                        getSettings().setBuiltInZoomControls(false);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both release and cancel are tested: within the jump-tap timeout and at exactly
                // the press coordinates. With a timeout of 500 ms, down at (120.0, 40.0) and up 80
                // ms later at the same point clicks, while a 1-pixel shift does not.
                if (((SystemClock.uptimeMillis() - event.getDownTime()) < jumpTapTimeout)
                        && downX == event.getX() && downY == event.getY()) {
                    performClick();
                    // Cleared so a later release can't match without a new press.
                    downX = downY = -1;
                }
                // Each gesture end clears drag and edge tracking so the next gesture starts fresh.
                dragging = false;
                edgeStartX = -1;
                edgeStartY = -1;
                break;

            case MotionEvent.ACTION_MOVE:
                // When WebView wants the move for itself, none of the edge or drag logic runs, and
                // the event still goes to super.
                if (!shouldForwardTouch()) {
                    // Deltas are truncated to int: a finger going from x 200.6 to 190.2 gives
                    // deltaX (int) 10.4 = 10.
                    int deltaX = (int) (lastX - event.getX());
                    int deltaY = (int) (lastY - y);

                    // Visible size, less right and bottom padding.
                    final int actualWidth = getWidth() - getPaddingRight();
                    final int actualHeight = getHeight() - getPaddingBottom();

                    // Pixels still scrollable to the right: range 2000, scrollX 1200 and visible
                    // width 800 give 0, meaning the right edge is reached; negative values are
                    // clamped to 0.
                    final int horizontalReserve = computeHorizontalScrollRange() - getScrollX() - actualWidth;
                    final int maxScrollX = Math.max(horizontalReserve, 0);

                    // Calculate the scroll range and subtract the size of the
                    // page so that the user can scroll to the very bottom.
                    final int verticalReserve = computeVerticalScrollRange() - getScrollY() - actualHeight;
                    final int maxScrollY = Math.max(verticalReserve, 0);

                    // Updated before the checks so the next move measures from this event.
                    lastX = event.getX();
                    lastY = y;

                    // Once dragging, the parent is not handed the gesture until ACTION_UP.
                    if (!dragging) {
                        final float absDeltaX = Math.abs(deltaX);
                        final float absDeltaY = Math.abs(deltaY);

                        // Only clearly horizontal or clearly vertical moves are considered.
                        if (absDeltaX > absDeltaY * 2) {

                            // The edge check is skipped here; the parent may take the gesture
                            // straight away.
                            if (interceptDisabled) {
                                this.getParent().requestDisallowInterceptTouchEvent(false);
                            } else {

                                // We are dragging horizontally:
                                if (deltaX > 0) {
                                    // moving towards the right edge of the content
                                    if (0 == maxScrollX) {
                                        // At the right edge: remember the start point
                                        // and let the parent intercept after the touch slop.
                                        if (-1 == edgeStartX) {
                                            // The first move at the edge only records where the
                                            // push began; a later move more than the slop away
                                            // releases the gesture, e.g. slop 16, start x 300 and
                                            // current x 280 are 20 apart.
                                            edgeStartX = x;
                                            edgeStartY = y;
                                        } else {
                                            final float awayFromZeroX = Math.abs(x - edgeStartX);

                                            if (awayFromZeroX > touchSlop) {
                                                // With interception allowed again, the parent's
                                                // onInterceptTouchEvent sees the following events
                                                // and can take over the gesture.
                                                this.getParent().requestDisallowInterceptTouchEvent(false);

                                            }
                                        }
                                    } else {
                                        // Not at the edge: reset the start point.
                                        edgeStartX = -1;
                                        edgeStartY = -1;
                                    }
                                } else {
                                    // moving towards the left edge of the content
                                    if (getScrollX() == 0) {
                                        // At the left edge: remember the start point
                                        // and let the parent intercept after the touch slop.
                                        if (-1 == edgeStartX) {
                                            // The left edge is a scrollX of 0; no reserve is
                                            // needed in this direction.
                                            edgeStartX = x;
                                            edgeStartY = y;
                                        } else {
                                            final float awayFromZeroX = Math.abs(x - edgeStartX);

                                            if (awayFromZeroX > touchSlop) {
                                                this.getParent().requestDisallowInterceptTouchEvent(false);
                                            }
                                        }
                                    } else {
                                        // Not at the edge: reset the start point.
                                        edgeStartX = -1;
                                        edgeStartY = -1;
                                    }
                                }
                            }
                        } else if (absDeltaY > absDeltaX * 2) {
                            // We are dragging vertically:
                            if (deltaY > 0) {
                                // moving towards the bottom of the content
                                if (0 == maxScrollY) {
                                    // At the bottom: remember the start point
                                    // and let the parent intercept after the touch slop.
                                    if (-1 == edgeStartY) {
                                        // Vertical pushes reuse the same start fields but test
                                        // edgeStartY, while horizontal ones test edgeStartX; every
                                        // assignment sets both together.
                                        edgeStartX = x;
                                        edgeStartY = y;
                                    } else {
                                        final float awayFromZeroY = Math.abs(y - edgeStartY);

                                        if (awayFromZeroY > touchSlop) {
                                            this.getParent().requestDisallowInterceptTouchEvent(false);
                                        }
                                    }
                                } else {
                                    // Not at the edge: reset the start point.
                                    edgeStartX = -1;
                                    edgeStartY = -1;
                                }
                            } else {
                                // moving towards the top of the content
                                if (getScrollY() == 0) {
                                    // At the top: remember the start point
                                    // and let the parent intercept after the touch slop.
                                    if (-1 == edgeStartY) {
                                        edgeStartX = x;
                                        edgeStartY = y;
                                    } else {
                                        final float awayFromZeroY = Math.abs(y - edgeStartY);

                                        if (awayFromZeroY > touchSlop) {
                                            getParent().requestDisallowInterceptTouchEvent(false);
                                        }
                                    }
                                } else {
                                    // Not at the edge: reset the start point.
                                    edgeStartX = -1;
                                    edgeStartY = -1;
                                }
                            }
                        }
                    }

                    // The deltas below only feed the drag test; this method never scrolls by them,
                    // as WebView's own handling in super moves the content.
                    if (deltaY != 0 || deltaX != 0) {

                        if (deltaX < 0) {
                            // Backward moves count as zero once at the left or top edge; forward
                            // moves are capped to what remains, e.g. deltaX 30 with maxScrollX 12
                            // counts as 12.
                            if (getScrollX() <= 0) {
                                // disable horizontal scrolling
                                deltaX = 0;
                            }
                        } else {
                            if (deltaX > 0) {
                                if (maxScrollX > 0) {
                                    deltaX = Math.min(maxScrollX, deltaX);
                                } else {
                                    // disable horizontal scrolling
                                    deltaX = 0;
                                }
                            }
                        }

                        // At an edge the clamped deltas can both be 0, so dragging stays false and
                        // the edge handoff stays possible. Away from edges, deltaX 3 and deltaY 9
                        // capped to 5 give 9 + 25 = 34, under a squared slop of 64, so dragging is
                        // not yet set.
                        if (deltaY < 0) {
                            if (getScrollY() <= 0) {
                                // disable vertical scrolling
                                deltaY = 0;
                            }
                        } else if (deltaY > 0) {
                            if (maxScrollY > 0) {
                                deltaY = Math.min(maxScrollY, deltaY);
                            } else {
                                // disable vertical scrolling
                                deltaY = 0;
                            }
                        }

                        // moved farther than the touch slop
                        if (deltaX * deltaX + deltaY * deltaY > touchSlopSquared) {
                            // dragging stays on until ACTION_UP or ACTION_CANCEL.
                            dragging = true;
                        }
                    }
                }
                break;
            // Before Honeycomb, zoom controls come back only with more than one pointer down and
            // zoom supported.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
            case MotionEvent.ACTION_POINTER_3_DOWN:
                // only needed below API level 11:
                if (SdkVersion.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
                    if (event.getPointerCount() > 1 && getSettings().supportZoom()) {
                        getSettings().setBuiltInZoomControls(true);
                    }
                }
                break;
            default:
                break;
        }
        // Every event, including moves handed back to the parent, still goes to WebView's own
        // handling, and its result is returned.
        return super.onTouchEvent(event);
    }
}
