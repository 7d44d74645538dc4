package com.telsator.toolbar;

/**
 * A button in the toolbar: either an action or a tab,
 * together with the layout and view id it is inflated from.
 *
 */
public final class ToolbarButton {
    /**
     * -1 until markDone sets 256. updateActionStates matches on this value.
     */
    private int state;
    private ToolbarAction action;
    private ToolbarTab tab;
    int viewId;
    int layoutRes;
    private ToolbarItemType type;

    /**
     * Shared by both public constructors. Each button sets exactly one of action or tab, according
     * to its type; the other stays null.
     */
    private ToolbarButton(int layoutRes, int viewId) {
        this.layoutRes = layoutRes;
        this.viewId = viewId;
        this.state = -1;
    }

    /**
     * Creates a new toolbar action button.
     * @param viewId the id of the button
     * @param action the action to run
     * @param layoutRes layout that represents this button
     */
    public ToolbarButton(ToolbarAction action, int layoutRes, int viewId) {
        this(layoutRes, viewId);
        this.type = ToolbarItemType.ACTION;
        this.action = action;
    }

    /**
     * Creates a new toolbar tabbutton.
     * @param viewId the id of the button
     * @param tab the tab for this button
     * @param layoutRes layout that represents this button
     */
    public ToolbarButton(ToolbarTab tab, int layoutRes, int viewId) {
        this(layoutRes, viewId);
        this.type = ToolbarItemType.TAB;
        this.tab = tab;
    }

    public final ToolbarItemType getType() {
        return type;
    }

    public final ToolbarAction getAction() {
        return action;
    }

    public final ToolbarTab getTab() {
        return tab;
    }

    public final int getState() {
        return state;
    }

    public final void markDone() {
        // 256 is what removeMenuGroup(256) matches. Nothing resets it, so a button never activated
        // stays -1.
        this.state = 256;
    }

    @Override
    public final String toString() {
    	// Used in the debug log when buttons are loaded.
    	if(this.type == ToolbarItemType.TAB)
    		return "Tab: id = " + this.tab;
    	else
    		return "Action: id = " + this.action;
    }
}
