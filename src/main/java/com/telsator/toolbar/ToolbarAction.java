package com.telsator.toolbar;

/**
 * 
 * Specific actions that the user can select from the menu.
 * 
 */
public enum ToolbarAction
{
    // The ordinal is used as the id of the menu item, so the order matters.
    COVER, TOC, HELP, FLIPVIEW, MYACCOUNT, BACK, FORWARD, LOGIN;
}
