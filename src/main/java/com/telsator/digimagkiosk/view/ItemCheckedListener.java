package com.telsator.digimagkiosk.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telsator.digimagkiosk.view.interfaces.OnMultiCheckedChangeListener;
import com.telsator.log.CustomObjectsReader;

import java.util.ArrayList;

/**
 * Maps the checked change for an item on instances of other items in the same adapter
 */
final class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener {

	private AdapterView<?> listView;
	/**
	 * Fixed when the row is bound. A recycled row gets a new listener in attachItemListeners.
	 */
	private int position;
	private OnMultiCheckedChangeListener listener = null;
	private CheckableItemAdapter<?> adapter;
	private int checkBoxId;
	
	public ItemCheckedListener(
		AdapterView<?> parent, int position, OnMultiCheckedChangeListener listener, 
			CheckableItemAdapter<?> adapter, int checkBoxId) {
		this.listView = parent;
		this.position = position;
		this.listener = listener;
		this.adapter = adapter;
		this.checkBoxId = checkBoxId;
	}

	/**
	 * Sets the checked state for a CheckBox on an item on the specified list position
	 * 
	 * @param pos The item's list position
	 * @param checkedState The checked state of the CheckBox on the item's
	 *            list position
	 */
	private void setItemChecked(int pos, boolean checkedState) {
		
		// Only rows on screen have a child view, and getChildAt takes an index relative to the
		// first visible position. For example, with first visible 3, position 5 is child 2. Rows
		// off screen take their state from the model when they are bound again.
		int firstVisPos = listView.getFirstVisiblePosition();
		int lastVisPos = listView.getLastVisiblePosition();
		if(pos >= firstVisPos && pos <= lastVisPos) {
			View v = listView.getChildAt(pos - firstVisPos);
			CheckBox cb = (CheckBox) v.findViewById(checkBoxId);
			if (cb != null) {
				cb.setChecked(checkedState);
			}
		}
	}
	
	/**
	 * Remove or add listeners on the first item in the list
	 * 
	 * @param set To set or remove listener
	 */
	private void toggleFirstItemListeners(boolean set) {
		
		// This is item 0's child index. When item 0 is scrolled out of view the index is negative
		// and getChildAt returns null, so nothing changes.
		View firstItemView = listView.getChildAt(0 - listView.getFirstVisiblePosition());

		if (firstItemView != null) {
			if (set) {
				CustomObjectsReader.logDebug("FilterSelectorMenuView", "setAllItemsListeners on item 0");
				adapter.attachItemListeners(firstItemView, listView, 0);
			} else {
				CustomObjectsReader.logDebug("FilterSelectorMenuView", "removeAllItemsListeners on item 0");
				adapter.removeItemListeners(firstItemView);
			}
		}
	}
	
	/**
	 * Controls behaviour of multichecked list
	 */
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		CustomObjectsReader.logDebug("FilterSelectorMenuView", "onCheckedChanged: position " + position + 
			", isChecked = " + isChecked);
		
		if (isChecked) {
			
			if (position == 0) {
				// Item 0 checked: all other items must be made unchecked
				CustomObjectsReader.logDebug("FilterSelectorMenuView", "All Issues/Segments checked, uncheck other values");
				// Starts at 1 so that item 0, which has just been checked, is left alone.
				for (int i = 1; i < listView.getAdapter().getCount(); i++) {
					if (((FilterItem) listView.getAdapter().getItem(i)).checked) {
						// Uncheck item in adapter
						((FilterItem) listView.getAdapter().getItem(i)).checked = false;
						// Set checkbox in view to unchecked
						setItemChecked(i, false);
					}
				}
				// Remove listeners from the check box on the first item view 
				toggleFirstItemListeners(false);
			
			} else if (position > 0) {
				// Another item checked than item 0: if item 0 is checked it must be unchecked now
				CustomObjectsReader.logDebug("FilterSelectorMenuView", "Other value checked, uncheck All Issues/Segments");
				// Item 0's box is unchecked while it has no listener, and listeners are attached
				// only afterwards, so this change does not call back into the position-0 branch.
				if (((FilterItem) listView.getAdapter().getItem(0)).checked) {					
					// Uncheck item in adapter
					((FilterItem) listView.getAdapter().getItem(0)).checked = false;
					// Set checkbox in view to unchecked
					setItemChecked(0, false);
					// Set listeners to the checkbox on the first item view
					toggleFirstItemListeners(true);
				}
			}
			
		} else if (position > 0) {
			// An item other than the first one was unchecked
			CustomObjectsReader.logDebug("FilterSelectorMenuView", "Item on position #" + position + " unchecked ");
			boolean noneChecked = true;
			// Skips this position because its model value is still true until it is written after
			// the branches.
			for (int i = 1; i < listView.getAdapter().getCount() && noneChecked; i++) {
				if (((FilterItem) listView.getAdapter().getItem(i)).checked && i != position) {
					CustomObjectsReader.logDebug("FilterSelectorMenuView", "-> position " + i + " in adapter is still checked");
					noneChecked = false;
				}
			}
			
			if (noneChecked) {
				// Select first item On the view, this is the representation of All Issues/Segments
				CustomObjectsReader.logDebug("FilterSelectorMenuView", "Select first item (All Issues/Segments)");
				// Check item in adapter, also when its view is scrolled out of sight
				((FilterItem) listView.getAdapter().getItem(0)).checked = true;
				// If item 0's row is visible and has its listener attached, checking its box here
				// also runs that listener's position-0 branch.
				setItemChecked(0, true);
				// Remove listeners from first item view
				toggleFirstItemListeners(false);
			}
		}
		
		// Now set the checked state in the adapter model
		((FilterItem) listView.getAdapter().getItem(position)).checked = isChecked;
		 
		// On change of the checkbox's checked status the listener gets all checked values
		if (listener != null) {
			// Values come from the model, so rows scrolled off screen are included.
			ArrayList<String> values = adapter.getCheckedValues();
			listener.onMultiCheckedChanged(values);
		}
	}
}
