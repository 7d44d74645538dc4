package com.telsator.digimagkiosk.view.interfaces;

import java.util.ArrayList;

/**
 * Interface to be used as multi-checked change listener from the Multi choice spinner view.
 */
public interface OnMultiCheckedChangeListener {

	/**
	 * The selection is delivered as a list of strings, not indexes.
	 */
	public void onMultiCheckedChanged(ArrayList<String> selection);
}
