package com.telsator.reader.gui;

import android.database.DataSetObserver;

import com.telsator.log.CustomObjectsReader;

/**
 * Forwards data set events from the adapter to the ViewHolder it was built with, holding and
 * changing that holder's state directly.
 */
final class ViewHolderDataSetObserver extends DataSetObserver {

    private ViewHolder holder;

    ViewHolderDataSetObserver(final ViewHolder holder) {
        super();
        this.holder = holder;
    }

    /**
     * This method is called when the entire data set has changed,
     * most likely through a call to {@link android.database.Cursor#requery()} on a {@link android.database.Cursor}.
     */
    @Override
    public final void onChanged() {
        CustomObjectsReader.logDebug("ViewHolder", "ViewHolderDataSetObserver#onChanged()");
        holder.handleDataSetChanged();
    }

    /**
     * This method is called when the entire data becomes invalid,
     * most likely through a call to {@link android.database.Cursor#deactivate()} or {@link android.database.Cursor#close()} on a
     * {@link android.database.Cursor}.
     */
    @Override
    public final void onInvalidated() {
        // The flag is set before any work, so a repeated call does nothing while it stays true.
        if (!holder.invalidated) {
            holder.invalidated = true;
            // At least one entry keeps the queue non-empty even when no layout was pending.
            synchronized (holder.queueLock) {

                // make sure the queue holds an element.
                if (holder.layoutQueue.size() == 0) holder.layoutQueue.add(0);
            }

            // synchronize with scroller instance.
            synchronized (holder.scrollerLock) {
                // Stopping the scroller comes before the cache and views are dropped, all under
                // scrollerLock, so work synchronized on the same lock never sees a half-cleared
                // state.
                holder.scroller.forceFinished(true);
                holder.clearCache();
                holder.removeAllViewsInLayout();
            }
        }
    }
}
