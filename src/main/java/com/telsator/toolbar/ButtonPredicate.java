/*
 * Callback interface that receives the toolbar action the user selected.
 */
package com.telsator.toolbar;

public interface ButtonPredicate {
    boolean onActionSelected(ToolbarAction action);
}
