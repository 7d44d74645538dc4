package com.telsator.toolbar;

/**
 * Reselecting the current tab still calls onTabUnselected, then onTabSelected, for that same tab.
 */
public interface TabListener {
    /**
     * Called when a toolbar tab is selected.
     * @param tab The tab that was selected.
     **/
    void onTabSelected(ToolbarTab tab);

    /**
     * Called when a toolbar tab is unselected.
     * This is called for the previously selected tab, before the new tab gets onTabSelected.
     * @param tab The tab that was unselected.
     **/
    void onTabUnselected(ToolbarTab tab);
}
