/*
 * Click handler for tab bar buttons: the ToolbarButton in the clicked view's tag decides the path,
 * with a tab switching the toolbar to that tab and an action going to the toolbar's menu listener
 * when one is set.
 */
package com.telsator.toolbar;

import android.view.View;

final class TabBarClickListener implements View.OnClickListener {
    private FroyoToolbar toolbar;

    TabBarClickListener(FroyoToolbar toolbar) {
    	super();
        this.toolbar = toolbar;
    }
    
    @Override
    public final void onClick(View v) {
        ToolbarButton b = (ToolbarButton)v.getTag();
        ToolbarItemType type = b.getType();
        if (type == ToolbarItemType.TAB) {
            this.toolbar.switchToTab(b.getTab());
        } else {
            if (this.toolbar.menuListener != null) {
                this.toolbar.menuListener.onActionSelected(b.getAction());
            }
        }
    }
}
