/*
 * Click handler for top bar buttons: it reads the ToolbarButton kept in the clicked view's tag and
 * forwards its action to the toolbar's menu listener when that listener is set.
 */
package com.telsator.toolbar;

import android.view.View;

final class TopBarClickListener implements View.OnClickListener {
    private FroyoToolbar toolbar;

    TopBarClickListener(FroyoToolbar toolbar) {
    	super();
        this.toolbar = toolbar;
    }

    @Override
    public final void onClick(View v) {
        ToolbarButton b = (ToolbarButton)v.getTag();
        ToolbarItemType type = b.getType();
        // Tabs in the top bar are ignored
        if (type != ToolbarItemType.TAB) {
            if (this.toolbar.menuListener != null) {
                this.toolbar.menuListener.onActionSelected(b.getAction());
            }
        }
    }

}
