package com.telsator.digimagkiosk.view.interfaces;

import java.util.ArrayList;

/**
 * Provides an interface between the filter list and the filter selectors in the library screen
 *
 */
public interface FilterSelectorListener {
	/**
	 * Passes the selector itself so one listener can serve several selectors.
	 */
	void onSelectionChanged(FilterSelectorInterface filterSelector, ArrayList<String> selections);
}
