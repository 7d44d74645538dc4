package com.telsator.reader.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * This {@link Adapter} adds session-handling of the views the ViewHolder uses.
 */
public abstract class ViewHolderAdapter implements Adapter {

    /**
     * Gets called when the adapter needs a view instance for the position provided.
     *
     * @param position position for which to return a view
     * @param parent   the view parent that creates this view
     * @return a view instance for the position provided
     */
    protected abstract View createView(final int position, final ViewGroup parent);

    /**
     * Gets called after a view became visible, i.e. when its bounds are visible in the ViewHolder.
     *
     * @param position position for which the view was returned
     * @param view     view previously created for the position provided.
     */
    protected abstract void onViewVisible(final int position, final View view);

    /**
     * Gets called when the ViewHolder came to rest on the view of the position provided.
     *
     * @param position    position of the selected view.
     * @param view        the selected view.
     * @param oldPosition position of the view selected before, -1 if there was none.
     * @param oldView     the view selected before, null if there was none.
     */
    protected abstract void onViewSelected(final int position, final View view, final int oldPosition, final View oldView);

    /**
     * Gets called when the ViewHolder starts leaving the view's page
     *
     * @param position position for which to return the view provided.
     * @param view     view to notify by this call.
     */
    protected abstract void onViewDisappearing(final int position, final View view);

    /**
     * Gets called when the ViewHolder returns to the page it was leaving
     *
     * @param position position for which to return the view provided.
     * @param view     view to notify by this call.
     */
    protected abstract void onViewDisappearingStopped(final int position, final View view);

    /**
     * Gets called after a view became invisible, i.e. when its bounds are no longer visible in the ViewHolder.
     *
     * @param position position for which to return the view provided.
     * @param view     view to notify by this call.
     */
    protected abstract void onViewNonVisible(final int position, final View view);

    /**
     * Gets called when the ViewHolder recycles a view that is out of its range.
     *
     * @param position position for which the view was returned.
     * @param view     view previously created for the position provided.
     */
    protected abstract void onViewRecycled(final int position, final View view);

    /**
     * @deprecated use other methods to obtain view handling instead.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Always throws, so any code that uses this only through the plain Adapter contract fails
        // here. Views must come from createView, and their lifecycle is driven through the
        // callbacks above, from creation to recycling.
        throw new UnsupportedOperationException("getView without thread information is deprecated for ViewHolderAdapter.");
    }
}
