package com.telsator.apis.reader.dmobjects;

import android.content.Context;
import android.view.View;

/**
 * Interface for extending Digital Magazine Object through a Plugin
 */
public interface ExternalDMObjectInterface
{
	/**
	 * Each ExtDMObject has its own view.
	 * @param context Context for creating View
	 * @return the view that this object represents
	 */
	View getView(final Context context);
	
	/**
	 * Initialize this object with the needed parameters
	 */
	void initialize(final Context context, final String containerName, final String config, 
			final DMNavigationInterface navigation);
	
	/**
	 * Article Page Load event
	 */
	void onPageLoad();
	
	/**
	 * Article Page Unload event
	 */
	void onPageUnload();
	
	/**
	 * Article Page Disappearing event
	 * @param view The view of this object
	 */
	void onPageDisappearing(final View view);
	
	/**
	 * Article Page Disappearing stopped event
	 * @param view The view of this object
	 */
	void onPageDisappearingStopped(final View view);
	
	/**
	 * Actual destruction of the View
	 * @param view The view that has been destroyed
	 */
	void onViewDestroyed(final View view);
}
