/*
 * Places an invisible, clickable rectangle on a page while the page is selected, sized and
 * positioned from the inherited left, top, width and height. A tap goes to StoryLinkClickListener,
 * which reads the target item id and index set through the setters. Loading only logs the
 * geometry. Unloading or deselecting drops the reference to the view.
 */
package com.telsator.reader.dmobjects;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.telsator.issues.IssueManager;
import com.telsator.log.CustomObjectsReader;
import com.telsator.log.Setting;
import com.telsator.log.SettingsPageView;
import com.telsator.reader.touch.HotzoneTouchListener;

/**
 * The <code>StoryLink</code> enhancements for the Android platform.
 * 
 */
public final class StoryLink extends DMObject {

    private View view;
    /**
     * Read directly by StoryLinkClickListener, which treats targetIndex as one-based.
     */
    int targetItemId;
    int targetIndex;

    /**
     * Default constructor.
     * 
     * @param id
     *            The id.
     * @param left
     *            The left position.
     * @param top
     *            The top position.
     * @param width
     *            The width.
     * @param height
     *            The height.
     * @param reader
     *            The IssueManager.
     */
    public StoryLink(final String id, final int left, final int top, final int width,
            final int height, final IssueManager reader) {
        super(id, left, top, width, height, reader);
    }

    @Override
    public void pageInView() {
        // Nothing to do.
    }

    @Override
    public void onPageLoad(final FrameLayout layout) {
        CustomObjectsReader.logDebug("StoryLink", "paint(): @" + super.getLeft() + "," + super.getTop() + " [" + super.getWidth() + "x" + super.getHeight() + "]");
    }

    @Override
    public void pageOutOfView() {
        // Nothing to do.
    }

    @Override
    public void onPageSelected(final FrameLayout layout) {
        this.view = new View(layout.getContext());
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
        // With no background the rectangle stays invisible over the page content.
        this.view.setBackgroundDrawable(null);
        params.setMargins(super.getLeft(), super.getTop(), 0, 0);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        this.view.setLayoutParams(params);
        // A new view and listener are created on each selection.
        this.view.setOnClickListener(new StoryLinkClickListener(this));
        layout.addView(this.view);

        reader.getConfig();
        // When hotzones should stay below interactive elements, the same setting also gives this
        // view a hotzone touch listener.
        if (SettingsPageView.getBoolean(Setting.HOTZONES_BELOW_INTERACTIVE_ELEMENTS)) {
            this.view.setOnTouchListener(new HotzoneTouchListener(reader.getDataSource()));
        }
    }

    @Override
    public void onPageUnload(final FrameLayout layout) {
        // Only the reference is cleared; the view is not removed from the layout here.
        view = null;
    }

    @Override
    public void onPageNoLongerSelected(final FrameLayout layout) {
        view = null;
    }

    public void setTargetItemId(final int targetItemId) {
        this.targetItemId = targetItemId;
    }

    @Override
    public void onPageDisappearing(final FrameLayout layout) {
        // Nothing to do.
    }

    public void setTargetIndex(final int targetIndex) {
        this.targetIndex = targetIndex;
    }

    @Override
    public void onPageDisappearingStopped(final FrameLayout layout) {
        // Nothing to do.

    }

}
