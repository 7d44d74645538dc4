package com.telsator.digimagkiosk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telsator.digimagkiosk.view.interfaces.OnMultiCheckedChangeListener;
import com.telsator.digimagsolution.R;
import com.telsator.log.CustomObjectsReader;

import java.util.ArrayList;

/**
 * The adapter that glues the data and the appearance of items in the filter spinner together.
 */
final class CheckableItemAdapter<T> extends ArrayAdapter<T> {
    
	/**
	 * Defaults until setEmptyTextResource is called. The view ids must exist in both the item and
	 * the dropdown layouts.
	 */
	private int emptyTextResource = android.R.string.unknownName;
	private OnMultiCheckedChangeListener listener = null;
	private int checkBoxId = R.id.checkbox1;
	private int textViewId = R.id.textview1;
	private FilterSelectorMenuView filterView;
	private int itemResource;
	private LayoutInflater inflater;
	private int dropDownResource;
	
	public CheckableItemAdapter(
		FilterSelectorMenuView filterSelectorMenuView, 
		Context context, int resource, OnMultiCheckedChangeListener listener) {
		// The TextView id goes to ArrayAdapter, but every view is built by getItemView and never
		// by the superclass.
		super(context, resource, R.id.textview1);
		filterView = filterSelectorMenuView;
		itemResource = resource;
		this.listener = listener;
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Builds both the closed spinner view and the dropdown rows. convertView is reused as it is,
	 * so listeners from the position it showed before are removed before new ones are attached.
	 */
	private View getItemView(int position, View convertView, ViewGroup parent, int resource) {
		View view;
		TextView textView;
		CheckBox checkBox;

		if (convertView == null) {
			view = inflater.inflate(resource, parent, false);
		} else {
			view = convertView;
		}
		
		// Check for a CheckBox, to choose the proper view handler:
		// - There is a checkbox: we're drawing items in the checkable list
		// - There is no checkbox: we're drawing the item displayed in the spinner
		if (view.findViewById(checkBoxId) != null) {
			
            // Capture CheckBox and TextView
            try {
                checkBox = (CheckBox) view.findViewById(checkBoxId);
                textView = (TextView) view.findViewById(textViewId);
            } catch (ClassCastException e) {
            	CustomObjectsReader.logDebug(
            		"FilterSelectorMenuView", "You must supply a resource ID for a TextView and CheckBox");
                throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView and CheckBox", e);
            }
            
            // Get current item to show
			FilterItem filterItem = (FilterItem) getItem(position);
			
	        // If the view we're re-using was previously used for another item then remove the old
	        // click listeners of the CheckBox and TextView
			removeItemListeners(view);

			// Set text of TextView and checked state of CheckBox based on
			// the FilterItem display item
			checkBox.setChecked(filterItem.checked);
			textView.setText(filterItem.text);
			
			// Except for the checked first (index=0) "All Issues/Segments" item, attach listeners
			// to the checkbox and textview
			boolean allIssuesPosition = (position == 0 && filterItem.checked);
			// While item 0 is checked it stays unclickable and has no listener, so a tap cannot
			// uncheck it. It becomes unchecked only when another item is checked.
			if (!allIssuesPosition) {
				attachItemListeners(view, (AdapterView<?>) parent, position);
			}

		} else {
            try {
                //  Set the hint text for the 'spinner'
                textView = (TextView) view.findViewById(textViewId);
                // The closed spinner always shows the empty-text resource, never the names of the
                // checked items.
                textView.setText(getContext().getString(emptyTextResource));
            } catch (ClassCastException e) {
            	CustomObjectsReader.logDebug(
            		"FilterSelectorMenuView", "You must supply a resource ID for a TextView");
                throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
            }
		}
		return view;
	}
	
	/**
	 * Gets all the items in the adapter that have a checked state = true
	 * 
	 * @return ArrayList<String> object that contains all the items with checked state
	 */
	public final ArrayList<String> getCheckedValues() {
		ArrayList<String> checkedItems = new ArrayList<String>();
		// Reads the items through filterView.adapter, which is this adapter when
		// FilterSelectorMenuView creates it. The result lists the checked texts in list order,
		// including item 0's text when it is checked.
		for (int i = 0; i < filterView.adapter.getCount(); i++) {
			if (filterView.adapter.getItem(i).checked) {
				checkedItems.add(filterView.adapter.getItem(i).text);
			}
		}
		return checkedItems;
	}
	
	/**
	 * Sets the text shown in item views that have no CheckBox.
	 * 
	 * @param resource A string resource
	 */
	public final void setEmptyTextResource(int resource) {
		emptyTextResource = resource;
	}

	/**
	 * Remove listeners for CheckBox and TextView from the supplied item View
	 */
	public final void removeItemListeners(View view) {
		
		// Meant for dropdown rows only. Both ids must be present in the view.
		CheckBox checkBox = (CheckBox) view.findViewById(checkBoxId);
		TextView textView = (TextView) view.findViewById(textViewId);
		
        // With the box unclickable and no change listener, later setChecked calls on this row
        // update the box without reporting back.
        checkBox.setClickable(false);
        checkBox.setOnCheckedChangeListener(null);
		textView.setOnClickListener(null);
	}

	/**
	 * Add listeners for CheckBox and TextView to the supplied item View
	 * 
	 * @param view The item View
	 * @param parent The parent ViewGroup of the item View 
	 * @param position The list position for the item View
	 */
	public final void attachItemListeners(View view, AdapterView<?> parent, int position) {

		CheckBox checkBox = (CheckBox) view.findViewById(checkBoxId);
		TextView textView = (TextView) view.findViewById(textViewId);

		checkBox.setClickable(true);
		
		// Attach listeners to the CheckBox and (convenience) TextView on position 
		checkBox.setOnCheckedChangeListener(
			new ItemCheckedListener(parent, position, listener, this, checkBoxId));
		textView.setOnClickListener(new CheckBoxToggleListener(checkBox));
	}

	//---------------------------------------------------------------------//
	// Extended ArrayAdapter class methods
	//---------------------------------------------------------------------//

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent, dropDownResource);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent, itemResource);
	}

	@Override
	public final void setDropDownViewResource(int resource) {
		super.setDropDownViewResource(resource);
		// Kept here because getItemView inflates the dropdown layout itself. Without this override
		// dropDownResource would stay 0.
		dropDownResource = resource;
	}
}
