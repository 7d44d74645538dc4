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
     * Gets called when this adapter can release a view instance for the position of the view provided.
     *
     * @param position position for which the view was returned
     * @param view     view previously created for the position provided.
     */
    protected abstract void releaseView(final int position, final View view);

    /**
     * Gets called when a useless view instance for the position provided needs to be swapped with a view
     * instance for another position.
     *
     * @param positionForView     position for which to return the view provided.
     * @param useless             view to connect to the other position provided, discarding its old position.
     * @param viewForPosition     position for which to return the useless view provided.
     * @param viewPositionReposer view with which this view's position is swapped.
     */
    protected abstract void swapView(final int positionForView, final View useless, final int viewForPosition, final View viewPositionReposer);

    /**
     * Gets called when a view was attached to the ViewHolder
     *
     * @param position position for which to return the view provided.
     * @param view     view to notify by this call.
     */
    protected abstract void onViewAttached(final int position, final View view);

    /**
     * Gets called after a view was removed from the ViewHolder
     *
     * @param position position for which to return the view provided.
     * @param view     view to notify by this call.
     */
    protected abstract void onViewDetached(final int position, final View view);

    /**
     * Gets called after a view became visible, i.e. when its bounds are visible in the ViewHolder.
     *
     * @param position position for which to return the view provided.
     * @param view     view to notify by this call.
     */
    protected abstract void onViewShown(final int position, final View view);

    /**
     * Gets called after a view is about to become invisible, i.e. when it's about to become out of bounds
     * in the ViewHolder.
     *
     * @param position position for which the view was returned.
     * @param view     view previously made visible for the position provided.
     */
    protected abstract void onViewHidden(final int position, final View view);

    /**
     * @deprecated use other methods to obtain view handling instead.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        throw new UnsupportedOperationException("getView without thread information is deprecated for ViewHolderAdapter.");
    }
}
