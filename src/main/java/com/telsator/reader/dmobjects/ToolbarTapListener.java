/*
 * Click handler for the scroll area that hides the reader's toolbar on a tap, unless the setting
 * for tapping the top to show toolbars is on, in which case the tap does nothing.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;

final class ToolbarTapListener implements View.OnClickListener {
    private ScrollArea scrollArea;

    ToolbarTapListener(final ScrollArea scrollArea) {
        this.scrollArea = scrollArea;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(final View v) {
        // check interactive toolbar setting
        this.scrollArea.reader.getConfig();
        final boolean settingTapToShow = SettingsPageView.getBoolean(Setting.HOTZONES_TAP_TOP_TO_SHOW_TOOLBARS);
        // The setting is read on every click, so a change applies to the next tap.
        if (!settingTapToShow) {
            this.scrollArea.reader.getToolbar().hide(false);
        }
    }
}
