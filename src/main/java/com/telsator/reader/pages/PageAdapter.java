/*
 * Adapts a list of PageItem objects to the ViewHolderAdapter base class. Each page builds its own
 * view, and the lifecycle callbacks (visible, selected, disappearing, non-visible and recycled)
 * are passed on to the page at that position. Click, long-click, hide and selection listeners are
 * stored here and handed on, but click listeners reach a view only when that view is created.
 * Registered DataSetObservers are told when the page list is replaced.
 */
package com.telsator.reader.pages;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.telsator.log.CustomObjectsReader;
import com.telsator.reader.gui.ViewHolderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that supplies the views of PageItems and forwards the view
 * lifecycle events to the pages.
 */
public final class PageAdapter extends ViewHolderAdapter{

	/**
	 * Attached to each page view in createView, so setting it later leaves existing views
	 * unchanged.
	 */
	private View.OnClickListener clickListener;
	private View.OnLongClickListener longClickListener;
	private PageHideListener hideListener;
	private PageSelectedListener selectedListener;
	private List<PageItem> pages;
	/**
	 * Plain list: registering the same observer twice notifies it twice, and unregister removes
	 * one entry per call.
	 */
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	@Override
	protected final View createView(int position, ViewGroup parent) {
		// Each page view is cast to ViewGroup here and in every callback, so PageItem.createView
		// must return a ViewGroup.
		View v = pages.get(position).createView(parent.getContext());
		pages.get(position).setOnClickListener((ViewGroup)v, this.clickListener);
		pages.get(position).setOnLongClickListener((ViewGroup)v, this.longClickListener);
		return v;
	}

	@Override
	protected final void onViewVisible(int position, View view) {
		CustomObjectsReader.logDebug("PageAdapter", "onViewVisible("+position+")");
		pages.get(position).onVisible((ViewGroup)view);
	}

	@Override
	protected final void onViewSelected(int position, View view, int oldPosition, View oldView) {
		CustomObjectsReader.logDebug("PageAdapter", "onViewSelected("+position+", "+oldPosition+")");
		// An oldPosition of -1 means no page was selected before. Otherwise the old page is
		// deselected before the new one is selected, and then the listener hears the new index.
		if (oldPosition!=-1)
			pages.get(oldPosition).onDeselected((ViewGroup)oldView);
		pages.get(position).onSelected((ViewGroup)view);
		if (this.selectedListener!=null)
			this.selectedListener.onPageSelected(position);
	}

	public final void setOnClickListener(View.OnClickListener onClickListener) {
		this.clickListener = onClickListener;
	}

	public final void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
		this.longClickListener = onLongClickListener;
	}

	public final void setHideListener(PageHideListener hideListener) {
		this.hideListener = hideListener;
	}

	public final void setSelectedListener(PageSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}

	/**
	 * Use this method to pass a new set of pages to the adapter.
	 */
	public final void setPages(List<PageItem> pages) {
		// Observers are invalidated against the old list before it is swapped, and are told of a
		// change only when a non-null list arrives. Passing null leaves them invalidated and
		// getCount at zero.
		for(int i = 0, count = this.observers.size(); i < count; i++) {
			this.observers.get(i).onInvalidated();
		}
		this.pages = pages;
		if (pages!=null) {
			for(int i = 0, count = this.observers.size(); i < count; i++) {
				this.observers.get(i).onChanged();
			}
		}
	}

	/**
	 * Get the size of this data collection (i.e., the number of pages).
	 */
	@Override
	public final int getCount() {
		return this.pages==null?0:this.pages.size();
	}

	/**
	 * All pages share a single view type.
	 */
	@Override
	public final int getViewTypeCount() {
		return 1;
	}

	/*
	 * A static type of '1' for every page.
	 */
	@Override
	public final int getItemViewType(int position) {
		return 1;
	}

	@Override
	public final Object getItem(int position) {
		return this.pages.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are not supported, and hasStableIds reports false, so callers should not ask for
		// them.
		throw new UnsupportedOperationException("getItemId() not implemented.");
	}

	@Override
	public final boolean hasStableIds() {
		return false;
	}

	@Override
	public final boolean isEmpty() {
		return (this.pages==null||this.pages.isEmpty());
	}

	@Override
	public final void registerDataSetObserver(DataSetObserver observer) {
		this.observers.add(observer);
	}

	@Override
	public final void unregisterDataSetObserver(DataSetObserver observer) {
		this.observers.remove(observer);
	}

	@Override
	protected final void onViewDisappearing(int position, View view) {
		CustomObjectsReader.logDebug("PageAdapter", "onViewDissapearing("+position+")");
		pages.get(position).onDisappearing((ViewGroup)view);
		// The hide listener fires after the page has handled its own disappearing event.
		if (this.hideListener!=null)
			this.hideListener.onPageHidden();

	}

	@Override
	protected final void onViewDisappearingStopped(int position, View view) {
		CustomObjectsReader.logDebug("PageAdapter", "onViewDissapearingStopped("+position+")");
		pages.get(position).onDisappearingStopped((ViewGroup)view);
	}

	@Override
	protected final void onViewNonVisible(int position, View view) {
		CustomObjectsReader.logDebug("PageAdapter", "onViewNonVisible("+position+")");
		pages.get(position).onNonVisible((ViewGroup)view);
	}

	@Override
	protected final void onViewRecycled(int position, View view) {
		CustomObjectsReader.logDebug("PageAdapter", "onViewRecycled("+position+")");
		pages.get(position).onRecycled((ViewGroup)view);
	}

}
