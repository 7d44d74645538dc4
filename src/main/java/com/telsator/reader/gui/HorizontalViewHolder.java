package com.telsator.reader.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A composite UI control that displays pages horizontally, with a smooth scrolling transition between them.
 */
public class HorizontalViewHolder extends ViewHolder {

    /**
     * True when the page listener consumed a multi-pointer scroll, and onFling then does nothing.
     * Cleared on every onDown.
     */
    private boolean gestureHandled;
    private PageListener pageListener;

    /**
     * Constructs a new {@link com.telsator.reader.gui.HorizontalViewHolder} for use during inflation from an XML layout resource.
     * @param context The context used to create this view.
     * @param attrs A set of attributes specified in the XML layout resource.
     */
    public HorizontalViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    final void animateToPage(final int page) {
        // currentPage switches immediately, while the scroller is still animating toward the page.
        final int startX = getScrollX(); //Current view position
        final int pageOffset = page * this.pageWidth; // requested page absolute position

        // scroll to the page with a given duration
        final int dx = pageOffset - startX; //offset to page
        // The duration equals the distance in pixels, capped at 600 ms. A 250 px move takes 250
        // ms; a full 1080 px page takes 600 ms.
        final int duration = Math.min(600, Math.abs(dx)); // duration in ms, at most 600
        scroller.startScroll(startX, 0, dx, 0, duration);

        final int oldPage = currentPage;
        currentPage = page;

        // Only one page is pending at a time. Further page changes leave it pending until the
        // animation returns to it.
        if (-1 == pendingPage && oldPage != currentPage) {
            // Leaving the old page: mark it as pending.
            adapter.onViewDisappearing(oldPage, pageViews[oldPage]);
            pendingPage = oldPage;
        } else if (pendingPage == page) {
            // Back on the pending page: clear the pending status.
            adapter.onViewDisappearingStopped(page, pageViews[page]);
            pendingPage = -1;
        }

        // Preloads from the old page to the new one, plus preloadRange in the direction of travel,
        // with iTo exclusive. With range 1, moving from 2 to 4 loads 2, 3 and 4; moving from 4 to
        // 2 loads 1, 2 and 3.
        if (oldPage != currentPage) {
            int iFrom;
            int iTo;
            if (currentPage > oldPage) {
                iFrom = oldPage;
                iTo = Math.min(currentPage + preloadRange, pageCount);
            } else {
                iFrom = Math.max(currentPage - preloadRange, 0);
                iTo = oldPage;
            }

            for (int i = iFrom; i < iTo; ++i) {
                if (pageStates.get(i) != LOADED) {
                    preloadPage(i);
                }
            }
        }

        invalidate();
    }

    @Override
    final void updatePageVisibility(final int x, int y, final int oldX, int oldY) {

        // Nothing to do without a page width or without horizontal movement. This also avoids
        // dividing by zero below.
        if (!(0 != this.pageWidth && x != oldX)) {
            return;
        }

        // get current visible pages
        final int oldPage = oldX / this.pageWidth;
        final int newPage = x / this.pageWidth;

        // Within one page, the right neighbour becomes visible when x passes the page's left, and
        // is hidden when x lands exactly on it.
        if (oldPage == newPage) {
            // Still on the same page: make sure it is marked visible and update its right neighbour.
            if (!pageVisible[oldPage]) {
                if (pageStates.get(oldPage) != LOADED) {
                    loadPage(oldPage);
                }
                pageVisible[oldPage] = true;
                adapter.onViewVisible(oldPage, pageViews[oldPage]);
            }
            if (oldPage + 1 < this.pageCount) {
                if (this.pageVisible[oldPage + 1]) {
                    if (x == this.pageViews[oldPage].getLeft()) {
                        this.pageVisible[oldPage + 1] = false;
                        adapter.onViewNonVisible(oldPage + 1, this.pageViews[oldPage + 1]);
                        recyclePages();
                    }
                } else if (x > this.pageViews[oldPage].getLeft()) {
                    if (pageStates.get(oldPage + 1) != LOADED) {
                        loadPage(oldPage + 1);
                    }
                    this.pageVisible[oldPage + 1] = true;
                    adapter.onViewVisible(oldPage + 1, this.pageViews[oldPage + 1]);
                }
            }
        } else {
            // Another page has come into view.
            if (!pageVisible[newPage]) {
                if (pageStates.get(newPage) != LOADED) {
                    loadPage(newPage);
                }
                pageVisible[newPage] = true;
                adapter.onViewVisible(newPage, pageViews[newPage]);
            }
            // Process the old page becoming hidden.
            if (pageVisible[oldPage]) {

                // After moving back one page, the old page is still partly on screen. It is hidden
                // only once x lands exactly on the new page's left.
                if (oldPage != newPage + 1 || x == this.pageViews[newPage].getLeft()) {
                    pageVisible[oldPage] = false;
                    adapter.onViewNonVisible(oldPage, this.pageViews[oldPage]);
                    recyclePages();
                }

                // The old page's right neighbour is hidden unless it is the new page.
                if (oldPage + 1 < this.pageCount) {
                    if (this.pageVisible[oldPage + 1]) {
                        if (newPage != oldPage + 1) {
                            pageVisible[oldPage + 1] = false;
                            adapter.onViewNonVisible(oldPage + 1, this.pageViews[oldPage + 1]);
                            recyclePages();
                        }
                    }
                }
            }

            // relXNew > 0 means part of the next page is on screen.
            final int relXNew = x - this.pageViews[newPage].getLeft();
            if (relXNew > 0 && (newPage + 1 < this.pageCount)) {
                if (!this.pageVisible[newPage + 1]) {
                    //show the side-page, when it is becoming visible.
                    if (pageStates.get(newPage + 1) != LOADED) {
                        loadPage(newPage + 1);
                    }
                    pageVisible[newPage + 1] = true;
                    adapter.onViewVisible(newPage + 1, this.pageViews[newPage + 1]);
                }
            }
        }
    }

    @Override
    final void notifyPageListenerIdle() {
        if (this.pageListener != null) {
            this.pageListener.resetTwoFingerScroll();
        }
    }

    @Override
    final void scrollToPage(final int page) {
        scrollTo(page * this.pageWidth, 0);
    }

    @Override
    final void snapToNearestPage() {
        // Moves only when more than half a page off. With width 800, page 2 and scrollX 2100, the
        // offset is -500 < -400, so it goes to page 3.
        final int offset = currentPage * this.pageWidth - getScrollX();
        int scrollToPage = currentPage;
        if (offset < -(this.pageWidth / 2)) {
            scrollToPage += 1;
        } else if (offset > (this.pageWidth / 2)) {
            scrollToPage -= 1;
        }
        animateToPage(scrollToPage);
    }

    public final void setPageListener(final PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    final int getPageOffset(final int page) {
        return page * this.pageWidth;
    }

    @Override
    final int getPageStart(final int page) {
        return 0;
    }

    /**
     * Pages to keep loaded: a window around the scroll position, plus every page marked visible
     * and the pending page.
     */
    @Override
    final boolean[] getVisiblePages() {
        final int pages = this.pageCount;
        final int width = this.pageWidth;
        final int left = getScrollX();

        final boolean[] visiblePages = new boolean[pages];

        // when scrolling, we know the maximum range of pages that are displayed
        int firstVisiblePage;
        int lastVisiblePage;
        // While animating, the window runs from the current position to the target. With width
        // 800, moving from 900 to 2400 covers pages 1 to 3, then preloadRange more above.
        if (!scroller.isFinished()) {
            // scrolling towards higher pages
            if (scroller.getFinalX() > left) {
                // floor of the left position / width of a page
                firstVisiblePage = left / width;
                // ceil of the final position / width of a page
                lastVisiblePage = scroller.getFinalX() / width;
                // we are off screen
                if (scroller.getFinalX() % width != 0) {
                    ++lastVisiblePage;
                }
            } else { // scrolling towards lower pages
                // Moving back also extends preloadRange below the target. Moving forward extends
                // only upward.
                firstVisiblePage = Math.max((scroller.getFinalX() / width) - this.preloadRange, 0);
                lastVisiblePage = left / width;

                // we are off screen
                if (left % width != 0) {
                    ++lastVisiblePage;
                }
            }
            // we are always preloading the next pageViews
            lastVisiblePage = Math.min(lastVisiblePage + this.preloadRange, pages - 1);
        } else {
            // not scrolling (local range)
            firstVisiblePage = Math.max((left / width) - this.preloadRange, 0);
            // When idle, the window is centred. scrollX 1600, width 800 and range 1 give pages 1
            // to 3.
            lastVisiblePage = Math.min((left / width) + this.preloadRange, pages - 1);
        }

        // loop over the interval of pages and set their visibility
        for (int i = firstVisiblePage; i <= lastVisiblePage; i++) {
            visiblePages[i] = true;
        }

        // pages marked as visible are kept
        for (int iKeepVisiblePage = 0; iKeepVisiblePage < pages; iKeepVisiblePage++) {
            if (pageVisible[iKeepVisiblePage]) {
                visiblePages[iKeepVisiblePage] = true;
            }
        }

        if (-1 != this.pendingPage) {
            visiblePages[this.pendingPage] = true;
        }

        // return boolean array representing visible pageViews
        return visiblePages;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        gestureHandled = false;

        // scroll states: 0 = idle, 1 = scrolling
        if (!scroller.isFinished()) {
            // A touch during an animation stops it if already in the scrolling state. Otherwise it
            // only enters the scrolling state, and the animation keeps running.
            if (scrollState == 1) {
                // already scrolling: stop the running animation
                scroller.abortAnimation();
            } else {
                // go to scrolling state
                setScrollState(1);
            }
        } else {
            // we are idle ...
            setScrollState(0);
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Set when a multi-pointer scroll was handled by the page listener.
        if (!gestureHandled) {
            // A horizontal fling beyond flingThreshold moves one page, within bounds. Positive
            // velocityX goes to the previous page. Anything else snaps to the nearest page.
            if (Math.abs(velocityX) > Math.abs(velocityY)) {

                if (velocityX > this.flingThreshold && this.currentPage > 0) {
                    //LEFT
                    animateToPage(this.currentPage - 1);
                } else if (velocityX < -this.flingThreshold && this.currentPage < this.pageCount - 1) {
                    //RIGHT
                    animateToPage(this.currentPage + 1);
                } else {
                    snapToNearestPage();
                }
            } else {
                snapToNearestPage();
            }
            setScrollState(0);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // In the scrolling state the content follows the finger, clamped to 0 .. (pageCount - 1) *
        // pageWidth.
        if (this.scrollState == 1) {
            final int left = this.getScrollX();
            if (distanceX < 0) { // left-to-right scroll
                if (left > 0) {
                    // left position is past min scroll
                    int canScroll = (int) distanceX;

                    // prevent scrolling over the border
                    if (canScroll < -left) {
                        // For example, left 30 and distanceX -50 become -30, so scrollX stops at
                        // 0.
                        canScroll = -left;
                    }

                    scrollBy(canScroll, 0);
                }
            } else if (distanceX > 0) { // right-to-left scroll
                // Distance to the last page's left. Five pages of 800 at left 3000 give 4000 -
                // 3000 - 800 = 200.
                final int maxScroll = (this.pageCount * this.pageWidth) - left - this.pageWidth;

                // don't move if we aren't able to scroll
                if (maxScroll > 0) {
                    int canScroll = (int) distanceX;

                    // prevent scrolling over the border
                    if (canScroll > maxScroll) {
                        canScroll = maxScroll;
                    }

                    scrollBy(canScroll, 0);
                }
            }
        } else {
            // multi-pointer scrolls go to the page listener
            if (pageListener != null && e2.getPointerCount() >= 2) {
                // In the idle state a two-pointer scroll goes to the page listener. Its result
                // decides whether the following fling is ignored.
                gestureHandled = pageListener.onTwoFingerScroll(e1, e2);
                return gestureHandled;
            }
            final int dx = (int) Math.abs(e2.getX() - e1.getX());
            final int dy = (int) Math.abs(e2.getY() - e1.getY());

            // mostly horizontal and far enough: go to scrolling state
            if (dy < dx && dx > this.dragThreshold) {
                // Enters the scrolling state only for a mostly horizontal move beyond
                // dragThreshold. This event itself does not scroll.
                setScrollState(1);
            }
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // execute a scrolling change
        snapToNearestPage();
        // we are going to idle
        setScrollState(0);
        // Snaps even after a partial drag. Returns false, so the tap is not reported as consumed.
        return false;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-applies the current page's offset after measuring, so the position follows the page
        // width.
        setScrollPosition(this.currentPage * pageWidth, 0, false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Repeats the alignment after layout, so the current page's left edge sits at the view's
        // left.
        scrollTo(this.currentPage * pageWidth, 0);
    }
}
