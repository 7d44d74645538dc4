package com.telsator.reader.dmobjects;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on the error view that replaces a failed web element.
 */
final class WebElementTouchListener implements View.OnTouchListener {

	/**
	 * @return <code>true</code>
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// return true, because this will consume the touch events here and
		// should not react on any other events in the background
		return true;
	}

}
