package com.telsator.reader.dmobjects;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {

	/**
	 * Consumes all touch events on the error view.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true keeps touches on the error view from reaching views beneath it.
		return true;
	}
}
