package com.telsator.digimagkiosk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.telsator.digimagkiosk.view.interfaces.FilterSelectorInterface;
import com.telsator.digimagkiosk.view.interfaces.FilterSelectorListener;
import com.telsator.digimagkiosk.view.interfaces.OnMultiCheckedChangeListener;
import com.telsator.digimagsolution.R;
import com.telsator.log.CustomObjectsReader;

import java.util.ArrayList;

/**
 * Spinner view for selection of issues and segments. Shows text and
 * checkboxes for its items, backed by a single adapter which extends
 * ArrayAdapter.
 */
public class FilterSelectorMenuView extends Spinner implements 
		FilterSelectorInterface, OnMultiCheckedChangeListener {

	/**
	 * Package-visible so that CheckableItemAdapter.getCheckedValues can read the items through it.
	 */
	CheckableItemAdapter<FilterItem> adapter;
	private FilterSelectorListener listener = null;
	
	public FilterSelectorMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors create the adapter, so it exists before any item method is called.
		initAdapter();
	}

	public FilterSelectorMenuView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initAdapter();	
	}
	
	private void initAdapter() {
		// Create the adapter using the multi spinner item layout
		adapter = new CheckableItemAdapter<FilterItem>(
			this, getContext(), R.layout.multi_spinner_item, this);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(R.layout.multi_spinner_dropdown_item);
		// Apply the adapter to this spinner
		setAdapter(adapter);
	}

	@Override
	public final void clearItems() {
		// This also removes item 0, so the next addItem is checked again.
		adapter.clear();
	}

	@Override
	public final void setEmptyTextResource(int resource) {
		// Set the text shown in item views without a checkbox
		adapter.setEmptyTextResource(resource);
	}

	@Override
	public final void setSelectorListener(FilterSelectorListener listener) {
		this.listener = listener;
	}

	@Override
	public final void addItem(String text) {
		
		// The first item (idx = 0) starts out checked
		Boolean checked = (adapter.getCount() == 0);
		
		// Create item and add to the adapter 
		FilterItem filterItem = new FilterItem(checked, text);
		adapter.add(filterItem);
	}

	@Override
	public final void onMultiCheckedChanged(ArrayList<String> values) {
		CustomObjectsReader.logDebug("FilterSelectorMenuView", "onMultiCheckedChanged");
		// There is no null check here, so the listener must be set through setSelectorListener
		// before any checkbox changes.
		listener.onSelectionChanged(this, values);
	}
	
	@Override
	public final boolean hasItem(String itemToCheck) {
		boolean found = false;
		int adapterCount = adapter.getCount();
		for (int i = 0; i < adapterCount; i++) {
			FilterItem item = adapter.getItem(i);
			// Exact, case-sensitive match that stops at the first hit. Every item text must be
			// non-null.
			if (item.text.equals(itemToCheck)) {
				found = true;
				break;
			}
		}
		return found;
	}
}
