package com.telsator.digimagkiosk.view;

/**
 * Maps FilterItem checked state with text
 */
final class FilterItem {
	
	/**
	 * Checked state of this FilterItem
	 */
	public Boolean checked;
	
	/**
	 * Text to display for this FilterItem.
	 */
	public String text;

	/**
	 * checked must not be null. toString calls it, and the checks in ItemCheckedListener unbox it.
	 */
	public FilterItem(Boolean checked, String text) {
		this.checked = checked;
		this.text = text;
	}

	@Override
	public final String toString() {
		return "Text = [" + text + "], Checked = [" + checked.toString() + "]"; 
	}
}
