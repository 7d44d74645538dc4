package com.telsator.reader.pages;

import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Holder to keep references to children in the view.
 */
final class PageHolder {
	/**
	 * scrollView and container are set once in createView. The other four are replaced on every
	 * bind and are null when their mode is not bound.
	 */
	public ScrollView scrollView;
	public FrameLayout container;
	public FrameLayout contentLayer;
	public ProgressBar progressBar;
	public TextView percentageText;
	public TextView statusText;
}
