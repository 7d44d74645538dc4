package com.telsator.digimagkiosk.view.interfaces;

/**
 * Provides an interface between the filter list and the filter selectors in the library screen
 *
 */
public interface FilterSelectorInterface {
	public void setSelectorListener(FilterSelectorListener listener);
	public void setEmptyTextResource(int resource);
	public void clearItems();
	public void addItem(String text);
	/**
	 * Items are added and looked up by their text alone.
	 */
	public boolean hasItem(String text);
}
