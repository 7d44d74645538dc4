package com.telsator.reader.pages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;

/**
 * A Page represents one scalable page in the reader.
 */
public interface PageItem {

    /**
     * Create the page view for this page and bind the page items.
     *
     * @return A view capable of displaying this page.
     */
    View createView(Context context);

    /**
     * Get the image id of this page.
     *
     * @return The image id.
     */
    String getImageId();

    /**
     * Set the download interface used to requeue downloads.
     *
     * @param downloadInterface A reference to the download interface.
     */
    void setDownloadInterface(ProgressiveIssueDownloadInterface downloadInterface);

    /**
     * Method invoked when a page becomes visible.
     */
    void onVisible(ViewGroup layout);

    /**
     * Set a callback for clicking events on this page.
     *
     * @param viewGroup       The view object for which to set the listener.
     * @param onClickListener Implementation of onclick method.
     */
    void setOnClickListener(ViewGroup viewGroup, View.OnClickListener onClickListener);

    /**
     * Set a callback to listen to long-clicking events on this page.
     *
     * @param viewGroup           The view object for which to set the listener.
     * @param onLongClickListener Implementation of onLongClick() method.
     */
    void setOnLongClickListener(ViewGroup viewGroup, View.OnLongClickListener onLongClickListener);

    /**
     * Disable or enable rendering of the page.
     */
    void setBitmapsEnabled(boolean enabled);

    /**
     * Set the scaling of the page.
     * This property is relative, i.e. repeatedly setting it will result in increments/decrements.
     *
     * @param x Factor to multiply the width by.
     * @param y Factor to multiply the height by.
     */
    void setScale(float x, float y);

    /**
     * Method invoked when a page is no longer visible.
     */
    void onNonVisible(ViewGroup layout);

    /**
     * Method invoked when a page starts disappearing.
     */
	void onDisappearing(ViewGroup layout);

    /**
     * The complement method for {@link PageItem#onDisappearing(ViewGroup)}.
     */
	void onDisappearingStopped(ViewGroup layout);

    /**
     * Called when the page's view gets recycled.
     */
	void onRecycled(ViewGroup layout);

    /**
     * Shows or hides the error label; the page view is refreshed when the value changes.
     */
	void setError(boolean error);

    /**
     * Get the width of the page in pixels.
     */
	int getWidth();

    /**
     * Get the height of the page in pixels.
     */
	int getHeight();

    /**
     * Applies the progress value, in percentages.
     *
     * @param progress The progress value in percentages.
     */
	void setProgress(float progress);

    /**
     * Set the visual style of the download page to downloading/not downloading.
     */
	void setDownloading(boolean downloading);

    /**
     * Triggers a reload of the size values by asking its dependencies.
     */
	void reloadSize();

    /**
     * Called when the page gets selected.
     */
	void onSelected(ViewGroup layout);

    /**
     * Called when the page is no longer selected.
     */
	void onDeselected(ViewGroup layout);

    /**
     * Returns true if bitmap rendering of the page is enabled.
     */
	boolean isBitmapsEnabled();

}
