package com.telsator.toolbar;

/**
 * Type of navigation tabs that can be displayed in the app. 
 * 
 */
public enum ToolbarTab {
	/**
	 * The order here is not the tab order, which comes from the settings.
	 */
	STORE, LIBRARY, READER, NEWSFEED, CUSTOM
}
