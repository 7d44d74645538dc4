package com.telsator.reader.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the paging views: holds one view per page of its ViewHolderAdapter, creates
 * them around the current page, recycles the others and lets a subclass decide how
 * pages are laid out and scrolled.
 */
public abstract class ViewHolder extends ViewGroup implements GestureDetector.OnGestureListener {

    /** Page state: the page view has been created. */
    static final int LOADED = 4;

    int pageWidth;
    int currentPage;
    /**
     * -1 means no page is pending.
     */
    int pendingPage = -1;
    int pageCount;
    int preloadRange = 1;
    /**
     * 1 while the user drags: touches are intercepted, and release snaps to a page. 0 when idle;
     * only then does a finished scroll settle.
     */
    int scrollState;
    int flingThreshold;
    int dragThreshold;
    Scroller scroller;
    ViewHolderAdapter adapter;
    View[] pageViews = new View[0];
    boolean[] pageVisible = new boolean[0];
    SparseIntArray pageStates = new SparseIntArray();
    boolean invalidated;
    final Object queueLock = new Object();
    final Object scrollerLock = new Object();
    final List<Integer> layoutQueue = new ArrayList<Integer>();

    private final GestureDetector gestureDetector;
    private final ViewHolderDataSetObserver observer = new ViewHolderDataSetObserver(this);
    /**
     * -1 means none. The selected page's view is never recycled.
     */
    private int selectedPage = -1;

    public ViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, this);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        flingThreshold = configuration.getScaledMinimumFlingVelocity();
        dragThreshold = configuration.getScaledTouchSlop();
    }

    /** Distance in pixels a swipe has to cover to count. */
    public static int getScrollThreshold() {
        // A fixed 100 pixels, not scaled by screen density like the thresholds taken from
        // ViewConfiguration.
        return 100;
    }

    /**
     * The old adapter is unregistered so its changes no longer reach this view. adapter must not
     * be null.
     */
    public final void setAdapter(ViewHolderAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        handleDataSetChanged();
    }

    public final int getCurrentPage() {
        return currentPage;
    }

    /** Moves to a page, sliding to it when animated. */
    public final void setCurrentPage(int page, boolean animated) {
        // Out-of-range pages are ignored, including every page when there are none.
        if (page < 0 || page >= pageCount) {
            return;
        }
        // Sliding needs the measured width; before the first measure the view jumps to the page.
        if (animated && pageWidth > 0) {
            animateToPage(page);
        } else {
            // Stops a running slide so computeScroll does not carry on toward the old target.
            scroller.forceFinished(true);
            currentPage = page;
            scrollToPage(page);
            settle();
        }
    }

    void preloadPage(int page) {
        loadPage(page);
    }

    void loadPage(int page) {
        // Creates the view only once; page must be within 0 to pageCount - 1. Before the first
        // measure, onLayout places the view instead.
        if (pageViews[page] == null) {
            final View view = adapter.createView(page, this);
            pageViews[page] = view;
            addViewInLayout(view, -1, generateDefaultLayoutParams(), true);
            if (pageWidth > 0) {
                measureChild(view);
                layoutChild(page, view);
            }
        }
        pageStates.put(page, LOADED);
    }

    /** Recycles the created page views that are no longer in range. */
    void recyclePages() {
        // Recycling waits until the width is known.
        if (pageWidth == 0) {
            return;
        }
        final boolean[] visible = getVisiblePages();
        for (int i = 0; i < pageCount; i++) {
            if (!visible[i] && pageViews[i] != null && i != selectedPage) {
                adapter.onViewRecycled(i, pageViews[i]);
                removeViewInLayout(pageViews[i]);
                pageViews[i] = null;
                pageStates.delete(i);
            }
        }
    }

    void setScrollState(int state) {
        scrollState = state;
    }

    void setScrollPosition(int x, int y, boolean animated) {
        if (animated) {
            scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
            invalidate();
        } else {
            scrollTo(x, y);
        }
    }

    /** Recycles all page views. */
    void clearCache() {
        // Only tells the adapter; the child views stay in place until handleDataSetChanged removes
        // them.
        for (int i = 0; i < pageViews.length; i++) {
            if (pageViews[i] != null) {
                adapter.onViewRecycled(i, pageViews[i]);
            }
        }
        pageViews = new View[pageCount];
        pageVisible = new boolean[pageCount];
        pageStates.clear();
        selectedPage = -1;
        pendingPage = -1;
    }

    void handleDataSetChanged() {
        clearCache();
        removeAllViewsInLayout();
        invalidated = false;
        synchronized (queueLock) {
            layoutQueue.clear();
        }
        pageCount = adapter.getCount();
        pageViews = new View[pageCount];
        pageVisible = new boolean[pageCount];
        // Keeps the current page within the new count: 7 with 5 pages gives 4. With 0 pages it
        // gives 0, and settle is skipped.
        currentPage = Math.max(0, Math.min(currentPage, pageCount - 1));
        requestLayout();
        if (pageCount > 0) {
            settle();
        }
    }

    /** The current page is reached: show and select it, hide the others. */
    private void settle() {
        // Loading first ensures the current page's view exists for the visibility and selection
        // callbacks.
        loadPage(currentPage);
        for (int i = 0; i < pageCount; i++) {
            if (pageVisible[i] && i != currentPage) {
                pageVisible[i] = false;
                adapter.onViewNonVisible(i, pageViews[i]);
            }
        }
        if (!pageVisible[currentPage]) {
            pageVisible[currentPage] = true;
            adapter.onViewVisible(currentPage, pageViews[currentPage]);
        }
        if (selectedPage != currentPage) {
            final int oldPage = selectedPage;
            selectedPage = currentPage;
            // The previous selection was never recycled, so its view is still present here.
            adapter.onViewSelected(currentPage, pageViews[currentPage], oldPage, oldPage == -1 ? null : pageViews[oldPage]);
        }
        pendingPage = -1;
        // Recycling runs after the selection moves so the previous selection can now be recycled.
        recyclePages();
        notifyPageListenerIdle();
    }

    @Override
    public void computeScroll() {
        synchronized (scrollerLock) {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                // Settles only when the slide has finished and no drag is in progress.
                if (scroller.isFinished() && scrollState == 0) {
                    // Settling adds and removes views, which must not happen while they are drawn.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            settle();
                        }
                    });
                } else {
                    postInvalidate();
                }
            }
        }
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Pages coming into or out of view add and remove views, which must not happen while they are drawn.
        post(new Runnable() {
            @Override
            public void run() {
                // pageCount may have dropped to 0 before this posted task runs.
                if (pageCount > 0) {
                    updatePageVisibility(l, t, oldl, oldt);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Touches are taken from the children only while dragging, but the gesture detector sees
        // every event.
        return scrollState == 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        // ACTION_MASK strips the pointer index from the action. On release of a drag, the view
        // snaps and goes idle so the next scroll step can settle.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrollState == 1) {
            snapToNearestPage();
            setScrollState(0);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stays 0 until the first measure; loading, sliding and recycling check for that.
        pageWidth = getMeasuredWidth();
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < pageViews.length; i++) {
            if (pageViews[i] != null) {
                layoutChild(i, pageViews[i]);
            }
        }
    }

    private void measureChild(View child) {
        // Every page exactly fills the holder.
        child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    private void layoutChild(int page, View child) {
        final int left = getPageOffset(page);
        final int top = getPageStart(page);
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    abstract void animateToPage(int page);

    abstract void updatePageVisibility(int x, int y, int oldX, int oldY);

    abstract void notifyPageListenerIdle();

    abstract void scrollToPage(int page);

    abstract void snapToNearestPage();

    abstract int getPageOffset(int page);

    abstract int getPageStart(int page);

    abstract boolean[] getVisiblePages();
}
