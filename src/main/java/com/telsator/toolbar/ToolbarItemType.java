/*
 * Tells whether a toolbar button selects a tab or runs an action.
 */
package com.telsator.toolbar;

public enum ToolbarItemType {
    TAB, ACTION
}
