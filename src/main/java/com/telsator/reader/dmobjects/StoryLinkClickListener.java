/*
 * Opens the article a story link points to when its rectangle is tapped. It passes the link's
 * target item id and converts its index from one-based to zero-based.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.log.CustomObjectsReader;

/**
 * Android implementation for clicking on a storylink.
 * 
 */
final class StoryLinkClickListener implements View.OnClickListener {

    private StoryLink storyLink;

    /**
     * Default constructor.
     * 
     * @param p_storyLink
     *            The <code>storyLink</code>.
     */
    StoryLinkClickListener(final StoryLink p_storyLink) {
        storyLink = p_storyLink;
    }

    @Override
    public void onClick(final View v) {
        CustomObjectsReader.logDebug("Reader", "StoryLink#onClick()");
        // Example: targetIndex 3 opens index 2.
        storyLink.reader.getReaderController().gotoArticle(storyLink.targetItemId, storyLink.targetIndex - 1);
    }

}
