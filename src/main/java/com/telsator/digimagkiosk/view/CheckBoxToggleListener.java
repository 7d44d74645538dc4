package com.telsator.digimagkiosk.view;

import android.view.View;
import android.widget.CheckBox;

/**
 * Listens for TextView clicks and uses the reference to the CheckBox view to toggle its state
 */
final class CheckBoxToggleListener implements View.OnClickListener {
	
	private CheckBox cb;

	public CheckBoxToggleListener(CheckBox cb) {
		this.cb = cb;
	}
	
	@Override
	public final void onClick(View v) {
		// setChecked fires the CheckBox's OnCheckedChangeListener when the state changes, so
		// tapping the text acts like tapping the box.
		cb.setChecked(!cb.isChecked());
	}
}
