/*
 * Passes toolbar visibility changes on to the presenter. Showing the toolbar opens the flip viewer
 * only when showFlipViewOnToolbar is set. Hiding the toolbar always hides the flip viewer,
 * animated as the event says.
 */
package com.telsator;

import com.telsator.events.ToggleListener;

/**
 * Toggle listener implementation.
 */
final class PresenterToolBarListener implements ToggleListener {
    private ReaderPresenter presenter;

    /**
     * Constructor.
     * 
     * @param presenter
     *            The presenter to use.
     */
    PresenterToolBarListener(ReaderPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFlagsChanged(boolean visible, boolean animate) {
        if (visible) {
            if (presenter.showFlipViewOnToolbar) {
                presenter.openPageViewer();
            }
        } else {
            presenter.hideFlipViewer(animate);
        }
    }
}
